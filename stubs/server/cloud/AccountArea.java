/*
 * install registers the account, notice, config, file and collect routes on the given server.
 * authed wraps the routes that need a login, so a handler there only runs once the token resolves
 * to a stored user. The stored user JsonObjects are changed in place by updateUserInfo,
 * uploadUserHeadImg and updateInvitCode. The public helpers addUser, issueToken, addNotice,
 * offerWarranty and bindPlatform put data into the same store the routes read. Each store entry is
 * created on first use through computeIfAbsent.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account area of the cloud stand-in (replaces the account, profile, notice and config endpoints of
 * the app's cloud API under /vendor/api and /vendor/sys). Users and tokens live in server.store
 * ("users": e-mail → user, "tokens": token → e-mail), so the other areas check tokens through
 * {@link #userOf(CloudServer, CloudServer.Request)}.
 * Answers have the app's shape {"state","code","message","data"}; a failure has state = code ≠ 200.
 */
public final class AccountArea {
    public static final int OK = 200;
    public static final int EMAIL_NOT_EXIST = 201;
    public static final int THIRD_PLATFORM_NOT_REGISTER = 202;
    public static final int TOKEN_ERROR = 503;
    public static final int ILLEGAL_PARAMETER = 504;
    public static final int EMAIL_EXIST = 506;
    public static final int ACCOUNT_NOT_EXIST = 510;
    public static final int PASSWORD_ERROR = 511;
    public static final int ACCOUNT_PWD_NOTNULL = 512;
    public static final int TOKEN_NULL = 520;
    public static final int THIRD_ACCOUNT_BIND_EXIST = 532;

    private AccountArea() {
    }

    /** The app's answer shape. */
    public static Map<String, Object> answer(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", code == OK ? OK : code);
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        return answer(OK, "success", data);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, JsonObject> users(CloudServer s) {
        return (Map<String, JsonObject>) s.store.computeIfAbsent("users", k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> tokens(CloudServer s) {
        return (Map<String, String>) s.store.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> list(CloudServer s, String name) {
        return (List<T>) s.store.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(CloudServer s, String name) {
        return (Map<String, Object>) s.store.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /**
     * The user the request's token (header "token", else form field "token") belongs to, or null
     * when the token is missing or unknown. For other areas: answer {@link #tokenRefused} on null.
     */
    public static JsonObject userOf(CloudServer s, CloudServer.Request r) {
        String token = token(r);
        if (token == null) return null;
        String email = tokens(s).get(token);
        return email == null ? null : users(s).get(email);
    }

    /** The answer to a request whose token is missing (520) or not known (503). */
    public static Map<String, Object> tokenRefused(CloudServer.Request r) {
        return token(r) == null ? answer(TOKEN_NULL, "token is empty", null) : answer(TOKEN_ERROR, "token invalid", null);
    }

    private static String token(CloudServer.Request r) {
        String token = r.header("token");
        if (token == null || token.isEmpty()) token = r.param("token");
        return token == null || token.isEmpty() ? null : token;
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** Adds a user (as register does); returns the stored record. */
    public static JsonObject addUser(CloudServer s, String email, String password, String firstName, String lastName) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", String.valueOf(users(s).size() + 1000));
        u.addProperty("email", email);
        u.addProperty("firstName", firstName);
        u.addProperty("lastName", lastName);
        u.addProperty("sex", 0);
        u.addProperty("isVerify", 0);
        u.addProperty("password", password);
        users(s).put(email, u);
        return u;
    }

    /** Hands a new token for the user. */
    public static String issueToken(CloudServer s, JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens(s).put(token, user.get("email").getAsString());
        return token;
    }

    /**
     * A notice for the notification centre of every user (what the operator would publish).
     * msgType 1 opens detailPath; pullTime is "yyyy-MM-dd'T'HH:mm:ss.000Z" (the notification centre's format).
     */
    public static void addNotice(CloudServer s, String title, String content, int msgType, String detailPath) {
        JsonObject n = new JsonObject();
        n.addProperty("id", list(s, "notices").size() + 1);
        n.addProperty("msgTitle", title);
        n.addProperty("msgContext", content);
        n.addProperty("msgType", msgType);
        n.addProperty("detailPath", detailPath);
        n.addProperty("pullTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z").format(new java.util.Date()));
        list(s, "notices").add(n);
    }

    /** The login's warranty popup that the server offers (isShowWin 1) with its survey link. */
    public static void offerWarranty(CloudServer s, String detailPath) {
        JsonObject warranty = new JsonObject();
        warranty.addProperty("detailPath", detailPath);
        warranty.addProperty("title", "Warranty");
        JsonObject win = new JsonObject();
        win.addProperty("isShowWin", 1);
        win.add("warranty", warranty);
        map(s, "warranty").put("win", win);
    }

    /** Binds a platform account (its open id and oauth type) to the user with that e-mail, as a sign-in with binding does. */
    public static void bindPlatform(CloudServer s, String email, String openId, int userOauthType) {
        bind(s, users(s).get(email), openId, openId, String.valueOf(userOauthType));
    }

    /** The user as the app reads it: the stored record less the password. */
    private static JsonObject publicView(JsonObject user, String token) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        if (token != null) v.addProperty("token", token);
        return v;
    }

    private static List<JsonObject> oauth(CloudServer s) {
        return list(s, "oauth");
    }

    private static JsonObject boundUser(CloudServer s, String openId, String type) {
        for (JsonObject b : oauth(s)) {
            if (b.get("openId").getAsString().equals(openId) && b.get("userOauthType").getAsString().equals(type)) {
                String email = b.get("email").getAsString();
                return users(s).get(email);
            }
        }
        return null;
    }

    private static void bind(CloudServer s, JsonObject user, String openId, String unionId, String type) {
        JsonObject b = new JsonObject();
        b.addProperty("userId", user.get("userId").getAsString());
        b.addProperty("email", user.get("email").getAsString());
        b.addProperty("openId", openId);
        b.addProperty("unionId", unionId == null ? "" : unionId);
        b.addProperty("userOauthType", Integer.parseInt(type));
        oauth(s).add(b);
    }

    /** Routes that need a logged-in user. */
    private interface UserHandler {
        Object handle(CloudServer.Request r, JsonObject user) throws Exception;
    }

    private static void authed(CloudServer s, String method, String path, UserHandler h) {
        s.route(method, path, r -> {
            JsonObject user = userOf(s, r);
            return user == null ? tokenRefused(r) : h.handle(r, user);
        });
    }

    public static void install(CloudServer s) {
        s.route("POST", "/vendor/api/selectEmailCheck", r -> {
            String email = r.param("email");
            if (empty(email)) return answer(ILLEGAL_PARAMETER, "email is empty", null);
            return users(s).containsKey(email) ? ok(true) : answer(EMAIL_NOT_EXIST, "email not registered", null);
        });
        s.route("POST", "/vendor/api/registered", r -> {
            String email = r.param("email");
            String password = r.param("passWord");
            if (empty(email) || empty(password)) return answer(ACCOUNT_PWD_NOTNULL, "account or password empty", null);
            if (users(s).containsKey(email)) return answer(EMAIL_EXIST, "email exists", null);
            addUser(s, email, password, r.param("surname"), r.param("name"));
            return ok(null);
        });
        s.route("POST", "/vendor/api/login", r -> {
            String email = r.param("mail");
            String password = r.param("password");
            if (empty(email) || empty(password)) return answer(ACCOUNT_PWD_NOTNULL, "account or password empty", null);
            JsonObject user = users(s).get(email);
            if (user == null) return answer(ACCOUNT_NOT_EXIST, "account does not exist", null);
            if (!user.get("password").getAsString().equals(password)) {
                return answer(PASSWORD_ERROR, "wrong account or password", null);
            }
            return ok(issueToken(s, user));
        });
        s.route("POST", "/vendor/sys/forgetPassword", r -> {
            String email = r.param("email");
            if (empty(email)) return answer(ILLEGAL_PARAMETER, "email is empty", null);
            if (!users(s).containsKey(email)) return answer(ACCOUNT_NOT_EXIST, "account does not exist", null);
            list(s, "resetMails").add(email);
            return ok(null);
        });
        s.route("POST", "/vendor/api/threeLoginOrCheck", r -> {
            JsonObject user = boundUser(s, r.param("openId"), r.param("userOauthType"));
            if (user == null) return answer(THIRD_PLATFORM_NOT_REGISTER, "platform account not registered", null);
            return ok(issueToken(s, user));
        });
        s.route("POST", "/vendor/api/threeRegistOrLogin", r -> {
            String email = r.param("email");
            String password = r.param("passWord");
            String openId = r.param("openId");
            String type = r.param("userOauthType");
            if (empty(email) || empty(password) || empty(openId) || empty(type)) {
                return answer(ILLEGAL_PARAMETER, "missing parameter", null);
            }
            JsonObject user = users(s).get(email);
            if (user == null) {
                user = addUser(s, email, password, r.param("surname"), r.param("name"));
                if (!empty(r.param("headimgurl"))) user.addProperty("avatar", r.param("headimgurl"));
            } else if (!user.get("password").getAsString().equals(password)) {
                return answer(PASSWORD_ERROR, "wrong account or password", null);
            }
            if (boundUser(s, openId, type) == null) bind(s, user, openId, r.param("unionId"), type);
            return ok(issueToken(s, user));
        });
        authed(s, "POST", "/vendor/api/getUserInfo", (r, user) -> ok(publicView(user, token(r))));
        authed(s, "POST", "/vendor/api/updateUserInfo", (r, user) -> {
            if (r.json == null) return answer(ILLEGAL_PARAMETER, "missing body", null);
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                String k = e.getKey();
                if (k.equals("userId") || k.equals("email") || k.equals("password") || k.equals("token")) continue;
                if (!e.getValue().isJsonNull()) user.add(k, e.getValue());
            }
            return ok(null);
        });
        authed(s, "POST", "/vendor/api/uploadUserHeadImg", (r, user) -> {
            byte[] image = filePart(r);
            if (image == null || image.length == 0) return answer(ILLEGAL_PARAMETER, "no file", null);
            String name = "avatar-" + user.get("userId").getAsString() + "-" + System.nanoTime() + ".jpg";
            map(s, "files").put(name, image);
            String url = s.baseUrl() + "/files/" + name;
            user.addProperty("avatar", url);
            return ok(url);
        });
        s.route("GET", "/files/*", r -> {
            Object file = map(s, "files").get(r.path.substring("/files/".length()));
            return file != null ? file : answer(404, "not found", null);
        });
        authed(s, "POST", "/vendor/api/sendActivationMail", (r, user) -> {
            list(s, "activationMails").add(user.get("email").getAsString());
            return ok("sent");
        });
        authed(s, "POST", "/vendor/api/getUserOauthList", (r, user) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject b : oauth(s)) {
                if (b.get("email").getAsString().equals(user.get("email").getAsString())) mine.add(b);
            }
            return ok(mine);
        });
        authed(s, "POST", "/vendor/api/addOrDelUserOauthBind", (r, user) -> {
            String openId = r.param("openId");
            String type = r.param("userOauthType");
            if (empty(openId) || empty(type)) return answer(ILLEGAL_PARAMETER, "missing parameter", null);
            JsonObject owner = boundUser(s, openId, type);
            if ("1".equals(r.param("type"))) {
                if (owner != null) return answer(THIRD_ACCOUNT_BIND_EXIST, "platform account already bound", null);
                bind(s, user, openId, r.param("unionId"), type);
            } else {
                oauth(s).removeIf(b -> b.get("openId").getAsString().equals(openId)
                        && b.get("userOauthType").getAsString().equals(type)
                        && b.get("email").getAsString().equals(user.get("email").getAsString()));
            }
            return ok(null);
        });
        authed(s, "POST", "/vendor/api/userLogout", (r, user) -> {
            String password = r.param("password");
            if (empty(password) || !user.get("password").getAsString().equals(password)) {
                return answer(PASSWORD_ERROR, "wrong account or password", null);
            }
            String email = user.get("email").getAsString();
            users(s).remove(email);
            tokens(s).values().removeIf(email::equals);
            oauth(s).removeIf(b -> b.get("email").getAsString().equals(email));
            return ok(null);
        });
        authed(s, "POST", "/vendor/api/exitLog", (r, user) -> {
            tokens(s).remove(token(r));
            return ok(null);
        });
        authed(s, "POST", "/vendor/api/updateInvitCode", (r, user) -> {
            String code = r.param("invitCode");
            if (empty(code)) return answer(ILLEGAL_PARAMETER, "invite code is empty", null);
            user.addProperty("invitCode", code);
            return ok(null);
        });
        authed(s, "POST", "/vendor/api/getMyMsgNotifyCenterList", (r, user) -> {
            Map<String, Object> read = map(s, "noticeRead");
            JsonArray out = new JsonArray();
            for (Object o : list(s, "notices")) {
                JsonObject n = ((JsonObject) o).deepCopy();
                String key = user.get("userId").getAsString() + "/" + n.get("id").getAsString();
                n.addProperty("state", read.containsKey(key) ? 1 : 0);
                out.add(n);
            }
            return ok(out);
        });
        authed(s, "POST", "/vendor/api/insertNotifyCenter", (r, user) -> {
            String id = r.param("noticeCenterId");
            if (empty(id)) return answer(ILLEGAL_PARAMETER, "missing parameter", null);
            map(s, "noticeRead").put(user.get("userId").getAsString() + "/" + id, r.param("state"));
            return ok(null);
        });
        // the system configuration's support chat entry, whose answer shows the Find tab's help button
        JsonObject supportChat = new JsonObject();
        supportChat.addProperty("configKey", "SUPPORT_CHAT");
        supportChat.addProperty("configValue", "1");
        map(s, "sysConfig").putIfAbsent("SUPPORT_CHAT", supportChat);
        s.route("GET", "/vendor/api/sysConfig/getSysConfigByKey", r -> {
            Object config = map(s, "sysConfig").get(String.valueOf(r.param("configKey")));
            return ok(config);
        });
        s.route("POST", "/vendor/api/sysConfig/getAccountConfigs", r -> ok(list(s, "accountConfigs")));
        s.route("GET", "/vendor/api/serviceItem/getWarrantyShowWin", r -> {
            JsonObject none = new JsonObject();
            none.addProperty("isShowWin", 0);
            return ok(map(s, "warranty").getOrDefault("win", none));
        });
        s.route("GET", "/vendor/api/serviceItem/getServiceItemGuide", r -> ok(map(s, "guide").get("guide")));
        for (String kind : new String[]{"device-id", "camera-model", "warranty-event"}) {
            s.route("POST", "/vendor/api/collect/user/" + kind, r -> {
                JsonObject event = new JsonObject();
                event.addProperty("kind", kind);
                r.params.forEach(event::addProperty);
                list(s, "collected").add(event);
                return ok("success");
            });
        }
    }

    /** The bytes of the first file part of a multipart/form-data body. */
    static byte[] filePart(CloudServer.Request r) {
        String type = r.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) return null;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, boundary, headerEnd);
            if (next < 0) return null;
            if (headers.contains("filename=")) {
                byte[] out = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, out, 0, out.length);
                return out;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
