package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

import app.helpers.AppConfig;
import app.helpers.MainScreenHelper;
import interfaces.SongClickListener;
import items.Song;

/**
 * A list of songs: title and artist, with Download, Add to playlist and Share buttons. Taps report
 * the song's index in the caller's list, also while the list is filtered. Once ads are on, the
 * adapter puts an ad row (view type -2) after every AppConfig.nativeAdInterval songs, showing the
 * AdMob or StartApp ads handed in, in turn, or a plain labelled row for networks that hand in
 * none (Wortise, AppLovin).
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_SONG = 0, TYPE_AD = -2;

    private final Context context;
    private final ArrayList<Song> songs;
    private final SongClickListener listener;
    private final String mode;
    private final ArrayList<Object> ads = new ArrayList<>();
    /**
     * Shown rows: a song's index in songs, or -(k + 1) for the k-th ad row; rebuilt when the
     * filter or the ads have changed or the caller's list (it only appends pages) has grown.
     */
    private final ArrayList<Integer> rows = new ArrayList<>();
    private boolean adsEnabled, dirty = true;
    private int rowsBuiltFor;
    private String query = "";

    /** mode: "online" for server songs; any other mode treats the songs as offline ones. */
    public SongAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String mode) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.mode = mode;
    }

    private ArrayList<Integer> rows() {
        if (dirty || rowsBuiltFor != songs.size()) {
            dirty = false;
            rowsBuiltFor = songs.size();
            rows.clear();
            boolean withAds = query.isEmpty() && (adsEnabled || !ads.isEmpty());
            int every = Math.max(1, AppConfig.nativeAdInterval), shown = 0;
            for (int i = 0; i < songs.size(); i++) {
                if (!query.isEmpty() && !AdSlotAdapter.matches(songs.get(i).getTitle(), query)) {
                    continue;
                }
                if (withAds && shown > 0 && shown % every == 0) {
                    rows.add(-(shown / every));
                }
                rows.add(i);
                shown++;
            }
        }
        return rows;
    }

    /** Turns on the ad rows for networks whose ads the adapter shows as a labelled row. */
    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
        dirty = true;
        notifyDataSetChanged();
    }

    public void addAdmobNativeAd(NativeAd nativeAd) {
        ads.add(nativeAd);
        dirty = true;
        notifyDataSetChanged();
    }

    public void addStartAppNativeAds(ArrayList<NativeAdDetails> nativeAds) {
        ads.addAll(nativeAds);
        dirty = true;
        notifyDataSetChanged();
    }

    /** Lets go of the ads and rows the adapter holds; called when the screen closes. */
    public void release() {
        ads.clear();
        rows.clear();
        adsEnabled = false;
        dirty = true;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows().get(position) < 0 ? TYPE_AD : TYPE_SONG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdSlotAdapter.AdHolder(inflater.inflate(R.layout.row_native_ad, parent, false));
        }
        final SongHolder holder = new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = songIndex(holder);
                if (index >= 0) {
                    listener.onSongClick(index);
                }
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = songIndex(holder);
                if (index >= 0) {
                    new MainScreenHelper(context).downloadSong(songs.get(index));
                }
            }
        });
        holder.addToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = songIndex(holder);
                if (index >= 0) {
                    new MainScreenHelper(context).showAddToPlaylistSheet(songs.get(index), !mode.equals("online"));
                }
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = songIndex(holder);
                if (index >= 0) {
                    new MainScreenHelper(context).shareSong(songs.get(index), !mode.equals("online"));
                }
            }
        });
        return holder;
    }

    /** The index in the caller's list of the song a holder shows, or -1 while it shows none. */
    private int songIndex(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        return position == RecyclerView.NO_POSITION ? -1 : rows().get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int row = rows().get(position);
        if (holder instanceof SongHolder) {
            Song song = songs.get(row);
            ((SongHolder) holder).title.setText(song.getTitle());
            ((SongHolder) holder).artist.setText(song.getArtist());
        } else {
            int slot = -row - 1;
            ((AdSlotAdapter.AdHolder) holder).bind(ads.isEmpty() ? null : ads.get(slot % ads.size()), true);
        }
    }

    /** Filters the songs by title as the user types; an empty text shows them all again. */
    @Override
    public Filter getFilter() {
        return new AdSlotAdapter.QueryFilter() {
            @Override
            protected void onQuery(String text) {
                query = text;
                dirty = true;
                notifyDataSetChanged();
            }
        };
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final TextView title, artist;
        final View download, addToPlaylist, share;

        SongHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_song_title);
            artist = itemView.findViewById(R.id.tv_song_artist);
            download = itemView.findViewById(R.id.btn_song_download);
            addToPlaylist = itemView.findViewById(R.id.btn_song_add_playlist);
            share = itemView.findViewById(R.id.btn_song_share);
        }
    }
}
