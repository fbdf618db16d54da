package adapter;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import adapters.AdSlotAdapter;
import items.Artist;

/**
 * The artists grid of ArtistsFragment. Null entries of the list are the slots the fragment leaves
 * for native ads; the load-more footer shows until {@link #hideLoadMore()}.
 */
public class ArtistAdapter extends AdSlotAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, true);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }

    /** Whether a row takes the whole width of the grid: an ad slot or the footer. */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    public void hideLoadMore() {
        hideFooterRow();
    }

    /** Fills the ad slots with the ads loaded so far (the fragment's whole list). */
    public void addNativeAds(ArrayList<NativeAd> nativeAds) {
        setAds(nativeAds);
    }
}
