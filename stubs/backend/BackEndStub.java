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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the retail back end that the SDK calls (and for Facebook's sign-in, which is not
 * rebuilt: a non-empty access token is the user's identity under the app id it comes with). It
 * serves the endpoints the SDK's functions call on 127.0.0.1, on a free port, keeps its clients,
 * sessions and what it is sent in memory, and answers from that state, the catalog in
 * stubs/catalog.json and the request's values; it serves the images in stubs/images/ too.
 * It prints one line for each call. It is the tracker server too: PUT /tracker/API_KEY takes one
 * event or an array of events, and refuses another key than the run's with 403. Tests and the
 * example start it in-process and point the SDK at it with the system properties ixlera.server
 * and ixlera.tracker.
 */
public class BackEndStub implements HttpHandler {

    public static final int CLIENT_EXISTS = 10101;
    public static final int PARAMETER_MISSING = 401;
    public static final int INCORRECT_MAIL = 2;
    public static final int INCORRECT_PASSWORD = 3;
    public static final int BAD_TOKEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int COUPON_USED = 409;
    private static final Path STUBS = Paths.get("stubs");
    private static final String[] PROFILE_FIELDS = {"firstname", "lastname", "address", "zipcode", "city"};

    private final HttpServer server;
    /** Every call received, oldest first: {"method", "path", "params"}. */
    private final List<JSONObject> calls = new ArrayList<>();
    /** Clients by their id (the email, or the Facebook identity): profile and customData. */
    private final Map<String, JSONObject> clients = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    /** Session token to client id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** "client uuid" of each coupon used. */
    private final Set<String> usedCoupons = new HashSet<>();
    private final JSONObject catalog;
    /** The tracker's events, oldest first. */
    private final List<JSONObject> events = new ArrayList<>();
    private String trackerKey;
    /** Registration ids of the devices registered for push. */
    private final Set<String> devices = new HashSet<>();

    public BackEndStub() throws IOException {
        try {
            catalog = new JSONObject(new String(Files.readAllBytes(STUBS.resolve("catalog.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a stand-in and points the SDK's API functions and tracker at it. */
    public static BackEndStub startForSdk(String apiKey) throws IOException {
        BackEndStub stub = new BackEndStub();
        stub.setTrackerKey(apiKey);
        System.setProperty("ixlera.server", stub.url());
        System.setProperty("ixlera.tracker", stub.url() + "/tracker/");
        return stub;
    }

    /** The API key the tracker takes; others are refused. */
    public synchronized void setTrackerKey(String apiKey) {
        trackerKey = apiKey;
    }

    public synchronized List<JSONObject> trackerEvents() {
        return new ArrayList<>(events);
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
        if (path.startsWith("/images/")) {
            Path image = STUBS.resolve("images").resolve(Paths.get(path).getFileName().toString());
            System.out.println("[back end] " + method + " " + path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply(exchange, Files.isRegularFile(image) ? 200 : 404, Files.isRegularFile(image) ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        if (path.startsWith("/tracker/")) {
            boolean known = path.equals("/tracker/" + trackerKey);
            System.out.println("[tracker] " + method + " " + path + (known ? " " + body : " refused"));
            try {
                calls.add(new JSONObject().put("method", method).put("path", path).put("params", new JSONObject()));
                JSONArray sent = known ? new JSONArray(body.trim().startsWith("[") ? body : "[" + body + "]") : new JSONArray();
                for (int i = 0; i < sent.length(); i++) {
                    events.add(sent.getJSONObject(i));
                }
                reply(exchange, known ? 200 : 403, new byte[0]);
            } catch (JSONException e) {
                reply(exchange, 400, new byte[0]);
            }
            return;
        }
        try {
            JSONObject params = params(exchange.getRequestURI().getRawQuery(), body);
            System.out.println("[back end] " + method + " " + path + " " + params);
            calls.add(new JSONObject().put("method", method).put("path", path).put("params", params));
            Object answer = answer(method, path, params);
            if (answer instanceof Integer) {
                reply(exchange, (Integer) answer, new byte[0]);
            } else {
                reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            reply(exchange, 400, new byte[0]);
        }
    }

    /** The answer's body, or an Integer: an HTTP status with no body. */
    private Object answer(String method, String path, JSONObject p) throws JSONException {
        if (method.equals("GET") && path.startsWith("/coupons/") && path.length() > "/coupons/".length()) {
            JSONObject coupon = find("coupons", "uuid", path.substring("/coupons/".length()));
            return coupon == null ? error(NOT_FOUND, "Coupon.NotFound", path) : ok(coupon);
        }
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
                    for (String field : PROFILE_FIELDS) {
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
            case "GET /coupons/":
                return ok(new JSONObject().put("coupons", page(catalog.getJSONArray("coupons"), p)));
            case "PUT /coupons/use":
                String user = sessions.get(p.optString("token"));
                JSONObject coupon = find("coupons", "uuid", p.optString("uuid"));
                if (user == null) {
                    return error(BAD_TOKEN, "Client.Token.Invalid", "No session for this token");
                }
                if (coupon == null) {
                    return error(NOT_FOUND, "Coupon.NotFound", p.optString("uuid"));
                }
                return usedCoupons.add(user + " " + coupon.getString("uuid")) ? ok(null)
                        : error(COUPON_USED, "Coupon.Used", "Used already");
            case "GET /promotion":
                return new JSONObject().put("data", new JSONObject().put("items", page(promotions(p), p)));
            case "GET /location":
                return ok(new JSONObject().put("items", page(catalog.getJSONArray("locations"), p)));
            case "PUT /get_location_profile":
                return new JSONObject().put("status", "ok").put("location", page(locationsNear(p), p));
            case "GET /product/category-children":
                JSONArray children = new JSONArray();
                for (JSONObject category : list("categories")) {
                    if (!p.has("ParentId") || category.getInt("parentId") == p.getInt("ParentId")) {
                        children.put(category);
                    }
                }
                return ok(children);
            case "GET /product/list-products":
                JSONArray products = new JSONArray();
                for (JSONObject product : list("products")) {
                    if (!p.has("CategoryId") || product.getInt("categoryId") == p.getInt("CategoryId")) {
                        JSONObject item = new JSONObject();
                        for (String key : new String[] {"id", "name", "pid", "itemIndex", "unit", "priceList", "priceSell", "mainImage", "desc"}) {
                            item.put(key, product.get(key));
                        }
                        JSONObject features = product.getJSONObject("features");
                        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            item.put(key, features.get(key));
                        }
                        products.put(item);
                    }
                }
                return ok(page(products, p));
            case "GET /product/product-feature":
                JSONObject product = find("products", "id", p.optString("ProductId"));
                if (product == null) {
                    return error(NOT_FOUND, "Product.NotFound", p.optString("ProductId"));
                }
                JSONArray features = new JSONArray();
                JSONObject values = product.getJSONObject("features");
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    features.put(new JSONObject().put("name", key).put("value", values.get(key)));
                }
                return ok(features);
            case "PUT /product/combination-location-avail-ident":
                JSONObject item = find("products", "itemIndex", p.optString("itemIndex"));
                if (item == null) {
                    return NOT_FOUND;
                }
                JSONObject availability = new JSONObject();
                JSONObject stock = item.getJSONObject("stock");
                for (Iterator<String> sizes = stock.keys(); sizes.hasNext(); ) {
                    String size = sizes.next();
                    if (p.has("Size") && !p.getString("Size").equals(size)) {
                        continue;
                    }
                    JSONArray locations = new JSONArray();
                    for (int i = 0; i < stock.getJSONArray(size).length(); i++) {
                        JSONArray row = stock.getJSONArray(size).getJSONArray(i);
                        locations.put(new JSONObject().put("locationIdent", row.getInt(0)).put("quantity", row.getInt(1))
                                .put("quantityOnWay", row.getInt(2)));
                    }
                    availability.put(item.getString("itemIndex") + " " + size, locations);
                }
                return availability;
            case "PUT /client/invoke-client-event":
                return p.optString("event").isEmpty() ? error(PARAMETER_MISSING, "General.Request.MissingParameter", "event")
                        : ok(null);
            case "PUT /geolocation/save":
                return p.has("lat") && p.has("lng") ? ok(null) : (Object) 400;
            case "PUT /add_device":
                if (p.optString("regIds").isEmpty()) {
                    return new JSONObject().put("status", "error");
                }
                devices.add(p.getString("regIds"));
                return new JSONObject().put("status", "ok");
            case "PUT /beacons/check_beacon_region":
                return new JSONObject().put("status", devices.contains(p.optString("regIds")) && p.has("region") ? "ok" : "error");
            case "PUT /beacons/set_notification_status":
                return new JSONObject().put("status", p.has("status") && p.has("hintHistoryId") ? "ok" : "error");
            case "PUT /push_message/change_status":
                return new JSONObject().put("status", p.has("status") && p.has("message_id") ? "ok" : "error");
            case "GET /mobile/screen-blocks":
                return ok(catalog.getJSONArray("blocks"));
            case "GET /mobile/block-details":
                JSONObject block = find("blocks", "uuid", p.optString("uuid"));
                return block == null ? error(NOT_FOUND, "Block.NotFound", p.optString("uuid")) : ok(block);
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

    /**
     * The promotions of the requested period (1 archive: ended, 2 actual: running today, 3
     * previews: not started), and with lat, lng and distance those with a location within distance
     * km. The image path is host:port/path, as the SDK prefixes http://.
     */
    private List<JSONObject> promotions(JSONObject p) throws JSONException {
        String today = LocalDate.now().toString();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject promotion : list("promotions")) {
            int period = p.optInt("period", 2);
            boolean ended = promotion.getString("end").compareTo(today) < 0;
            boolean started = promotion.getString("start").compareTo(today) <= 0;
            if (period == 1 ? !ended : period == 3 ? started : ended || !started) {
                continue;
            }
            if (p.has("distance") && p.has("lat") && p.has("lng")) {
                boolean near = false;
                JSONArray idents = promotion.getJSONArray("locations");
                for (int i = 0; i < idents.length(); i++) {
                    JSONObject location = find("locations", "locationIdent", idents.getString(i));
                    near |= km(p, location) <= p.getDouble("distance");
                }
                if (!near) {
                    continue;
                }
            }
            JSONObject item = new JSONObject(promotion.toString());
            item.put("path", url().substring("http://".length()) + "/images/" + item.remove("image"));
            found.add(item);
        }
        return found;
    }

    /** The locations nearest first, in the shape /get_location_profile answers. */
    private List<JSONObject> locationsNear(JSONObject p) throws JSONException {
        Map<JSONObject, Double> distances = new HashMap<>();
        for (JSONObject location : list("locations")) {
            distances.put(location, km(p, location));
        }
        List<JSONObject> sorted = new ArrayList<>(distances.keySet());
        sorted.sort(Comparator.comparing(distances::get));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : sorted) {
            JSONObject hours = l.getJSONObject("openHours");
            JSONObject item = new JSONObject();
            for (String key : new String[] {"address", "city", "name", "description", "phone", "email", "lat", "lng", "website", "state", "locationIdent"}) {
                item.put(key, l.get(key));
            }
            item.put("postal_code", l.get("postalCode"));
            for (String[] day : new String[][] {{"workdays", "weekday"}, {"saturday", "saturday"}, {"sunday", "sunday"}}) {
                item.put("open_" + day[0] + "_from", hours.getJSONObject(day[1]).get("from"));
                item.put("open_" + day[0] + "_to", hours.getJSONObject(day[1]).get("to"));
            }
            found.add(item);
        }
        return found;
    }

    /** Great-circle distance in km from the request's lat and lng to a location. */
    private static double km(JSONObject p, JSONObject location) throws JSONException {
        double lat1 = Math.toRadians(p.getDouble("lat"));
        double lat2 = Math.toRadians(location.getDouble("lat"));
        double dLng = Math.toRadians(location.getDouble("lng") - p.getDouble("lng"));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < catalog.getJSONArray(name).length(); i++) {
            items.add(catalog.getJSONArray(name).getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) {
            if (item.getString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** offset and limit of the request applied to a list. */
    private static JSONArray page(Object items, JSONObject p) throws JSONException {
        List<?> all = items instanceof JSONArray ? toList((JSONArray) items) : (List<?>) items;
        int from = Math.min(p.optInt("offset", 0), all.size());
        int to = Math.min(from + p.optInt("limit", all.size()), all.size());
        return new JSONArray(all.subList(from, to));
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.get(i));
        }
        return items;
    }

    private static JSONObject profile(String email) throws JSONException {
        JSONObject profile = new JSONObject().put("email", email).put("customData", new JSONObject());
        for (String field : PROFILE_FIELDS) {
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
     * The query's values, decoded, and the JSON body's; a name given twice keeps its last value, as
     * the SDK's JSON bodies do.
     */
    private static JSONObject params(String query, String body) throws JSONException {
        JSONObject params = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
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

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
