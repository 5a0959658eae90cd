package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the retail back end that the SDK calls (and for Facebook's sign-in, which is not
 * rebuilt: a non-empty access token is the user's identity under the app id it comes with). It
 * serves the endpoints the SDK's functions call on 127.0.0.1, on a free port, keeps its clients,
 * sessions and what it is sent in memory, and answers from that state and the request's values.
 * It prints one line for each call. Tests and the example start it in-process and point the SDK at
 * it with the system property ixlera.server.
 */
public class BackEndStub implements HttpHandler {

    public static final int CLIENT_EXISTS = 10101;
    public static final int PARAMETER_MISSING = 401;
    public static final int INCORRECT_MAIL = 2;
    public static final int INCORRECT_PASSWORD = 3;
    public static final int BAD_TOKEN = 403;
    public static final int NOT_FOUND = 404;

    private final HttpServer server;
    /** Every call received, oldest first: {"method", "path", "params"}. */
    private final List<JSONObject> calls = new ArrayList<>();
    /** Clients by their id (the email, or the Facebook identity): profile and customData. */
    private final Map<String, JSONObject> clients = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Session token to client id. */
    private final Map<String, String> sessions = new HashMap<>();

    public BackEndStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a stand-in and points the SDK at it. */
    public static BackEndStub startForSdk() throws IOException {
        BackEndStub stub = new BackEndStub();
        System.setProperty("ixlera.server", stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The params of the calls made to a path, oldest first. */
    public synchronized List<JSONObject> calls(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject call : calls) {
            if (call.optString("path").equals(path)) {
                found.add(call.optJSONObject("params"));
            }
        }
        return found;
    }

    public synchronized JSONObject client(String id) {
        return clients.get(id);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            JSONObject params = params(exchange.getRequestURI().getQuery(), body);
            System.out.println("[back end] " + method + " " + path + " " + params);
            calls.add(new JSONObject().put("method", method).put("path", path).put("params", params));
            Object answer = answer(method, path, params);
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private Object answer(String method, String path, JSONObject p) throws JSONException {
        switch (method + " " + path) {
            case "POST /client/register":
                return register(p.optString("email"), p.optString("password"));
            case "POST /client/login":
                String email = p.optString("email");
                if (!clients.containsKey(email) || !passwords.get(email).equals(p.optString("password"))) {
                    return error(BAD_TOKEN, "Client.Login.Failed", "Wrong email or password");
                }
                return ok(new JSONObject().put("login", openSession(email)));
            case "POST /client/login/facebook":
                if (p.optString("accesstoken").isEmpty()) {
                    return error(PARAMETER_MISSING, "General.Request.MissingParameter", "accesstoken");
                }
                String identity = "facebook:" + p.optString("appid") + ":" + p.optString("accesstoken");
                if (!clients.containsKey(identity)) {
                    clients.put(identity, profile(""));
                }
                return ok(new JSONObject().put("login", openSession(identity)));
            case "GET /client/":
            case "PATCH /client/":
                String client = sessions.get(p.optString("token"));
                if (client == null) {
                    return error(BAD_TOKEN, "Client.Token.Invalid", "No session for this token");
                }
                JSONObject profile = clients.get(client);
                if (method.equals("PATCH")) {
                    for (String field : new String[] {"firstname", "lastname", "address", "zipcode", "city"}) {
                        if (p.has(field)) {
                            profile.put(field, p.get(field));
                        }
                    }
                    JSONObject custom = p.optJSONObject("customData");
                    for (Iterator<String> keys = custom == null ? null : custom.keys(); keys != null && keys.hasNext(); ) {
                        String key = keys.next();
                        profile.getJSONObject("customData").put(key, custom.get(key));
                    }
                }
                return ok(profile);
            case "POST /client/changepassword":
                if (!sessions.containsKey(p.optString("token"))) {
                    return error(BAD_TOKEN, "Client.Token.Invalid", "No session for this token");
                }
                if (p.optString("password").length() < 6) {
                    return error(INCORRECT_PASSWORD, "Client.Password.Incorrect", "At least 6 characters");
                }
                passwords.put(sessions.get(p.optString("token")), p.optString("password"));
                return ok(null);
            case "POST /client/requestreset":
                return passwords.containsKey(p.optString("email")) ? ok(null)
                        : error(NOT_FOUND, "Client.NotFound", "No client with this email");
            case "POST /client/logout":
                return sessions.remove(p.optString("token")) != null ? ok(null)
                        : error(BAD_TOKEN, "Client.Token.Invalid", "No session for this token");
            case "PUT /client/subscribe-notification":
                return p.optString("email").isEmpty() ? error(PARAMETER_MISSING, "General.Request.MissingParameter", "email")
                        : ok(null);
            default:
                return error(NOT_FOUND, "General.Request.NotFound", method + " " + path);
        }
    }

    private JSONObject register(String email, String password) throws JSONException {
        if (email.isEmpty() || password.isEmpty()) {
            return error(PARAMETER_MISSING, "General.Request.MissingParameter", "email and password");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(INCORRECT_MAIL, "Client.Email.Incorrect", email);
        }
        if (password.length() < 6) {
            return error(INCORRECT_PASSWORD, "Client.Password.Incorrect", "At least 6 characters");
        }
        if (clients.containsKey(email)) {
            return error(CLIENT_EXISTS, "Client.Exists", email);
        }
        clients.put(email, profile(email));
        passwords.put(email, password);
        return ok(null);
    }

    private static JSONObject profile(String email) throws JSONException {
        JSONObject profile = new JSONObject().put("email", email).put("customData", new JSONObject());
        for (String field : new String[] {"firstname", "lastname", "address", "zipcode", "city"}) {
            profile.put(field, "");
        }
        return profile;
    }

    private String openSession(String client) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, client);
        return token;
    }

    static JSONObject ok(Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 1).put("message", "General.Status.Success").put("description", "");
        return data == null ? answer : answer.put("data", data);
    }

    static JSONObject error(int code, String message, String description) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("description", description);
    }

    /**
     * The query's values and the JSON body's; a name given twice keeps its last value, as the
     * SDK's JSON bodies do.
     */
    private static JSONObject params(String query, String body) throws JSONException {
        JSONObject params = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
