// Stand-in for the app's own server, which can't be had here: a small HTTP server (the JDK's) that
// computes every answer from its data file, stubs/server/data.json. It listens where
// static_class.Helper's base URL points (by default http://localhost:8089) and answers
//   /news?lng=L                 the news of language L, newest first (NewsItem objects)
//   /check?lng=L&time=MS[&...]  {"lastnews": "<count of L's news newer than MS>"}
//   /builds?version=V           the builds of game version V (BuildItem objects)
//   /thread?thr=N               a small HTML page for thread N
// In the data file, "{base}" in a link stands for the server's own address.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.renlanor.poenews.static_class.Helper;

public class NewsServer {
    public static final String DATA_FILE = "stubs/server/data.json";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;

    public NewsServer(String dataFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), JsonObject.class);
        URI base = URI.create(Helper.URL_BASE);
        http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        http.createContext("/news", json(new Answer() {
            public Object answer(Map<String, String> query) {
                return news(query.get("lng"));
            }
        }));
        http.createContext("/check", json(new Answer() {
            public Object answer(Map<String, String> query) {
                long time = Long.parseLong(query.get("time"));
                int count = 0;
                for (JsonObject item : news(query.get("lng"))) {
                    if (item.get("pubDateTimeStamp").getAsLong() * 1000 > time) {
                        count++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("lastnews", String.valueOf(count));
                return answer;
            }
        }));
        http.createContext("/builds", json(new Answer() {
            public Object answer(Map<String, String> query) {
                JsonArray builds = new JsonArray();
                for (JsonElement build : data.getAsJsonArray("builds")) {
                    if (build.getAsJsonObject().get("version").getAsString().equalsIgnoreCase(query.get("version"))) {
                        builds.add(build);
                    }
                }
                return builds;
            }
        }));
        http.createContext("/thread", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String thread = query(exchange).get("thr");
                String page = threadPage(thread);
                reply(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                        page == null ? "<html><body>No thread " + thread + "</body></html>" : page);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        new NewsServer(args.length > 0 ? args[0] : DATA_FILE).start();
        System.out.println("Server stand-in listening on " + Helper.URL_BASE);
    }

    public NewsServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The news of a language in the app's NewsItem form, newest first. */
    List<JsonObject> news(String language) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject source = element.getAsJsonObject();
            if (!source.get("lang").getAsString().equalsIgnoreCase(language)) {
                continue;
            }
            long time = source.get("time").getAsLong();
            JsonObject item = new JsonObject();
            item.addProperty("title", source.get("title").getAsString());
            item.addProperty("description", withBase(source.get("description").getAsString()));
            item.addProperty("pubDate", rfc822.format(new Date(time * 1000)));
            item.addProperty("pubDateTimeStamp", time);
            item.addProperty("link", withBase(source.get("link").getAsString()));
            item.addProperty("guid", source.get("guid").getAsString());
            item.addProperty("category", source.get("category").getAsString());
            item.addProperty("reallink", Helper.URL_ARTICLE + "?thr=" + threadOf(item.get("link").getAsString()));
            list.add(item);
        }
        list.sort(Comparator.comparingLong((JsonObject item) -> item.get("pubDateTimeStamp").getAsLong()).reversed());
        return list;
    }

    /** The page of a news thread or a build thread, null when no item has that thread. */
    String threadPage(String thread) {
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            if (threadOf(news.get("link").getAsString()).equals(thread)) {
                return page(news.get("title").getAsString(), withBase(news.get("description").getAsString()));
            }
        }
        for (JsonElement element : data.getAsJsonArray("builds")) {
            JsonObject build = element.getAsJsonObject();
            if (build.get("threadId").getAsString().equals(thread)) {
                return page(build.get("title").getAsString(), "<p>" + build.get("forum").getAsString() + " "
                        + build.get("spe").getAsString() + " by " + build.get("createdBy").getAsString() + "</p>");
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String threadOf(String link) {
        int at = link.indexOf("thr=");
        return at < 0 ? "" : link.substring(at + 4).replaceAll("\\D.*", "");
    }

    private static String withBase(String text) {
        return text.replace("{base}", Helper.URL_BASE);
    }

    private interface Answer {
        Object answer(Map<String, String> query);
    }

    private HttpHandler json(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    reply(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer.answer(query(exchange))));
                } catch (RuntimeException e) {
                    reply(exchange, 400, "text/plain", String.valueOf(e));
                }
            }
        };
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
