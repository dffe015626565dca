// Stands in for the app's backend: a small local HTTP server answering the app's requests from the files in stubs/server/data.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend stand-in. It answers the form POSTs under api/ with JSON built from the data files
 * (albums.json, categories.json, banners.json, users.json, purchases.json) and the request's own values,
 * serves the files under files/ (album XML, chapter audio, images XML, pictures, events XML) with their
 * exact Content-Length on HEAD and GET, and the publisher login page under publisher/. Sign-ups, password
 * changes, social logins and granted free albums and demos are written back to users.json and
 * purchases.json. Run it from the project root with {@code java stubs/server/java/backend/BackendServer.java
 * [port] [dataDir]}; tests start it with {@link #start(int, File)}.
 */
public class BackendServer {

    /** Default port, the one of the app's AppConstants.BASE_URL. */
    public static final int DEFAULT_PORT = 8765;

    /** Albums per section of the library reply, per tab page and per search page. */
    public static final int PAGE_SIZE = 4;

    /** Albums per row of the library home reply. */
    public static final int SECTION_SIZE = 10;

    // ---- Request parameter names and reply values: the values of the app's AppConstants constants ----

    /** AppConstants.ExtraKeys values sent as request parameters. */
    static final class ExtraKeys {
        static final String PARAM_SEARCH = "search";
        static final String PARAM_PAGE = "page";
        static final String PARAM_MY_ALBUMS = "my_albums";
        static final String PAGE_NUMBER = "page_number";
        static final String ROW_LIMIT = "row_limit";
        static final String PARAM_QUERY = "query";
        static final String PARAM_KEYWORDS_FLAG = "keywords_flag";
        static final String PARAM_TAG_NAMES = "tag_names";
        static final String PARAM_LIBRARY_TYPE = "library_type";
        static final String LAST_ALBUM_ID = "last_album_id";
        static final String ALL_CATEGORIES = "all_categories";
        static final String CATEGORY = "category";
        static final String CATEGORY_LIST = "category_list";
        static final String ALBUM_TYPE = "album_type";
        static final String BOOK_NAME_PARAM = "book_name";
        static final String GOOGLE_PURCHASE_ID = "user_id";
        static final String PAYMENT_TYPE = "payment_type";
        static final String GOOGLE_STATUS = "google_status";
        static final String GOOGLE_SIGNATURE = "google_signature";
        static final String BOUGHT_PRICE = "bought_price";
        static final String TRACK_ID = "track_id";
    }

    /** AppConstants.LibraryTypes values. */
    static final class LibraryTypes {
        static final String ALL = "All";
        static final String FREE = "Free";
        static final String PAID = "Paid";
        static final int FULL_VERSION = 1;
        static final int DEMO_VERSION = 2;
        static final String SAMPLE_DOWNLOAD_URL = " - Demo";
        static final String PURCHASE_TYPE = "purchase_type";
        static final String GIFT_CARD = "gift_card";
        static final String PLAYSTORE = "playstore";
        static final String NO_ERROR = "NO_ERROR";
        static final String STORE_NO_ERROR = "STORE_NO_ERROR";
        static final String requestTypeKey = "request_type";
        static final String typeKey = "type";
    }

    /** AppConstants.AlbumListKeys values. */
    static final class AlbumListKeys {
        static final String B_ALBUM_LIST = "albums";
    }

    /** AppConstants.ResponseKeys values. */
    static final class ResponseKeys {
        static final String SUCCESS = "success";
        static final String MESSAGE = "message";
        static final String SUCCESS_MESSAGE = "success_message";
        static final String DETAIL_MESSAGE = "detail_message";
        static final String QUANTITY = "quantity";
        static final String PURCHASE_ORDER_ID = "purchase_order_id";
        static final String PRODUCT_ID = "product_id";
        static final String PURCHASE_STATUS = "purchase_status";
        static final String PURCHASE_TIME = "purchase_time";
        static final String actionValue = "change_password";
        static final String userIdKey = "user_id";
        static final String passwordKey = "password";
        static final String confirmKey = "new_password";
        static final String statusKey = "status";
        static final String messageKey = "message";
        static final String codeKey = "code";
    }

    /** AppConstants.Login values. */
    static final class Login {
        static final String EMAIL = "email";
        static final String PASSWORD = "password";
        static final String FIRST_NAME = "first_name";
        static final String LAST_NAME = "last_name";
        static final String PROVIDER_ID = "provider_id";
        static final String PROVIDER_UID = "provider_uid";
        static final String EMAIL_LOGIN_TYPE = "email";
        static final String PROFILE_REQUEST_TYPE = "profile";
        static final String STATUS = "status";
        static final String MESSAGE = "message";
        static final String RESPONSE_CODE = "code";
    }

    /** AppConstants.Social values. */
    static final class Social {
        static final String LOGIN_TYPE = "social";
    }

    /** AppConstants.UserKeys values. */
    static final class UserKeys {
        static final String DETAILS = "details";
        static final String ALBUMS = "albums";
        static final String UID = "uid";
        static final String FIRST_NAME = "first_name";
        static final String LAST_NAME = "last_name";
        static final String EMAIL = "email";
        static final String SOURCE = "source";
        static final String ACCOUNT_TYPE = "account_type";
        static final String ROLE = "role";
        static final String STATUS = "status";
        static final String AVATAR_URL = "avatar_url";
        static final String SECRET = "secret";
        static final String PROVIDER_ID = "provider_id";
    }

    /** AppConstants.Request and AppConstants.Keys values. */
    static final class Request {
        static final String TYPE = "type";
    }

    /** AppConstants.ResponseCodes values; the failure values are this server's own, chosen unequal to them. */
    static final class ResponseCodes {
        static final int SUCCESS_CODE = 200;
        static final int SUCCESS_STATUS = 1;
        static final int successStatus = 1;
        static final int successSubStatus = 1;
        static final int successCode = 200;
        static final int successType = 1;
        static final int FAILURE_CODE = 400;
        static final int FAILURE_STATUS = 0;
    }

    /** AppConstants.ApiKeys values. */
    static final class ApiKeys {
        static final String emailKey = "email";
        static final String passwordKey = "password";
        static final String firstNameKey = "first_name";
        static final String lastNameKey = "last_name";
        static final String signUpType = "signup";
        static final String forgotPasswordType = "forgot_password";
        static final String resendLinkType = "resend_link";
        static final String statusKey = "status";
        static final String subStatusKey = "sub_status";
        static final String messageKey = "message";
    }

    /** The album keys every album object carries, in the order the app reads them. */
    static final String[] ALBUM_KEYS = {"id", "albumName", "authorName", "releaseDate", "category", "smallImageUrl",
            "largeImageUrl", "information", "type", "fullTracksDownloadUrl", "sampleTracksDownloadUrl", "googleInAppSKU",
            "buyCDLink", "imagesAvailable", "imagesUrl", "imagesXmlVersion", "fullXmlVersion", "demoXmlVersion", "adUnitId",
            "narratorName", "keywords", "albumDisplayName", "mrpAndroid", "mrpIos"};

    public HttpServer server;
    public ExecutorService executor;
    public File dataDir;
    public int port;
    public boolean logRequests;
    public List<Object> albums;
    public List<Object> categories;
    public List<Object> banners;
    public List<Object> users;
    public List<Object> purchases;

    /**
     * Runs the server until the process ends. Arguments: [port] [data directory]; the defaults are 8765 and
     * stubs/server/data (relative to the project root).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer s = start(port, dir);
        s.logRequests = true;
        System.out.println("Backend stand-in on http://localhost:" + port + "/ with data from " + dir.getAbsolutePath());
    }

    /**
     * Loads the data in dataDir and starts serving on 127.0.0.1:port. Call {@link #stop()} to end it.
     */
    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer s = new BackendServer();
        s.port = port;
        s.dataDir = dataDir;
        s.albums = s.readList("albums.json");
        s.categories = s.readList("categories.json");
        s.banners = s.readList("banners.json");
        s.users = s.readList("users.json");
        s.purchases = s.readList("purchases.json");
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** Stops serving and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    /** Sends each request to its handler: api/ requests, files, or the publisher page. */
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (logRequests) {
                System.out.println(ex.getRequestMethod() + " " + path);
            }
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(dataDir, "files"), path.substring(7));
            } else if (path.equals("/publisher") || path.startsWith("/publisher/")) {
                sendFile(ex, new File(dataDir, "publisher"), "index.html");
            } else if (path.startsWith("/api/")) {
                Map<String, String> p = readParams(ex);
                Map<String, Object> reply = answer(path.substring(5), p, baseUrl(ex));
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON reply for the api request at path (without "/api/"), or null for an unknown path. */
    public synchronized Map<String, Object> answer(String path, Map<String, String> p, String base) throws IOException {
        switch (path) {
            case "library":
                return library(p, base);
            case "tabs":
                return tabs(p, base);
            case "search":
                return search(p, base);
            case "albums":
                return loadMore(p, base);
            case "album":
                return albumByName(p, base);
            case "login":
                return login(p, base);
            case "profile":
                return profile(p);
            case "account":
                return account(p);
            case "password":
                return changePassword(p);
            case "purchase":
                return purchase(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- library

    /**
     * The library home: banners, categories, the LATEST, FEATURED, TOP FREE and TOP PAID rows, and MY ALBUMS
     * for the quoted ids sent. Rows are paged by the page parameter and limited by a row limit when one is sent.
     */
    public Map<String, Object> library(Map<String, String> p, String base) {
        String search = p.getOrDefault(ExtraKeys.PARAM_SEARCH, "").toLowerCase(Locale.ROOT);
        int page = number(p.containsKey(ExtraKeys.PARAM_PAGE) ? p.get(ExtraKeys.PARAM_PAGE) : p.get(ExtraKeys.PAGE_NUMBER), 1);
        int size = number(p.get(ExtraKeys.ROW_LIMIT), SECTION_SIZE);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Object o : albums) {
            Map<String, Object> a = map(o);
            if (str(a, "albumName").toLowerCase(Locale.ROOT).contains(search)) {
                all.add(a);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        List<Object> bannerList = new ArrayList<>();
        for (Object o : banners) {
            Map<String, Object> b = new LinkedHashMap<>(map(o));
            b.put("bannerImageUrl", url(base, str(b, "bannerImageUrl")));
            bannerList.add(b);
        }
        r.put("BANNER", bannerList);
        List<Object> cats = new ArrayList<>();
        for (Object c : categories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("category", c);
            cats.add(m);
        }
        r.put("CATEGORIES", cats);
        List<Map<String, Object>> latest = new ArrayList<>(all);
        latest.sort(Comparator.comparing((Map<String, Object> a) -> str(a, "releaseDate")).reversed());
        r.put("LATEST", page(latest, page, size, base));
        List<Map<String, Object>> featured = new ArrayList<>();
        List<Map<String, Object>> free = new ArrayList<>();
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> a : all) {
            if (Boolean.TRUE.equals(a.get("featured"))) {
                featured.add(a);
            }
            if (str(a, "type").equals(LibraryTypes.FREE)) {
                free.add(a);
            } else if (str(a, "type").equals(LibraryTypes.PAID)) {
                paid.add(a);
            }
        }
        Comparator<Map<String, Object>> byPlays = Comparator.comparing((Map<String, Object> a) -> number(str(a, "plays"), 0)).reversed();
        free.sort(byPlays);
        paid.sort(byPlays);
        r.put("FEATURED", page(featured, page, size, base));
        r.put("TOP FREE", page(free, page, size, base));
        r.put("TOP PAID", page(paid, page, size, base));
        List<String> ids = quoted(p.get(ExtraKeys.PARAM_MY_ALBUMS));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Object o : albums) {
            if (ids.contains(str(map(o), "id"))) {
                mine.add(map(o));
            }
        }
        r.put("MY ALBUMS", page(mine, 1, mine.size(), base));
        return r;
    }

    /**
     * Tab data: "All" and one array per tab name (the quoted names sent, and every category), newest first,
     * of the library type sent (every type when none is sent), one page each.
     */
    public Map<String, Object> tabs(Map<String, String> p, String base) {
        String type = p.get(ExtraKeys.PARAM_LIBRARY_TYPE);
        int page = number(p.get(ExtraKeys.PARAM_PAGE), 1);
        List<String> tabs = quoted(p.get(ExtraKeys.PARAM_TAG_NAMES));
        for (Object c : categories) {
            if (!tabs.contains((String) c)) {
                tabs.add((String) c);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(LibraryTypes.ALL, page(select(null, tabs, type, Integer.MAX_VALUE), page, PAGE_SIZE, base));
        for (String tab : tabs) {
            r.put(tab, page(select(tab, null, type, Integer.MAX_VALUE), page, PAGE_SIZE, base));
        }
        return r;
    }

    /**
     * Load more: the page after the last album id sent, in the tab data's order. A category tab sends its
     * category; the All tab sends the category list and, in the Free or Paid library, the album type.
     */
    public Map<String, Object> loadMore(Map<String, String> p, String base) {
        int last = number(p.get(ExtraKeys.LAST_ALBUM_ID), Integer.MAX_VALUE);
        List<Map<String, Object>> list;
        if (p.containsKey(ExtraKeys.ALL_CATEGORIES)) {
            list = select(null, quoted(p.get(ExtraKeys.CATEGORY_LIST)), p.get(ExtraKeys.ALBUM_TYPE), last);
        } else {
            list = select(p.getOrDefault(ExtraKeys.CATEGORY, ""), null, null, last);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("albums", page(list, 1, PAGE_SIZE, base));
        return r;
    }

    /**
     * Search: albums whose name or display name holds the query (and, when the keywords flag is
     * "keywords", whose keywords hold it), within the quoted categories sent, one page.
     */
    public Map<String, Object> search(Map<String, String> p, String base) {
        String q = p.getOrDefault(ExtraKeys.PARAM_QUERY, "").trim().toLowerCase(Locale.ROOT);
        boolean keywords = "keywords".equals(p.get(ExtraKeys.PARAM_KEYWORDS_FLAG));
        List<String> cats = quoted(p.get(ExtraKeys.PARAM_TAG_NAMES));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : select(null, cats.isEmpty() ? null : cats, null, Integer.MAX_VALUE)) {
            String text = str(a, "albumName") + "\n" + str(a, "albumDisplayName") + (keywords ? "\n" + str(a, "keywords") : "");
            if (!q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q)) {
                found.add(a);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("albums", page(found, number(p.get(ExtraKeys.PARAM_PAGE), 1), PAGE_SIZE, base));
        return r;
    }

    /** One album by its name ("album_name"), in a one-element array; an empty array for an unknown name. */
    public Map<String, Object> albumByName(Map<String, String> p, String base) {
        Map<String, Object> a = album(p.getOrDefault("album_name", ""));
        List<Map<String, Object>> list = new ArrayList<>();
        if (a != null) {
            list.add(a);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(AlbumListKeys.B_ALBUM_LIST, page(list, 1, 1, base));
        return r;
    }

    /**
     * Albums newest first (highest id first) with an id below beforeId: of the category given, or of any of
     * the categories given (every category when null), and of the type given (every type when null or "All").
     */
    public List<Map<String, Object>> select(String category, List<String> cats, String type, int beforeId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : albums) {
            Map<String, Object> a = map(o);
            boolean inCategory = category != null ? str(a, "category").equals(category)
                    : cats == null || cats.contains(str(a, "category"));
            boolean ofType = type == null || type.equals(LibraryTypes.ALL) || str(a, "type").equalsIgnoreCase(type);
            if (inCategory && ofType && number(str(a, "id"), 0) < beforeId) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparing((Map<String, Object> a) -> number(str(a, "id"), 0)).reversed());
        return list;
    }

    /** Page number page (from 1) of size albums of list, each as the album object the app reads. */
    public List<Object> page(List<Map<String, Object>> list, int page, int size, String base) {
        List<Object> out = new ArrayList<>();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(albumJson(list.get(i), base));
        }
        return out;
    }

    /** The album object the app reads: the 24 album keys, with the file paths made into URLs. */
    public Map<String, Object> albumJson(Map<String, Object> a, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : ALBUM_KEYS) {
            Object v = a.get(k);
            if (v instanceof String && ((String) v).startsWith("files/")) {
                v = url(base, (String) v);
            }
            m.put(k, v == null ? "" : v);
        }
        return m;
    }

    /** The album record of that name (a demo marker at its end is ignored), or null. */
    public Map<String, Object> album(String name) {
        if (name.endsWith(LibraryTypes.SAMPLE_DOWNLOAD_URL)) {
            name = name.substring(0, name.length() - LibraryTypes.SAMPLE_DOWNLOAD_URL.length());
        }
        for (Object o : albums) {
            if (str(map(o), "albumName").equals(name)) {
                return map(o);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Email login against the stored users (unknown email and wrong password refused), or the social login,
     * which finds the user by email or stores a new one. Success carries the user's details and the albums
     * recorded for that user.
     */
    public Map<String, Object> login(Map<String, String> p, String base) throws IOException {
        String type = p.getOrDefault(Request.TYPE, "");
        String email = p.getOrDefault(Login.EMAIL, "").trim();
        Map<String, Object> user = userByEmail(email);
        if (type.equals(Social.LOGIN_TYPE)) {
            if (email.isEmpty()) {
                return loginReply(false, "An email address is needed to sign in.");
            }
            if (user == null) {
                user = newUser(email, "", p.getOrDefault(Login.FIRST_NAME, ""), p.getOrDefault(Login.LAST_NAME, ""),
                        p.getOrDefault(Login.PROVIDER_UID, ""));
            }
        } else if (type.equals(Login.EMAIL_LOGIN_TYPE)) {
            if (user == null) {
                return loginReply(false, "No account is registered for " + email + ".");
            }
            String password = p.getOrDefault(Login.PASSWORD, "");
            if (password.isEmpty() || !password.equals(str(user, "password"))) {
                return loginReply(false, "The password is wrong.");
            }
        } else {
            return loginReply(false, "Unknown login type \"" + type + "\".");
        }
        Map<String, Object> r = loginReply(true, "Welcome, " + str(user, "firstName") + "!");
        r.put(UserKeys.DETAILS, details(user, p.getOrDefault(Login.PROVIDER_ID, "")));
        List<Map<String, Object>> owned = new ArrayList<>();
        for (Object o : purchases) {
            Map<String, Object> a = album(str(map(o), "albumName"));
            if (str(map(o), "uid").equals(str(user, "uid")) && a != null && !owned.contains(a)) {
                owned.add(a);
            }
        }
        r.put(UserKeys.ALBUMS, page(owned, 1, owned.size(), base));
        return r;
    }

    /** The profile of the user with the uid sent. */
    public Map<String, Object> profile(Map<String, String> p) {
        Map<String, Object> user = null;
        for (Object o : users) {
            if (str(map(o), "uid").equals(p.getOrDefault(UserKeys.UID, ""))) {
                user = map(o);
            }
        }
        if (user == null) {
            return loginReply(false, "No user has this id.");
        }
        Map<String, Object> r = loginReply(true, "Profile of " + str(user, "email") + ".");
        r.put(UserKeys.DETAILS, details(user, ""));
        return r;
    }

    /**
     * Sign-up (stores the user, refuses a registered email), forgot password and resend link (answered for a
     * registered email; this server sends no mail).
     */
    public Map<String, Object> account(Map<String, String> p) throws IOException {
        String type = p.getOrDefault(LibraryTypes.requestTypeKey, "");
        String email = p.getOrDefault(ApiKeys.emailKey, "").trim();
        Map<String, Object> user = userByEmail(email);
        if (type.equals(ApiKeys.signUpType)) {
            if (user != null) {
                return accountReply(false, email + " is already registered. Sign in instead.");
            }
            String password = p.getOrDefault(ApiKeys.passwordKey, "");
            if (email.isEmpty() || password.isEmpty()) {
                return accountReply(false, "Email and password are needed.");
            }
            newUser(email, password, p.getOrDefault(ApiKeys.firstNameKey, ""), p.getOrDefault(ApiKeys.lastNameKey, ""), "");
            return accountReply(true, "Your account " + email + " is ready. You can sign in now.");
        }
        if (type.equals(ApiKeys.forgotPasswordType) || type.equals(ApiKeys.resendLinkType)) {
            if (user == null) {
                return accountReply(false, "No account is registered for " + email + ".");
            }
            return accountReply(true, (type.equals(ApiKeys.forgotPasswordType) ? "Password reset" : "Verification")
                    + " requested for " + email + ". This local server sends no mail; the account stays as it is.");
        }
        return accountReply(false, "Unknown request type \"" + type + "\".");
    }

    /** Changes the password of the user with the id sent, when the current password sent is the stored one. */
    public Map<String, Object> changePassword(Map<String, String> p) throws IOException {
        Map<String, Object> user = null;
        for (Object o : users) {
            if (str(map(o), "uid").equals(p.getOrDefault(ResponseKeys.userIdKey, ""))) {
                user = map(o);
            }
        }
        String current = p.getOrDefault(ResponseKeys.passwordKey, "");
        String next = p.getOrDefault(ResponseKeys.confirmKey, "");
        String message;
        boolean ok = false;
        if (!p.getOrDefault(LibraryTypes.typeKey, "").equals(ResponseKeys.actionValue)) {
            message = "Unknown action.";
        } else if (user == null) {
            message = "No user has this id.";
        } else if (current.isEmpty() || !current.equals(str(user, "password"))) {
            message = "The current password is wrong.";
        } else if (next.isEmpty()) {
            message = "The new password is empty.";
        } else {
            user.put("password", next);
            writeList("users.json", users);
            message = "Your password has been changed.";
            ok = true;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(ResponseKeys.statusKey, String.valueOf(ok ? ResponseCodes.successType : ResponseCodes.FAILURE_STATUS));
        r.put(ResponseKeys.codeKey, String.valueOf(ok ? ResponseCodes.successCode : ResponseCodes.FAILURE_CODE));
        r.put(ResponseKeys.messageKey, message);
        return r;
    }

    /** Status, response code and message of a login or profile reply. */
    public Map<String, Object> loginReply(boolean ok, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(Login.STATUS, String.valueOf(ok ? ResponseCodes.SUCCESS_STATUS : ResponseCodes.FAILURE_STATUS));
        r.put(Login.RESPONSE_CODE, String.valueOf(ok ? ResponseCodes.SUCCESS_CODE : ResponseCodes.FAILURE_CODE));
        r.put(Login.MESSAGE, message);
        return r;
    }

    /** Status, sub-status and message of a sign-up, forgot-password or resend-link reply. */
    public Map<String, Object> accountReply(boolean ok, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put(ApiKeys.statusKey, String.valueOf(ok ? ResponseCodes.successStatus : ResponseCodes.FAILURE_STATUS));
        r.put(ApiKeys.subStatusKey, String.valueOf(ok ? ResponseCodes.successSubStatus : ResponseCodes.FAILURE_STATUS));
        r.put(ApiKeys.messageKey, message);
        return r;
    }

    /**
     * The user's details as the login reply carries them. Source and status hold the provider the user
     * signed in with (as sent; the app sends it back as the provider on a repeated login).
     */
    public Map<String, Object> details(Map<String, Object> user, String provider) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(UserKeys.UID, str(user, "uid"));
        d.put(UserKeys.FIRST_NAME, str(user, "firstName"));
        d.put(UserKeys.LAST_NAME, str(user, "lastName"));
        d.put(UserKeys.EMAIL, str(user, "email"));
        d.put(UserKeys.SOURCE, provider);
        d.put(UserKeys.ACCOUNT_TYPE, str(user, "accountType"));
        d.put(UserKeys.ROLE, str(user, "role"));
        d.put(UserKeys.STATUS, provider);
        d.put(UserKeys.AVATAR_URL, str(user, "avatarUrl"));
        d.put(UserKeys.SECRET, str(user, "secret"));
        d.put(UserKeys.PROVIDER_ID, str(user, "providerUid"));
        return d;
    }

    /** The stored user with that email (case ignored), or null. */
    public Map<String, Object> userByEmail(String email) {
        for (Object o : users) {
            if (str(map(o), "email").equalsIgnoreCase(email)) {
                return map(o);
            }
        }
        return null;
    }

    /** Stores a new user with the next free uid and writes users.json. */
    public Map<String, Object> newUser(String email, String password, String first, String last, String providerUid)
            throws IOException {
        int uid = 1000;
        for (Object o : users) {
            uid = Math.max(uid, number(str(map(o), "uid"), 0));
        }
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", String.valueOf(uid + 1));
        u.put("firstName", first);
        u.put("lastName", last);
        u.put("email", email);
        u.put("password", password);
        u.put("accountType", "user");
        u.put("role", 1L);
        u.put("avatarUrl", "");
        u.put("secret", "s" + (uid + 1));
        u.put("providerUid", providerUid.isEmpty() ? String.valueOf(uid + 1) : providerUid);
        users.add(u);
        writeList("users.json", users);
        return u;
    }

    // ---------------------------------------------------------------- purchases

    /**
     * Purchase validation. A recorded purchase of that album and version for that user answers NO_ERROR
     * with the record. Otherwise a gift-card request answers STORE_NO_ERROR: for a free album or a demo the
     * app then records and downloads it (and this server records the grant), for a paid full version it
     * opens the store. A store revalidation always answers NO_ERROR, which only re-enables the app's
     * buttons; it records free albums and demos, never a paid full version.
     */
    public Map<String, Object> purchase(Map<String, String> p) throws IOException {
        String mode = p.getOrDefault(LibraryTypes.PURCHASE_TYPE, "");
        String uid = p.getOrDefault(ExtraKeys.GOOGLE_PURCHASE_ID, "");
        int version = number(p.get(ExtraKeys.PAYMENT_TYPE), LibraryTypes.FULL_VERSION);
        Map<String, Object> a = album(p.getOrDefault(ExtraKeys.BOOK_NAME_PARAM, ""));
        Map<String, Object> r = new LinkedHashMap<>();
        if (a == null) {
            r.put(ResponseKeys.SUCCESS, "NOT_FOUND");
            r.put(ResponseKeys.MESSAGE, "No album is named \"" + p.get(ExtraKeys.BOOK_NAME_PARAM) + "\".");
            return r;
        }
        String name = str(a, "albumName");
        boolean grantable = str(a, "type").equals(LibraryTypes.FREE) || version == LibraryTypes.DEMO_VERSION;
        Map<String, Object> record = null;
        for (Object o : purchases) {
            Map<String, Object> m = map(o);
            if (str(m, "uid").equals(uid) && str(m, "albumName").equals(name) && number(str(m, "version"), -1) == version) {
                record = m;
            }
        }
        boolean known = userById(uid) != null;
        if (mode.equalsIgnoreCase(LibraryTypes.GIFT_CARD)) {
            if (record != null) {
                r.put(ResponseKeys.SUCCESS, LibraryTypes.NO_ERROR);
                r.put(ResponseKeys.MESSAGE, name + " is already yours.");
                r.put(ResponseKeys.SUCCESS_MESSAGE, uid);
                r.put(ResponseKeys.DETAIL_MESSAGE, name);
                r.put(ResponseKeys.QUANTITY, str(record, "purchaseState"));
                r.put(ResponseKeys.PURCHASE_ORDER_ID, str(record, "orderId"));
                r.put(ResponseKeys.PRODUCT_ID, str(record, "purchaseJson"));
                r.put(ResponseKeys.PURCHASE_STATUS, str(record, "totalSize"));
                r.put(ResponseKeys.PURCHASE_TIME, str(record, "downloadedSize"));
                return r;
            }
            if (grantable && known) {
                record(uid, name, version, 0, "GIFT-" + uid + "-" + str(a, "id") + "-" + version, "", 0, 1, mode);
            }
            r.put(ResponseKeys.SUCCESS, LibraryTypes.STORE_NO_ERROR);
            r.put(ResponseKeys.MESSAGE, grantable ? name + (version == LibraryTypes.DEMO_VERSION ? " (demo)" : "") + " is free."
                    : name + " is a paid album: buy it in the store.");
            return r;
        }
        if (grantable && known && record == null) {
            record(uid, name, version, number(p.get(ExtraKeys.GOOGLE_STATUS), 0), p.getOrDefault(ExtraKeys.GOOGLE_SIGNATURE, ""),
                    p.getOrDefault(ExtraKeys.BOUGHT_PRICE, ""), number(p.get(ExtraKeys.TRACK_ID), 0), 1, mode);
        }
        r.put(ResponseKeys.SUCCESS, LibraryTypes.NO_ERROR);
        r.put(ResponseKeys.MESSAGE, grantable ? name + " is recorded." : name + ": this server grants no paid full version.");
        return r;
    }

    /** Stores a purchase record and writes purchases.json. */
    public void record(String uid, String name, int version, int state, String orderId, String json, int totalSize,
            int downloadedSize, String mode) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("albumName", name);
        m.put("version", (long) version);
        m.put("purchaseState", (long) state);
        m.put("orderId", orderId);
        m.put("purchaseJson", json);
        m.put("totalSize", (long) totalSize);
        m.put("downloadedSize", (long) downloadedSize);
        m.put("mode", mode);
        purchases.add(m);
        writeList("purchases.json", purchases);
    }

    /** The stored user with that uid, or null. */
    public Map<String, Object> userById(String uid) {
        for (Object o : users) {
            if (str(map(o), "uid").equals(uid)) {
                return map(o);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP helpers

    /**
     * Sends the file at path rel below dir with its exact length (headers only for HEAD); 404 when it is
     * missing or outside dir, 405 for methods other than GET and HEAD (the publisher page also takes its
     * form's POST).
     */
    public void sendFile(HttpExchange ex, File dir, String rel) throws IOException {
        String method = ex.getRequestMethod();
        File f = new File(dir, rel);
        if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!method.equals("GET") && !method.equals("HEAD") && !f.getName().equals("index.html")) {
            send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    /** Sends status, type and body with an exact Content-Length; a HEAD request gets the headers only. */
    public void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Cache-Control", "no-cache");
        if (ex.getRequestMethod().equals("HEAD")) {
            h.set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The content type for a file name. */
    public static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".xml") || n.endsWith(".sox")) {
            return "application/xml; charset=utf-8";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (n.endsWith(".sof")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    /** The form parameters of the body and the query string. */
    public static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            parseForm(buf.toString(StandardCharsets.UTF_8), p);
        }
        return p;
    }

    /** Adds the pairs of an application/x-www-form-urlencoded text to p. */
    public static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** "http://host:port/" as the request reached this server. */
    public String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "localhost:" + port : host) + "/";
    }

    /** The URL of a path below the server root, each character that needs it percent-encoded. */
    public static String url(String base, String path) {
        try {
            return base + new URI(null, null, path, null).getRawPath();
        } catch (URISyntaxException e) {
            return base + path.replace(" ", "%20");
        }
    }

    // ---------------------------------------------------------------- data helpers

    /** The names inside a quoted list such as "'Rock','Jazz'" (or plain "Rock,Jazz"). */
    public static List<String> quoted(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(",")) {
                s = s.trim();
                if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) {
                    s = s.substring(1, s.length() - 1);
                }
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** The integer in s, or def when s is null or not a number. */
    public static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A JSON object as a map. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    /** The value under key k as text ("" when missing; whole numbers without a decimal point). */
    public static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    /** Reads a JSON array from a data file. */
    @SuppressWarnings("unchecked")
    public List<Object> readList(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return (List<Object>) new Json(text).value();
    }

    /** Writes a JSON array to a data file, one element a line. */
    public void writeList(String name, List<Object> list) throws IOException {
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < list.size(); i++) {
            sb.append(' ').append(toJson(list.get(i))).append(i + 1 < list.size() ? ",\n" : "\n");
        }
        sb.append("]\n");
        Files.write(new File(dataDir, name).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A value (map, list, text, number, boolean or null) as JSON text. */
    public static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(v, sb);
        return sb.toString();
    }

    /** Appends a value as JSON text. */
    public static void writeJson(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(first ? "" : ",");
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
                first = false;
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                sb.append(i > 0 ? "," : "");
                writeJson(((List<?>) v).get(i), sb);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, whole numbers Longs. */
    public static class Json {
        public final String s;
        public int i;

        /** Reads the given text. */
        public Json(String s) {
            this.s = s;
        }

        /** The next value. */
        public Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') {
                        return m;
                    }
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') {
                        return l;
                    }
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            switch (t) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
            }
        }

        /** Skips white space. */
        public void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
