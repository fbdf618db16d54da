/*
 * Shows search results as a plain RecyclerView list, one row per entry of the caller's list, with
 * the result's name and its type. The adapter reads that list on every count and bind, so after
 * changing it the caller has to call a notify method before the rows match again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.R;

import java.util.ArrayList;

import items.SearchResult;

/** The results of SearchFragment: each row shows the result's name and its type. */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultHolder> {

    /**
     * The caller's own list, held by reference, so position n is always index n of it: there are
     * no header, ad or footer rows here.
     */
    private final ArrayList<SearchResult> results;

    public SearchResultAdapter(Context context, ArrayList<SearchResult> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        SearchResult result = results.get(position);
        holder.name.setText(result.getName());
        holder.type.setText(result.getType());
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        /**
         * Found once when the holder is created, so each bind only sets text and does not search
         * the row's views again.
         */
        final TextView name, type;

        ResultHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_search_name);
            type = itemView.findViewById(R.id.tv_search_type);
        }
    }
}
