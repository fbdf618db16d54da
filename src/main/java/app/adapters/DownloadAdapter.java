package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolia.ustaz_abubeker_ahmed.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.interfaces.DownloadActionListener;
import items.Song;

/**
 * The downloaded songs: title and artist with a delete button, filtered by title as the user
 * types. Taps report the song's index in the caller's list, also while it is filtered. Delete
 * removes the file, the database row and the song from the caller's list; the listener hears
 * onEmpty() when the list has become empty and onError(...) when the delete failed.
 */
public class DownloadAdapter extends FilteredListAdapter<Song, DownloadAdapter.DownloadHolder> {

    /** The type and method that onError reports for a failed delete. */
    private static final int TYPE_DOWNLOAD = 0, METHOD_DELETE = 1;

    private final Context context;
    private final DownloadActionListener listener;

    /** type: the kind of list shown ("downloads"). */
    public DownloadAdapter(Context context, ArrayList<Song> songs, DownloadActionListener listener, String type) {
        super(songs);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String nameOf(Song song) {
        return song.getTitle();
    }

    @NonNull
    @Override
    public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final DownloadHolder holder = new DownloadHolder(LayoutInflater.from(context)
                .inflate(R.layout.row_download, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(indexAt(position));
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    delete(indexAt(position));
                }
            }
        });
        return holder;
    }

    /** Deletes the song at index in the caller's list: its file, its row in the database and the entry. */
    private void delete(int index) {
        Song song = items.get(index);
        try {
            File file = new File(song.getUrl());
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
            DbHelper dbHelper = new DbHelper(context);
            dbHelper.removeDownload(song.getId());
            dbHelper.close();
            items.remove(index);
            // A queue taken from this list no longer matches its positions: the next tap retakes it.
            if (AppConfig.songList.contains(song)) {
                AppConfig.playlistKey = "";
            }
            notifyDataSetChanged();
            if (items.isEmpty()) {
                listener.onEmpty();
            }
        } catch (Exception e) {
            listener.onError(index, e, TYPE_DOWNLOAD, METHOD_DELETE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadHolder holder, int position) {
        Song song = items.get(indexAt(position));
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
    }

    static class DownloadHolder extends RecyclerView.ViewHolder {
        final TextView title, artist;
        final View delete;

        DownloadHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_download_title);
            artist = itemView.findViewById(R.id.tv_download_artist);
            delete = itemView.findViewById(R.id.btn_download_delete);
        }
    }
}
