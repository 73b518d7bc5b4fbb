/*
 * Keeps feedback work orders in the store's feedbacks list, loaded from feedback.json: save checks
 * content and a system id known at either level of feedbackSystems, then adds an order with state
 * 0, no replies and file names taken after the last slash of each uri. Detail, replies and reply
 * posting go through own, which gives null, and so 1004, when the id is unknown or another user's.
 * Posting a reply appends to the order's actions; reading replies resets newNum to 0, and appTip
 * shows a dot while any of the user's orders has newNum above 0. Times are local yyyy-MM-dd
 * HH:mm:ss text, so sorting as strings orders them by time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** Feedback work orders (wod/*) and the profile's feedback dot (upms/feedback/appTip). */
final class FeedbackApi {
    private FeedbackApi() {
    }

    static void register(StubServer s) {
        s.store.load("feedback.json");
        s.route("GET", "wod/sys/operationSystem", call -> StubServer.ok(s.store.list("feedbackSystems")));
        s.route("POST", "wod/instance/save", call -> {
            JsonObject q = call.json();
            String content = q.has("content") && !q.get("content").isJsonNull() ? q.get("content").getAsString() : "";
            String sysId = q.has("sysId") && !q.get("sysId").isJsonNull() ? q.get("sysId").getAsString() : null;
            String sysName = systemName(s.store, sysId);
            if (content.trim().isEmpty() || sysName == null) return StubServer.fail("1001", "请填写反馈内容和系统");
            JsonObject f = new JsonObject();
            f.addProperty("id", "f" + s.store.newId());
            f.addProperty("userId", call.userId);
            f.addProperty("content", content);
            f.addProperty("sysId", sysId);
            f.addProperty("sysName", sysName);
            f.add("operationSystem", q.get("operationSystem"));
            f.addProperty("createDate", now());
            f.addProperty("state", 0);
            f.add("closeStatus", null);
            f.addProperty("delFlag", 0);
            f.addProperty("newNum", 0);
            f.add("redHot", null);
            f.add("replyUserList", new JsonArray());
            JsonArray files = new JsonArray();
            if (q.has("workFileList")) {
                for (JsonElement e : q.getAsJsonArray("workFileList")) {
                    JsonObject file = new JsonObject();
                    String uri = e.getAsJsonObject().get("fileUri").getAsString();
                    file.addProperty("fileName", uri.substring(uri.lastIndexOf('/') + 1));
                    file.addProperty("fileUri", uri);
                    files.add(file);
                }
            }
            f.add("fileList", files);
            f.add("actions", new JsonArray());
            synchronized (s.store) {
                s.store.list("feedbacks").add(f);
            }
            return StubServer.ok(true);
        });
        // the user's own, newest first; state 1 = in progress (0..2), 2 = handled
        s.route("GET", "wod/feedback/page", call -> {
            String state = call.query("state");
            List<JsonObject> mine = DiscoverApi.filter(s.store, "feedbacks", f -> f.get("userId").getAsString().equals(call.userId)
                    && (state == null || state.equals(f.get("state").getAsInt() <= 2 ? "1" : "2")));
            mine.sort(Comparator.comparing((JsonObject f) -> f.get("createDate").getAsString()).reversed());
            return StubServer.ok(DiscoverApi.page(mine, DiscoverApi.intOf(call.query("current"), 1), DiscoverApi.intOf(call.query("size"), 10)));
        });
        s.route("GET", "wod/instance/detail/{id}", call -> {
            JsonObject f = own(s.store, call.pathParams.get("id"), call.userId);
            if (f == null) return StubServer.fail("1004", "反馈不存在");
            JsonObject user = s.store.user(call.userId).getAsJsonObject("user");
            JsonObject d = new JsonObject();
            d.addProperty("type", "submit");
            d.add("categoryDetailId", f.get("sysId"));
            d.add("categoryId", f.get("sysId"));
            d.add("createDate", f.get("createDate"));
            d.add("createUser", user.get("username"));
            d.add("replyContent", f.get("content"));
            d.add("replyUserCode", user.get("username"));
            d.add("replyUserName", user.get("name"));
            d.add("assignedUser", null);
            d.add("workOrderId", f.get("id"));
            d.add("content", f.get("content"));
            d.add("state", f.get("state"));
            d.add("fileList", f.get("fileList"));
            return StubServer.ok(d);
        });
        // the replies; reading them clears the unread count
        s.route("GET", "wod/action/reply/list/{id}", call -> {
            JsonObject f = own(s.store, call.pathParams.get("id"), call.userId);
            if (f == null) return StubServer.fail("1004", "反馈不存在");
            JsonObject body = new JsonObject();
            synchronized (s.store) {
                f.addProperty("newNum", 0);
                f.add("redHot", null);
                body.add("actionVos", f.getAsJsonArray("actions").deepCopy());
            }
            body.add("categoryDetailId", f.get("sysId"));
            body.add("categoryDetailName", f.get("sysName"));
            body.add("categoryId", f.get("sysId"));
            body.add("categoryName", f.get("sysName"));
            return StubServer.ok(body);
        });
        s.route("POST", "wod/feedback/change", call -> {
            JsonObject q = call.json();
            JsonObject f = own(s.store, q.has("workOrderId") ? q.get("workOrderId").getAsString() : null, call.userId);
            if (f == null) return StubServer.fail("1004", "反馈不存在");
            JsonObject a = new JsonObject();
            a.addProperty("id", "a" + s.store.newId());
            a.add("assignedUser", null);
            a.add("categoryDetailId", f.get("sysId"));
            a.add("categoryId", f.get("sysId"));
            a.addProperty("createDate", now());
            a.add("fileList", q.has("fileList") ? q.get("fileList") : new JsonArray());
            a.add("replyContent", q.get("replyContent"));
            a.add("replyUserCode", q.get("replyUserCode"));
            a.add("replyUserName", q.get("replyUserName"));
            a.addProperty("type", "reply");
            a.add("workOrderId", f.get("id"));
            synchronized (s.store) {
                f.getAsJsonArray("actions").add(a);
            }
            return StubServer.ok(null);
        });
        s.route("GET", "upms/feedback/appTip", call -> {
            List<JsonObject> mine = DiscoverApi.filter(s.store, "feedbacks", f -> f.get("userId").getAsString().equals(call.userId));
            JsonObject tip = new JsonObject();
            tip.addProperty("ifTip", mine.stream().anyMatch(f -> f.get("newNum").getAsInt() > 0));
            tip.addProperty("ifHistory", !mine.isEmpty());
            return StubServer.ok(tip);
        });
    }

    private static JsonObject own(Store store, String id, String userId) {
        JsonObject f = store.find("feedbacks", "id", id);
        return f != null && f.get("userId").getAsString().equals(userId) ? f : null;
    }

    /** The name of a system or sub-system of the data, or null. */
    private static String systemName(Store store, String id) {
        if (id == null) return null;
        synchronized (store) {
            for (JsonElement e : store.list("feedbackSystems")) {
                JsonObject sys = e.getAsJsonObject();
                if (id.equals(sys.get("value").getAsString())) return sys.get("label").getAsString();
                for (JsonElement c : sys.getAsJsonArray("children")) {
                    if (id.equals(c.getAsJsonObject().get("value").getAsString())) return c.getAsJsonObject().get("label").getAsString();
                }
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
