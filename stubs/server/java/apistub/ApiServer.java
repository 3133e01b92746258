/* Stand-in for the app's web API (BuildConfig.BaseUrl, the same API under the other *.example hosts
 * that the code spells, and the site paths without /v1 that ActivityManager builds) and for the two
 * outside services of the reader: the dictionary (GET /v3/search) and the thesaurus (GET /v1/terms).
 * The app reaches it through the system property "kawsar.api" (see WebService.serverUrl/toServer).
 * It listens on loopback only and keeps its state in memory while it runs: the catalogue from
 * data/apistub/catalogue.json, and per user the library, basket, favourites, favourite pages, notes,
 * study log, profile, credit; comments go on the books.
 * Sign-in stand-ins: POST /phone makes a fresh 5-digit code for that phone, printed on stdout and read
 * by lastCode(phone) (the SMS); /oauth/phone/token checks it once. The Google token check accepts
 * "google-<email>" (what the Google sign-in stand-in issues). The first sign-in of a phone or e-mail
 * registers a user (login_status "register"), later ones answer "login".
 * Billing stand-in: free books come through /cart/credit; a paid book is refused there and stays
 * unbought until a test calls markBought. The app version reported is 5.1.0.0 unless a test sets one. */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Runs a loopback HTTP server whose one context sends every request to handle. handle decodes the
 * query, parses a body starting with "{" as JSON, finds the user of a Bearer token and calls route
 * while holding the instance lock; lastCode, markBought and setAppVersion take the same lock.
 * route picks its branch by the first path segment and returns either a JSON envelope
 * {status,message,data} or raw bytes, whose content type comes from the path suffix or a PDF
 * header. A Refused becomes its own HTTP code, any other RuntimeException a 500. The static hooks
 * throw until start runs, and start() with no port reuses the port of the last server after a
 * stop.
 */
public class ApiServer {

    // ---- static API for the start command and the tests --------------------------------------

    private static ApiServer running;
    /** The port of the kawsar.api setting when one is given (as the test build does), else a free one. */
    private static int lastPort = Math.max(0, java.net.URI.create(System.getProperty("kawsar.api", "http://localhost")).getPort());

    /** Starts the server on a free loopback port (the previous one after a stop) and returns the
     *  base URL "http://host:port/v1"; while it runs, returns the running one. */
    public static synchronized String start() {
        return start(lastPort);
    }

    public static synchronized String start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            lastPort = running.http.getAddress().getPort();
        }
        return baseUrl();
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    public static synchronized String baseUrl() {
        InetSocketAddress a = server().http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/v1";
    }

    /** The last code sent to this phone (the SMS stand-in), or null. */
    public static String lastCode(String phone) {
        ApiServer s = server();
        synchronized (s) {
            return s.codes.get(digits(phone));
        }
    }

    /** Marks a paid book as bought: puts it in the library of the user with this phone, e-mail or
     *  access token (a user with that phone is made if none has signed in yet). */
    public static void markBought(String user, String bookId) {
        ApiServer s = server();
        synchronized (s) {
            User u = s.tokens.get(user);
            for (User x : s.users.values())
                if (u == null && (digits(user).equals(x.phone) || user.equalsIgnoreCase(x.email))) u = x;
            if (u == null) u = s.newUser(digits(user), "");
            JsonObject b = s.book(bookId);
            if (b == null) throw new IllegalArgumentException("no book " + bookId);
            s.own(u, b);
        }
    }

    /** The version that /settings/app/version/1 reports (5.1.0.0 at start). */
    public static void setAppVersion(String version) {
        ApiServer s = server();
        synchronized (s) {
            s.cat.getAsJsonObject("version").addProperty("version", version);
        }
    }

    /** The same, as a forced update (force_update 1) or not. */
    public static void setAppVersion(String version, boolean force) {
        setAppVersion(version);
        ApiServer s = server();
        synchronized (s) {
            s.cat.getAsJsonObject("version").addProperty("force_update", force ? 1 : 0);
        }
    }

    /** Port from the first argument or -Dapistub.port, else a free one. Prints the base URL. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("apistub.port", 0);
        System.out.println("API stand-in at " + start(port) + "  (run the app with -Dkawsar.api=<that URL>;"
                + " SMS codes are printed here)");
        Thread.currentThread().join();
    }

    private static ApiServer server() {
        if (running == null) throw new IllegalStateException("ApiServer not started");
        return running;
    }

    // ---- state ----------------------------------------------------------------------------------

    static class User {
        String id, phone, email, token;
        JsonObject profile = new JsonObject();
        long credit;
        byte[] avatar;
        Map<String, Long> library = new LinkedHashMap<>();      // book id -> added (epoch s)
        List<String> basket = new ArrayList<>();
        Map<String, String> favs = new LinkedHashMap<>();       // favourite id -> book id
        Map<String, JsonObject> pages = new LinkedHashMap<>();  // favourite page id -> {id,page,document}
        Map<String, JsonObject> notes = new LinkedHashMap<>();
        Map<String, JsonObject> study = new LinkedHashMap<>();  // book id -> {time,page,status,document}
        Set<String> gifts = new HashSet<>();
    }

    /** A refused call: the HTTP code and message of the reply. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final JsonObject cat;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> inbox = new ArrayList<>();  // feedback and fault reports
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int serial = 100;

    private ApiServer(int port) throws IOException {
        try (InputStreamReader r = new InputStreamReader(
                ApiServer.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            cat = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(t -> {
            Thread th = new Thread(t, "apistub");
            th.setDaemon(true);
            return th;
        }));
        http.createContext("/", this::handle);
        Thread starter = new Thread(http::start);   // its dispatcher inherits daemon: no hang at exit
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    /** One request: method, path without the /v1 prefix, query, JSON body, caller and own origin. */
    class Req {
        String method, path, self, rawQuery;
        Map<String, String> q = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;

        User need() {
            if (user == null) throw new Refused(401, "Unauthenticated.");
            return user;
        }

        String q(String k, String def) {
            return q.containsKey(k) ? q.get(k) : def;
        }

        String b(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.self = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (r.rawQuery != null)
                for (String kv : r.rawQuery.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object reply;
            synchronized (this) {
                if (auth != null && auth.startsWith("Bearer ")) r.user = tokens.get(auth.substring(7).trim());
                reply = route(r);
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg"
                        : out.length > 4 && out[0] == '%' && out[1] == 'P' ? "application/pdf"
                        : r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8";
            } else out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Refused e) {
            code = e.code;
            out = answer(false, e.getMessage(), null).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = answer(false, "Server error: " + e, null).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject answer(boolean status, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return answer(true, "", data);
    }

    private static JsonObject no(String message) {
        return answer(false, message, null);
    }

    /** Answers a request: a JsonObject, or the bytes of a file. */
    private Object route(Req r) {
        if (r.path.equals("/v3/search")) return dictionary(r);
        if (r.path.startsWith("/v1/")) r.path = r.path.substring(3);
        String[] p = r.path.substring(1).split("/");
        String m = r.method, a = p[0], b = p.length > 1 ? p[1] : null, c = p.length > 2 ? p[2] : null;
        boolean get = m.equals("GET"), post = m.equals("POST");
        switch (a) {
            case "phone":
                return phoneCode(r);
            case "oauth":
                return signIn(r, "phone");
            case "auth":
                return signIn(r, "google");
            case "user":
                return userCall(r, p);
            case "logout":
                tokens.remove(r.need().token);
                r.user.token = null;
                return answer(true, "Logged out.", null);
            case "gifts":
                return gift(r);
            case "countries":
                if (b == null) return ok(list("countries", "id", "title"));
                for (JsonElement e : arr(cat, "countries"))
                    if (s(e, "id").equals(b)) return ok(e.getAsJsonObject().get("cities"));
                throw new Refused(404, "No such country.");
            case "jobs":
            case "degrees":
            case "genders":
            case "faultreporttypes":
                return ok(cat.get(a.equals("faultreporttypes") ? "fault_types" : a));
            case "faultreports":
            case "contacts":
                return report(r, a);
            case "categories":
                JsonArray cats = new JsonArray();
                for (JsonElement e : arr(cat, "categories")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("image", r.self + "/images/" + s(e, "id") + ".png");
                    cats.add(o);
                }
                return ok(cats);
            case "publishers":
            case "producers":
            case "authors":
                return b == null ? people(r, a) : personPage(r, a, b);
            case "shop":
                return ok(shop(r));
            case "search":
                return "title".equals(c) ? preSearch(r) : search(r);
            case "documents":
                return documents(r, b, c, p.length > 3 ? p[3] : null);
            case "comments":
                return comment(r);
            case "cart":
                return cart(r, "credit".equals(b));
            case "notifications":
                return notifications(r);
            case "settings":
                if ("app".equals(b)) {
                    JsonObject v = cat.getAsJsonObject("version").deepCopy();
                    v.addProperty("app_link", r.self + "/app.apk");
                    JsonArray one = new JsonArray();
                    one.add(v);
                    return ok(one);
                }
                return ok(cat.get("contact"));
            case "terms":
                return thesaurus(r);
            case "images":
                return image(b.replaceAll("\\.\\w+$", ""), 240, 340);
            case "avatars":
                User u = users.get(b.replaceAll("\\.\\w+$", ""));
                if (u == null || u.avatar == null) throw new Refused(404, "No picture.");
                return u.avatar;
            case "app.apk":
                return emptyZip();
        }
        throw new Refused(404, "Not found: " + m + " " + r.path);
    }

    // ---- sign-in and profile --------------------------------------------------------------------

    private Object phoneCode(Req r) {
        String phone = digits(r.b("phone"));
        if (phone.length() < 7) return no("Enter a valid phone number.");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return answer(true, "The code was sent.", null);
    }

    private Object signIn(Req r, String how) {
        User u = null;
        boolean made = false;
        if (how.equals("phone")) {
            String phone = digits(r.b("phone"));
            if (!r.b("confirm_code").equals(codes.get(phone)) || phone.isEmpty()) return no("The code is wrong.");
            codes.remove(phone);
            for (User x : users.values()) if (phone.equals(x.phone)) u = x;
            if (made = u == null) u = newUser(phone, "");
        } else {
            String token = r.b("token");
            if (!token.startsWith("google-") || !token.contains("@")) return no("Google sign-in failed.");
            String email = token.substring(7).toLowerCase();
            for (User x : users.values()) if (email.equals(x.email)) u = x;
            if (made = u == null) u = newUser("", email);
        }
        if (u.token == null) {
            u.token = "tk" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(u.token, u);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", u.token);
        o.addProperty("token_type", "Bearer");
        o.add("user", profile(r, u));
        o.addProperty("login_status", made ? "register" : "login");
        return ok(o);
    }

    private User newUser(String phone, String email) {
        User u = new User();
        u.id = "us" + (++serial);
        u.phone = phone;
        u.email = email;
        for (String k : new String[]{"name", "code_meli", "field", "birthday"}) u.profile.addProperty(k, "");
        users.put(u.id, u);
        return u;
    }

    private JsonObject profile(Req r, User u) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("id", u.id);
        o.addProperty("image", u.avatar == null ? "" : r.self + "/avatars/" + u.id + ".jpg?v=" + u.avatar.length);
        o.addProperty("credit", String.valueOf(u.credit));
        o.addProperty("unit", "تومان");
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("username", u.phone.isEmpty() ? u.email : u.phone);
        for (String k : new String[]{"job", "degree", "gender", "city"}) if (!o.has(k)) o.add(k, JsonNull.INSTANCE);
        return o;
    }

    private Object userCall(Req r, String[] p) {
        User u = r.need();
        String path = r.path.substring(1);
        if (path.equals("user")) {
            if (r.method.equals("GET")) return ok(profile(r, u));
            for (String k : new String[]{"name", "code_meli", "field", "birthday"})
                if (r.body.has(k)) u.profile.addProperty(k, r.b(k));
            if (r.body.has("job")) pick(u, "job", "jobs", r.b("job"));
            if (r.body.has("degree")) pick(u, "degree", "degrees", r.b("degree"));
            if (r.body.has("gender")) pick(u, "gender", "genders", r.b("gender"));
            if (r.body.has("city"))
                for (JsonElement country : arr(cat, "countries")) pick(u, "city", country.getAsJsonObject().getAsJsonArray("cities"), r.b("city"));
            if (r.b("image").length() > 0)
                u.avatar = Base64.getMimeDecoder().decode(r.b("image").replaceFirst("^data:[^,]*,", ""));
            return answer(true, "Saved.", profile(r, u));
        }
        if (path.startsWith("user/library")) {
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Long> e : u.library.entrySet()) {
                JsonObject o = bookJson(r, book(e.getKey()));
                o.addProperty("add_to_library_date", e.getValue());
                a.add(o);
            }
            return ok(a);
        }
        if (path.startsWith("user/study")) {
            if (r.method.equals("GET")) {
                List<JsonObject> l = new ArrayList<>(u.study.values());
                l.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
                return ok(toArray(l));
            }
            JsonObject b = known(r.b("id"));
            JsonObject o = new JsonObject();
            o.addProperty("page", r.body.get("page").getAsInt());
            o.addProperty("time", r.body.get("time").getAsLong());
            o.addProperty("status", r.body.has("status") ? r.body.get("status").getAsInt() : 1);
            o.add("document", docRef(r, b));
            u.study.put(s(b, "id"), o);
            return ok(o);
        }
        if (path.equals("user/doc/favorite")) {
            if (r.method.equals("GET")) {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, String> e : u.favs.entrySet()) a.add(fav(r, e.getKey(), e.getValue()));
                return ok(a);
            }
            JsonObject b = known(r.b("id"));  // the app reads the answer as a list: [{id}]
            for (Map.Entry<String, String> e : u.favs.entrySet())
                if (e.getValue().equals(s(b, "id"))) return ok(toArray(java.util.Collections.singletonList(fav(r, e.getKey(), e.getValue()))));
            String id = "fv" + (++serial);
            u.favs.put(id, s(b, "id"));
            return ok(toArray(java.util.Collections.singletonList(fav(r, id, s(b, "id")))));
        }
        if (path.startsWith("user/doc/favorite/") && p.length == 4 && r.method.equals("DELETE"))
            return u.favs.remove(p[3]) != null ? answer(true, "Removed.", null) : no("No such favourite.");
        if (path.equals("user/doc/favorites/page")) return ok(toArray(new ArrayList<>(u.pages.values())));
        if (path.startsWith("user/doc/favorite/") && p.length >= 5 && p[4].equals("page")) {
            JsonObject b = known(p[3]);
            if (r.method.equals("DELETE"))
                return p.length > 5 && u.pages.remove(p[5]) != null ? answer(true, "Removed.", null) : no("No such page.");
            int page = r.body.get("page").getAsInt();
            for (JsonObject o : u.pages.values())
                if (o.get("page").getAsInt() == page && s(o.get("document"), "id").equals(s(b, "id"))) return ok(o);
            JsonObject o = new JsonObject();
            o.addProperty("id", "pg" + (++serial));
            o.addProperty("page", page);
            o.add("document", docRef(r, b));
            u.pages.put(s(o, "id"), o);
            return ok(o);
        }
        if (path.startsWith("user/doc/note")) {
            if (r.method.equals("GET")) return ok(toArray(new ArrayList<>(u.notes.values())));
            String id = p.length > 3 ? p[3] : null;
            if (r.method.equals("DELETE"))
                return id != null && u.notes.remove(id) != null ? answer(true, "Removed.", null) : no("No such note.");
            JsonObject b = known(r.b("id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", id != null && u.notes.containsKey(id) ? id : "hl" + (++serial));
            o.addProperty("doc_id", s(b, "id"));
            for (String k : new String[]{"page", "start", "end"}) o.addProperty(k, r.body.get(k).getAsInt());
            o.addProperty("text", r.b("text"));
            o.addProperty("note", r.b("note"));
            JsonObject color = new JsonObject();
            color.addProperty("id", r.b("color"));
            o.add("color", color);
            u.notes.put(s(o, "id"), o);
            return ok(o);
        }
        throw new Refused(404, "Not found: " + r.method + " " + r.path);
    }

    /** Sets profile field k to the entry of list with that id ({id,title}), if there is one. */
    private void pick(User u, String k, Object list, String id) {
        for (JsonElement e : list instanceof String ? arr(cat, (String) list) : (JsonArray) list)
            if (s(e, "id").equals(id)) u.profile.add(k, e);
    }

    private JsonObject fav(Req r, String id, String bookId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("document", bookJson(r, book(bookId)));
        return o;
    }

    private Object gift(Req r) {
        User u = r.need();
        String code = r.b("code").trim().toUpperCase();
        JsonElement amount = cat.getAsJsonObject("gifts").get(code);
        if (amount == null) return no("This gift code is not valid.");
        if (!u.gifts.add(code)) return no("This gift code has been used.");
        u.credit += amount.getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount.getAsLong());
        o.addProperty("credit", String.valueOf(u.credit));
        return answer(true, amount.getAsLong() + " was added to your credit.", o);
    }

    private Object report(Req r, String kind) {
        if (kind.equals("faultreports")) {
            known(r.b("document_id"));
            boolean typeOk = false;
            for (JsonElement e : arr(cat, "fault_types")) typeOk |= s(e, "id").equals(r.b("fault_type_id"));
            if (!typeOk) return no("Choose the kind of fault.");
        }
        if (r.b("message").trim().isEmpty()) return no("Write a message.");
        JsonObject o = r.body.deepCopy();
        o.addProperty("id", "rp" + (++serial));
        o.addProperty("kind", kind);
        o.addProperty("user", r.user == null ? "" : r.user.id);
        inbox.add(o);
        return answer(true, "Thank you.", kind.equals("faultreports") ? toArray(java.util.Collections.singletonList(o)) : o);  // the reader reads a list
    }

    // ---- catalogue --------------------------------------------------------------------------------

    /** The book with this id or real id, or null. */
    private JsonObject book(String id) {
        for (JsonElement e : arr(cat, "books"))
            if (s(e, "id").equals(id) || s(e, "real_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject known(String id) {
        JsonObject b = book(id);
        if (b == null) throw new Refused(404, "No such document.");
        return b;
    }

    private JsonObject entity(String list, String id) {
        for (JsonElement e : arr(cat, list)) if (s(e, "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject ref(String list, String id) {
        JsonObject o = new JsonObject(), e = entity(list, id);
        o.addProperty("id", id);
        o.addProperty("title", e == null ? "" : s(e, "title"));
        return o;
    }

    /** {data:[{id,title}]} of the ids in b[key], read from list. */
    private JsonObject refs(JsonObject b, String key, String list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(b, key)) a.add(ref(list, e.getAsString()));
        JsonObject o = new JsonObject();
        o.add("data", a);
        return o;
    }

    private JsonObject docRef(Req r, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(b, "id"));
        o.addProperty("title", s(b, "title"));
        o.addProperty("image", r.self + "/images/" + s(b, "real_id") + ".png");
        return o;
    }

    private boolean owned(Req r, JsonObject b) {
        return r.user != null && r.user.library.containsKey(s(b, "id"));
    }

    private void own(User u, JsonObject b) {
        if (!u.library.containsKey(s(b, "id"))) u.library.put(s(b, "id"), System.currentTimeMillis() / 1000);
        u.basket.remove(s(b, "id"));
    }

    private static double price(JsonObject b) {
        return b.get("price").getAsDouble();
    }

    /** A book as the app's models read it (BookInLib, BookInShop, BookDetail), for the caller. */
    private JsonObject bookJson(Req r, JsonObject b) {
        JsonObject o = new JsonObject();
        String id = s(b, "id");
        boolean pdf = b.has("pdf");
        o.addProperty("id", id);
        o.addProperty("web_id", s(b, "real_id") + "-" + s(b, "slug"));
        o.addProperty("title", s(b, "title"));
        o.addProperty("image", r.self + "/images/" + s(b, "real_id") + ".png");
        o.addProperty("is_pdf", pdf ? 1 : 0);
        o.addProperty("is_bought", owned(r, b));
        o.addProperty("has_sample", b.get("sample_pages").getAsInt() > 0);
        o.addProperty("page", arr(b, "pages").size());
        o.addProperty("digital_price", price(b));
        o.addProperty("cover_price", s(b, "cover_price"));
        o.addProperty("unit", "تومان");
        o.addProperty("discount", b.get("discount").getAsDouble());
        o.addProperty("discount_color", "#E53935");
        o.add("publisher", ref("publishers", s(b, "publisher")));
        o.add("producer", ref("producers", s(b, "producer")));
        o.add("type", ref("types", s(b, "type")));
        JsonObject lang = new JsonObject();
        lang.addProperty("title", s(b, "lang").equals("fa") ? "فارسی" : "English");
        lang.addProperty("direction", s(b, "lang").equals("fa") ? "rtl" : "ltr");
        o.add("language", lang);
        o.add("authors", refs(b, "authors", "authors"));
        o.add("translaters", refs(b, "translators", "authors"));
        o.add("categories", refs(b, "categories", "categories"));
        for (String k : new String[]{"description", "summary", "printed_edition", "publish_date",
                "digital_publish_date", "publish_date_fa", "isbn"})
            o.addProperty(k, s(b, k));
        StringBuilder contents = new StringBuilder();
        for (JsonElement e : arr(b, "chapters")) contents.append(contents.length() > 0 ? "<br>" : "").append(s(e, "title"));
        o.addProperty("contents", contents.toString());
        o.addProperty("size", Math.round(file(b, 0).length / 1024.0 * 10) / 10.0);  // KB, as AboutBookView reads it
        double sum = 0;
        JsonArray comments = arr(b, "comments");
        for (JsonElement e : comments) sum += e.getAsJsonObject().get("rate").getAsDouble();
        o.addProperty("rate", comments.size() == 0 ? 0 : Math.round(sum * 10 / comments.size()) / 10.0);
        o.addProperty("rate_count", comments.size());
        JsonObject cm = new JsonObject(), tags = new JsonObject();
        cm.add("data", comments.deepCopy());
        tags.add("data", new JsonArray());
        o.add("comments", cm);
        o.add("tags", tags);
        return o;
    }

    /** The books that pass the filters of "search" (field:value;...; or words), sorted and paged. */
    private Object documents(Req r, String id, String part, String sample) {
        if (id != null && !id.equals("users")) {
            JsonObject b = book(id);
            if (b == null) return docList(r, x -> arr(x, "categories").contains(prim(id)) || s(x, "publisher").equals(id)
                    || s(x, "producer").equals(id) || arr(x, "authors").contains(prim(id)));
            if (part == null) return ok(bookJson(r, b));
            if (sample == null && !owned(r, b)) {
                r.need();
                throw new Refused(403, "This book has not been bought.");
            }
            if (sample != null && b.get("sample_pages").getAsInt() == 0) throw new Refused(404, "This book has no sample.");
            return file(b, sample == null ? 0 : b.get("sample_pages").getAsInt());
        }
        if ("users".equals(id)) {   // documents/users/related: books near the user's library
            Set<String> near = new HashSet<>();
            if (r.user != null)
                for (String own : r.user.library.keySet()) {
                    JsonObject b = book(own);
                    for (String k : new String[]{"categories", "authors"}) for (JsonElement e : arr(b, k)) near.add(e.getAsString());
                    near.add(s(b, "publisher"));
                }
            return docList(r, x -> !owned(r, x) && (near.isEmpty() || near.contains(s(x, "publisher"))
                    || arr(x, "categories").asList().stream().anyMatch(e -> near.contains(e.getAsString()))
                    || arr(x, "authors").asList().stream().anyMatch(e -> near.contains(e.getAsString()))));
        }
        return docList(r, x -> true);
    }

    private Object docList(Req r, Predicate<JsonObject> base) {
        Predicate<JsonObject> f = base;
        for (String term : r.q("search", "").split(";")) {
            if (term.isEmpty()) continue;
            int i = term.indexOf(':');
            String k = i < 0 ? "" : term.substring(0, i), v = term.substring(i + 1);
            switch (k) {
                case "categories.id": f = f.and(x -> arr(x, "categories").contains(prim(v))); break;
                case "authors.id": f = f.and(x -> arr(x, "authors").contains(prim(v))); break;
                case "publisher.id": f = f.and(x -> s(x, "publisher").equals(v)); break;
                case "producer.id": f = f.and(x -> s(x, "producer").equals(v)); break;
                case "type.id": f = f.and(x -> s(x, "type").equals(v)); break;
                case "doc_type": f = f.and(x -> s(entity("types", s(x, "type")), "doc_type").equals(v)); break;
                case "price": f = f.and(x -> price(x) == Double.parseDouble(v)); break;
                case "related": break;
                default: f = f.and(x -> matches(r, x, v));
            }
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(cat, "books")) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        sort(r, l, "digital_price".equals(r.q("orderBy", "")) ? "price" : r.q("orderBy", ""));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject b : l) out.add(bookJson(r, b));
        return paged(r, out);
    }

    private boolean matches(Req r, JsonObject b, String word) {
        String w = norm(word);
        boolean hit = norm(s(b, "title")).contains(w) || norm(s(b, "description")).contains(w)
                || norm(s(entity("publishers", s(b, "publisher")), "title")).contains(w);
        for (JsonElement a : arr(b, "authors")) hit |= norm(s(entity("authors", a.getAsString()), "title")).contains(w);
        return hit;
    }

    /** Sorts by orderBy (a key of the items; "title" for dc_vch_title) and sortedBy / sort_by. */
    private static void sort(Req r, List<JsonObject> l, String key) {
        if (key.isEmpty()) return;
        String k = key.equals("dc_vch_title") ? "title" : key;
        Comparator<JsonObject> c = Comparator.comparing(o -> o.has(k) && o.get(k).getAsJsonPrimitive().isNumber()
                ? String.format("%015.2f", o.get(k).getAsDouble()) : s(o, k));
        if (r.q("sortedBy", r.q("sort_by", "asc")).equalsIgnoreCase("desc")) c = c.reversed();
        l.sort(c);
    }

    /** One page (page, per_page; 3 a page) with meta.pagination, whose links.next is the next page. */
    private JsonObject paged(Req r, List<JsonElement> all) {
        int per = Integer.parseInt(r.q("per_page", r.q("limit", "3")));
        if (per <= 0) per = Math.max(1, all.size());   // limit=0: all on one page
        int page = Math.max(1, Integer.parseInt(r.q("page", "1")));
        int pages = Math.max(1, (all.size() + per - 1) / per);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) data.add(all.get(i));
        JsonObject pg = new JsonObject(), links = new JsonObject(), meta = new JsonObject();
        pg.addProperty("total", all.size());
        pg.addProperty("count", data.size());
        pg.addProperty("per_page", per);
        pg.addProperty("current_page", page);
        pg.addProperty("total_pages", pages);
        if (page < pages) {
            String q = r.rawQuery == null ? "" : r.rawQuery.replaceAll("(^|&)page=\\d*", "");
            links.addProperty("next", r.self + "/v1" + r.path + "?" + (q.isEmpty() ? "" : q.replaceFirst("^&", "") + "&") + "page=" + (page + 1));
        }
        pg.add("links", links);
        meta.add("pagination", pg);
        JsonObject o = ok(data);
        o.add("meta", meta);
        return o;
    }

    /** publishers / producers / authors: {id,logo,title,color,documents_link}, paged; search=doc_type:n. */
    private Object people(Req r, String list) {
        String docType = r.q("search", "").startsWith("doc_type:") ? r.q("search", "").substring(9) : null;
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(cat, list)) {
            boolean has = docType == null;
            for (JsonElement b : arr(cat, "books"))
                has |= worksOf(list, e, b.getAsJsonObject()) && s(entity("types", s(b, "type")), "doc_type").equals(docType);
            if (has) l.add(square(r, list, e.getAsJsonObject()));
        }
        sort(r, l, r.q("orderBy", ""));
        return paged(r, new ArrayList<>(l));
    }

    private static boolean worksOf(String list, JsonElement person, JsonObject b) {
        String id = s(person, "id");
        return list.equals("authors") ? arr(b, "authors").contains(prim(id)) : s(b, list.substring(0, list.length() - 1)).equals(id);
    }

    private JsonObject square(Req r, String list, JsonObject e) {
        JsonObject o = new JsonObject();
        String id = s(e, "id");
        o.addProperty("id", id);
        o.addProperty("title", s(e, "title"));
        o.addProperty("logo", r.self + "/images/" + id + ".png");
        o.addProperty("color", s(e, "color"));
        // a path, not a URL: ProducerModel completes it on the API base (every other link here is absolute)
        o.addProperty("documents_link", "/v1/documents?search="
                + (list.equals("authors") ? "authors.id:" : list.substring(0, list.length() - 1) + ".id:") + id);
        return o;
    }

    private Object personPage(Req r, String list, String id) {
        JsonObject e = entity(list, id);
        if (e == null) throw new Refused(404, "Not found.");
        JsonObject o = square(r, list, e), comments = new JsonObject(), socials = new JsonObject();
        o.addProperty("header", r.self + "/images/h" + id + ".png");
        o.addProperty("description", s(e, "description"));
        o.addProperty("video", "");
        comments.add("data", new JsonArray());
        socials.add("data", e.get("socials"));
        o.add("comments", comments);
        o.add("socials", socials);
        return ok(o);
    }

    private JsonObject row(Req r, String type, String title, String link, JsonArray data) {
        JsonObject meta = new JsonObject(), o = new JsonObject();
        meta.addProperty("title", title);
        meta.addProperty("color", "#FFFFFF");
        meta.addProperty("image", "");
        meta.addProperty("type", type);
        meta.addProperty("link", link);
        o.add("meta", meta);
        o.add("data", data);
        return o;
    }

    private JsonArray books(Req r, Predicate<JsonObject> f, String orderBy) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(cat, "books")) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        if (!orderBy.isEmpty()) l.sort(Comparator.comparing((JsonObject o) -> s(o, orderBy)).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject b : l) a.add(bookJson(r, b));
        return a;
    }

    /** Shop rows: a slider of covers, the newest books, the free ones, a banner, one row a category. */
    private JsonArray shop(Req r) {
        JsonArray rows = new JsonArray(), slides = new JsonArray(), banner = new JsonArray();
        for (JsonElement e : arr(cat, "books")) {
            JsonObject s = new JsonObject();
            s.addProperty("image", r.self + "/images/s" + s(e, "real_id") + ".png");
            s.addProperty("dest", r.self + "/document/" + s(e, "real_id") + "-" + s(e, "slug"));
            slides.add(s);
        }
        rows.add(row(r, "slider", "", "", slides));
        String docs = r.self + "/v1/documents?";
        rows.add(row(r, "list", "تازه‌ها", docs + "orderBy=digital_publish_date&sortedBy=desc",
                books(r, x -> true, "digital_publish_date")));
        rows.add(row(r, "list", "رایگان", docs + "search=price:0", books(r, x -> price(x) == 0, "")));
        JsonObject ad = new JsonObject();
        ad.addProperty("image", r.self + "/images/banner.png");
        ad.addProperty("dest", r.self + "/publishers");
        banner.add(ad);
        rows.add(row(r, "banner", "", "", banner));
        for (JsonElement c : arr(cat, "categories")) {
            JsonArray a = books(r, x -> arr(x, "categories").contains(c.getAsJsonObject().get("id")), "digital_publish_date");
            if (a.size() > 0) rows.add(row(r, "list", s(c, "title"), docs + "search=categories.id:" + s(c, "id")
                    + "&orderBy=digital_publish_date&sortedBy=desc", a));
        }
        return rows;
    }

    /** search/list?word=: rows of books, publishers, producers and authors that match the word. */
    private Object search(Req r) {
        String w = r.q("word", "");
        JsonArray rows = new JsonArray(), found = books(r, x -> matches(r, x, w), "");
        if (found.size() > 0) rows.add(row(r, "list", "کتاب‌ها", r.self + "/v1/documents?search=" + w, found));
        String[] lists = {"publishers", "producers", "authors"}, titles = {"ناشران", "تولیدکنندگان", "نویسندگان"};
        for (int i = 0; i < lists.length; i++) {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(cat, lists[i]))
                if (norm(s(e, "title")).contains(norm(w))) a.add(square(r, lists[i], e.getAsJsonObject()));
            if (a.size() > 0) rows.add(row(r, "search_" + lists[i].replaceFirst("s$", ""), titles[i], "", a));
        }
        return ok(rows);
    }

    /** search/list/title: suggestions [{data:{title,link}}] for every book and publisher. */
    private Object preSearch(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(cat, "books")) a.add(suggestion(s(e, "title"), r.self + "/document/" + s(e, "real_id") + "-" + s(e, "slug")));
        for (JsonElement e : arr(cat, "publishers")) a.add(suggestion(s(e, "title"), r.self + "/v1/publishers/" + s(e, "id")));
        return ok(a);
    }

    private static JsonObject suggestion(String title, String link) {
        JsonObject d = new JsonObject(), o = new JsonObject();
        d.addProperty("title", title);
        d.addProperty("link", link);
        o.add("data", d);
        return o;
    }

    private Object comment(Req r) {
        User u = r.need();
        JsonObject b = known(r.b("id"));
        if (r.b("comment").trim().isEmpty()) return no("Write a comment.");
        JsonObject o = new JsonObject();
        o.addProperty("id", "cm" + (++serial));
        o.addProperty("title", r.b("comment"));
        o.addProperty("rate", r.body.has("rate") ? r.body.get("rate").getAsInt() : 0);
        o.addProperty("user", s(u.profile, "name"));
        b.getAsJsonArray("comments").add(o);
        return answer(true, "Your comment was saved.", o);
    }

    // ---- basket and the free purchase ------------------------------------------------------------

    private Object cart(Req r, boolean credit) {
        User u = r.need();
        if (credit) {   // cart/credit?cart=<id>[,<id>]: free books only go to the library
            List<JsonObject> l = new ArrayList<>();
            for (String id : r.q("cart", "").split(",")) l.add(known(id));
            for (JsonObject b : l) if (price(b) > 0 && !owned(r, b)) return no("«" + s(b, "title") + "» is not free: buy it in the shop.");
            for (JsonObject b : l) own(u, b);
            return answer(true, "Added to your library.", null);
        }
        if (r.method.equals("POST")) {
            u.basket.clear();
            for (JsonElement e : r.body.has("cart") ? r.body.getAsJsonArray("cart") : new JsonArray()) {
                JsonObject b = book(e.getAsString());
                if (b != null && !owned(r, b) && !u.basket.contains(s(b, "id"))) u.basket.add(s(b, "id"));
            }
        }
        JsonArray a = new JsonArray();
        long total = 0, pay = 0;
        for (String id : u.basket) {
            JsonObject b = book(id), o = bookJson(r, b);
            long cost = Math.round(price(b) * (100 - b.get("discount").getAsDouble()) / 100);
            o.addProperty("old_price", price(b));
            o.addProperty("digital_price", cost);
            total += Math.round(price(b));
            pay += cost;
            a.add(o);
        }
        JsonObject meta = new JsonObject(), o = ok(a);
        meta.addProperty("total_price", total);
        meta.addProperty("total_discount", total - pay);
        meta.addProperty("total_pay_price", pay);
        meta.addProperty("credit", u.credit);
        o.add("meta", meta);
        return o;
    }

    // ---- notifications, dictionary, thesaurus ------------------------------------------------------

    private Object notifications(Req r) {
        long last = Long.parseLong(r.q("last", "0").replaceAll("\\D", "").isEmpty() ? "0" : r.q("last", "0").replaceAll("\\D", ""));
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(cat, "notifications"))
            if (s(e, "position").equals(r.q("position", "")) && e.getAsJsonObject().get("time").getAsLong() > last) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("image", r.self + "/images/" + s(e, "id") + ".png");
                a.add(o);
            }
        return ok(a);
    }

    /** GET /v3/search?q=&type=exact|like&filter=a,b: {response:{code:200},data:{num_found,results}}. */
    private Object dictionary(Req r) {
        String q = norm(r.q("q", "").replace('+', ' ').trim());
        List<String> filter = java.util.Arrays.asList(r.q("filter", "").split(","));
        JsonArray results = new JsonArray();
        for (JsonElement e : arr(cat, "dictionary")) {
            String t = norm(s(e, "title")), en = s(e, "title_en").toLowerCase();
            boolean hit = r.q("type", "exact").equals("like") ? !q.isEmpty() && (t.contains(q) || q.contains(t) || en.contains(q))
                    : t.equals(q) || en.equals(q);
            if (hit && filter.contains(s(e, "source"))) results.add(e);
        }
        JsonObject o = new JsonObject(), response = new JsonObject(), data = new JsonObject();
        response.addProperty("code", 200);
        response.addProperty("status", "OK");
        data.addProperty("num_found", results.size());
        data.add("results", results);
        o.add("response", response);
        o.add("data", data);
        return o;
    }

    /** GET /v1/terms?word=: {data:[{title,domain,description,link}]}. */
    private Object thesaurus(Req r) {
        String w = norm(r.q("word", "").trim());
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(cat, "thesaurus"))
            if (!w.isEmpty() && (norm(s(e, "title")).contains(w) || w.contains(norm(s(e, "title"))))) a.add(e);
        return ok(a);
    }

    // ---- files: the reader's SQL script, the PDF, pictures ------------------------------------------

    /** The book's file: the SQL script the reader imports (DownloadUtil.insertBookToDB), or the PDF.
     *  pages > 0 gives the sample of that many pages. */
    private byte[] file(JsonObject b, int pages) {
        JsonArray text = arr(b, "pages");
        int n = pages > 0 ? Math.min(pages, text.size()) : text.size();
        if (b.has("pdf")) {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < n; i++) l.add(text.get(i).getAsString());
            return pdf(s(b, "title"), l);
        }
        String id = s(b, "real_id");
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);\n");
        sql.append(title(1, s(b, "title"), "0", 1, id));
        int[] next = {2};
        titles(sql, arr(b, "chapters"), "1", n, id, next);
        for (int i = 0; i < n; i++) {
            String page = text.get(i).getAsString().replace("{{img}}",
                    "<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(image("in" + id + i, 120, 80)) + "\" />");
            sql.append("INSERT INTO contents (t1,t2,t3,t4,t5) VALUES (").append(i + 1).append(",0,").append(i + 1)
                    .append(",'").append(quote(page)).append("','").append(id).append("');\n");
        }
        for (JsonElement e : arr(b, "notes")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("page").getAsInt() <= n)
                sql.append("INSERT INTO extra_text (book_id,page_number,pavaragh_number,type,title) VALUES (").append(id)
                        .append(",").append(o.get("page")).append(",").append(o.get("n")).append(",").append(o.get("type"))
                        .append(",'").append(quote(s(o, "text"))).append("');\n");
        }
        return sql.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void titles(StringBuilder sql, JsonArray chapters, String parent, int pages, String id, int[] next) {
        for (JsonElement e : chapters) {
            if (e.getAsJsonObject().get("page").getAsInt() > pages) continue;
            int me = next[0]++;
            sql.append(title(me, s(e, "title"), parent, e.getAsJsonObject().get("page").getAsInt(), id));
            if (e.getAsJsonObject().has("children")) titles(sql, arr(e.getAsJsonObject(), "children"), String.valueOf(me), pages, id, next);
        }
    }

    private static String title(int t1, String title, String parent, int page, String id) {
        return "INSERT INTO titles (t1,t2,t3,t4,t5,t6,t7) VALUES (" + t1 + ",'" + quote(title) + "','" + parent + "','','"
                + page + "','" + id + "','');\n";
    }

    /** SQL text: quotes doubled, one line, and never "');" inside (it ends a statement on import). */
    private static String quote(String s) {
        return s.replace("\n", " ").replace("'", "''").replace("');", "') ;");
    }

    /** A PDF with one page of Helvetica text for each entry of pages. */
    static byte[] pdf(String title, List<String> pages) {
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add(null);
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            StringBuilder st = new StringBuilder("BT /F1 18 Tf 56 780 Td 24 TL (" + pdfText(title) + ") Tj /F1 13 Tf T* T*");
            String line = "";
            for (String word : (pages.get(i) + " ").split(" ")) {
                if (line.length() + word.length() > 70) {
                    st.append(" (").append(pdfText(line.trim())).append(") Tj T*");
                    line = "";
                }
                line += word + " ";
            }
            st.append(" (").append(pdfText(line.trim())).append(") Tj T* T* (").append(i + 1).append(") Tj ET");
            objs.add("<< /Length " + st.length() + " >>\nstream\n" + st + "\nendstream");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + objs.size() + " 0 R >>");
            kids.append(objs.size()).append(" 0 R ");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            at.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : at) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A w x h PNG in a colour of its name, with a light band: covers, logos, slides, avatars. */
    private byte[] image(String name, int w, int h) {
        return images.computeIfAbsent(name + w + "x" + h, k -> {
            try {
                int rgb = name.hashCode() & 0x7F7F7F;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (int y = 0; y < h; y++) {
                    raw.write(0);
                    boolean band = y > h / 3 && y < h / 2;
                    for (int x = 0; x < w; x++) {
                        int c = band && x > w / 8 && x < w * 7 / 8 ? 0xF0F0F0 : rgb;
                        raw.write(c >> 16);
                        raw.write(c >> 8 & 0xFF);
                        raw.write(c & 0xFF);
                    }
                }
                Deflater d = new Deflater();
                d.setInput(raw.toByteArray());
                d.finish();
                ByteArrayOutputStream z = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                while (!d.finished()) z.write(buf, 0, d.deflate(buf));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(png);
                o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
                ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
                new DataOutputStream(ihdr).writeInt(w);
                new DataOutputStream(ihdr).writeInt(h);
                ihdr.write(new byte[]{8, 2, 0, 0, 0});
                chunk(o, "IHDR", ihdr.toByteArray());
                chunk(o, "IDAT", z.toByteArray());
                chunk(o, "IEND", new byte[0]);
                return png.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /** The "update" that app_link points at: an empty zip (only a newer version makes the app fetch it). */
    private static byte[] emptyZip() {
        byte[] z = new byte[22];
        z[0] = 'P';
        z[1] = 'K';
        z[2] = 5;
        z[3] = 6;
        return z;
    }

    // ---- small helpers -------------------------------------------------------------------------------

    private JsonArray list(String key, String... keep) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(cat, key)) {
            JsonObject o = new JsonObject();
            for (String k : keep) o.add(k, e.getAsJsonObject().get(k));
            a.add(o);
        }
        return a;
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String s(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonElement prim(String s) {
        return new Gson().toJsonTree(s);
    }

    private static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    /** Lower case, Arabic kaf and yeh as the Persian ones, for matching words. */
    private static String norm(String s) {
        return s.toLowerCase().replace('ك', 'ک').replace('ي', 'ی').replace('ى', 'ی');
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
