package app.adapters;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.AdSlotAdapter;

/**
 * Base of the downloads and local-playlists adapters: the rows are the caller's items whose name
 * contains the filter text, as indexes into the caller's list, so that a tap reports an index of
 * that list also while the list is filtered.
 */
abstract class FilteredListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements Filterable {

    protected final ArrayList<T> items;
    /** Indexes into items of the rows shown; rebuilt whenever the data or the filter changes. */
    private final ArrayList<Integer> rows = new ArrayList<>();
    private String query = "";

    FilteredListAdapter(ArrayList<T> items) {
        this.items = items;
        buildRows();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildRows();
            }
        });
    }

    /** The text of an item that the filter matches. */
    protected abstract String nameOf(T item);

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < items.size(); i++) {
            if (AdSlotAdapter.matches(nameOf(items.get(i)), query)) {
                rows.add(i);
            }
        }
    }

    /** The index in the caller's list of the item shown at a position. */
    protected int indexAt(int position) {
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /** Filters the items by name as the user types; an empty text shows them all again. */
    @Override
    public Filter getFilter() {
        return new AdSlotAdapter.QueryFilter() {
            @Override
            protected void onQuery(String text) {
                query = text;
                notifyDataSetChanged();
            }
        };
    }

    /** Lets go of the rows the adapter holds; called when the screen closes. */
    public void destroy() {
        rows.clear();
        query = "";
    }
}
