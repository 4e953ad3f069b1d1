/*
 * Server replacement for the three API hosts the library calls (report-api, main and stats), on
 * loopback. The random-ad endpoints pick from data/ads.json and serve the files beside it; report
 * endpoints keep what they receive in memory; the launch plan, loop patterns, ad switches and the
 * black list come from settings.properties, read on every request. Answers are BaseResponse JSON.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every request except those under /files/ is parsed by fields() and logged under its path before
 * answer() runs, so records() and the count returned by report endpoints already include the
 * current call. answer() yields a plain value, which handle() wraps as data with code 200 and msg
 * "success"; a Failure, which keeps its own code and message with null data; or NOT_FOUND, which
 * becomes a 404 text reply. Any RuntimeException turns into a 500 text reply. pick() fills missing
 * settings with "0" for numeric groups and "" otherwise. serveFile() refuses names that resolve
 * outside the data folder. The constructor binds a free port and starts listening, so baseUrl()
 * works as soon as start() returns, until stop().
 */
public final class StubServer {
    public static final Path DATA = Paths.get("stubs/server/data");

    private final HttpServer http;
    private final Path data;
    private final Path settingsFile;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final AtomicLong tourists = new AtomicLong();
    private final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();

    private StubServer(Path data, Path settingsFile) throws IOException {
        this.data = data;
        this.settingsFile = settingsFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free loopback port with the shipped data and settings. */
    public static StubServer start() throws IOException {
        return start(DATA, DATA.resolve("settings.properties"));
    }

    public static StubServer start(Path data, Path settingsFile) throws IOException {
        return new StubServer(data, settingsFile);
    }

    /** The base to give the library's setting, e.g. http://127.0.0.1:41234. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The fields received so far on path, oldest first. */
    public List<Map<String, String>> records(String path) {
        return records.getOrDefault(path, Collections.emptyList());
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> fields = fields(exchange);
            records.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(fields);
            Object answer = answer(exchange, path, fields);
            if (answer == NOT_FOUND) {
                send(exchange, 404, "text/plain", "no endpoint " + path);
            } else {
                boolean failed = answer instanceof Failure;
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("code", failed ? ((Failure) answer).code : 200);
                body.put("msg", failed ? ((Failure) answer).msg : "success");
                body.put("data", failed ? null : answer);
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static final Object NOT_FOUND = new Object();

    /** A business failure: answered with its own code and message and no data. */
    private static final class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private Object answer(HttpExchange exchange, String path, Map<String, String> fields) throws IOException {
        Properties settings = settings();
        switch (path) {
            case "/app/ad/randomAdSplash":
                return randomAd(exchange, "splash");
            case "/app/ad/randomAdFeed":
                return randomAd(exchange, "feed");
            case "/app/ad/randomAdInsert":
                return randomAd(exchange, "insert");
            case "/app/ad/randomAdVideo":
                return randomAd(exchange, "video");
            case "/app/ad/getShuquAdPlayConfig":
                return pick(settings, false, "videoLoopPlay", "feedLoopPlay", "splashLoopPlay", "insertLoopPlay");
            case "/v3/report/launch":
                return pick(settings, true, "cpmComplete", "activatePlan", "delayActivateCpm", "lowSplashCpmFilter",
                        "topAdCount", "adValueCount", "splashCpmValue", "insertCpmValue", "videoCpmValue", "feedCpmValue");
            case "/ad/getAdSwitchV4":
            case "/ad/getAdSwitchV5":
                return pick(settings, true, "adSwitch", "blackAdSwitch");
            case "/v3/report/reportLoadData":
            case "/v3/report/behavior":
            case "/v3/report/reportCpm":
            case "/report/eventReport":
                return Collections.singletonMap("count", records(path).size());
            case "/ad/saveDeviceInfo":
                return null;
            case "/login/doRegisterTourist":
                return "tourist-" + tourists.incrementAndGet();
            case "/tools/getCurrentTime":
                return Collections.singletonMap("currentTime", System.currentTimeMillis());
            case "/ad/oaidOrSerialIdBlack":
                if (fields.getOrDefault("oaid", "").isEmpty()) {
                    return new Failure(1001, "oaid is required");
                }
                List<String> black = Arrays.asList(settings.getProperty("blackOaids", "").split(","));
                return Collections.singletonMap("isBlack", black.contains(fields.getOrDefault("oaid", "")));
            case "/reportIp/report":
                return Collections.singletonMap("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            default:
                return NOT_FOUND;
        }
    }

    private Properties settings() throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    private static Map<String, Object> pick(Properties settings, boolean numbers, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            String value = settings.getProperty(key, numbers ? "0" : "");
            out.put(key, numbers ? (Object) Integer.parseInt(value.trim()) : value);
        }
        return out;
    }

    /** A random ad of kind from ads.json, its files/ paths made absolute on the caller's host. */
    private Map<String, String> randomAd(HttpExchange exchange, String kind) throws IOException {
        JsonObject ads;
        try (Reader reader = Files.newBufferedReader(data.resolve("ads.json"), StandardCharsets.UTF_8)) {
            ads = gson.fromJson(reader, JsonObject.class);
        }
        List<JsonElement> list = new ArrayList<>();
        ads.getAsJsonArray(kind).forEach(list::add);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> ad = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : list.get(random.nextInt(list.size())).getAsJsonObject().entrySet()) {
            String value = e.getValue().getAsString();
            ad.put(e.getKey(), value.startsWith("files/") ? base + value : value);
        }
        return ad;
    }

    /** The posted fields, from a form body or (as the red-packet module sends them) a JSON one. */
    private Map<String, String> fields(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : gson.fromJson(body, JsonObject.class).entrySet()) {
                JsonElement v = e.getValue();
                fields.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "no file " + name);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "text/html; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
