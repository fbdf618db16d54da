package adapters;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import items.EqualizerChangedEvent;

/**
 * The albums grid of AlbumsFragment. Null entries of the list are the slots the fragment leaves
 * for native ads; the load-more footer shows until {@link #hideLoading()}.
 */
public class AlbumAdapter extends AdSlotAdapter<EqualizerChangedEvent> {

    /** showFooter: whether the list pages, and so ends with a load-more footer. */
    public AlbumAdapter(Context context, ArrayList<EqualizerChangedEvent> albums, boolean showFooter) {
        super(albums, showFooter);
    }

    @Override
    protected String nameOf(EqualizerChangedEvent album) {
        return album.getName();
    }

    /** Whether a row takes the whole width of the grid: an ad slot or the footer. */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    public void hideLoading() {
        hideFooterRow();
    }

    /** Fills the ad slots with the ads loaded so far (the fragment's whole list). */
    public void addNativeAds(ArrayList<NativeAd> nativeAds) {
        setAds(nativeAds);
    }
}
