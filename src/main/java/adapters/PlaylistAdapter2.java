package adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import items.Playlist;

/**
 * The server playlists grid of PlaylistListFragment. Null entries of the list are the slots the
 * fragment leaves for native ads; the load-more footer shows until {@link #hideFooter()}; the
 * search box filters the loaded playlists by name.
 */
public class PlaylistAdapter2 extends AdSlotAdapter<Playlist> implements Filterable {

    public PlaylistAdapter2(Context context, ArrayList<Playlist> playlists) {
        super(playlists, true);
    }

    @Override
    protected String nameOf(Playlist playlist) {
        return playlist.getName();
    }

    /** Whether a row is the load-more footer. */
    public boolean isFooter(int position) {
        return getItemViewType(position) == TYPE_FOOTER;
    }

    public void hideFooter() {
        hideFooterRow();
    }

    /** Fills the ad slots with the ads loaded so far (the fragment's whole list). */
    public void setNativeAds(ArrayList<NativeAd> nativeAds) {
        setAds(nativeAds);
    }

    @Override
    public Filter getFilter() {
        return nameFilter();
    }
}
