package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.R;

import java.util.ArrayList;

import app.helpers.DbHelper;
import interfaces.SongClickListener;
import items.PlayRequestEvent;

/**
 * The user's local playlists, by name. Built without a context it is the plain list of the
 * add-to-playlist sheet; with one it is My playlists' grid, whose tiles also delete their playlist
 * (then onEmptyList() tells the screen that the list changed). A tap reports the playlist's index
 * in the caller's list, also while the list is filtered by name, and getItem takes that index.
 */
public class PlaylistAdapter extends FilteredListAdapter<PlayRequestEvent, PlaylistAdapter.PlaylistHolder> {

    private final Context context;
    private final SongClickListener listener;

    /** The add-to-playlist sheet's list. */
    public PlaylistAdapter(ArrayList<PlayRequestEvent> playlists, SongClickListener listener) {
        this(null, playlists, listener, null);
    }

    /**
     * My playlists' grid, with a delete button per tile; isOffline tells the library (device or
     * server songs) the playlists belong to.
     */
    public PlaylistAdapter(Context context, ArrayList<PlayRequestEvent> playlists, SongClickListener listener,
                           Boolean isOffline) {
        super(playlists);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String nameOf(PlayRequestEvent playlist) {
        return playlist.getName();
    }

    /** The playlist at an index of the caller's list, as a tap reports it. */
    public PlayRequestEvent getItem(int index) {
        return items.get(index);
    }

    @NonNull
    @Override
    public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final PlaylistHolder holder = new PlaylistHolder(LayoutInflater.from(parent.getContext())
                .inflate(context == null ? R.layout.row_playlist : R.layout.row_my_playlist, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onSongClick(indexAt(position));
                }
            }
        });
        if (holder.delete != null) {
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        delete(indexAt(position));
                    }
                }
            });
        }
        return holder;
    }

    /** Deletes the playlist at index in the caller's list, from the database and the list. */
    private void delete(int index) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.removePlaylist(items.get(index).getId());
        dbHelper.close();
        items.remove(index);
        notifyDataSetChanged();
        listener.onEmptyList();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
        holder.name.setText(items.get(indexAt(position)).getName());
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final TextView name;
        /** Only the grid's tiles have it. */
        final View delete;

        PlaylistHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_playlist_name);
            delete = itemView.findViewById(R.id.btn_playlist_delete);
        }
    }
}
