package app.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import items.PlayRequestEvent;
import items.Song;

/**
 * The app's local store: the user's playlists and their songs (kept apart for the offline and the
 * online library), the downloaded songs and the recently played songs.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 1;

    private static final String SONG_COLUMNS = "song_id TEXT NOT NULL, artist TEXT, url TEXT, image TEXT, "
            + "title TEXT, description TEXT, duration TEXT, views TEXT, downloads TEXT";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
                + "is_offline INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE playlist_songs (seq INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id INTEGER NOT NULL, " + SONG_COLUMNS + ", UNIQUE (playlist_id, song_id))");
        db.execSQL("CREATE TABLE downloads (seq INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS
                + ", UNIQUE (song_id))");
        db.execSQL("CREATE TABLE recents (seq INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT NOT NULL UNIQUE, "
                + "is_online INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // playlists ------------------------------------------------------------------------------

    /** The user's playlists of the offline (device songs) or the online library, oldest first. */
    public ArrayList<PlayRequestEvent> getPlaylists(Boolean isOffline) {
        ArrayList<PlayRequestEvent> playlists = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, name FROM playlists WHERE is_offline = ? ORDER BY id",
                new String[]{isOffline ? "1" : "0"})) {
            while (cursor.moveToNext()) {
                playlists.add(new PlayRequestEvent(cursor.getString(0), cursor.getString(1), null));
            }
        }
        return playlists;
    }

    /** Creates a playlist and returns the library's playlists, the new one included. */
    public ArrayList<PlayRequestEvent> addPlaylist(String name, Boolean isOffline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("is_offline", isOffline ? 1 : 0);
        getWritableDatabase().insert("playlists", null, values);
        return getPlaylists(isOffline);
    }

    /** Adds the song to the playlist; a song already in it keeps its place. */
    public void addToPlaylist(Song song, String playlistId, Boolean isOffline) {
        ContentValues values = songValues(song);
        values.put("playlist_id", playlistId);
        getWritableDatabase().insertWithOnConflict("playlist_songs", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** The songs of a playlist, in the order they were added. */
    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return readSongs("SELECT " + SONG_FIELDS + " FROM playlist_songs WHERE playlist_id = ? ORDER BY seq",
                new String[]{playlistId});
    }

    /** Deletes a playlist and its songs. */
    public void removePlaylist(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist_songs", "playlist_id = ?", new String[]{playlistId});
        db.delete("playlists", "id = ?", new String[]{playlistId});
    }

    // downloads ------------------------------------------------------------------------------

    /** Records a downloaded song (its url stays the server's; the file is found by its id). */
    public void addDownload(Song song) {
        getWritableDatabase().insertWithOnConflict("downloads", null, songValues(song),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isDownloaded(String songId) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT 1 FROM downloads WHERE song_id = ?", new String[]{songId})) {
            return cursor.moveToFirst();
        }
    }

    /** All downloaded songs, in the order they were downloaded. */
    public ArrayList<Song> getDownloads() {
        return readSongs("SELECT " + SONG_FIELDS + " FROM downloads ORDER BY seq", null);
    }

    /** Forgets a downloaded song; its file is deleted by the caller. */
    public void removeDownload(String songId) {
        getWritableDatabase().delete("downloads", "song_id = ?", new String[]{songId});
    }

    // recently played ------------------------------------------------------------------------

    /** Records the song as the most recently played one. */
    public void saveRecent(Song song, boolean isOnline) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("recents", "song_id = ?", new String[]{song.getId()});
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("is_online", isOnline ? 1 : 0);
        db.insert("recents", null, values);
    }

    /**
     * The ids of the recently played server songs, most recent first, comma-separated, at most
     * limit of them; "" when there are none. Device songs are left out: their ids are not the
     * server's.
     */
    public String getValue(String limit) {
        StringBuilder ids = new StringBuilder();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT song_id FROM recents WHERE is_online = 1 ORDER BY seq DESC LIMIT ?",
                new String[]{limit})) {
            while (cursor.moveToNext()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(cursor.getString(0));
            }
        }
        return ids.toString();
    }

    // ----------------------------------------------------------------------------------------

    private static final String SONG_FIELDS =
            "song_id, artist, url, image, title, description, duration, views, downloads";

    private static ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image", song.getImage());
        values.put("title", song.getTitle());
        values.put("description", song.getDescription());
        values.put("duration", song.getDuration());
        values.put("views", song.getViews());
        values.put("downloads", song.getDownloads());
        return values;
    }

    private ArrayList<Song> readSongs(String sql, String[] args) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), "0", cursor.getString(7), cursor.getString(8), false));
            }
        }
        return songs;
    }
}
