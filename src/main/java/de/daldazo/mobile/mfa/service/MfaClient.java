/*
 * Static HTTP client for the app's REST API. It picks a server configuration from parallel tables,
 * logs the user in, and sends GET requests or PUT, POST and DELETE requests with JSON bodies. Its
 * session state lives in static fields that every instance shares. login builds Basic credentials
 * and then runs either the WEBSEAL, CDSSO and REDIRECT steps or one direct login request; both
 * paths end by storing the session cookies in SessionCookie. Later calls authenticate with the
 * iv-user header or with that cookie, depending on mode. Each sender retries itself with a fresh
 * connection on EOFException, and a 401 sets a sticky expired flag and throws
 * SessionTimeoutException until clearSessionExpired is called.
 */
package de.daldazo.mobile.mfa.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.Brand;
import de.daldazo.mobile.mfa.common.SessionCookie;
import de.daldazo.mobile.mfa.model.ErrorMessage;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances add only getPreferences and setIvUser; everything else is static state shared by all
 * subclasses.
 */
public abstract class MfaClient {

    /**
     * Chooses how API calls authenticate: WAR sends iv-user and LIVE sends the SessionCookie
     * value. NONE holds until the constructor or updateServer copies serverModes for the current
     * server.
     */
    public static SessionMode mode = SessionMode.NONE;

    private static String baseUrl;
    private static String apiUrl;

    /**
     * Built by login. sendAuthRequest sends it only on the WEBSEAL step and sendRequest only on
     * LOGIN, so API calls never carry it.
     */
    private static String authHeader;
    /**
     * Default iv-user for modes other than LIVE; setIvUser replaces it only in LIVE mode.
     */
    private static String ivUser = "testuser_1";
    /**
     * Sticky flag. Once markSessionExpired sets it, sendAuthRequest and sendRequest turn every
     * status into 401 and throw again until clearSessionExpired resets it; sendJsonRequest does
     * not read it.
     */
    private static boolean sessionExpired = false;

    private static final String logTag = MfaClient.class.getSimpleName();

    private static final Server defaultServer = Server.PROD;
    private static final Server audiServer = Server.AUDI_PROD;
    /**
     * Current target. setServer and login change it, but baseUrl, apiUrl and mode follow only
     * after updateServer or a new instance.
     */
    private static Server server = defaultServer;

    // the following arrays are indexed by serverIndex()
    private static final String[] serverUrls = {
            "http://localhost:8080/mfa/",
            "http://192.168.43.167:8080/mfa/",
            "http://dev.hosting.example:8080/mfa/",
            "https://int.mobile-services.example/jctmfaapp/mfa/",
            "https://test.internal.example:8486/jctmfaapp/mfa/",
            "https://qs.mobile-services.example/jctmfaapp/mfa/",
            "https://mobile-services.example/jctmfaapp/mfa/",
            "https://qs.mobile-services.example/jctmfaapp/mfa/",
            "https://mobile-services.example/jctmfaapp/mfa/",
    };

    /**
     * Appended to serverUrls to form apiUrl, while LOGIN requests use serverUrls alone. All five
     * tables must keep the same length and row order, so a new Server needs a row in each plus
     * cases in serverIndex and setServer.
     */
    private static final String[] apiPaths = {
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
            "api/v09/",
    };

    private static final SessionMode[] serverModes = {
            SessionMode.WAR,
            SessionMode.WAR,
            SessionMode.WAR,
            SessionMode.LIVE,
            SessionMode.LIVE,
            SessionMode.LIVE,
            SessionMode.LIVE,
            SessionMode.LIVE,
            SessionMode.LIVE,
    };

    /**
     * Read by buildAuthUrl for the current server. login's branded path always switches to
     * audiServer first, so that is the row it uses; the rows at indices 0 to 2 and 4 are empty.
     */
    private static final String[] webSealUrls = {
            "",
            "",
            "",
            "https://qs.mobile-services.example/jctlocalmfa/",
            "",
            "https://pre-appcenter.partner.example/jctmfalocal/",
            "https://appcenter.partner.example/jctmfalocal/",
            "https://pre-appcenter.partner.example/jctmfalocal/",
            "https://appcenter.partner.example/jctmfalocal/",
    };

    private static final String[] cdssoUrls = {
            "",
            "",
            "",
            "https://qs.mobile-services.example/pkmscdsso",
            "",
            "https://pre-appcenter.partner.example/pkmscdsso",
            "https://appcenter.partner.example/pkmscdsso",
            "https://pre-appcenter.partner.example/pkmscdsso",
            "https://appcenter.partner.example/pkmscdsso",
    };

    /**
     * Sets the JVM-wide limit on pooled connections per host and derives baseUrl, apiUrl and mode
     * exactly as updateServer does. These fields are static, so each new instance resets them for
     * all callers.
     */
    public MfaClient() {

        // maximum number of http connections to the same server
        System.setProperty("http.maxConnections", String.valueOf(5));

        int index = serverIndex();
        baseUrl = serverUrls[index];
        apiUrl = serverUrls[index] + apiPaths[index];
        mode = serverModes[index];
    }

    /**
     * The Server enum's declaration order differs from the table order in its second and third
     * constants, so this switch, not ordinal(), gives the row. For example, QSI yields 3, and the
     * last constant or any unlisted value yields 8.
     */
    public static int serverIndex() {

        switch (server) {

            case LOCAL:
                return 0;

            case WIFI_HOTSPOT:
                return 1;

            case ARMIN:
                return 2;

            case QSI:
                return 3;

            case TEST:
                return 4;

            case QS:
                return 5;

            case PROD:
                return 6;

            case AUDI_QS:
                return 7;

            case AUDI_PROD:
            default:
                return 8;
        }
    }

    /**
     * Returns the last step's response, not a combined one, and a SessionTimeoutException from any
     * step propagates. Branded chain: a successful WEBSEAL step returns cookies, CDSSO answers 302
     * with a Location, and that Location becomes the REDIRECT URL whose cookies are finally
     * stored.
     */
    public static ApiResponse login(String username, String password) throws SessionTimeoutException, IOException {

        String credentials = username + ":" + password;

        ApiResponse response;

        // Below this SDK level no header is built and no request is sent; status 494 is returned
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // NO_WRAP keeps the encoded credentials on one line, as a header value needs. getBytes
            // uses the platform default charset.
            authHeader = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

            // For this brand the server is forced to audiServer, and the tables are re-read before
            // any step runs.
            if (AppReference.brand == Brand.AUDI) {

                server = audiServer;
                updateServer();

                // WebSEAL authentication
                response = sendAuthRequest(0, AuthScheme.WEBSEAL, null);

                // data carries each step's output forward: WEBSEAL cookies into CDSSO, then the
                // CDSSO Location into REDIRECT. A null value stops the chain, and the earlier
                // response is returned.
                String data = null;

                if (response.isSuccess())
                    data = response.authData;

                // CDSSO authentication
                if (data != null)
                    response = sendAuthRequest(0, AuthScheme.CDSSO, data);

                // Only a temporary redirect leads on to the REDIRECT step; any other status ends
                // the chain here.
                if (response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                    data = response.authData;

                    // REDIRECT authentication
                    if (data != null)
                        response = sendAuthRequest(0, AuthScheme.REDIRECT, data);
                }

            } else {

                // Other brands log in with one request against baseUrl, and that request stores
                // the cookies itself.
                server = defaultServer;
                updateServer();

                // direct authentication
                response = request("", HttpMethod.LOGIN);
            }
        } else {
            authHeader = null;
            response = new ApiResponse();
            response.statusCode = 494;
        }

        return response;
    }

    /**
     * The answer body must parse as a JSON object, or the call is retried and finally fails with
     * EOFException.
     */
    public static ApiResponse get(String url) throws SessionTimeoutException {
        return request(url, HttpMethod.GET);
    }

    public static ApiResponse post(String url, JSONObject object) throws SessionTimeoutException {
        return send(url, object, HttpMethod.POST);
    }

    public static ApiResponse put(String url, JSONObject object) throws SessionTimeoutException {
        return send(url, object, HttpMethod.PUT);
    }

    public static ApiResponse delete(String url, JSONObject object) throws SessionTimeoutException {
        return send(url, object, HttpMethod.DELETE);
    }

    /**
     * A null object sends no body; otherwise its toString text is written.
     */
    private static ApiResponse send(String url, JSONObject json, HttpMethod method) {
        return sendJsonRequest(0, url, json == null ? null : json.toString(), method);
    }

    /**
     * Example for the CDSSO row: the cdssoUrls entry, then "?", then the serverUrls entry with
     * index.html appended, so the target page travels in the query string. REDIRECT uses the CDSSO
     * Location unchanged.
     */
    private static String buildAuthUrl(AuthScheme scheme, String data) {
        int index = serverIndex();

        String url;

        switch (scheme) {
            case WEBSEAL:
                url = webSealUrls[index];
                break;
            case CDSSO:
                url = cdssoUrls[index] + "?" + serverUrls[index] + "index.html";
                break;
            case REDIRECT:
                url = data;
                break;
            default:
                url = "";
        }
        return url;
    }

    /**
     * Always sends GET, and the cast requires an https URL. Status 497 is replaced once a response
     * code is read. The body is never read; only the status and headers are used.
     */
    private static ApiResponse sendAuthRequest(int tryCount, AuthScheme scheme, String data) throws SessionTimeoutException, IOException {

        String urlString = buildAuthUrl(scheme, data);

        URL url;
        HttpsURLConnection connection = null;
        ApiResponse response = new ApiResponse();
        response.statusCode = 497;

        try {

            url = new URL(urlString);

            connection = (HttpsURLConnection) url.openConnection();

            String method = methodName(HttpMethod.GET);

            connection.setRequestMethod(method);

            // Retries ask the server to close the connection, so a retry does not reuse a pooled
            // keep-alive socket.
            if (tryCount > 0 && tryCount <= 5)
                connection.setRequestProperty("Connection", "close");

            // Credentials go only to the WEBSEAL step; CDSSO presents the cookies that step
            // returned instead.
            if (scheme == AuthScheme.WEBSEAL && authHeader != null)
                connection.setRequestProperty("Authorization", authHeader);

            if (scheme == AuthScheme.CDSSO && data != null)
                connection.setRequestProperty("Cookie", data);

            // Redirects must not be followed, or the connection would consume the CDSSO 302 and
            // its Location header.
            connection.setInstanceFollowRedirects(false);

            connection.setConnectTimeout(10000);
            connection.connect();

            response.statusCode = connection.getResponseCode();
            response.error = null;
            response.body = null;

            // the response stream is opened but not read
            if (connection.getResponseCode() < HttpsURLConnection.HTTP_BAD_REQUEST) {
                connection.getInputStream();
            } else {
                connection.getErrorStream();
            }

            // Once the session has expired, even a successful answer is treated as 401 and throws
            // below.
            if (sessionExpired)
                response.statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

            if (response.isSuccess()) {

                if (scheme == AuthScheme.WEBSEAL || scheme == AuthScheme.REDIRECT) {

                    String cookies = "";

                    // Header index 0 is the status line, whose key is null but whose value is not,
                    // so the loop passes over it. The loop stops at the first index without a
                    // value. Each Set-Cookie keeps only the part before its first ";": "a=1;
                    // Path=/" and "b=2; HttpOnly" give "a=1; b=2".
                    for (int i = 0; ; i++) {

                        String fieldKey = connection.getHeaderFieldKey(i);

                        if (connection.getHeaderField(i) == null)
                            break;

                        if ("Set-Cookie".equalsIgnoreCase(fieldKey)) {

                            if (!cookies.isEmpty())
                                cookies += "; ";

                            cookies += connection.getHeaderField(i).split(";")[0];
                        }
                    }

                    // WEBSEAL cookies go back to login for the CDSSO step; only the REDIRECT step
                    // makes them the session cookie.
                    if (scheme == AuthScheme.WEBSEAL)
                        response.authData = cookies;
                    else if (scheme == AuthScheme.REDIRECT)
                        SessionCookie.getInstance().setCookie(cookies); // final redirect step
                }

            } else {
                // redirect
                if (response.statusCode == HttpURLConnection.HTTP_MOVED_TEMP && scheme == AuthScheme.CDSSO) {

                    String location = connection.getHeaderField("location");

                    // A missing Location becomes an empty string, which is non-null, so login
                    // still runs the REDIRECT step with it.
                    response.authData = location != null ? location : "";

                } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    markSessionExpired(response);
                }
            }

        } catch (EOFException ex) {
            // tryCount runs from 0 to 6, allowing up to seven attempts; only the last one rethrows
            // the EOFException.
            if (tryCount > 5) {
                if (response.statusCode != 498)
                    response.statusCode = 499;
                throw ex;
            } else {
                // retry with a fresh connection
                disconnectQuietly(connection);
                // Set to null so the finally block does not disconnect it a second time; the
                // retry's own result is returned.
                connection = null;
                return sendAuthRequest(tryCount + 1, scheme, data);
            }
        } finally {

            if (connection != null)
                connection.disconnect();
        }

        return response;
    }

    private static ApiResponse request(String url, HttpMethod method) {
        return sendRequest(0, url, method);
    }

    /**
     * LOGIN and every other unlisted value map to GET.
     */
    private static String methodName(HttpMethod method) {

        String methodName;

        switch (method) {
            case PUT:
                methodName = "PUT";
                break;
            case POST:
                methodName = "POST";
                break;
            case DELETE:
                methodName = "DELETE";
                break;
            default:
                methodName = "GET";
        }

        return methodName;
    }

    /**
     * SneakyThrows lets the final EOFException and the checked exceptions from URL and stream
     * handling escape without being declared. For LOGIN the URL is baseUrl plus url; otherwise it
     * is apiUrl plus url.
     */
    @SneakyThrows
    private static ApiResponse sendRequest(int tryCount, String url, HttpMethod method) {

        String urlString = ((method == HttpMethod.LOGIN) ? baseUrl : apiUrl) + url;

        URL urlObject;
        HttpURLConnection connection = null;
        ApiResponse response = new ApiResponse();
        response.statusCode = 497;

        try {
            urlObject = new URL(urlString);

            connection = (HttpURLConnection) urlObject.openConnection();

            String methodName = methodName(HttpMethod.GET);
            connection.setRequestMethod(methodName);

            if (tryCount > 0 && tryCount <= 5)
                connection.setRequestProperty("Connection", "close");

            // LOGIN sends only the Basic header. API calls send iv-user when it is set, plus the
            // stored cookie in LIVE mode only.
            if (method == HttpMethod.LOGIN && authHeader != null) {

                connection.setRequestProperty("Authorization", authHeader);

            } else {

                if (ivUser == null)
                    Log.e(logTag, "Authentication missing!");
                else
                    connection.setRequestProperty("iv-user", ivUser);

                if (mode == SessionMode.LIVE) {
                    String cookie = SessionCookie.getInstance().getCookie();
                    connection.setRequestProperty("Cookie", cookie);
                }

                connection.setDoOutput(false);
            }

            connection.setConnectTimeout(10000);
            connection.connect();

            response.statusCode = connection.getResponseCode();
            response.error = null;

            InputStream input;
            // For error statuses the body arrives on getErrorStream. Both streams are buffered,
            // but only a success body is read.
            if (connection.getResponseCode() < HttpsURLConnection.HTTP_BAD_REQUEST) {
                input = connection.getInputStream();
            } else {
                input = connection.getErrorStream();
            }
            BufferedInputStream buffer = new BufferedInputStream(input);

            if (sessionExpired)
                response.statusCode = HttpURLConnection.HTTP_UNAUTHORIZED;

            if (response.isSuccess()) {

                // Replaces the stored session cookie, using the same parsing as sendAuthRequest.
                // With no Set-Cookie headers, an empty string is stored.
                if (method == HttpMethod.LOGIN) {
                    String cookies = "";

                    for (int i = 0; ; i++) {
                        String fieldKey = connection.getHeaderFieldKey(i);
                        if (connection.getHeaderField(i) == null)
                            break;
                        if ("Set-Cookie".equalsIgnoreCase(fieldKey)) {
                            if (!cookies.isEmpty())
                                cookies += "; ";
                            cookies += connection.getHeaderField(i).split(";")[0];
                        }
                    }
                    SessionCookie.getInstance().setCookie(cookies);
                }

                response.body = null;

                // An empty stream makes Scanner.next throw, and text that is not a JSON object
                // makes JSONObject throw; either way body stays null.
                if (method != HttpMethod.LOGIN) {
                    try {
                        String stream = readStream(buffer);
                        response.body = new JSONObject(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // a missing json body is retried like a broken connection
                    if (response.body == null) {
                        throw new EOFException("noJson");
                    }
                }
            } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                markSessionExpired(response);
            }
        } catch (EOFException ex) {
            // Same budget as sendAuthRequest: up to seven attempts. After the last one the
            // EOFException reaches the caller, and this includes the noJson case.
            if (tryCount > 5) {
                if (response.statusCode != 498)
                    response.statusCode = 499;
                throw ex;
            } else {
                // retry with a fresh connection
                disconnectQuietly(connection);
                connection = null;
                return sendRequest(tryCount + 1, url, method);
            }
        } finally {

            if (connection != null)
                connection.disconnect();
        }

        return response;
    }

    /**
     * Sets the flag before throwing and never returns normally, so every later sendAuthRequest or
     * sendRequest also fails until clearSessionExpired.
     */
    private static void markSessionExpired(ApiResponse response) throws SessionTimeoutException {
        sessionExpired = true;
        MfaClient.throwSessionTimeout();
    }

    /**
     * Called only for statuses that are neither success nor 401. It reads the body as UTF-8 lines,
     * tries to parse an ErrorMessage and post an ErrorToast on the UI thread, and silently ignores
     * any parse or cast failure. It always ends by throwing; for example, a 404 throws an
     * Exception with the message "404".
     */
    @SneakyThrows
    private static void handleError(HttpURLConnection connection, ApiResponse response) {

        InputStream responseStream = (connection.getResponseCode() < HttpsURLConnection.HTTP_BAD_REQUEST) ?
                connection.getInputStream() :
                connection.getErrorStream();

        StringBuilder data = new StringBuilder();

        BufferedReader input = new BufferedReader(new InputStreamReader(responseStream, "utf-8"));

        String line;

        while ((line = input.readLine()) != null)
            data.append(line + "\n");

        input.close();

        try {

            final ErrorMessage message = ErrorMessage.parseError(new JSONObject(data.toString()));

            ErrorToast toast = new ErrorToast();
            toast.notice = message;

            ((Activity) AppReference.getAppContext()).runOnUiThread(toast);

        } catch (Exception ex) {
        }

        throw new Exception("" + response.statusCode);
    }

    /**
     * Accepts null, so the retry paths need no check of their own.
     */
    private static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Writes the body before reading the status, and 496 is replaced once a code is read. Success
     * fills the location fields, 401 throws SessionTimeoutException, and any other status throws
     * through handleError, so a returned response is always a success.
     */
    @SneakyThrows
    private static ApiResponse sendJsonRequest(int tryCount, String url, String data, HttpMethod method) {

        String urlString = apiUrl + url;

        URL urlObject;
        HttpURLConnection connection = null;
        ApiResponse response = new ApiResponse();
        response.statusCode = 496;

        try {
            urlObject = new URL(urlString);

            connection = (HttpURLConnection) urlObject.openConnection();

            String methodName = methodName(method);
            connection.setRequestMethod(methodName);
            // Set even when no body is sent, for example a DELETE with a null object.
            connection.setRequestProperty("Content-Type", "application/json");

            if (tryCount > 0 && tryCount <= 5)
                connection.setRequestProperty("Connection", "close");

            if (data != null)
                connection.setDoOutput(true);

            // Outside WAR, including NONE, the stored cookie is sent.
            if (mode == SessionMode.WAR) {
                if (ivUser == null)
                    Log.e(logTag, "Authentication missing!");
                else
                    connection.setRequestProperty("iv-user", ivUser);
            } else {
                String cookie = SessionCookie.getInstance().getCookie();
                connection.setRequestProperty("Cookie", cookie);
            }

            connection.setConnectTimeout(10000);
            // getOutputStream opens the connection itself, so the body goes out before connect(),
            // which then has nothing left to do. It needs the setDoOutput(true) above. The writer
            // uses the platform default charset.
            if (data != null) {
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(data);
                wr.flush();
            }

            connection.connect();

            response.statusCode = connection.getResponseCode();
            response.error = null;

            if (response.isSuccess()) {

                response.location = connection.getHeaderField("location");

                if (response.location != null) {

                    // the last two path segments of the location header
                    String parts[] = response.location.split("/");
                    // Example: a Location ending in /devices/42 gives locationId "42",
                    // locationType "devices" and createdId 42. A final segment "abc" gives
                    // createdId -1. split drops trailing empty strings, so /devices/42/ gives the
                    // same result.
                    int n = parts.length;

                    response.locationId = (n > 0 ? parts[n - 1] : null);

                    response.locationType = (n > 1 ? parts[n - 2] : null);

                    // A Location of "/" splits into no parts, leaving locationId and locationType
                    // null and createdId at ApiResponse's own initial value.
                    if (n > 0) {
                        try {
                            response.createdId = Long.parseLong(response.locationId);
                        } catch (Exception ex) {
                            response.createdId = -1;
                        }
                    }

                } else {
                    response.locationType = null;
                    response.locationId = null;
                    response.createdId = -1;
                }

            } else if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                markSessionExpired(response);
            } else {
                handleError(connection, response);
            }

        } catch (EOFException ex) {
            // Unlike the other senders, this one sets 499 unconditionally before rethrowing the
            // final failure. The same body string is resent on every retry.
            if (tryCount > 5) {
                response.statusCode = 499;
                throw ex;
            } else {
                // retry with a fresh connection
                disconnectQuietly(connection);
                connection = null;
                return sendJsonRequest(tryCount + 1, url, data, method);
            }
        } finally {

            if (connection != null)
                connection.disconnect();
        }

        return response;
    }

    /**
     * Must be called before requests are made again after a timeout; otherwise the flag keeps
     * turning every sendAuthRequest and sendRequest answer into a 401.
     */
    public static void clearSessionExpired() {
        sessionExpired = false;
    }

    // reads the whole stream into one string
    private static String readStream(InputStream input) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream.
        // An empty stream throws NoSuchElementException.
        return new Scanner(input).useDelimiter("\\A").next();
    }

    public static String toStringOrNull(Object object) {
        return object != null ? object.toString() : null;
    }

    /**
     * Expects an object holding "root", which holds a "data" array. Returns null when the object,
     * root or data is missing or has another type.
     */
    public static JSONArray getDataArray(JSONObject object) {

        if (object != null) {
            JSONObject root = object.optJSONObject("root");

            if (root != null)
                return root.optJSONArray("data");
        }
        return null;
    }

    /**
     * Inverse of serverIndex; any other value, negatives included, selects the last row's server.
     * URLs and mode are not refreshed here.
     */
    public static void setServer(int serverIndex) {

        switch (serverIndex) {
            case 0:
                server = Server.LOCAL;
                break;
            case 1:
                server = Server.WIFI_HOTSPOT;
                break;
            case 2:
                server = Server.ARMIN;
                break;
            case 3:
                server = Server.QSI;
                break;
            case 4:
                server = Server.TEST;
                break;
            case 5:
                server = Server.QS;
                break;
            case 6:
                server = Server.PROD;
                break;
            case 7:
                server = Server.AUDI_QS;
                break;
            default:
                server = Server.AUDI_PROD;
        }
    }

    /**
     * Always throws; markSessionExpired calls it after setting the flag.
     */
    public static void throwSessionTimeout() throws SessionTimeoutException {
        throw new SessionTimeoutException("session timeout");
    }

    /**
     * Must run after a server change and before any request, because the senders read only these
     * derived static fields.
     */
    private static void updateServer() {
        int index = serverIndex();
        baseUrl = serverUrls[index];
        apiUrl = serverUrls[index] + apiPaths[index];
        mode = serverModes[index];
    }

    /**
     * Each subclass gets its own private preferences file, named after its canonical class name.
     */
    public final SharedPreferences getPreferences() {
        return AppReference.instance.getSharedPreferences(getClass().getCanonicalName(), Context.MODE_PRIVATE);
    }

    /**
     * An instance method that sets a static field. Outside LIVE the argument is ignored and the
     * default user is restored, so call it after mode is set.
     */
    public void setIvUser(String ivUser) {
        MfaClient.ivUser = (mode != SessionMode.LIVE) ? "testuser_1" : ivUser;
    }
}
