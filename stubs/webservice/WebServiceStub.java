/*
 * Stand-in for the app's PHP web service, which can't be had here: a small working replacement on
 * the JDK's HTTP server. It answers every ApiService endpoint from its own data (data.json beside
 * this file: settings, categories, videos oldest first) and from what it is told while it runs
 * (users, history, favourites, feedback, reports). Nothing is kept after it stops.
 * Start it with: mvn compile exec:java (see README.md).
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class WebServiceStub {
    public static final int PORT = 8765;
    static final int PAGE = 20;
    static final String SUCCESS = "success";

    private final Gson gson = new Gson();
    private final JsonObject settings;
    private final JsonArray categories;
    /** Newest first. */
    private final List<JsonObject> videos = new ArrayList<>();
    private final byte[] thumbnail;

    private final Map<String, String> users = new HashMap<>();
    /** {user id, video id}, in the order watched. */
    private final List<String[]> history = new ArrayList<>();
    /** User id to favourite video ids, in the order added. */
    private final Map<String, List<String>> favourites = new HashMap<>();
    /** The queries of updateRatingFeedback, saveDeletedVideo and updateVideoError, as received. */
    public final List<Map<String, String>> feedback = new ArrayList<>();
    public final List<Map<String, String>> deletedVideos = new ArrayList<>();
    public final List<Map<String, String>> videoErrors = new ArrayList<>();

    private final HttpServer server;

    public WebServiceStub(int port) throws IOException {
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(Paths.get("stubs", "webservice", "data.json")), StandardCharsets.UTF_8), JsonObject.class);
        settings = data.getAsJsonObject("settings");
        categories = data.getAsJsonArray("categories");
        for (JsonElement video : data.getAsJsonArray("videos")) {
            videos.add(0, video.getAsJsonObject());
        }
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 9; y++) {
                image.setRGB(x, y, 0xE65100);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new WebServiceStub(port);
        System.out.println("Web service stand-in on http://localhost:" + port + "/ (Ctrl-C stops it)");
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/vi/")) {
                String code = path.split("/")[2];
                boolean known = videos.stream().anyMatch(v -> code.equals(v.get("videoCode").getAsString()));
                send(exchange, known ? 200 : 404, "image/png", known ? thumbnail : new byte[0]);
                return;
            }
            String endpoint = path.substring(1).replace(".php", "");
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String database = endpoint.equals("getSettings") ? "vv_admin_test" : "vv_marathisong";
            if (!database.equals(q.get("dbname"))) {
                text(exchange, 400, "unknown database");
                return;
            }
            Object answer = answer(endpoint, q);
            if (answer == null) {
                text(exchange, 404, "not found");
            } else if (answer instanceof String) {
                text(exchange, 200, (String) answer);
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            text(exchange, 400, "bad request: " + e);
        }
    }

    private Object answer(String endpoint, Map<String, String> q) {
        String user = q.getOrDefault("userid", "");
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        switch (endpoint) {
            case "getUserId":
                String device = q.get("deviceid");
                if (device == null || device.isEmpty()) {
                    throw new IllegalArgumentException("no deviceid");
                }
                return users.computeIfAbsent(device, d -> String.valueOf(users.size() + 1));
            case "getSettings":
                return settings;
            case "getCategories3":
                return categories;
            case "getHomeVideos":
            case "getNotificationVideos":
                return page(videos, offset);
            case "getHomeVideosBySubCategoryId":
                int subCategory = Integer.parseInt(q.get("subcategoryid"));
                return page(filter(v -> subCategoryOf(v) == subCategory), offset);
            case "getTrendingVideos":
                Map<String, Integer> counts = new HashMap<>();
                for (String[] watch : history) {
                    counts.merge(watch[1], 1, Integer::sum);
                }
                List<JsonObject> watched = filter(v -> counts.containsKey(idOf(v)));
                watched.sort((a, b) -> counts.get(idOf(b)) - counts.get(idOf(a)));
                return page(watched, offset);
            case "getUserChoice":
                Set<String> seen = watchedBy(user);
                Set<Integer> liked = new HashSet<>();
                for (String id : seen) {
                    liked.add(subCategoryOf(video(id)));
                }
                for (String id : favouritesOf(user)) {
                    liked.add(subCategoryOf(video(id)));
                }
                return page(filter(v -> liked.contains(subCategoryOf(v)) && !seen.contains(idOf(v))), offset);
            case "getSearchVideos":
                String keyword = q.getOrDefault("keyword", "").toLowerCase();
                return page(filter(v -> v.get("title").getAsString().toLowerCase().contains(keyword)
                        || v.get("description").getAsString().toLowerCase().contains(keyword)), offset);
            case "getSuggestedVideos2":
                String videoId = q.getOrDefault("videoid", "");
                int category = Integer.parseInt(q.get("categoryid"));
                if (video(videoId) != null) {
                    history.add(new String[]{user, videoId});
                }
                JsonObject suggestions = new JsonObject();
                suggestions.addProperty("favourite", favouritesOf(user).contains(videoId));
                suggestions.add("videos", gson.toJsonTree(filter(v -> subCategoryOf(v) == category && !idOf(v).equals(videoId))));
                return suggestions;
            case "addFavouriteVideo":
            case "removeFavouriteVideo":
                String favourite = q.getOrDefault("videoid", "");
                if (video(favourite) == null) {
                    return "unknown video";
                }
                List<String> list = favourites.computeIfAbsent(user, u -> new ArrayList<>());
                list.remove(favourite);
                if (endpoint.startsWith("add")) {
                    list.add(favourite);
                }
                return SUCCESS;
            case "getFavouriteVideos2":
                List<JsonObject> favouriteVideos = new ArrayList<>();
                for (String id : favouritesOf(user)) {
                    favouriteVideos.add(0, video(id));
                }
                return favouriteVideos;
            case "getHistoryVideos2":
                List<JsonObject> watchedVideos = new ArrayList<>();
                for (String id : watchedBy(user)) {
                    watchedVideos.add(video(id));
                }
                return page(watchedVideos, offset);
            case "removeHistoryVideo":
                history.removeIf(watch -> watch[0].equals(user) && watch[1].equals(q.get("videoid")));
                return SUCCESS;
            case "getExitVideo":
                return Collections.singletonList(videos.get(0));
            case "getNotificationVideo1":
                Set<String> watchedIds = watchedBy(user);
                return videos.stream().filter(v -> !watchedIds.contains(idOf(v))).findFirst().orElse(null);
            case "updateRatingFeedback":
                feedback.add(q);
                return SUCCESS;
            case "saveDeletedVideo":
                deletedVideos.add(q);
                return SUCCESS;
            case "updateVideoError":
                videoErrors.add(q);
                return SUCCESS;
            default:
                return null;
        }
    }

    /** The user's watched video ids, each once, most recent first. */
    private Set<String> watchedBy(String user) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i)[0].equals(user)) {
                ids.add(history.get(i)[1]);
            }
        }
        return ids;
    }

    private List<String> favouritesOf(String user) {
        return favourites.getOrDefault(user, Collections.emptyList());
    }

    private List<JsonObject> filter(Predicate<JsonObject> test) {
        return videos.stream().filter(test).collect(Collectors.toList());
    }

    private JsonObject video(String id) {
        return videos.stream().filter(v -> idOf(v).equals(id)).findFirst().orElse(null);
    }

    private static String idOf(JsonObject video) {
        return video.get("id").getAsString();
    }

    private static int subCategoryOf(JsonObject video) {
        return video.get("subCategoryId").getAsInt();
    }

    private static List<JsonObject> page(List<JsonObject> rows, int offset) {
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE, rows.size()));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void text(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
