package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the grid adapters (albums, artists, categories, server playlists). The rows are the
 * caller's own list, so a position is an index into it; its null entries are native-ad slots
 * (view type -2, a full row) that show the ads handed in, in turn. While the list pages, a
 * load-more footer follows the last row until the screen hides it. A name filter, when set,
 * shows only the items whose name contains the text, without ad slots or footer.
 */
public abstract class AdSlotAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0, TYPE_FOOTER = 1, TYPE_AD = -2;

    private final ArrayList<T> items;
    private final ArrayList<Object> ads = new ArrayList<>();
    /**
     * Shown rows as indexes into items, FOOTER_ROW for the footer; rebuilt when the filter, the
     * footer or the size of the caller's list (it only appends pages) has changed.
     */
    private final ArrayList<Integer> rows = new ArrayList<>();
    private static final int FOOTER_ROW = -1;
    private boolean footerShown, dirty = true;
    private int rowsBuiltFor;
    private String query = "";

    protected AdSlotAdapter(ArrayList<T> items, boolean footerShown) {
        this.items = items;
        this.footerShown = footerShown;
    }

    /** The text a row shows and the filter matches. */
    protected abstract String nameOf(T item);

    private ArrayList<Integer> rows() {
        if (dirty || rowsBuiltFor != items.size()) {
            dirty = false;
            rowsBuiltFor = items.size();
            rows.clear();
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                if (query.isEmpty() || (item != null && matches(nameOf(item), query))) {
                    rows.add(i);
                }
            }
            if (footerShown && query.isEmpty() && !items.isEmpty()) {
                rows.add(FOOTER_ROW);
            }
        }
        return rows;
    }

    /** The item shown at a position, or null for an ad slot or the footer. */
    public T getItem(int position) {
        if (position < 0 || position >= rows().size() || rows.get(position) == FOOTER_ROW) {
            return null;
        }
        return items.get(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (rows().get(position) == FOOTER_ROW) {
            return TYPE_FOOTER;
        }
        return items.get(rows.get(position)) == null ? TYPE_AD : TYPE_ITEM;
    }

    /** Takes the load-more footer away once the list has no more pages. */
    protected void hideFooterRow() {
        if (footerShown) {
            footerShown = false;
            dirty = true;
            notifyDataSetChanged();
        }
    }

    /** Puts the ads the screen has collected (its whole list so far) into the ad slots. */
    protected void setAds(List<?> loaded) {
        ads.clear();
        ads.addAll(loaded);
        notifyDataSetChanged();
    }

    /** Filters the rows by name as the user types; an empty text shows the whole list again. */
    protected Filter nameFilter() {
        return new QueryFilter() {
            @Override
            protected void onQuery(String text) {
                query = text;
                dirty = true;
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.row_native_ad, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_footer, parent, false)) {
            };
        }
        return new NameHolder(inflater.inflate(R.layout.row_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NameHolder) {
            ((NameHolder) holder).name.setText(nameOf(getItem(position)));
        } else if (holder instanceof AdHolder) {
            // The k-th slot of the list shows the k-th ad, starting over when there are fewer ads.
            int slot = 0;
            for (int i = 0; i < rows().get(position); i++) {
                if (items.get(i) == null) {
                    slot++;
                }
            }
            ((AdHolder) holder).bind(ads.isEmpty() ? null : ads.get(slot % ads.size()), false);
        }
    }

    /** Case-insensitive "contains" of the filter text in a row's name or title. */
    public static boolean matches(String name, String query) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView name;

        NameHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_grid_name);
        }
    }

    /** An ad row: the "Ad" label and the ad's headline; with no ad and not labelled, no height. */
    static class AdHolder extends RecyclerView.ViewHolder {
        private final View content;
        private final TextView headline;

        AdHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.ll_ad);
            headline = itemView.findViewById(R.id.tv_ad_headline);
        }

        /** Shows an AdMob or StartApp ad; a null ad shows the bare label when labelled is set. */
        void bind(Object ad, boolean labelled) {
            String text = "";
            if (ad instanceof NativeAd) {
                text = ((NativeAd) ad).getHeadline();
            } else if (ad instanceof NativeAdDetails) {
                text = ((NativeAdDetails) ad).getTitle();
            }
            headline.setText(text);
            content.setVisibility(ad != null || labelled ? View.VISIBLE : View.GONE);
        }
    }

    /** A filter that hands the typed text, trimmed, to its adapter, which then shows the matches. */
    public abstract static class QueryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = constraint == null ? "" : constraint.toString().trim();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            onQuery((String) results.values);
        }

        protected abstract void onQuery(String text);
    }
}
