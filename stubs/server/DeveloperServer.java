/*
 * Small working replacement for the maker's server on developer.example, which can't be had here.
 * It serves the update check (API_LINK) from catalogue.txt beside it, the APK files the catalogue
 * names, and the referrer address (string url), recording each referrer it receives.
 * Start by hand: java stubs/server/DeveloperServer.java [port]  (port 80 by default; tests and
 * tries point developer.example at 127.0.0.1 with stubs/hosts).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeveloperServer {
    static final String UPDATE_PATH = "/apps/apkupdate/";
    static final String REFERRER_PATH = "/apps/referrer/submit_referrer.php";

    private final HttpServer server;
    private final Path catalogue;
    /** Each referrer received, with "&IMEI=..." when one was given. */
    public final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    public DeveloperServer(Path catalogue, int port) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(UPDATE_PATH, this::update);
        server.createContext(REFERRER_PATH, this::referrer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new DeveloperServer(Paths.get("stubs/server/catalogue.txt"), port);
        System.out.println("developer.example replacement on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(UPDATE_PATH.length());
        if (!name.endsWith(".php")) {
            Path apk = catalogue.resolveSibling(name);
            if (!name.contains("/") && Files.isRegularFile(apk)) {
                send(exchange, 200, Files.readAllBytes(apk));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = "{\"success\":\"false\"}";
        // Each line: package newest-version apk-file forced(0/1)
        for (String line : Files.readAllLines(catalogue)) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 4 && entry[0].equals(form.get("package_name"))
                    && isNewer(entry[1], form.getOrDefault("apk_version", ""))) {
                String updated = new SimpleDateFormat("yyyy-MM-dd").format(catalogue.resolveSibling(entry[2]).toFile().lastModified());
                answer = "{\"success\":\"true\",\"apk_id\":\"" + entry[0].hashCode() + "\",\"apk_name\":\"" + entry[2]
                        + "\",\"apk_package\":\"" + entry[0] + "\",\"apk_version\":\"" + entry[1]
                        + "\",\"apk_link\":\"http://developer.example" + UPDATE_PATH + entry[2]
                        + "\",\"apk_last_update\":\"" + updated + "\",\"apk_forceupdate\":\"" + entry[3] + "\"}";
            }
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void referrer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || query.isEmpty() || query.startsWith("&IMEI=")) {
            send(exchange, 400, "No referrer".getBytes(StandardCharsets.UTF_8));
        } else {
            referrers.add(query);
            send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** True when version a is newer than b, comparing dotted numbers. */
    static boolean isNewer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
