/*
 * Replacement of the app's web API, which cannot be had here: a small in-memory server on the
 * JDK's HttpServer, listening on 127.0.0.1, written from what the app sends and reads back. It
 * keeps users with their passwords, OAuth-style access and refresh tokens, sets with their cards,
 * favourites, studied sets and uploaded images, and answers in the shapes the app parses.
 * The public sample set 3398458 is there from the start. The app's error reports (/crm/pixel.gif)
 * get an empty reply, and each one's endpoint and status code is printed.
 *
 * Run alone: java -cp <classes> apiserver.ApiServer [port]; the app finds it through the system
 * property cardapp.api.url (e.g. http://127.0.0.1:8080).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final String SAMPLE_SET_ID = "3398458";
    private static final int PAGE_SIZE = 20;
    private static final long ACCESS_TOKEN_SECONDS = 3600;

    private static class User {
        String id, name, email, password, agreementDate;
        final LinkedHashSet<String> favorites = new LinkedHashSet<String>();
        final LinkedHashSet<String> studied = new LinkedHashSet<String>();
    }

    private static class Card {
        String id, front, back, hint, imageFront, imageBack, imageHint, lastModified;
    }

    private static class CardSet {
        String id, ownerId, title, subject, description, langFront, langBack, langHint, access, created, lastModified;
        int views;
        final List<Card> cards = new ArrayList<Card>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> socialLogins = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, Long> accessExpiry = new HashMap<String, Long>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Map<String, CardSet> sets = new LinkedHashMap<String, CardSet>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextId = 9000;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer();
        int port = apiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server on http://127.0.0.1:" + port);
    }

    public ApiServer() {
        User owner = new User();
        owner.id = "1";
        owner.name = "cardapp";
        owner.email = "team@cardapp.example";
        owner.password = newToken();
        users.put(owner.id, owner);
        CardSet sample = newSet(owner.id, "What is Cram?", "Study", "How the study modes work", "public");
        sample.id = SAMPLE_SET_ID;
        String[][] cards = {{"Memorize", "Rounds that replay the cards you missed"},
                {"Cram", "Five levels: a right answer moves a card up"},
                {"Cards", "Flip through a set"}};
        for (String[] c : cards) {
            Card card = new Card();
            card.id = String.valueOf(nextId++);
            card.front = c[0];
            card.back = c[1];
            card.lastModified = now();
            sample.cards.add(card);
        }
        sets.put(sample.id, sample);
    }

    /** Starts on 127.0.0.1 at the port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error("server_error", String.valueOf(e)));
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server.getAddress().getPort();
    }

    /** Ends every access token now, as time does: the next protected call gets invalid_grant. */
    public synchronized void expireAccessTokens() {
        for (String token : accessExpiry.keySet()) {
            accessExpiry.put(token, 0L);
        }
    }

    // ---- HTTP plumbing ----

    private static class Request {
        String method, path;
        final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        final List<byte[]> files = new ArrayList<byte[]>();
        String token;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null ? null : v.get(0);
        }

        String f(String key) {
            List<String> v = form.get(key);
            return v == null || v.get(0).isEmpty() ? null : v.get(0);
        }

        List<String> all(String key) {
            List<String> v = form.get(key + "[]");
            return v == null ? new ArrayList<String>() : v;
        }
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static void parsePairs(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The file parts of a multipart body, in their order. */
    private static void parseMultipart(byte[] body, String boundary, List<byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int contentStart = indexOf(body, headerEnd, headersStart);
            if (contentStart >= 0 && contentStart < next) {
                byte[] content = new byte[next - 2 - (contentStart + 4)];
                System.arraycopy(body, contentStart + 4, content, 0, content.length);
                files.add(content);
            }
            start = next;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        parsePairs(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), request.files);
            }
        } else {
            parsePairs(new String(body, StandardCharsets.UTF_8), request.form);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            request.token = auth.substring(7).trim();
        }
        if (request.path.equals("/crm/pixel.gif")) {
            System.out.println("Error report: " + request.q("endpoint") + " " + request.q("statuscode"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }

        Matcher image = Pattern.compile("/images/(\\w+)\\.jpg").matcher(request.path);
        if (request.method.equals("GET") && image.matches()) {
            byte[] data;
            synchronized (this) {
                data = images.get(image.group(1));
            }
            if (data != null) {
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
                return;
            }
        }
        Reply reply;
        synchronized (this) {
            reply = route(request);
        }
        if (reply.status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        }
        send(exchange, reply.status, reply.body);
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> error(String code, String description) {
        return obj("error", code, "error_description", description);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply status1() {
        return ok(obj("status", 1));
    }

    private static final Reply INVALID_GRANT = new Reply(401, obj("error", "invalid_grant",
            "error_description", "The access token provided is invalid.", "scope", "read"));

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return format.format(new Date());
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 32; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The user of a live access token, or null. */
    private User caller(Request request) {
        if (request.token == null) {
            return null;
        }
        String userId = accessTokens.get(request.token);
        Long expiry = accessExpiry.get(request.token);
        if (userId == null || expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return users.get(userId);
    }

    private Map<String, Object> tokensFor(User user, String refreshToken) {
        String access = newToken();
        accessTokens.put(access, user.id);
        accessExpiry.put(access, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000);
        if (refreshToken == null) {
            refreshToken = newToken();
            refreshTokens.put(refreshToken, user.id);
        }
        return obj("access_token", access, "refresh_token", refreshToken, "expires_in", ACCESS_TOKEN_SECONDS,
                "token_type", "Bearer", "scope", "read read_write read_write_delete",
                "user_id", user.id, "user_name", user.name);
    }

    private User userByName(String name) {
        for (User user : users.values()) {
            if (user.name.equalsIgnoreCase(name) || user.email.equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ---- routes ----

    private Reply route(Request r) {
        String p = r.path.replaceAll("/+$", "");
        String m = r.method;
        Matcher match;
        if (m.equals("POST") && p.equals("/v2/user")) return signUp(r);
        if (m.equals("POST") && p.equals("/v2/user/login")) return login(r);
        if (m.equals("POST") && p.equals("/v2/user-social")) return socialLogin(r);
        if (m.equals("POST") && p.equals("/oauth2/token")) return refresh(r);
        if (m.equals("POST") && p.equals("/v2/user/forgot-password")) return forgotPassword(r);
        if (p.equals("/v2/user/change-password")) return changePassword(r);
        if (p.equals("/v2/user/change-email")) return changeEmail(r);
        if (p.equals("/v2/user/accept-terms-agreement")) return acceptTerms(r);
        if (m.equals("GET") && p.equals("/v2/search/sets")) return search(r);
        if (m.equals("GET") && p.equals("/v2/sets") && r.q("id") != null) return multiSets(r);
        if (m.equals("POST") && p.equals("/v2/sets")) return createSet(r);
        if (m.equals("POST") && p.equals("/v2/images")) return uploadImages(r);
        if ((match = Pattern.compile("/v2/users/([^/]+)").matcher(p)).matches() && m.equals("GET")) {
            return profile(r, match.group(1));
        }
        if ((match = Pattern.compile("/v2/users/([^/]+)/favorites/([^/]+)").matcher(p)).matches()) {
            return favorite(r, match.group(1), match.group(2));
        }
        if ((match = Pattern.compile("/v2/sets/([^/]+)").matcher(p)).matches()) {
            switch (m) {
                case "GET": return viewSet(r, match.group(1));
                case "PUT": return updateSet(r, match.group(1));
                case "DELETE": return deleteSet(r, match.group(1));
            }
        }
        if ((match = Pattern.compile("/v2/sets/([^/]+)/cards(?:/([^/]+))?").matcher(p)).matches()) {
            return card(r, match.group(1), match.group(2));
        }
        if ((match = Pattern.compile("/v2/sets/([^/]+)/multi_cards/([^/]+)").matcher(p)).matches() && m.equals("DELETE")) {
            return multiDelete(r, match.group(1), match.group(2));
        }
        return new Reply(404, error("not_found", "No such endpoint."));
    }

    private Reply signUp(Request r) {
        String name = r.f("username"), password = r.f("password"), email = r.f("email");
        Map<String, Object> errors = new LinkedHashMap<String, Object>();
        if (name == null || name.length() < 4) {
            errors.put("username", List.of(error("invalid", "The user name needs at least 4 characters.")));
        } else if (userByName(name) != null) {
            errors.put("username", List.of(error("taken", "Username already exists.")));
        }
        if (password == null || password.length() < 6) {
            errors.put("password", List.of(error("invalid", "The password needs at least 6 characters.")));
        }
        if (!isEmail(email)) {
            errors.put("email", List.of(error("invalid", "Enter a valid e-mail address.")));
        } else if (userByName(email) != null) {
            errors.put("email", List.of(error("taken", "This e-mail address is already used.")));
        }
        if (!errors.isEmpty()) {
            return new Reply(400, obj("errors", errors));
        }
        return ok(tokensFor(newUser(name, email, password), null));
    }

    private User newUser(String name, String email, String password) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.name = name;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    private Reply login(Request r) {
        String name = r.f("username");
        User user = name == null ? null : userByName(name);
        if (user == null || !user.password.equals(r.f("password"))) {
            return new Reply(400, obj("error", "Invalid username or password."));
        }
        return ok(tokensFor(user, null));
    }

    private Reply socialLogin(Request r) {
        String provider = r.f("provider"), id = r.f("id"), email = r.f("email");
        if (provider == null || id == null) {
            return new Reply(400, obj("error", "The social account is missing."));
        }
        String key = provider + ":" + id;
        User user = users.get(socialLogins.get(key));
        if (user == null && email != null) {
            user = userByName(email);
        }
        if (user == null) {
            if (!isEmail(email)) {
                return ok(obj("status", 3, "message", "An e-mail address is needed."));
            }
            String name = r.f("username");
            if (name == null) {
                name = ((r.f("first_name") == null ? "" : r.f("first_name"))
                        + (r.f("last_name") == null ? "" : r.f("last_name"))).replaceAll("\\s", "");
            }
            if (name.length() < 4 || userByName(name) != null) {
                return ok(obj("status", 4, "user_login", name, "message", "This user name is taken."));
            }
            user = newUser(name, email, newToken());
        }
        socialLogins.put(key, user.id);
        return ok(tokensFor(user, null));
    }

    private Reply refresh(Request r) {
        String token = r.q("refresh_token");
        User user = token == null ? null : users.get(refreshTokens.get(token));
        if (!"refresh_token".equals(r.q("grant_type")) || user == null) {
            return new Reply(400, error("invalid_grant", "Invalid refresh token."));
        }
        return ok(tokensFor(user, token));
    }

    private Reply forgotPassword(Request r) {
        String email = r.f("email");
        User user = email == null ? null : userByName(email);
        if (user == null || !user.email.equalsIgnoreCase(email)) {
            return new Reply(404, obj("status", 0, "error", "not_found", "error_description", "No account for that e-mail."));
        }
        return ok(obj("status", 1, "message", "We sent you an e-mail to reset your password."));
    }

    private static Reply multiError(String code, String description) {
        return new Reply(400, obj("status", 0, "error", List.of(code), "error_description", List.of(description)));
    }

    private Reply changePassword(Request r) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        String old = r.f("old_password");
        String fresh = r.f("password");
        if (!user.password.equals(old)) return multiError("invalid_password", "Old password is incorrect.");
        if (fresh == null || fresh.length() < 6) return multiError("invalid", "The password needs at least 6 characters.");
        user.password = fresh;
        return ok(obj("status", 1, "message", "Your password was changed."));
    }

    private Reply changeEmail(Request r) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        String email = r.f("email");
        if (!isEmail(email)) return multiError("invalid", "Enter a valid e-mail address.");
        User other = userByName(email);
        if (other != null && other != user) return multiError("taken", "This e-mail address is already used.");
        user.email = email;
        return ok(obj("status", 1, "message", "Your e-mail address was changed."));
    }

    private Reply acceptTerms(Request r) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        user.agreementDate = now();
        return ok(obj("status", 1, "agreementDate", user.agreementDate));
    }

    private Map<String, Object> setJson(CardSet set, boolean withCards) {
        Map<String, Object> json = obj("set_id", set.id, "title", set.title, "subject", set.subject,
                "description", set.description, "lang_front", set.langFront, "lang_back", set.langBack,
                "lang_hint", set.langHint, "card_count", set.cards.size(),
                "url", "http://www.cardapp.example/flashcards/" + slug(set.title) + "-" + set.id,
                "created", set.created, "last_modified", set.lastModified, "views", set.views,
                "has_image", hasImage(set) ? 1 : 0, "access", set.access, "score", 0,
                "user_id", set.ownerId, "user_name", users.get(set.ownerId).name);
        if (withCards) {
            List<Object> cards = new ArrayList<Object>();
            for (Card card : set.cards) {
                cards.add(obj("card_id", card.id, "front", card.front, "back", card.back, "hint", card.hint,
                        "image_front", card.imageFront, "image_url", card.imageBack, "image_hint", card.imageHint,
                        "audio_front", null, "audio_back", null, "audio_hint", null,
                        "last_modified", card.lastModified));
            }
            json.put("cards", cards);
        }
        return json;
    }

    private static String slug(String title) {
        String slug = title == null ? "" : title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        return slug.isEmpty() ? "set" : slug;
    }

    private static boolean hasImage(CardSet set) {
        for (Card card : set.cards) {
            if (card.imageFront != null || card.imageBack != null || card.imageHint != null) {
                return true;
            }
        }
        return false;
    }

    private List<Object> setList(Iterable<String> ids) {
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            CardSet set = sets.get(id);
            if (set != null) {
                list.add(setJson(set, false));
            }
        }
        return list;
    }

    private Reply profile(Request r, String userId) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        if (!user.id.equals(userId)) return new Reply(404, error("not_found", "User not found."));
        List<String> own = new ArrayList<String>();
        for (CardSet set : sets.values()) {
            if (set.ownerId.equals(user.id)) {
                own.add(set.id);
            }
        }
        List<Object> studied = setList(user.studied);
        List<Object> favorites = setList(user.favorites);
        return ok(obj("username", user.name, "email", user.email, "date_joined", "",
                "meta", obj("agreementDate", user.agreementDate == null ? "" : user.agreementDate),
                "sets", setList(own),
                "studied", obj("total", studied.size(), "sets", studied),
                "favorites", obj("total", favorites.size(), "sets", favorites)));
    }

    private Reply favorite(Request r, String userId, String setId) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        if (!user.id.equals(userId) || !sets.containsKey(setId)) {
            return new Reply(404, obj("status", 0, "error", "not_found", "error_description", "Set not found."));
        }
        if (r.method.equals("DELETE")) {
            user.favorites.remove(setId);
        } else {
            user.favorites.add(setId);
        }
        return status1();
    }

    private boolean canSee(User user, CardSet set) {
        return "public".equals(set.access) || (user != null && user.id.equals(set.ownerId));
    }

    private Reply search(Request r) {
        User user = caller(r);
        String term = r.q("qstr") == null ? "" : r.q("qstr").toLowerCase(Locale.ROOT);
        int page = r.q("page") == null ? 1 : Integer.parseInt(r.q("page"));
        List<CardSet> found = new ArrayList<CardSet>();
        for (CardSet set : sets.values()) {
            String text = (set.title + " " + set.subject + " " + set.description).toLowerCase(Locale.ROOT);
            if (canSee(user, set) && text.contains(term)) {
                found.add(set);
            }
        }
        Map<String, Object> reply = obj("total_matches", found.size(), "page", page);
        List<Object> results = new ArrayList<Object>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            results.add(setJson(found.get(i), false));
        }
        if (!results.isEmpty()) {
            reply.put("results", results);
        }
        return ok(reply);
    }

    private Reply viewSet(Request r, String setId) {
        User user = caller(r);
        if (r.token != null && user == null && accessTokens.containsKey(r.token)) return INVALID_GRANT;
        CardSet set = sets.get(setId);
        if (set == null) return new Reply(404, error("not_found", "This set does not exist."));
        if (!canSee(user, set)) return new Reply(403, error("forbidden", "This set is private."));
        set.views++;
        if (user != null && !user.id.equals(set.ownerId)) {
            user.studied.add(set.id);
        }
        return ok(List.of(setJson(set, true)));
    }

    private Reply multiSets(Request r) {
        User user = caller(r);
        List<Object> list = new ArrayList<Object>();
        for (String id : r.q("id").split(",")) {
            CardSet set = sets.get(id);
            if (set != null && canSee(user, set)) {
                list.add(setJson(set, true));
            }
        }
        return ok(list);
    }

    private CardSet newSet(String ownerId, String title, String subject, String description, String access) {
        CardSet set = new CardSet();
        set.id = String.valueOf(nextId++);
        set.ownerId = ownerId;
        set.title = title;
        set.subject = subject;
        set.description = description;
        set.access = "private".equals(access) ? "private" : "public";
        set.langFront = "en";
        set.langBack = "en";
        set.langHint = "en";
        set.created = now();
        set.lastModified = set.created;
        return set;
    }

    private String imageUrl(String imageId) {
        return imageId == null || imageId.isEmpty() || !images.containsKey(imageId) ? null
                : "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
                + "/images/" + imageId + ".jpg";
    }

    private static String at(List<String> list, int i) {
        return i < list.size() && !list.get(i).isEmpty() ? list.get(i) : null;
    }

    private Reply createSet(Request r) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        if (r.f("title") == null) return ok(obj("status", 0, "message", "A set needs a title."));
        CardSet set = newSet(user.id, r.f("title"), at(r.all("subject"), 0), r.f("description"), r.f("access"));
        if (r.f("lang_front") != null) set.langFront = r.f("lang_front");
        if (r.f("lang_back") != null) set.langBack = r.f("lang_back");
        if (r.f("lang_hint") != null) set.langHint = r.f("lang_hint");
        Map<String, Object> cardIds = new LinkedHashMap<String, Object>();
        Map<String, Object> audio = new LinkedHashMap<String, Object>();
        List<String> fronts = r.all("front");
        for (int i = 0; i < fronts.size(); i++) {
            Card card = new Card();
            card.id = String.valueOf(nextId++);
            card.front = at(fronts, i);
            card.back = at(r.all("back"), i);
            card.hint = at(r.all("hint"), i);
            card.imageFront = imageUrl(at(r.all("front_image_id"), i));
            card.imageBack = imageUrl(at(r.all("image_id"), i));
            card.imageHint = imageUrl(at(r.all("hint_image_id"), i));
            card.lastModified = now();
            set.cards.add(card);
            cardIds.put(String.valueOf(i), card.id);
            audio.put(String.valueOf(i), obj("front", null, "back", null, "hint", null));
        }
        sets.put(set.id, set);
        return ok(obj("status", 1, "set_id", set.id, "message", "ok",
                "url", setJson(set, false).get("url"), "card_count", set.cards.size(),
                "cards", cardIds, "audio", audio));
    }

    /** The caller's own set, or the reply that refuses. */
    private Object ownSet(Request r, String setId) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        CardSet set = sets.get(setId);
        if (set == null) return new Reply(404, obj("status", 0, "error", "not_found", "error_description", "This set does not exist."));
        if (!set.ownerId.equals(user.id)) return new Reply(403, obj("status", 0, "error", "forbidden", "error_description", "This set is not yours."));
        return set;
    }

    private Reply updateSet(Request r, String setId) {
        Object own = ownSet(r, setId);
        if (own instanceof Reply) return (Reply) own;
        CardSet set = (CardSet) own;
        if ("update-position".equals(r.f("type"))) {
            List<Card> ordered = new ArrayList<Card>(set.cards);
            ordered.sort((a, b) -> Integer.compare(position(r, a), position(r, b)));
            set.cards.clear();
            set.cards.addAll(ordered);
        } else {
            if (r.f("title") != null) set.title = r.f("title");
            if (at(r.all("subject"), 0) != null) set.subject = at(r.all("subject"), 0);
            if (r.f("description") != null) set.description = r.f("description");
            if (r.f("access") != null) set.access = r.f("access");
            if (r.f("lang_front") != null) set.langFront = r.f("lang_front");
            if (r.f("lang_back") != null) set.langBack = r.f("lang_back");
            if (r.f("lang_hint") != null) set.langHint = r.f("lang_hint");
        }
        set.lastModified = now();
        return status1();
    }

    private static int position(Request r, Card card) {
        String value = r.f("position[" + card.id + "]");
        return value == null ? Integer.MAX_VALUE : Integer.parseInt(value);
    }

    private Reply deleteSet(Request r, String setId) {
        User user = caller(r);
        if (user == null) return INVALID_GRANT;
        CardSet set = sets.get(setId);
        if (set != null) {
            if (!set.ownerId.equals(user.id)) return new Reply(403, obj("status", 0, "error", "forbidden", "error_description", "This set is not yours."));
            sets.remove(setId);
        }
        return status1();
    }

    private Card findCard(CardSet set, String cardId) {
        for (Card card : set.cards) {
            if (card.id.equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    private String imageChange(Request r, String key, String current) {
        List<String> values = r.form.get(key);
        if (values == null) return current;
        return "null".equals(values.get(0)) ? null : imageUrl(values.get(0));
    }

    private Reply card(Request r, String setId, String cardId) {
        Object own = ownSet(r, setId);
        if (own instanceof Reply) {
            return r.method.equals("DELETE") && ((Reply) own).status == 404 ? status1() : (Reply) own;
        }
        CardSet set = (CardSet) own;
        Map<String, Object> audio = obj("front", null, "back", null, "hint", null);
        Card card = cardId == null ? null : findCard(set, cardId);
        if (r.method.equals("POST") && cardId == null) {
            card = new Card();
            card.id = String.valueOf(nextId++);
            set.cards.add(card);
        } else if (r.method.equals("DELETE")) {
            if (card != null) {
                set.cards.remove(card);
                set.lastModified = now();
            }
            return status1();
        } else if (!r.method.equals("PUT") || card == null) {
            return new Reply(404, obj("status", 0, "error", "not_found", "error_description", "This card does not exist."));
        }
        card.front = r.f("front");
        card.back = r.f("back");
        card.hint = r.f("hint");
        card.imageFront = imageChange(r, "front_image_id", card.imageFront);
        card.imageBack = imageChange(r, "image_id", card.imageBack);
        card.imageHint = imageChange(r, "hint_image_id", card.imageHint);
        card.lastModified = now();
        set.lastModified = card.lastModified;
        return ok(obj("status", 1, "card_id", card.id, "audio", audio));
    }

    private Reply multiDelete(Request r, String setId, String cardIds) {
        Object own = ownSet(r, setId);
        if (own instanceof Reply) return (Reply) own;
        CardSet set = (CardSet) own;
        for (String id : cardIds.split(",")) {
            Card card = findCard(set, id);
            if (card != null) {
                set.cards.remove(card);
            }
        }
        set.lastModified = now();
        return status1();
    }

    private Reply uploadImages(Request r) {
        if (caller(r) == null) return INVALID_GRANT;
        List<Object> list = new ArrayList<Object>();
        for (byte[] file : r.files) {
            String id = "img" + (nextId++);
            images.put(id, file);
            list.add(obj("id", id, "url", imageUrl(id)));
        }
        return ok(obj("images", list));
    }
}
