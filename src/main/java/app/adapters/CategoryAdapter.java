package app.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import adapters.AdSlotAdapter;
import app.items.Category;

/**
 * The categories grid of CategoriesFragment. Null entries of the list are the slots the fragment
 * leaves for native ads; the load-more footer shows until {@link #hideLoadMore()}; the search box
 * filters the loaded categories by name.
 */
public class CategoryAdapter extends AdSlotAdapter<Category> implements Filterable {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, true);
    }

    @Override
    protected String nameOf(Category category) {
        return category.getName();
    }

    /** Whether a row is the load-more footer. */
    public boolean isFooter(int position) {
        return getItemViewType(position) == TYPE_FOOTER;
    }

    public void hideLoadMore() {
        hideFooterRow();
    }

    /** Fills the ad slots with the ads loaded so far (the fragment's whole list). */
    public void addNativeAds(ArrayList<NativeAd> nativeAds) {
        setAds(nativeAds);
    }

    @Override
    public Filter getFilter() {
        return nameFilter();
    }
}
