/*
 * Stand-in for the app's server (https://server.example/app/public/api/v1/...), which cannot be had.
 * It serves the endpoints the app calls from one plain data file (stubs/server/data.json) and the audio
 * and image files of the "media" folder beside it, on http://127.0.0.1:<port>. Each request is a POST of
 * multipart form data whose part "data" is the Base64 of the request's JSON; each answer is
 * {"code","message","data"}. Views and downloads are counted in memory only.
 * Run: java stubserver.StubServer [dataFile] [port]; in tests: StubServer.start(0, dataFile).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StubServer {

    private static final String API = "/app/public/api/v1/";
    private static final String MEDIA = "/media/";
    private static final int PAGE_SIZE = 10;
    /** How many items of each collection the home answer shows. */
    private static final int HOME_ITEMS = 6;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final File mediaDir;

    private StubServer(HttpServer server, JsonObject data, File mediaDir) {
        this.server = server;
        this.data = data;
        this.mediaDir = mediaDir;
    }

    /** Loads the data file and serves it on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port, File dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer stub = new StubServer(http, data, new File(dataFile.getAbsoluteFile().getParentFile(), "media"));
        http.createContext(API, stub::handleApi);
        http.createContext(MEDIA, stub::handleMedia);
        http.setExecutor(stub.executor);
        http.start();
        return stub;
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Args: [dataFile] [port], defaults stubs/server/data.json and 8080. Prints the origin, runs until killed. */
    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        System.out.println(start(port, dataFile).origin());
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(API.length());
        Integer page = null;
        JsonObject request;
        try {
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("page=")) {
                    page = Integer.valueOf(pair.substring(5));
                }
            }
            String part = formPart(exchange, "data");
            request = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(part),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, reply("0", "Bad request: no readable page or data part", new JsonArray()));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            answer = answer(endpoint, request, page);
        }
        if (answer == null) {
            send(exchange, 404, reply("0", "Unknown endpoint " + endpoint, new JsonArray()));
        } else {
            send(exchange, 200, answer);
        }
    }

    /** The answer to one API request, or null for an endpoint this server does not have. */
    private JsonObject answer(String endpoint, JsonObject request, Integer page) {
        if (!data.get("package_name").getAsString().equals(text(request, "package_name"))) {
            return reply("-1", "This app is not allowed to use this server.", new JsonArray());
        }
        String userId = text(request, "user_id");
        if (!userId.isEmpty() && find("users", userId) == null) {
            return reply("-2", "Invalid user", new JsonArray());
        }
        switch (endpoint) {
            case "app_details":
                return reply("1", "App details", data.get("app_details"));
            case "login":
                return login(text(request, "email"), text(request, "password"));
            case "home":
                return reply("1", "Home", home());
            case "home_collections": {
                JsonObject section = find("sections", text(request, "id"));
                return list(section == null ? new JsonArray() : sectionItems(section), page);
            }
            case "album":
                return list(rows("albums"), page);
            case "artists":
                return list(rows("artists"), page);
            case "category":
                return list(rows("categories"), page);
            case "playlist":
                return list(rows("playlists"), page);
            case "latest_songs": {
                List<JsonObject> songs = new ArrayList<>();
                for (JsonElement song : data.getAsJsonArray("songs")) {
                    songs.add(song.getAsJsonObject());
                }
                songs.sort((a, b) -> text(b, "date").compareTo(text(a, "date")));
                JsonArray items = new JsonArray();
                for (JsonObject song : songs) {
                    items.add(songJson(song));
                }
                return list(items, page);
            }
            case "home_recently_songs":
                return list(songsByIds(text(request, "songs_ids").split(",")), page);
            case "search":
                return reply("1", "Search results", search(text(request, "search_text").replace("%20", " ")));
            case "song_by_category":
                return list(songsWhere("category_id", text(request, "category_id")), page);
            case "song_by_album":
                return list(songsWhere("album_id", text(request, "album_id")), page);
            case "song_by_artists":
                return list(songsWhere("artist_id", text(request, "artist_id")), page);
            case "song_by_playlist":
                return list(songsWhere("playlist_ids", text(request, "playlist_id")), page);
            case "home_slider_songs": {
                JsonObject banner = find("banners", text(request, "slider_id"));
                JsonArray songs = banner == null ? new JsonArray()
                        : songsByIds(strings(banner.getAsJsonArray("songs")));
                return list(songs, page);
            }
            case "song_view":
                return count(text(request, "post_id"), "views");
            case "song_download":
                return count(text(request, "post_id"), "downloads");
            default:
                return null;
        }
    }

    private JsonObject login(String email, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (text(user, "email").equalsIgnoreCase(email) && text(user, "password").equals(password)) {
                JsonObject details = new JsonObject();
                details.addProperty("user_id", text(user, "id"));
                details.addProperty("name", text(user, "name"));
                details.addProperty("email", text(user, "email"));
                details.addProperty("phone", text(user, "phone"));
                return reply("1", "Login successful", details);
            }
        }
        return reply("0", "Email or password is incorrect", new JsonArray());
    }

    /** The banners and, for each home section, its first items. */
    private JsonObject home() {
        JsonArray slider = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", text(banner, "id"));
            row.addProperty("title", text(banner, "title"));
            row.addProperty("image", mediaUrl(text(banner, "image")));
            slider.add(row);
        }
        JsonArray sections = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", text(section, "id"));
            row.addProperty("title", text(section, "title"));
            row.addProperty("type", text(section, "type"));
            row.add("items", page(sectionItems(section), 0, HOME_ITEMS));
            sections.add(row);
        }
        JsonObject home = new JsonObject();
        home.add("slider", slider);
        home.add("sections", sections);
        return home;
    }

    /** A section's items, in its order: songs as song JSON, the other kinds as id/name/image rows. */
    private JsonArray sectionItems(JsonObject section) {
        String[] ids = strings(section.getAsJsonArray("items"));
        String type = text(section, "type");
        if (type.equals("songs")) {
            return songsByIds(ids);
        }
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject item = find(type, id);
            if (item != null) {
                items.add(row(item, "name"));
            }
        }
        return items;
    }

    /** Songs whose titles, and albums, artists and categories whose names, hold the text. */
    private JsonArray search(String searchText) {
        String needle = searchText.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        String[][] kinds = {{"songs", "title", "song"}, {"albums", "name", "album"},
                {"artists", "name", "artist"}, {"categories", "name", "category"}};
        for (String[] kind : kinds) {
            for (JsonElement element : data.getAsJsonArray(kind[0])) {
                JsonObject item = element.getAsJsonObject();
                if (!needle.isEmpty() && text(item, kind[1]).toLowerCase(Locale.ROOT).contains(needle)) {
                    JsonObject result = row(item, kind[1]);
                    result.addProperty("type", kind[2]);
                    results.add(result);
                }
            }
        }
        return results;
    }

    private JsonObject count(String songId, String field) {
        JsonObject song = find("songs", songId);
        if (song == null) {
            return reply("0", "Song not found", new JsonArray());
        }
        int count = song.get(field).getAsInt() + 1;
        song.addProperty(field, count);
        JsonObject counted = new JsonObject();
        counted.addProperty(field, count);
        return reply("1", "Counted", counted);
    }

    /** Songs whose field equals the id (or, for an array field, holds it), in the data file's order. */
    private JsonArray songsWhere(String field, String id) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            JsonElement value = song.get(field);
            boolean match = value != null && (value.isJsonArray()
                    ? value.getAsJsonArray().contains(new JsonPrimitive(id))
                    : value.getAsString().equals(id));
            if (match) {
                items.add(songJson(song));
            }
        }
        return items;
    }

    /** The known songs among the ids, in the order of the ids. */
    private JsonArray songsByIds(String[] ids) {
        JsonArray items = new JsonArray();
        for (String id : ids) {
            JsonObject song = find("songs", id.trim());
            if (song != null) {
                items.add(songJson(song));
            }
        }
        return items;
    }

    private JsonObject songJson(JsonObject song) {
        JsonObject artist = find("artists", text(song, "artist_id"));
        JsonObject item = new JsonObject();
        item.addProperty("id", text(song, "id"));
        item.addProperty("title", text(song, "title"));
        item.addProperty("description", text(song, "description"));
        item.addProperty("url", mediaUrl(text(song, "audio")));
        item.addProperty("image", mediaUrl(text(song, "image")));
        item.addProperty("artist_name", artist == null ? "" : text(artist, "name"));
        item.addProperty("duration", text(song, "duration"));
        item.addProperty("views", text(song, "views"));
        item.addProperty("downloads", text(song, "downloads"));
        return item;
    }

    /** All items of an id/name/image collection (albums, artists, categories, playlists). */
    private JsonArray rows(String collection) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            items.add(row(element.getAsJsonObject(), "name"));
        }
        return items;
    }

    /** An item as {"id","name","image"}, its name taken from the given field. */
    private JsonObject row(JsonObject item, String nameField) {
        JsonObject row = new JsonObject();
        row.addProperty("id", text(item, "id"));
        row.addProperty("name", text(item, nameField));
        row.addProperty("image", mediaUrl(text(item, "image")));
        return row;
    }

    /** The list answer: page N (10 items a page) when a page was asked for, else the whole list. */
    private static JsonObject list(JsonArray items, Integer page) {
        if (page != null) {
            items = page(items, (page - 1) * PAGE_SIZE, PAGE_SIZE);
        }
        return reply("1", "Success", items);
    }

    private static JsonArray page(JsonArray items, int from, int size) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            part.add(items.get(i));
        }
        return part;
    }

    private JsonObject find(String collection, String id) {
        for (JsonElement element : data.getAsJsonArray(collection)) {
            if (text(element.getAsJsonObject(), "id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String mediaUrl(String file) {
        return file.isEmpty() ? "" : origin() + MEDIA + file;
    }

    private static JsonObject reply(String code, String message, JsonElement payload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", payload);
        return answer;
    }

    /** A field as text ("" when missing or null). */
    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String[] strings(JsonArray array) {
        String[] values = new String[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsString();
        }
        return values;
    }

    /** The text of one part of a multipart/form-data body. */
    private static String formPart(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new IllegalArgumentException("not multipart");
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0 && part.substring(0, headEnd).contains("name=\"" + name + "\"")) {
                String value = part.substring(headEnd + 4);
                return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            }
        }
        throw new IllegalArgumentException("no part " + name);
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA.length());
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
