/*
 * Stand-in for the servers that the app calls and that cannot be had: the VW login and the REST
 * API at mobile-services.example, the Audi sign-in (WebSEAL, CDSSO) at appcenter.partner.example,
 * the push registration at msg1.pns.example and the directions service at maps.googleapis.com.
 * It is one HTTPS server on 127.0.0.1:443; stubs/hosts maps those names to this machine
 * (-Djdk.net.hosts.file) and stubs/keystore.p12 holds the certificate for them, which the client
 * trusts (-Djavax.net.ssl.trustStore). Its data lives in memory, seeded from stubs/users; the REST
 * resources are in BackendApi.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start it with start(), which reads the key store named by javax.net.ssl.trustStore (else
 * stubs/keystore.p12) and the users file beside it. stop() ends it and drops its data, so a later
 * start() begins again from the seeded users.
 */
public class BackendStub {

    private static final String BASE_PATH = "/jctmfaapp/mfa/";
    private static final String API_PATH = BASE_PATH + "api/v09/";
    private static final String WEBSEAL_PATH = "/jctmfalocal/";
    private static final String CDSSO_PATH = "/pkmscdsso";
    private static final String PUSH_PATH = "/push/b2c/pns/v1/register/android/com.example.mfa/";
    private static final String DIRECTIONS_PATH = "/maps/api/directions/json";

    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String WEBSEAL_COOKIE = "PD-H-SESSION-ID";

    // straight legs are driven at 50 km/h
    private static final double METRES_PER_SECOND = 50 / 3.6;

    // a server started from another class loader (each Robolectric sandbox has one) is stopped
    // through the Runnable kept under this system property
    private static final String RUNNING_KEY = "backend.stub.running";

    private static BackendStub instance;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final BackendApi api;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> websealTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> cdssoTokens = new ConcurrentHashMap<>();
    private final Map<String, String> pushRegistrations = new LinkedHashMap<>();

    private BackendStub(File keyStore, File users) throws Exception {
        api = new BackendApi(users);

        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(keyStore)) {
            store.load(input, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        // it listens where the hosts file points the app's names (127.0.0.1 in stubs/hosts)
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("mobile-services.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the server once and returns it; later calls return the running one.
     */
    public static synchronized BackendStub start() {
        if (instance == null) {
            Object running = System.getProperties().get(RUNNING_KEY);
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            File keyStore = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/keystore.p12"));
            try {
                instance = new BackendStub(keyStore, new File(keyStore.getAbsoluteFile().getParentFile(), "users"));
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start on 127.0.0.1:443", e);
            }
            System.getProperties().put(RUNNING_KEY, (Runnable) instance::stop);
        }
        return instance;
    }

    /**
     * Stops the server; its data is dropped.
     */
    public void stop() {
        synchronized (BackendStub.class) {
            server.stop(0);
            executor.shutdownNow();
            if (instance == this) {
                instance = null;
            }
            System.getProperties().remove(RUNNING_KEY);
        }
    }

    /**
     * The push registrations received so far: registration id to user name, in their order.
     */
    public synchronized Map<String, String> getPushRegistrations() {
        return new LinkedHashMap<>(pushRegistrations);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith(API_PATH)) {
                callApi(exchange, method, path.substring(API_PATH.length()));
            } else if (path.equals(BASE_PATH) && method.equals("GET")) {
                // VW: Basic auth straight to the application
                startSession(exchange, checkPassword(exchange));
            } else if (path.equals(WEBSEAL_PATH) && method.equals("GET")) {
                String token = newToken();
                websealTokens.put(token, checkPassword(exchange));
                exchange.getResponseHeaders().add("Set-Cookie", WEBSEAL_COOKIE + "=" + token + "; Path=/; Secure");
                send(exchange, 200, "text/plain", "signed in");
            } else if (path.equals(CDSSO_PATH) && method.equals("GET")) {
                cdsso(exchange);
            } else if (path.equals(BASE_PATH + "index.html") && method.equals("GET")) {
                // the redirect of the CDSSO step: its one-time token becomes a session
                Long userId = cdssoTokens.remove(queryParameters(exchange).getOrDefault("cdsso", ""));
                if (userId == null) {
                    throw new BackendApi.Failure(401, "sign-in token unknown or used");
                }
                startSession(exchange, userId);
            } else if (path.startsWith(PUSH_PATH) && method.equals("POST")) {
                registerPush(exchange, path.substring(PUSH_PATH.length()));
            } else if (path.equals(DIRECTIONS_PATH) && method.equals("GET")) {
                send(exchange, 200, "application/json", directions(queryParameters(exchange)).toString());
            } else {
                throw new BackendApi.Failure(404, "no resource " + method + " " + path);
            }
        } catch (BackendApi.Failure failure) {
            sendError(exchange, failure.status, failure.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void callApi(HttpExchange exchange, String method, String path) throws Exception {
        Long userId = sessionUser(exchange);
        if (userId == null) {
            throw new BackendApi.Failure(401, "session expired");
        }
        JSONObject root = null;
        if (method.equals("POST") || method.equals("PUT")) {
            try {
                root = new JSONObject(readBody(exchange, StandardCharsets.UTF_8)).getJSONObject("root");
            } catch (Exception e) {
                throw new BackendApi.Failure(400, "body is no {\"root\": {...}} object");
            }
        }
        BackendApi.Reply reply;
        try {
            reply = api.call(userId, method, path, root);
        } catch (JSONException e) {
            throw new BackendApi.Failure(400, "body lacks a field: " + e.getMessage());
        }
        if (reply.location != null) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            exchange.getResponseHeaders().set("Location", "https://" + host + API_PATH + reply.location);
        }
        send(exchange, reply.status, "application/json", reply.body.toString());
    }

    /**
     * The user of the session cookie, or null. The cookie header may hold cookie attributes and
     * several cookies.
     */
    private Long sessionUser(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        Pattern pattern = Pattern.compile(SESSION_COOKIE + "=([^;, ]+)");
        for (String cookie : cookies == null ? new ArrayList<String>() : cookies) {
            Matcher matcher = pattern.matcher(cookie);
            while (matcher.find()) {
                Long userId = sessions.get(matcher.group(1));
                if (userId != null) {
                    return userId;
                }
            }
        }
        return null;
    }

    /**
     * The user named by the Basic authorization, if the password is right; else a 401.
     */
    private long checkPassword(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Long userId = null;
        if (header != null && header.startsWith("Basic ")) {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            if (colon > 0) {
                userId = api.authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
            }
        }
        if (userId == null) {
            throw new BackendApi.Failure(401, "wrong user name or password");
        }
        return userId;
    }

    private void startSession(HttpExchange exchange, long userId) throws Exception {
        String session = newToken();
        sessions.put(session, userId);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
        send(exchange, 200, "text/plain", "signed in");
    }

    /**
     * Hands a signed-in WebSEAL cookie over to the target server named by the query: a redirect to
     * it with a one-time token.
     */
    private void cdsso(HttpExchange exchange) throws Exception {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher = Pattern.compile(WEBSEAL_COOKIE + "=([^;, ]+)").matcher(cookie == null ? "" : cookie);
        Long userId = matcher.find() ? websealTokens.get(matcher.group(1)) : null;
        String target = exchange.getRequestURI().getRawQuery();
        if (userId == null || target == null) {
            throw new BackendApi.Failure(401, "not signed in");
        }
        String token = newToken();
        cdssoTokens.put(token, userId);
        exchange.getResponseHeaders().set("Location", target + (target.contains("?") ? "&" : "?") + "cdsso=" + token);
        send(exchange, 302, "text/plain", "moved");
    }

    private void registerPush(HttpExchange exchange, String registrationId) throws Exception {
        String username;
        try {
            // the app posts a text entity, UTF-8
            username = new JSONObject(readBody(exchange, StandardCharsets.UTF_8))
                    .getJSONObject("Device").getString("Username");
        } catch (Exception e) {
            throw new BackendApi.Failure(400, "body is no {\"Device\": {\"Username\": ...}} object");
        }
        if (registrationId.isEmpty()) {
            throw new BackendApi.Failure(400, "no registration id");
        }
        synchronized (this) {
            pushRegistrations.put(registrationId, username);
        }
        send(exchange, 200, "application/json", new JSONObject().put("registered", registrationId).toString());
    }

    /**
     * The route from origin over the waypoints to destination ("lat,lng" each) as straight legs, in
     * the directions service's JSON shape.
     */
    static JSONObject directions(Map<String, String> query) throws Exception {
        // Neither a key parameter nor any other request option is read, whereas the Google
        // Directions service answers REQUEST_DENIED to a request without a valid API key.
        List<double[]> points = new ArrayList<>();
        // Only "lat,lng" text is read here. An address or place id, which the Google service
        // accepts, or a missing origin or destination, throws in latLng and handle answers 500.
        // Google answers such a request with HTTP 200 and a status such as NOT_FOUND or
        // INVALID_REQUEST.
        points.add(latLng(query.get("origin")));
        // Waypoint prefixes that Google understands, such as "optimize:true" as the first entry or
        // "via:" before a point, are not stripped, so they fail to parse here and the request gets
        // a 500.
        for (String waypoint : query.getOrDefault("waypoints", "").split("\\|")) {
            if (!waypoint.isEmpty()) {
                points.add(latLng(waypoint));
            }
        }
        points.add(latLng(query.get("destination")));

        JSONArray legs = new JSONArray();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] from = points.get(i);
            double[] to = points.get(i + 1);
            long metres = Math.round(BackendApi.distance(from[0], from[1], to[0], to[1]));
            // Each leg holds only the numeric value of distance and duration. The Google service
            // also gives their text form, the start and end locations and the steps of each leg,
            // none of which appear here.
            legs.put(new JSONObject()
                    .put("distance", new JSONObject().put("value", metres))
                    .put("duration", new JSONObject().put("value", Math.round(metres / METRES_PER_SECOND))));
        }
        // The reply has no top-level status field, which the Google Directions service always sets
        // ("OK" on success), and no geocoded_waypoints. A caller that checks the status finds none
        // here.
        return new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("legs", legs)));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static Map<String, String> queryParameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static String readBody(HttpExchange exchange, Charset charset) throws IOException {
        try (InputStream input = exchange.getRequestBody()) {
            return new String(input.readAllBytes(), charset);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JSONObject error = new JSONObject();
        try {
            error.put("root", new JSONObject().put("error", new JSONArray().put(new JSONObject().put("message", message))));
        } catch (Exception e) {
            // org.json throws only on bad numbers
        }
        send(exchange, status, "application/json", error.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
