package app.adapters;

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

import java.util.ArrayList;

import adapters.AdSlotAdapter;
import app.helpers.DbHelper;
import interfaces.SongClickListener;
import items.PlayRequestEvent;

/**
 * The user's local playlists, by name. Built without a context it is the plain list of the
 * add-to-playlist sheet; with one it is My playlists' grid, whose tiles also delete their playlist
 * (then onEmptyList() tells the screen that the list changed). A tap reports the playlist's index
 * in the caller's list, also while the list is filtered by name, and getItem takes that index.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> implements Filterable {

    private final Context context;
    private final ArrayList<PlayRequestEvent> playlists;
    private final SongClickListener listener;
    /** Indexes into playlists of the rows shown; rebuilt whenever the data or the filter changes. */
    private final ArrayList<Integer> rows = new ArrayList<>();
    private String query = "";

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
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        buildRows();
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildRows();
            }
        });
    }

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < playlists.size(); i++) {
            if (AdSlotAdapter.matches(playlists.get(i).getName(), query)) {
                rows.add(i);
            }
        }
    }

    /** The playlist at an index of the caller's list, as a tap reports it. */
    public PlayRequestEvent getItem(int index) {
        return playlists.get(index);
    }

    @Override
    public int getItemCount() {
        return rows.size();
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
                    listener.onSongClick(rows.get(position));
                }
            }
        });
        if (holder.delete != null) {
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        delete(rows.get(position));
                    }
                }
            });
        }
        return holder;
    }

    /** Deletes the playlist at index in the caller's list, from the database and the list. */
    private void delete(int index) {
        DbHelper dbHelper = new DbHelper(context);
        dbHelper.removePlaylist(playlists.get(index).getId());
        dbHelper.close();
        playlists.remove(index);
        notifyDataSetChanged();
        listener.onEmptyList();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
        holder.name.setText(playlists.get(rows.get(position)).getName());
    }

    /** Filters the playlists by name as the user types; an empty text shows them all again. */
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
