package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Community area of the cloud stand-in (replaces the feed, post, comment, follow, topic, label, notice
 * and level endpoints that the app's CommunityApi and SurprisedApi call). Posts, comments, follows,
 * likes, topics and notices live in server.store; users and tokens are the account area's
 * ({@link AccountArea#userOf}, token from the "token" header). Answers have the app's shape
 * {"state","code","message","data"}; lists are pages {"list","pageNum","pageSize","total","totalPage"}.
 * The first path segment of the routes is the one the app's CommunityApi names (read from its
 * annotations), so it is not repeated here.
 */
public final class CommunityArea {
    private static final String API_CLASS = "com.altavan.community.datasource.CommunityApi";
    /** The answer code of a post the moderation refuses (the app's UploadService marks its task rejected). */
    public static final int RULES_BROKEN = 683;
    /** Words the moderation refuses in a post. */
    public static final String[] BLOCKED_WORDS = {"free coins"};

    private CommunityArea() {
    }

    // ------------------------------------------------------------------ store

    public static List<JsonObject> works(CloudServer s) {
        return AccountArea.list(s, "community.works");
    }

    public static List<JsonObject> comments(CloudServer s) {
        return AccountArea.list(s, "community.comments");
    }

    static List<JsonObject> topics(CloudServer s) {
        return AccountArea.list(s, "community.topics");
    }

    static List<JsonObject> labels(CloudServer s) {
        return AccountArea.list(s, "community.labels");
    }

    /** Interaction notices: likes, comments and follows that reached a user. */
    public static List<JsonObject> interactions(CloudServer s) {
        return AccountArea.list(s, "community.interactions");
    }

    /** Audit results of posts. */
    static List<JsonObject> audits(CloudServer s) {
        return AccountArea.list(s, "community.audits");
    }

    public static List<JsonObject> reports(CloudServer s) {
        return AccountArea.list(s, "community.reports");
    }

    @SuppressWarnings("unchecked")
    static Set<String> set(CloudServer s, String name) {
        return (Set<String>) s.store.computeIfAbsent(name, k -> ConcurrentHashMap.newKeySet());
    }

    /** "follower/followed" pairs. */
    public static Set<String> follows(CloudServer s) {
        return set(s, "community.follows");
    }

    /** "userId/workId" pairs. */
    public static Set<String> workLikes(CloudServer s) {
        return set(s, "community.workLikes");
    }

    /** "userId/commentId" pairs. */
    public static Set<String> commentLikes(CloudServer s) {
        return set(s, "community.commentLikes");
    }

    /** "userId/w/workId" and "userId/u/userId" pairs a user does not want to see. */
    public static Set<String> shielded(CloudServer s) {
        return set(s, "community.shielded");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Notice times as the app's notice lists parse them (yyyy-MM-dd'T'HH:mm:ss.000Z). */
    private static String noticeTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z").format(new Date(System.currentTimeMillis() / 1000 * 1000));
    }

    private static String id(JsonObject user) {
        return user == null ? null : user.get("userId").getAsString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static int intParam(CloudServer.Request r, String name, int fallback) {
        String v = r.param(name);
        if (empty(v)) return fallback;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject userById(CloudServer s, String userId) {
        for (JsonObject u : AccountArea.users(s).values()) {
            if (u.get("userId").getAsString().equals(userId)) return u;
        }
        return null;
    }

    static String nameOf(JsonObject user) {
        if (user == null) return "";
        return (str(user, "firstName") + " " + str(user, "lastName")).trim();
    }

    static String avatarOf(JsonObject user) {
        return user == null ? "" : str(user, "avatar");
    }

    private static Map<String, Object> missing() {
        return AccountArea.answer(AccountArea.ILLEGAL_PARAMETER, "missing parameter", null);
    }

    /** A page of a list, in the app's BaseListWrap shape. */
    static JsonObject page(List<JsonObject> all, int pageNum, int pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        JsonArray list = new JsonArray();
        int from = (pageNum - 1) * pageSize;
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            list.add(all.get(i));
        }
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("pageNum", pageNum);
        p.addProperty("pageSize", pageSize);
        p.addProperty("total", all.size());
        p.addProperty("totalPage", (all.size() + pageSize - 1) / pageSize);
        return p;
    }

    // ------------------------------------------------------------------ posts

    /**
     * Adds a post (as release does, checkStatus 1: passed). workType 1 text, 2 photos, 3 video; files
     * are {type, size, duration, oldUrl, oldWidth, oldHeight, newUrl, newWidth, newHeight}.
     */
    public static JsonObject addWork(CloudServer s, JsonObject user, String content, int workType, JsonArray files,
                                     Integer subjectId) {
        JsonObject w = new JsonObject();
        w.addProperty("id", String.valueOf(5000 + works(s).size()));
        w.addProperty("uid", id(user));
        w.addProperty("content", content == null ? "" : content);
        w.addProperty("workType", workType);
        w.addProperty("successTime", now());
        w.addProperty("checkStatus", 1);
        w.addProperty("forwardCount", 0);
        w.addProperty("discussCount", 0);
        w.add("files", files == null ? new JsonArray() : files);
        w.add("labels", new JsonArray());
        if (subjectId != null) {
            w.addProperty("subjectId", subjectId);
            JsonObject topic = topic(s, subjectId);
            if (topic != null) w.addProperty("subjectName", str(topic, "name"));
        }
        works(s).add(0, w);
        return w;
    }

    private static JsonObject work(CloudServer s, String workId) {
        if (workId == null) return null;
        for (JsonObject w : works(s)) {
            if (str(w, "id").equals(workId)) return w;
        }
        return null;
    }

    /** The post as the viewer reads it: author name and picture, counts, liked and followed flags. */
    private static JsonObject view(CloudServer s, JsonObject w, String viewer) {
        JsonObject v = w.deepCopy();
        String uid = str(w, "uid");
        JsonObject author = userById(s, uid);
        v.addProperty("userName", nameOf(author));
        v.addProperty("headImg", avatarOf(author));
        int likes = 0;
        for (String pair : workLikes(s)) {
            if (pair.endsWith("/" + str(w, "id"))) likes++;
        }
        v.addProperty("likeCount", likes);
        v.addProperty("isLiked", viewer != null && workLikes(s).contains(viewer + "/" + str(w, "id")) ? "1" : "0");
        v.addProperty("isFollow", viewer != null && follows(s).contains(viewer + "/" + uid) ? "1" : "0");
        StringBuilder ids = new StringBuilder();
        for (JsonElement f : w.getAsJsonArray("files")) {
            if (ids.length() > 0) ids.append(',');
            ids.append(f.getAsJsonObject().has("id") ? f.getAsJsonObject().get("id").getAsString() : "");
        }
        v.addProperty("fileIds", ids.toString());
        return v;
    }

    private static boolean visible(CloudServer s, JsonObject w, String viewer) {
        if (viewer == null) return true;
        return !shielded(s).contains(viewer + "/w/" + str(w, "id")) && !shielded(s).contains(viewer + "/u/" + str(w, "uid"));
    }

    private static List<JsonObject> feed(CloudServer s, String viewer, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : works(s)) {
            if (visible(s, w, viewer) && keep.test(w)) out.add(view(s, w, viewer));
        }
        return out;
    }

    /** A comment on a post (parent null) or a reply to a comment, with its counts and its notice. */
    public static JsonObject addComment(CloudServer s, JsonObject user, JsonObject w, JsonObject parent, String content,
            String language) {
        JsonObject c = new JsonObject();
        c.addProperty("commentId", String.valueOf(9000 + comments(s).size()));
        c.addProperty("commentLevel", parent == null ? 1 : 2);
        c.addProperty("content", content);
        c.addProperty("createTime", now());
        c.addProperty("parentCommentId", parent == null ? "" : str(parent, "commentId"));
        c.addProperty("parentCommentUserId", parent == null ? "" : str(parent, "userId"));
        c.addProperty("replyCommentUserId", parent == null ? "" : str(parent, "userId"));
        c.addProperty("replyCommentUserName", parent == null ? "" : nameOf(userById(s, str(parent, "userId"))));
        c.addProperty("userId", id(user));
        c.addProperty("worksId", str(w, "id"));
        c.addProperty("language", language);
        comments(s).add(0, c);
        w.addProperty("discussCount", w.get("discussCount").getAsInt() + 1);
        notify(s, parent == null ? str(w, "uid") : str(parent, "userId"), user, parent == null ? 2 : 4, w,
                str(c, "commentId"), content);
        return c;
    }

    // ------------------------------------------------------------------ comments

    private static JsonObject comment(CloudServer s, String commentId) {
        for (JsonObject c : comments(s)) {
            if (str(c, "commentId").equals(commentId)) return c;
        }
        return null;
    }

    private static JsonObject commentView(CloudServer s, JsonObject c, String viewer) {
        JsonObject v = c.deepCopy();
        JsonObject author = userById(s, str(c, "userId"));
        v.addProperty("userName", nameOf(author));
        v.addProperty("userImg", avatarOf(author));
        int likes = 0;
        for (String pair : commentLikes(s)) {
            if (pair.endsWith("/" + str(c, "commentId"))) likes++;
        }
        v.addProperty("praiseNum", likes);
        v.addProperty("isPraise", viewer != null && commentLikes(s).contains(viewer + "/" + str(c, "commentId")) ? 1 : 0);
        List<JsonObject> replies = replies(s, str(c, "commentId"));
        v.addProperty("replyCommentCount", replies.size());
        if (str(c, "commentLevel").equals("1")) {
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(2, replies.size()); i++) first.add(commentView(s, replies.get(i), viewer));
            v.add("replyCommentList", first);
        }
        return v;
    }

    private static List<JsonObject> replies(CloudServer s, String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments(s)) {
            if (str(c, "parentCommentId").equals(parentId)) out.add(c);
        }
        return out;
    }

    // ------------------------------------------------------------------ topics, notices

    /** Adds a topic ("subject") that posts can be filed under. */
    public static JsonObject addTopic(CloudServer s, String name, String content) {
        JsonObject t = new JsonObject();
        t.addProperty("id", topics(s).size() + 1);
        t.addProperty("name", name);
        t.addProperty("heatCount", 0);
        t.addProperty("icon", "");
        t.addProperty("subjectContent", content);
        topics(s).add(t);
        return t;
    }

    private static JsonObject topic(CloudServer s, int id) {
        for (JsonObject t : topics(s)) {
            if (t.get("id").getAsInt() == id) return t;
        }
        return null;
    }

    /** An interaction notice for the owner: type 1-4 like/comment on a post or comment, 5 follow. */
    private static void notify(CloudServer s, String toUser, JsonObject from, int type, JsonObject w, String commentId,
                               String text) {
        if (toUser == null || toUser.equals(id(from))) return;
        JsonObject n = new JsonObject();
        n.addProperty("id", interactions(s).size() + 1);
        n.addProperty("userId", toUser);
        n.addProperty("fromUserId", id(from));
        n.addProperty("formName", nameOf(from));
        n.addProperty("headimgurl", avatarOf(from));
        n.addProperty("type", type);
        n.addProperty("state", 0);
        n.addProperty("context", text == null ? "" : text);
        n.addProperty("commentId", commentId == null ? "" : commentId);
        n.addProperty("createTime", noticeTime());
        n.addProperty("updateTime", noticeTime());
        if (w != null) {
            n.addProperty("fromWorksId", str(w, "id"));
            n.addProperty("fromWorksTitle", str(w, "content"));
            JsonArray files = w.getAsJsonArray("files");
            n.addProperty("fromWorksImg", files.size() > 0 ? str(files.get(0).getAsJsonObject(), "newUrl") : "");
            n.addProperty("workUserName", nameOf(userById(s, str(w, "uid"))));
        }
        n.addProperty("userName", nameOf(userById(s, toUser)));
        interactions(s).add(0, n);
    }

    /** An audit result of a post, for its author. */
    public static void addAudit(CloudServer s, String userId, String workId, String title, String content, String reason) {
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(audits(s).size() + 1));
        a.addProperty("userId", userId);
        a.addProperty("workId", workId);
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("reason", reason);
        a.addProperty("msgPushTime", noticeTime());
        a.addProperty("pullTime", noticeTime());
        audits(s).add(0, a);
    }

    private static JsonObject fan(CloudServer s, String userId, String viewer) {
        JsonObject u = userById(s, userId);
        JsonObject f = new JsonObject();
        f.addProperty("id", userId);
        f.addProperty("userId", userId);
        f.addProperty("name", nameOf(u));
        f.addProperty("headImg", avatarOf(u));
        f.addProperty("status", viewer != null && follows(s).contains(viewer + "/" + userId) ? "1" : "0");
        return f;
    }

    /** The first path segment the app's community API uses; "/vendor" when that interface is absent. */
    static String prefix() {
        try {
            Class<?> api = Class.forName(API_CLASS);
            for (Method m : api.getDeclaredMethods()) {
                for (java.lang.annotation.Annotation a : m.getAnnotations()) {
                    String type = a.annotationType().getName();
                    if (type.equals("retrofit2.http.POST") || type.equals("retrofit2.http.GET")) {
                        String path = (String) a.annotationType().getMethod("value").invoke(a);
                        int end = path.indexOf('/', 1);
                        if (path.startsWith("/") && end > 0) return path.substring(0, end);
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError absent) {
            // the app's interface is not in this build
        }
        return "/vendor";
    }

    private interface UserHandler {
        Object handle(CloudServer.Request r, JsonObject user) throws Exception;
    }

    private static void authed(CloudServer s, String method, String path, UserHandler h) {
        s.route(method, path, r -> {
            JsonObject user = AccountArea.userOf(s, r);
            return user == null ? AccountArea.tokenRefused(r) : h.handle(r, user);
        });
    }

    public static void install(CloudServer s) {
        String api = prefix() + "/api";
        if (labels(s).isEmpty()) {
            String[] names = {"Travel", "Sports", "Outdoors", "Family"};
            for (int i = 0; i < names.length; i++) {
                JsonObject l = new JsonObject();
                l.addProperty("id", i + 1);
                l.addProperty("name", names[i]);
                labels(s).add(l);
            }
        }
        if (topics(s).isEmpty()) {
            addTopic(s, "Ride", "Rides on two wheels");
            addTopic(s, "Dive", "Under water");
        }

        // the upload keys of the S3 replacement, in the account configuration the app fetches before a post
        List<JsonObject> configs = AccountArea.list(s, "accountConfigs");
        if (configs.isEmpty()) {
            String[][] keys = {{"AWS_KEY", "stand-in-access-key"}, {"AWS_SECRET_KEY", "stand-in-secret-key"}};
            for (String[] key : keys) {
                JsonObject c = new JsonObject();
                c.addProperty("configCode", key[0]);
                c.addProperty("configValue", key[1]);
                configs.add(c);
            }
        }

        s.route("POST", api + "/label/list", r -> AccountArea.ok(labels(s)));

        // feeds
        s.route("POST", api + "/works/getDynamicIndex", r -> {
            String viewer = id(AccountArea.userOf(s, r));
            int subject = intParam(r, "subjectId", -1);
            List<JsonObject> list = feed(s, viewer, w -> subject >= 0
                    ? w.has("subjectId") && w.get("subjectId").getAsInt() == subject
                    : viewer == null || str(w, "uid").equals(viewer) || follows(s).contains(viewer + "/" + str(w, "uid")));
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("GET", api + "/works/getRecommend", r -> {
            String viewer = id(AccountArea.userOf(s, r));
            List<JsonObject> list = feed(s, viewer, w -> true);
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("GET", api + "/works/getDynamicList", r -> {
            JsonObject user = AccountArea.userOf(s, r);
            String target = empty(r.param("targetId")) ? id(user) : r.param("targetId");
            if (target == null) return AccountArea.tokenRefused(r);
            List<JsonObject> list = feed(s, id(user), w -> str(w, "uid").equals(target));
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("GET", api + "/works/getWorkInfoById", r -> {
            JsonObject w = work(s, r.param("workId"));
            if (w == null) return AccountArea.answer(404, "work does not exist", null);
            return AccountArea.ok(view(s, w, id(AccountArea.userOf(s, r))));
        });
        authed(s, "POST", api + "/works/release", (r, user) -> {
            JsonObject body = r.json;
            if (body == null) return missing();
            JsonArray files = body.has("files") && body.get("files").isJsonArray() ? body.getAsJsonArray("files") : new JsonArray();
            int fileId = 1;
            for (JsonElement f : files) f.getAsJsonObject().addProperty("id", fileId++);
            String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : "";
            if (empty(content) && files.size() == 0) return AccountArea.answer(AccountArea.ILLEGAL_PARAMETER, "empty post", null);
            // the community's moderation: a post with a word of its blocked list is refused
            for (String word : BLOCKED_WORDS) {
                if (content.toLowerCase().contains(word)) return AccountArea.answer(RULES_BROKEN, "content breaks the community rules", null);
            }
            Integer subject = body.has("subjectId") && !body.get("subjectId").isJsonNull() ? body.get("subjectId").getAsInt() : null;
            JsonObject w = addWork(s, user, content, body.get("workType").getAsInt(), files, subject);
            if (body.has("contentLang") && !body.get("contentLang").isJsonNull()) w.add("contentLang", body.get("contentLang"));
            if (body.has("location") && !body.get("location").isJsonNull()) w.add("location", body.get("location"));
            JsonArray labels = new JsonArray();
            if (body.has("labelIds") && !body.get("labelIds").isJsonNull()) {
                for (String lid : body.get("labelIds").getAsString().split(",")) {
                    for (JsonObject l : labels(s)) {
                        if (str(l, "id").equals(lid.trim())) labels.add(l);
                    }
                }
            }
            if (body.has("customerLabelNames") && body.get("customerLabelNames").isJsonArray()) {
                for (JsonElement n : body.getAsJsonArray("customerLabelNames")) {
                    JsonObject l = new JsonObject();
                    l.addProperty("id", 0);
                    l.addProperty("name", n.getAsString());
                    labels.add(l);
                }
            }
            w.add("labels", labels);
            addAudit(s, id(user), str(w, "id"), "Post approved", content, null);
            return AccountArea.ok(view(s, w, id(user)));
        });
        authed(s, "POST", api + "/works/delete/*", (r, user) -> {
            String workId = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject w = work(s, workId);
            if (w == null) return AccountArea.answer(404, "work does not exist", null);
            if (!str(w, "uid").equals(id(user))) return AccountArea.answer(403, "not your work", null);
            works(s).remove(w);
            comments(s).removeIf(c -> str(c, "worksId").equals(workId));
            return AccountArea.ok("1");
        });

        // likes
        authed(s, "POST", api + "/likeWork", (r, user) -> {
            JsonObject w = work(s, r.param("fromWorksId"));
            if (w == null) return AccountArea.answer(404, "work does not exist", null);
            if (workLikes(s).add(id(user) + "/" + str(w, "id"))) notify(s, str(w, "uid"), user, 1, w, null, null);
            return AccountArea.ok("1");
        });
        authed(s, "POST", api + "/unlikeWork", (r, user) -> {
            workLikes(s).remove(id(user) + "/" + r.param("fromWorksId"));
            return AccountArea.ok("1");
        });

        // comments
        authed(s, "POST", api + "/userComment/addComment", (r, user) -> {
            JsonObject w = work(s, r.param("fromWorksId"));
            if (w == null) return AccountArea.answer(404, "work does not exist", null);
            String content = r.param("content");
            if (empty(content)) return AccountArea.answer(AccountArea.ILLEGAL_PARAMETER, "empty comment", null);
            String parentId = r.param("parentCommentId");
            JsonObject parent = empty(parentId) ? null : comment(s, parentId);
            if (!empty(parentId) && parent == null) return AccountArea.answer(404, "comment does not exist", null);
            JsonObject c = addComment(s, user, w, parent, content, r.param("language"));
            return AccountArea.ok(commentView(s, c, id(user)));
        });
        authed(s, "POST", api + "/userComment/delCommentId", (r, user) -> {
            JsonObject c = comment(s, r.param("commentId"));
            if (c == null) return AccountArea.answer(404, "comment does not exist", null);
            JsonObject w = work(s, str(c, "worksId"));
            boolean own = str(c, "userId").equals(id(user)) || (w != null && str(w, "uid").equals(id(user)));
            if (!own) return AccountArea.answer(403, "not your comment", null);
            List<JsonObject> gone = new ArrayList<>(replies(s, str(c, "commentId")));
            gone.add(c);
            comments(s).removeAll(gone);
            if (w != null) w.addProperty("discussCount", Math.max(0, w.get("discussCount").getAsInt() - gone.size()));
            return AccountArea.ok("1");
        });
        s.route("POST", api + "/userComment/getUserCommentList", r -> {
            String viewer = id(AccountArea.userOf(s, r));
            String workId = r.param("fromWorksId");
            if (empty(workId)) return missing();
            String only = r.param("commentId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : comments(s)) {
                if (str(c, "worksId").equals(workId) && str(c, "commentLevel").equals("1")
                        && (empty(only) || str(c, "commentId").equals(only))) {
                    list.add(commentView(s, c, viewer));
                }
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("POST", api + "/userComment/getCommentByUserIdList", r -> {
            String viewer = id(AccountArea.userOf(s, r));
            String parentId = r.param("parentCommentId");
            if (empty(parentId)) return missing();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : replies(s, parentId)) list.add(commentView(s, c, viewer));
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        authed(s, "POST", api + "/userComment/likeCommentPraise", (r, user) -> {
            JsonObject c = comment(s, r.param("commentId"));
            if (c == null) return AccountArea.answer(404, "comment does not exist", null);
            if (commentLikes(s).add(id(user) + "/" + str(c, "commentId"))) {
                notify(s, str(c, "userId"), user, 3, work(s, str(c, "worksId")), str(c, "commentId"), str(c, "content"));
            }
            return AccountArea.ok(null);
        });
        authed(s, "POST", api + "/userComment/unlikeCommentPraise", (r, user) -> {
            commentLikes(s).remove(id(user) + "/" + r.param("commentId"));
            return AccountArea.ok("1");
        });

        // report, not interested
        authed(s, "POST", api + "/workReportRecord/report", (r, user) -> {
            if (r.json == null || !r.json.has("toId")) return missing();
            JsonObject report = r.json.deepCopy();
            report.addProperty("fromId", id(user));
            reports(s).add(report);
            return AccountArea.ok("1");
        });
        authed(s, "POST", api + "/workShieldingRecord/report", (r, user) -> {
            if (r.json == null || !r.json.has("toId") || r.json.get("toId").isJsonNull()) return missing();
            String toId = r.json.get("toId").getAsString();
            // toType 0: a post, 2: its author (the app's "type" is always 1)
            int toType = r.json.has("toType") ? r.json.get("toType").getAsInt() : 0;
            shielded(s).add(id(user) + (toType == 0 ? "/w/" : "/u/") + toId);
            return AccountArea.ok("1");
        });

        // follows
        authed(s, "POST", api + "/follow/followOrCancel", (r, user) -> {
            String to = r.param("toId");
            if (empty(to) || userById(s, to) == null) return AccountArea.answer(404, "user does not exist", null);
            if (to.equals(id(user))) return AccountArea.answer(AccountArea.ILLEGAL_PARAMETER, "cannot follow yourself", null);
            String pair = id(user) + "/" + to;
            if (follows(s).remove(pair)) return AccountArea.ok("0");
            follows(s).add(pair);
            notify(s, to, user, 5, null, null, null);
            return AccountArea.ok("1");
        });
        s.route("GET", api + "/follow/getMyFollows", r -> {
            JsonObject user = AccountArea.userOf(s, r);
            String target = empty(r.param("targetId")) ? id(user) : r.param("targetId");
            if (target == null) return AccountArea.tokenRefused(r);
            List<JsonObject> list = new ArrayList<>();
            for (String pair : follows(s)) {
                if (pair.startsWith(target + "/")) list.add(fan(s, pair.substring(target.length() + 1), id(user)));
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("GET", api + "/follow/getMyFans", r -> {
            JsonObject user = AccountArea.userOf(s, r);
            String target = empty(r.param("targetId")) ? id(user) : r.param("targetId");
            if (target == null) return AccountArea.tokenRefused(r);
            List<JsonObject> list = new ArrayList<>();
            for (String pair : follows(s)) {
                if (pair.endsWith("/" + target)) list.add(fan(s, pair.substring(0, pair.indexOf('/')), id(user)));
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        s.route("GET", api + "/works/getHomePageInfo", r -> {
            JsonObject user = AccountArea.userOf(s, r);
            String target = empty(r.param("targetId")) ? id(user) : r.param("targetId");
            if (target == null) return AccountArea.tokenRefused(r);
            JsonObject u = userById(s, target);
            if (u == null) return AccountArea.answer(404, "user does not exist", null);
            int fans = 0;
            int followed = 0;
            for (String pair : follows(s)) {
                if (pair.endsWith("/" + target)) fans++;
                if (pair.startsWith(target + "/")) followed++;
            }
            int count = 0;
            for (JsonObject w : works(s)) {
                if (str(w, "uid").equals(target)) count++;
            }
            JsonObject info = new JsonObject();
            info.addProperty("uid", target);
            info.addProperty("name", nameOf(u));
            info.addProperty("headImg", avatarOf(u));
            info.addProperty("province", str(u, "province"));
            info.addProperty("sex", str(u, "sex"));
            info.addProperty("userCode", str(u, "userId"));
            info.addProperty("dynamicCount", count);
            info.addProperty("fansCount", fans);
            info.addProperty("followCount", followed);
            info.addProperty("isFollow", user != null && follows(s).contains(id(user) + "/" + target) ? "1" : "0");
            return AccountArea.ok(info);
        });

        // topics
        s.route("POST", api + "/subject/list", r -> {
            String key = r.param("keyWord");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : topics(s)) {
                if (empty(key) || str(t, "name").toLowerCase().contains(key.trim().toLowerCase())) list.add(t);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 20)));
        });
        s.route("POST", api + "/subject/getInfo", r -> {
            JsonObject t = topic(s, intParam(r, "id", -1));
            if (t == null) return AccountArea.answer(404, "topic does not exist", null);
            JsonObject v = t.deepCopy();
            int heat = 0;
            for (JsonObject w : works(s)) {
                if (w.has("subjectId") && w.get("subjectId").getAsInt() == t.get("id").getAsInt()) heat++;
            }
            v.addProperty("heatCount", heat);
            return AccountArea.ok(v);
        });

        // notices
        authed(s, "POST", api + "/getCurrentDynamicList", (r, user) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : interactions(s)) {
                if (str(n, "userId").equals(id(user))) list.add(n);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        authed(s, "GET", api + "/getUserWorkNotify", (r, user) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : audits(s)) {
                if (str(a, "userId").equals(id(user))) list.add(a);
            }
            return AccountArea.ok(page(list, intParam(r, "pageNum", 1), intParam(r, "pageSize", 10)));
        });
        authed(s, "POST", api + "/getMyMsgNotifyCenterList", (r, user) -> {
            Map<String, Object> read = AccountArea.map(s, "noticeRead");
            JsonArray out = new JsonArray();
            for (Object o : AccountArea.list(s, "notices")) {
                JsonObject n = ((JsonObject) o).deepCopy();
                n.addProperty("id", n.get("id").getAsString());
                String key = id(user) + "/" + n.get("id").getAsString();
                n.addProperty("state", read.containsKey(key) ? "1" : "0");
                n.addProperty("receiveUid", id(user));
                if (!n.has("detailPathType")) n.addProperty("detailPathType", "0");
                out.add(n);
            }
            return AccountArea.ok(out);
        });
        authed(s, "POST", api + "/insertNotifyCenter", (r, user) -> {
            String id = r.param("noticeCenterId");
            if (empty(id)) return missing();
            AccountArea.map(s, "noticeRead").put(id(user) + "/" + id, empty(r.param("state")) ? "1" : r.param("state"));
            return AccountArea.ok(null);
        });

        // level
        authed(s, "POST", "/examplebrand/api/getCurrentUserLevelInfo", (r, user) -> {
            int[] steps = {0, 100, 300, 700, 1500};
            int points = 0;
            for (JsonObject w : works(s)) {
                if (str(w, "uid").equals(id(user))) points += 10;
            }
            for (JsonObject c : comments(s)) {
                if (str(c, "userId").equals(id(user))) points += 2;
            }
            int level = 1;
            for (int i = 0; i < steps.length; i++) {
                if (points >= steps[i]) level = i + 1;
            }
            JsonArray ladder = new JsonArray();
            for (int i = 0; i < steps.length; i++) {
                JsonObject g = new JsonObject();
                g.addProperty("level", i + 1);
                g.addProperty("mustIntegrals", steps[i]);
                ladder.add(g);
            }
            JsonObject grade = new JsonObject();
            grade.addProperty("integrals", points);
            grade.addProperty("level", level);
            grade.addProperty("mustIntegrals", level < steps.length ? steps[level] : steps[steps.length - 1]);
            grade.addProperty("imgHead", avatarOf(user));
            grade.add("list", ladder);
            return AccountArea.ok(grade);
        });
    }
}
