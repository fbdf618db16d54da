/*
 * Runs each list, search and counting request that the screens make against the local server, and
 * compares what the app's tasks hand their callbacks with what the data file says the answer
 * should be. body builds each request through MainScreenHelper.buildApiRequest. A helper per task
 * type runs the task, keeps its callback arguments in a Got and waits until the callback has run
 * on the main thread. Expected values come straight from the parsed data file, cut into ten-row
 * pages by slice. The tests also check the codes for another package (-1), for an unknown user
 * (-2) and for a stopped server (status 0).
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.asynctasks.ApiRequestTask;
import app.helpers.ApiClient;
import app.helpers.ApiParamsBuilder;
import app.helpers.MainScreenHelper;
import app.interfaces.CategoryListCallback;
import app.items.Category;
import asynctask.ApiTask;
import asynctask.ArtistTask;
import asynctask.SearchTask;
import asynctasks.PlaylistRequestTask;
import interfaces.ArtistLoadListener;
import interfaces.PlaylistCallback;
import interfaces.SearchCallback;
import interfaces.SongListCallback;
import items.Artist;
import items.EqualizerChangedEvent;
import items.Playlist;
import items.SearchResult;
import items.Song;
import listeners.AlbumsCallback;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list requests as the screens make them (buildApiRequest, then the task) on the stand-in server. */
public class ServerTasksTest extends ServerTestBase {

    /**
     * Requests name this URL, while the base class has pointed AppConfig.serverOrigin at the local
     * server's origin.
     */
    private static final String API = "https://server.example/app/public/api/v1/";

    private MainScreenHelper helper;
    private JsonObject data;

    @Before
    public void setUp() throws Exception {
        helper = new MainScreenHelper(app);
        // Parsed per test from the same file the server was started on, so expectations match what
        // it serves.
        data = serverData();
    }

    @Test
    public void latestSongsComeNewestFirstPageByPage() {
        List<JsonObject> all = rows("songs");
        // Dates compare as strings, newest first; List.sort is stable, so songs with equal dates
        // keep their data-file order.
        all.sort(Comparator.comparing((JsonObject s) -> s.get("date").getAsString()).reversed());
        List<String> ids = field(all, "id");
        // Runs one page past the last: with 23 songs, pages 1 to 4 are asked for; page 3 holds 3
        // ids and page 4 must come back empty.
        for (int page = 1; page <= ids.size() / 10 + 2; page++) {
            Got got = songs("latest_songs?page=" + page, body("latest_songs"));
            // A good answer has status "1" and code "1".
            assertEquals(Arrays.asList("1", "1"), Arrays.asList(got.status, got.code));
            assertEquals(slice(ids, page), got.keys);
        }
        Song newest = songs("latest_songs?page=1", body("latest_songs")).songs.get(0);
        assertEquals(all.get(0).get("title").getAsString(), newest.getTitle());
        // The song's URL is the server origin, then "/media/", then the file name from the data.
        assertEquals(server.origin() + "/media/" + all.get(0).get("audio").getAsString(), newest.getUrl());
    }

    @Test
    public void nameListsComePageByPage() {
        List<String> albums = field(rows("albums"), "name");
        for (int page = 1; page <= albums.size() / 10 + 2; page++) {
            assertEquals(slice(albums, page), albums("album?page=" + page, body("album")).keys);
        }
        // The other name lists are checked on page 2 only.
        assertEquals(slice(field(rows("artists"), "name"), 2), artists("artists?page=2", body("artists")).keys);
        assertEquals(slice(field(rows("categories"), "name"), 2), categories("category?page=2", body("category")).keys);
        assertEquals(slice(field(rows("playlists"), "name"), 2), playlists("playlist?page=2", body("playlist")).keys);
    }

    /** The songs of the id sent; recently played ones in the order sent. */
    @Test
    public void songListsHoldTheSongsOfTheIdSent() {
        // The extra arguments take buildApiRequest's places in order, so "2" here is the category
        // id and "1" below is the album id.
        assertEquals(slice(songsWhere("category_id", "2"), 1),
                songs("song_by_category?page=1", body("song_by_category", "", "", "2")).keys);
        assertEquals(slice(songsWhere("album_id", "1"), 2),
                songs("song_by_album?page=2", body("song_by_album", "", "", "", "1")).keys);
        assertEquals(slice(songsWhere("artist_id", "3"), 1),
                songs("song_by_artists?page=1", body("song_by_artists", "", "", "", "", "3")).keys);
        assertEquals(slice(songsWhere("playlist_ids", "3"), 1),
                songs("song_by_playlist?page=1", body("song_by_playlist", "", "", "", "", "", "3")).keys);
        // Banner and section songs come back in the order their id arrays list them; get() fails
        // if no section has the type "songs".
        JsonObject banner = rows("banners").get(0);
        assertEquals(strings(banner.get("songs")), songs("home_slider_songs?page=1",
                body("home_slider_songs", "", "", banner.get("id").getAsString())).keys);
        JsonObject section = rows("sections").stream().filter(r -> r.get("type").getAsString().equals("songs"))
                .findFirst().get();
        assertEquals(strings(section.get("items")), songs("home_collections",
                body("home_collections", "", "", section.get("id").getAsString())).keys);
        // Id 404 has no song and is dropped, while the rest keep the order in which they were
        // sent.
        assertEquals(Arrays.asList("5", "2", "9"),
                songs("home_recently_songs", body("home_recently_songs", "5,2,404,9")).keys);
    }

    @Test
    public void searchFindsSongTitlesAndCollectionNames() {
        // Expected hits are built songs first, then albums, artists and categories, each in
        // data-file order, which is the order the answer must have. The match ignores case, so
        // "OF%20the" finds "of the".
        List<String> expected = new ArrayList<>();
        String[][] kinds = {{"songs", "title", "song"}, {"albums", "name", "album"},
                {"artists", "name", "artist"}, {"categories", "name", "category"}};
        for (String[] kind : kinds) {
            for (JsonObject row : rows(kind[0])) {
                String name = row.get(kind[1]).getAsString();
                if (name.toLowerCase(Locale.ROOT).contains("of the")) {
                    expected.add(kind[2] + ":" + name);
                }
            }
        }
        // Without at least one hit, an empty answer would pass.
        assertFalse(expected.isEmpty());
        // spaces as %20, as SearchFragment sends them
        Got got = search(body("search", "", "OF%20the"));
        assertEquals("1", got.status);
        assertEquals(expected, got.keys);
        // A search with no match answers with an empty list, not an error.
        assertEquals(Collections.emptyList(), search(body("search", "", "no%20such")).keys);
    }

    /** Posted as PlayerService and downloadSong do; the next listing shows the counts. */
    @Test
    public void viewsAndDownloadsAreCounted() {
        JsonObject song = rows("songs").get(0);
        String id = song.get("id").getAsString();
        // Two views and one download are posted for the same song, and each answer must carry code
        // "1".
        for (String endpoint : new String[]{"song_view", "song_view", "song_download"}) {
            assertTrue(ApiClient.post(API + endpoint, body(endpoint, id)).contains("\"code\":\"1\""));
        }
        // Listing the song by id alone shows the counts: views up by 2, downloads up by 1.
        Song listed = songs("home_recently_songs", body("home_recently_songs", id)).songs.get(0);
        assertEquals(String.valueOf(song.get("views").getAsInt() + 2), listed.getViews());
        assertEquals(String.valueOf(song.get("downloads").getAsInt() + 1), listed.getDownloads());
    }

    @Test
    public void anotherPackageGetsMinusOne() throws Exception {
        // The server restarts on a copy with another package name, so the app's requests no longer
        // match: status stays "1", code is "-1", with a message and no rows.
        serve(data -> data.addProperty("package_name", "com.example.other"));
        Got got = albums("album?page=1", body("album"));
        assertEquals(Arrays.asList("1", "-1", false, true),
                Arrays.asList(got.status, got.code, got.message.isEmpty(), got.keys.isEmpty()));
    }

    @Test
    public void unknownUserGetsMinusTwo() {
        // body() builds the session parameters when it is called, so each request carries the
        // login details set just before it.
        String known = rows("users").get(0).get("id").getAsString();
        ApiParamsBuilder session = new ApiParamsBuilder(app);
        session.setLoginDetails(known, "", "", "", "", "", false, "", "Normal");
        assertEquals("1", songs("latest_songs?page=1", body("latest_songs")).code);
        // An id missing from the users gives code "-2" and "Invalid user" with no rows.
        session.setLoginDetails("404", "", "", "", "", "", false, "", "Normal");
        Got got = songs("latest_songs?page=1", body("latest_songs"));
        assertEquals(Arrays.asList("1", "-2", "Invalid user", true),
                Arrays.asList(got.status, got.code, got.message, got.keys.isEmpty()));
    }

    @Test
    public void stoppedServerGivesErrorStatusZero() {
        // With the server gone, every task still calls onStart and its end callback on the main
        // thread, with status "0".
        server.stop();
        assertEquals("0", songs("latest_songs?page=1", body("latest_songs")).status);
        assertEquals("0", albums("album?page=1", body("album")).status);
        assertEquals("0", artists("artists?page=1", body("artists")).status);
        assertEquals("0", categories("category?page=1", body("category")).status);
        assertEquals("0", playlists("playlist?page=1", body("playlist")).status);
        assertEquals("0", search(body("search", "", "the")).status);
    }


    /** ids: postId, searchText, catId, albumId, artistId, playlistId, in buildApiRequest's places. */
    private RequestBody body(String endpoint, String... ids) {
        // Missing ids stay empty: body("song_by_album", "", "", "", "1") gives {"", "", "", "1",
        // "", ""}, so the album id is "1". More than six ids make arraycopy throw.
        String[] v = {"", "", "", "", "", ""};
        System.arraycopy(ids, 0, v, 0, ids.length);
        return helper.buildApiRequest(API + endpoint, 0, "", v[0], v[1], "", v[2], v[3], v[4], v[5], "", "", "",
                "", "", new ApiParamsBuilder(app).build(), "", null);
    }

    /** What a task handed its callback: song ids, row names, search type:name. */
    private static class Got {
        boolean started, onMain;
        String status, code, message;
        List<String> keys;
        List<Song> songs;

        /**
         * Status is written last, since await stops waiting as soon as it is non-null.
         */
        void end(String status, String code, String message, Stream<String> keys) {
            // Records whether the callback ran on the main thread, as the screens need for
            // touching views.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.code = code;
            this.message = message;
            this.keys = keys.collect(Collectors.toList());
            this.status = status;
        }

        Got await() {
            // Runs the main looper and the queued requests until the callback has run, failing
            // after 10 s; onStart must also have been called.
            waitFor(() -> status != null);
            assertTrue(started && onMain);
            return this;
        }
    }

    private Got songs(String endpoint, RequestBody body) {
        Got got = new Got();
        new ApiTask(new SongListCallback() {
            public void onStart() { got.started = true; }
            public void onEnd(String s, String c, String m, ArrayList<Song> items) {
                // The songs are kept as well as their ids, for tests that read titles, URLs or
                // counts.
                got.songs = items;
                got.end(s, c, m, items.stream().map(Song::getId));
            }
        }, body).execute(API + endpoint);
        return got.await();
    }

    private Got albums(String endpoint, RequestBody body) {
        Got got = new Got();
        new tasks.AlbumsFetchTask(new AlbumsCallback() {
            public void onStart() { got.started = true; }
            // The album task hands back EqualizerChangedEvent items, and their names are the keys.
            public void onEnd(String s, String c, String m, ArrayList<EqualizerChangedEvent> items) {
                got.end(s, c, m, items.stream().map(EqualizerChangedEvent::getName));
            }
        }, body).execute(API + endpoint);
        return got.await();
    }

    private Got artists(String endpoint, RequestBody body) {
        Got got = new Got();
        new ArtistTask(new ArtistLoadListener() {
            public void onStart() { got.started = true; }
            public void onEnd(String s, String c, String m, ArrayList<Artist> items) {
                got.end(s, c, m, items.stream().map(Artist::getName));
            }
        }, body).execute(API + endpoint);
        return got.await();
    }

    private Got categories(String endpoint, RequestBody body) {
        Got got = new Got();
        new ApiRequestTask(new CategoryListCallback() {
            public void onStart() { got.started = true; }
            public void onComplete(String s, String c, String m, ArrayList<Category> items) {
                got.end(s, c, m, items.stream().map(Category::getName));
            }
        }, body).execute(API + endpoint);
        return got.await();
    }

    private Got playlists(String endpoint, RequestBody body) {
        Got got = new Got();
        new PlaylistRequestTask(new PlaylistCallback() {
            public void onStart() { got.started = true; }
            public void onPlaylistResult(String s, String c, String m, ArrayList<Playlist> items) {
                got.end(s, c, m, items.stream().map(Playlist::getName));
            }
        }, body).execute(API + endpoint);
        return got.await();
    }

    private Got search(RequestBody body) {
        Got got = new Got();
        new SearchTask(new SearchCallback() {
            public void onStart() { got.started = true; }
            public void onResult(String s, ArrayList<SearchResult> items) {
                // The search callback gives no code or message, so those stay null; keys are
                // "type:name", as in the expected list.
                got.end(s, null, null, items.stream().map(r -> r.getType() + ":" + r.getName()));
            }
        }, body).execute(API + "search");
        return got.await();
    }


    private List<JsonObject> rows(String collection) {
        List<JsonObject> rows = new ArrayList<>();
        // Each array element must be a JSON object, or getAsJsonObject throws.
        data.getAsJsonArray(collection).forEach(row -> rows.add(row.getAsJsonObject()));
        return rows;
    }

    private static List<String> field(List<JsonObject> rows, String field) {
        return rows.stream().map(r -> r.get(field).getAsString()).collect(Collectors.toList());
    }

    /** Ids of the songs whose field is, or holds, the id. */
    private List<String> songsWhere(String field, String id) {
        // A field holding an array matches when the array contains the id, as for playlist_ids;
        // any other field matches by equal string.
        return rows("songs").stream().filter(s -> s.get(field).isJsonArray()
                        ? s.get(field).getAsJsonArray().contains(new JsonPrimitive(id))
                        : s.get(field).getAsString().equals(id))
                .map(s -> s.get("id").getAsString()).collect(Collectors.toList());
    }

    private static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        // getAsString turns numeric ids into strings, so they compare with the ids the tasks
        // return.
        array.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        return values;
    }

    /** Page N of a list, ten a page. */
    private static List<String> slice(List<String> all, int page) {
        // Ten rows a page, with both ends clamped to the size: page 2 of 13 ids is subList(10,
        // 13), and page 3 is subList(13, 13), which is empty. Pages start at 1, because page 0
        // would give a negative start.
        return all.subList(Math.min(page * 10 - 10, all.size()), Math.min(page * 10, all.size()));
    }
}
