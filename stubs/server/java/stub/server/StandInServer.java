// Stand-in for the app's REST server (the company server behind network/rest/VworkService): a small
// HTTPS server on 127.0.0.1, in memory, seeded from stubs/server/data.json. It answers the endpoints
// the app calls in the JSON shapes its models read, and stores what the app sends.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start it with {@link #start(int)} (0 picks a free port) and point the app at
 * {@link #serverName()} ("aa.drabelia.com:PORT"); the app's JVM needs
 * {@code -Djdk.net.hosts.file=stubs/hosts} and the trust store {@code stubs/server/truststore.p12}
 * (password {@code changeit}). The files are looked up under {@code stubs/server/} from the working
 * directory upwards, or in the directory named by the system property {@code stub.server.dir}.
 * <p>
 * {@link #state()} is the live data (workers, jobs, customers, threads, ... and the logs
 * {@code requests}, {@code devices}, {@code beacons}, {@code emails}); requests are served one at a
 * time while holding that object's lock, so a test that changes it while the app runs should
 * synchronize on it.
 */
public final class StandInServer {
    public static final String HOST = "aa.drabelia.com";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer https;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;

    private StandInServer(HttpsServer https, ExecutorService executor, Store store) {
        this.https = https;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    public static StandInServer start(int port) throws IOException { return start(port, locate("data.json")); }

    public static StandInServer start(int port, Path dataFile) throws IOException {
        Store store = new Store(dataFile);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(locate("server.p12"))));
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        StandInServer server = new StandInServer(https, executor, store);
        https.createContext("/", server::handle);
        https.start();
        return server;
    }

    public int port() { return https.getAddress().getPort(); }

    /** The value for the app's server-name setting: "aa.drabelia.com:PORT". */
    public String serverName() { return HOST + ":" + port(); }
    public String baseUrl() { return "https://" + serverName(); }

    public void stop() {
        https.stop(0);
        executor.shutdownNow();
    }

    /** The live server data, shaped like data.json (dates resolved, ids filled in). */
    public JsonObject state() { return store.data; }

    /** Every request served so far: {method, path, query, at, body, user_id, status}. */
    public JsonArray requests() { return Store.arr(store.data, "requests"); }

    /** The stored job (live object), or null. */
    public JsonObject job(long id) { return Store.find(Store.arr(store.data, "jobs"), id); }

    /** Adds a job as the server would hold it (missing ids, uuids and defaults are filled in) and returns it. */
    public JsonObject addJob(JsonObject job) {
        synchronized (store.data) {
            JsonObject stored = store.normalizeJob(job);
            Store.arr(store.data, "jobs").add(stored);
            return stored;
        }
    }

    /** The worker with that e-mail (live object: e-mail, password, token, permissions, shifts, ...), or null. */
    public JsonObject worker(String email) {
        return Store.objects(Store.arr(store.data, "workers")).filter(w -> email.equalsIgnoreCase(Store.str(w, "email"))).findFirst().orElse(null);
    }

    /** For manual runs: {@code java stub.server.StandInServer [port]}; prints the port, then serves until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
        System.out.println("Stand-in server at " + server.baseUrl() + " (server name for the app: " + server.serverName() + ")");
        Thread.currentThread().join();
    }

    // ---- plumbing -------------------------------------------------------------------------

    /** One request, body read in full. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final String contentType;
        final byte[] body;
        private Map<String, Blobs.Part> parts;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    query.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = ex.getRequestBody()) {
                body = Blobs.gunzipIfNeeded(in.readAllBytes(), ex.getRequestHeaders().getFirst("Content-Encoding"));
            }
        }

        String q(String name) { return query.get(name); }
        boolean isMultipart() { return contentType != null && contentType.startsWith("multipart/"); }

        Map<String, Blobs.Part> parts() {
            if (parts == null) parts = Blobs.multipart(body, contentType);
            return parts;
        }

        /** The part's text value, or null. */
        String part(String name) {
            Blobs.Part p = isMultipart() ? parts().get(name) : null;
            return p == null ? null : p.text();
        }

        /** The body as a JSON object; a 400 when it is not one. */
        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) return e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // answered below
            }
            throw Api.error(400, "body", "is not a JSON object");
        }

        /** What the request log keeps of the body: JSON, multipart parts (files as "<n bytes type>") or text. */
        JsonElement logBody() {
            JsonObject o = new JsonObject();
            if (isMultipart()) {
                parts().forEach((k, p) -> o.addProperty(k, p.fileName() != null ? "<" + p.data().length + " bytes " + p.contentType() + ">" : p.text()));
                return o;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            try {
                return body.length == 0 ? null : JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return new JsonPrimitive(text.length() > 500 ? text.substring(0, 500) + "..." : text);
            }
        }
    }

    /** One answer. */
    record Res(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Res json(int status, JsonElement body) {
            return new Res(status, "application/json; charset=utf-8", Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Res bytes(String contentType, byte[] body) { return new Res(200, contentType, body, Map.of()); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (store.data) {
                JsonObject entry = Store.obj("method", req.method, "path", req.path, "query", Store.GSON.toJsonTree(req.query),
                        "at", Store.iso(Instant.now()), "body", req.logBody());
                try {
                    res = api.route(req);
                } catch (Api.HttpError e) {
                    res = Res.json(e.status, e.body);
                }
                if (api.lastUser != null) entry.add("user_id", api.lastUser.get("id"));
                entry.addProperty("status", res.status());
                Store.arr(store.data, "requests").add(entry);
            }
        } catch (Api.HttpError e) {
            res = Res.json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Store.obj("error", Store.one(new JsonPrimitive(String.valueOf(e)))));
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        res.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(res.status(), res.body().length == 0 ? -1 : res.body().length);
        if (res.body().length > 0) ex.getResponseBody().write(res.body());
        ex.close();
    }

    private static SSLContext sslContext(Path keyStoreFile) throws IOException {
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load " + keyStoreFile, e);
        }
    }

    /** stubs/server/NAME from the working directory or one of its parents (or the stub.server.dir directory). */
    static Path locate(String name) throws IOException {
        String dir = System.getProperty("stub.server.dir");
        if (dir != null) return Paths.get(dir, name);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs").resolve("server").resolve(name);
            if (Files.isRegularFile(candidate)) return candidate;
        }
        throw new IOException("stubs/server/" + name + " not found from " + Paths.get("").toAbsolutePath());
    }
}
