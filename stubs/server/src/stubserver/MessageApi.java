/*
 * Each route reads the caller's records from the shared Store lists "messages", "approvals" and
 * "selfFlows", keeps those whose userId is the caller's, and sorts them newest first by comparing
 * the date strings. The results are paged through StubServer.page, with page 1 and size 15 when
 * the query leaves them out. A "{base}" in any stored text is replaced by the server's base URL on
 * the way out. Marking a message read changes the stored object under the store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The user's messages (mc/app/*: per app and module, the newest message and the unread count; pages
 * newest first; marking one read) and OA approvals (publisher/approval/*: the counts per state and
 * group, the lists per tab, one approval; the same approvals as the process engine's and the OA's
 * lists: nbpm/task/get/applying, work/common/oa/handle; dwwb-portal/approval/self-flow: the flows the user
 * started; app/auth/createSsoUrl: a signed address of a page for a client system). An approval's
 * state: 0 to handle, 1 to read, 2 handled, 3 read; taskType 1 is work communication.
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        store.load("message.json");

        // body: [{appName, moduleName}]; one summary for each that has messages
        s.route("POST", "mc/app/messageList", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(call.bodyText()).getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                List<JsonObject> mine = messages(store, call.userId, q.get("appName").getAsString(), q.get("moduleName").getAsString());
                if (mine.isEmpty()) continue;
                int notRead = 0;
                for (JsonObject m : mine) if (!m.get("ifRead").getAsBoolean()) notRead++;
                JsonObject bean = message(s, mine.get(0));
                bean.addProperty("notRead", notRead);
                out.add(bean);
            }
            return StubServer.ok(out);
        });
        s.route("GET", "mc/app/message/page", call -> {
            JsonArray records = new JsonArray();
            for (JsonObject m : messages(store, call.userId, call.query("appName"), call.query("moduleName"))) records.add(message(s, m));
            return StubServer.ok(page(records, call.query("current"), call.query("size")));
        });
        s.route("POST", "mc/app/readMessage", call -> {
            JsonObject m = store.find("messages", "id", call.param("msgId"));
            if (m == null || !call.userId.equals(m.get("userId").getAsString())) return StubServer.fail("5001", "消息不存在");
            synchronized (store) {
                m.addProperty("ifRead", true);
            }
            return StubServer.ok(null);
        });

        s.route("GET", "publisher/approval/handle-num", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("todoCount", count(store, call.userId, a -> state(a, 0) && taskType(a, 0)));
            body.addProperty("communicateTodoCount", count(store, call.userId, a -> state(a, 0) && taskType(a, 1)));
            body.addProperty("unreadCount", count(store, call.userId, a -> state(a, 1)));
            body.addProperty("doneCount", count(store, call.userId, a -> state(a, 2) && taskType(a, 0)));
            body.addProperty("communicateDoneCount", count(store, call.userId, a -> state(a, 2) && taskType(a, 1)));
            body.addProperty("readCount", count(store, call.userId, a -> state(a, 3)));
            JsonObject groups = new JsonObject();
            for (String g : new String[]{"HXYW", "TYYW", "RSKQ", "FYBX", "GDDB"}) {
                groups.addProperty(g.toLowerCase() + "Count", count(store, call.userId, a -> state(a, 0) && taskType(a, 0) && g.equals(a.get("handleGroup").getAsString())));
            }
            body.add("normalTaskTodoGroupCount", groups);
            return StubServer.ok(body);
        });
        // handleType 0 to handle (of the taskType), 1 to read, 4 handled or read; handleGroup and
        // alarmLevel narrow it, title searches; newest first unless sortAsc
        s.route("POST", "publisher/approval/handle", call -> {
            JsonObject q = call.json();
            int handleType = q.get("handleType").getAsInt();
            int taskType = q.has("taskType") ? q.get("taskType").getAsInt() : 0;
            String group = q.has("handleGroup") && !q.get("handleGroup").isJsonNull() ? q.get("handleGroup").getAsString() : "ALL";
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("approvals")) {
                JsonObject a = e.getAsJsonObject();
                if (!call.userId.equals(a.get("userId").getAsString())) continue;
                boolean tab = handleType == 0 ? state(a, 0) && taskType(a, taskType)
                        : handleType == 1 ? state(a, 1)
                        : handleType == 4 && (state(a, 2) || state(a, 3));
                if (!tab) continue;
                if (!"ALL".equals(group) && !group.isEmpty() && !group.equals(a.get("handleGroup").getAsString())) continue;
                if (q.has("alarmLevel") && !q.get("alarmLevel").getAsString().equals(a.get("alarmLevel").getAsString())) continue;
                if (q.has("title") && !a.get("title").getAsString().contains(q.get("title").getAsString())) continue;
                found.add(a);
            }
            boolean asc = q.has("sortAsc") && q.get("sortAsc").getAsBoolean();
            found.sort((x, y) -> (asc ? 1 : -1) * x.get("createDate").getAsString().compareTo(y.get("createDate").getAsString()));
            JsonArray records = new JsonArray();
            for (JsonObject a : found) records.add(approval(s, a));
            return StubServer.ok(page(records, q.get("current").getAsString(), q.get("size").getAsString()));
        });
        s.route("GET", "publisher/approval/handle/{id}", call -> {
            JsonObject a = store.find("approvals", "id", call.pathParams.get("id"));
            if (a == null || !call.userId.equals(a.get("userId").getAsString())) return StubServer.ok(null);
            return StubServer.ok(approval(s, a));
        });
        // the approvals waiting for the account (userCode), in the new process engine's shape
        s.route("GET", "nbpm/task/get/applying", call -> {
            if (!store.user(call.userId).getAsJsonObject("user").get("username").getAsString().equals(call.query("userCode"))) {
                return StubServer.fail("1001", "用户不匹配");
            }
            JsonArray records = new JsonArray();
            for (JsonObject a : approvals(store, call.userId, a -> state(a, 0) && taskType(a, 0))) {
                JsonObject bean = new JsonObject();
                bean.add("taskId", a.get("id"));
                bean.add("name", a.get("title"));
                bean.add("startTime", a.get("createDate"));
                bean.add("startUserCode", a.get("creator"));
                bean.add("startUser", a.get("creatorRealName"));
                bean.add("processInstanceCategory", a.get("handleGroup"));
                bean.addProperty("link", a.get("link").getAsString().replace("{base}", s.baseUrl()));
                records.add(bean);
            }
            return StubServer.ok(page(records, call.query("current"), call.query("size")));
        });
        // the OA's lists by the user's single sign-on token: handleType 0 to handle, 1 to read
        s.route("POST", "work/common/oa/handle", call -> {
            if (!DiscoverApi.ssoTokenOf(store, call.userId, call.header("LtpaToken"))) return StubServer.fail("1401", "OA登录已失效");
            JsonObject q = call.json();
            int handleType = q.get("handleType").getAsInt();
            String title = q.has("title") ? q.get("title").getAsString() : "";
            JsonArray records = new JsonArray();
            for (JsonObject a : approvals(store, call.userId, a -> (handleType == 0 ? state(a, 0) && taskType(a, 0) : state(a, handleType))
                    && a.get("title").getAsString().contains(title))) {
                JsonObject bean = new JsonObject();
                bean.add("fdId", a.get("id"));
                bean.add("subject", a.get("title"));
                bean.add("creator", a.get("creatorRealName"));
                bean.add("fdCreateTime4View", a.get("createDate"));
                bean.addProperty("fdLevel", a.get("alarmLevel").getAsString().isEmpty() ? 0 : a.get("alarmLevel").getAsInt());
                bean.addProperty("link", a.get("link").getAsString().replace("{base}", s.baseUrl()));
                records.add(bean);
            }
            return StubServer.ok(page(records, q.get("current").getAsString(), q.get("size").getAsString()));
        });
        s.route("GET", "dwwb-portal/approval/self-flow", call -> {
            String title = call.query("title");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("selfFlows")) {
                JsonObject f = e.getAsJsonObject();
                if (call.userId.equals(f.get("userId").getAsString()) && (title == null || f.get("title").getAsString().contains(title))) found.add(f);
            }
            found.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
            JsonArray records = new JsonArray();
            for (JsonObject f : found) records.add(base(s, f));
            return StubServer.ok(page(records, call.query("current"), call.query("size")));
        });
        // the page address signed for the user and the client system
        s.route("POST", "app/auth/createSsoUrl", call -> {
            String url = call.param("url");
            String client = call.param("clientId");
            if (url == null || url.isEmpty() || client == null || client.isEmpty()) return StubServer.fail("5002", "参数错误");
            return StubServer.ok(url + (url.contains("?") ? "&" : "?") + "client=" + client + "&ticket=" + call.userId + "-" + store.newId());
        });
    }

    /** The user's messages of an app and module, newest first. */
    private static List<JsonObject> messages(Store store, String userId, String appName, String moduleName) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (userId.equals(m.get("userId").getAsString()) && m.get("appName").getAsString().equals(appName)
                    && m.get("moduleName").getAsString().equals(moduleName)) mine.add(m);
        }
        mine.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
        return mine;
    }

    private static JsonObject message(StubServer s, JsonObject m) {
        JsonObject bean = base(s, m);
        bean.remove("userId");
        bean.addProperty("notRead", m.get("ifRead").getAsBoolean() ? 0 : 1);
        return bean;
    }

    private static boolean state(JsonObject a, int state) {
        return a.get("state").getAsInt() == state;
    }

    private static boolean taskType(JsonObject a, int type) {
        return a.get("taskType").getAsInt() == type;
    }

    private static int count(Store store, String userId, Predicate<JsonObject> which) {
        return approvals(store, userId, which).size();
    }

    /** The user's approvals that [which] keeps, newest first. */
    private static List<JsonObject> approvals(Store store, String userId, Predicate<JsonObject> which) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("approvals")) {
            JsonObject a = e.getAsJsonObject();
            if (userId.equals(a.get("userId").getAsString()) && which.test(a)) found.add(a);
        }
        found.sort((x, y) -> y.get("createDate").getAsString().compareTo(x.get("createDate").getAsString()));
        return found;
    }

    /** An approval in the app's OaBeanV2 shape. */
    private static JsonObject approval(StubServer s, JsonObject a) {
        JsonObject bean = base(s, a);
        bean.addProperty("handleType", a.get("state").getAsString());
        bean.addProperty("approvalUsername", "");
        bean.addProperty("ifAppApprove", true);
        return bean;
    }

    private static JsonObject base(StubServer s, JsonObject o) {
        return JsonParser.parseString(o.toString().replace("{base}", s.baseUrl())).getAsJsonObject();
    }

    private static JsonObject page(JsonArray all, String current, String size) {
        return StubServer.page(all, current == null ? 1 : Integer.parseInt(current), size == null ? 15 : Integer.parseInt(size));
    }
}
