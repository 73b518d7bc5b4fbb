package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Complaint warnings (warn/administration/*). A stored warning holds its creator, the ids of the
 * responsible and participating persons, its files, its state (status 1 open, 2 closed) and its
 * progress: replies (type 1, with files) and events (type 0: created, persons added, closed).
 */
final class WarningApi {
    private WarningApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        store.load("warning.json");

        // type: 1 I am responsible, 0 I created, 2 I take part; newest first
        s.route("GET", "warn/administration/appList", call -> {
            String type = call.query("type");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("warnings")) {
                JsonObject w = e.getAsJsonObject();
                boolean match = "0".equals(type) ? call.userId.equals(w.get("creatorId").getAsString())
                        : "1".equals(type) ? TaskApi.contains(w.getAsJsonArray("responsibility"), call.userId)
                        : "2".equals(type) && TaskApi.contains(w.getAsJsonArray("participate"), call.userId);
                if (match) mine.add(w);
            }
            mine.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonArray records = new JsonArray();
            for (JsonObject w : mine) {
                JsonObject bean = new JsonObject();
                for (String field : new String[]{"taskId", "name", "level", "createDate", "status"}) bean.add(field, w.get(field));
                records.add(bean);
            }
            return StubServer.ok(TaskApi.page(records, call.query("current"), call.query("size")));
        });
        s.route("POST", "warn/administration/add", call -> {
            JsonObject body = call.json();
            String name = TaskApi.text(body, "name");
            if (name == null || name.trim().isEmpty()) return StubServer.fail("3002", "请输入事件名称");
            if (TaskApi.text(body, "projectCode") == null || TaskApi.text(body, "projectCode").isEmpty()) {
                return StubServer.fail("3002", "请选择项目");
            }
            JsonArray responsibility = TaskApi.ids(body.get("responsibility"));
            if (responsibility.size() == 0) return StubServer.fail("3002", "请选择负责人");
            JsonObject w = new JsonObject();
            w.addProperty("taskId", "w" + store.newId());
            w.addProperty("name", name);
            for (String field : new String[]{"content", "cityCode", "cityName", "projectCode", "projectName", "stageCode", "stageName", "source"}) {
                String value = TaskApi.text(body, field);
                w.addProperty(field, value == null ? "" : value);
            }
            String level = TaskApi.text(body, "level");
            w.addProperty("level", level == null ? 1 : Integer.parseInt(level));
            w.addProperty("status", 1);
            w.addProperty("ifClose", false);
            w.addProperty("creatorId", call.userId);
            w.addProperty("createDate", TaskApi.now());
            w.add("closeDate", JsonNull.INSTANCE);
            w.add("responsibility", responsibility);
            w.add("participate", TaskApi.ids(body.get("participate")));
            w.add("files", body.has("file") ? body.getAsJsonArray("file") : new JsonArray());
            w.add("progress", new JsonArray());
            addProgress(store, w, call.userId, 0, "创建了预警", null);
            store.list("warnings").add(w);
            return StubServer.ok(null);
        });
        s.route("GET", "warn/administration/detail", call -> {
            JsonObject w = store.find("warnings", "taskId", call.query("id"));
            if (w == null) return StubServer.fail("3001", "预警不存在");
            JsonObject bean = new JsonObject();
            for (String field : new String[]{"taskId", "name", "content", "creatorId", "level", "status", "source", "ifClose", "cityName",
                    "cityCode", "projectName", "projectCode", "createDate", "closeDate", "stageName", "stageCode"}) {
                bean.add(field, w.get(field));
            }
            bean.addProperty("creator", TaskApi.name(store, w.get("creatorId").getAsString()));
            bean.add("responsibility", userInfos(store, w.getAsJsonArray("responsibility")));
            bean.add("participate", userInfos(store, w.getAsJsonArray("participate")));
            bean.add("taskFile", w.getAsJsonArray("files"));
            JsonArray progress = new JsonArray();
            for (JsonElement e : w.getAsJsonArray("progress")) {
                JsonObject stored = e.getAsJsonObject();
                JsonObject p = new JsonObject();
                for (String field : new String[]{"followId", "reply", "type", "createDate", "file"}) p.add(field, stored.get(field));
                JsonArray user = new JsonArray();
                user.add(stored.get("userId"));
                p.add("userInfo", userInfos(store, user).get(0));
                progress.add(p);
            }
            bean.add("taskProgress", progress);
            return StubServer.ok(bean);
        });
        s.route("POST", "warn/administration/reply", call -> {
            JsonObject body = call.json();
            JsonObject w = store.find("warnings", "taskId", TaskApi.text(body, "taskId"));
            String refused = refuse(w, call.userId);
            if (refused != null) return StubServer.fail("3003", refused);
            String content = TaskApi.text(body, "content");
            if (content == null || content.trim().isEmpty()) return StubServer.fail("3002", "请输入回复内容");
            addProgress(store, w, call.userId, 1, content, body.has("file") ? body.getAsJsonArray("file") : null);
            return StubServer.ok(null);
        });
        s.route("POST", "warn/administration/addPerson", call -> {
            JsonObject body = call.json();
            JsonObject w = store.find("warnings", "taskId", TaskApi.text(body, "taskId"));
            String refused = refuse(w, call.userId);
            if (refused != null) return StubServer.fail("3003", refused);
            StringBuilder added = new StringBuilder();
            synchronized (store) {
                JsonArray participate = w.getAsJsonArray("participate");
                for (JsonElement e : body.getAsJsonArray("addUserList")) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    if (store.user(id) == null) return StubServer.fail("1004", "用户不存在");
                    if (TaskApi.contains(participate, id) || TaskApi.contains(w.getAsJsonArray("responsibility"), id)) continue;
                    participate.add(id);
                    added.append(added.length() == 0 ? "" : "、").append(TaskApi.name(store, id));
                }
            }
            if (added.length() > 0) addProgress(store, w, call.userId, 0, "追加参与人：" + added, null);
            return StubServer.ok(null);
        });
        // only the creator closes a warning
        s.route("POST", "warn/administration/close", call -> {
            JsonObject w = store.find("warnings", "taskId", call.query("taskId"));
            String refused = refuse(w, call.userId);
            if (refused != null) return StubServer.fail("3003", refused);
            if (!call.userId.equals(w.get("creatorId").getAsString())) return StubServer.fail("3003", "只有创建人可以关闭");
            addProgress(store, w, call.userId, 0, "关闭了预警", null);
            synchronized (store) {
                w.addProperty("status", 2);
                w.addProperty("ifClose", true);
                w.addProperty("closeDate", TaskApi.now());
            }
            return StubServer.ok(null);
        });
    }

    /** Why the user may not act on the warning, or null. */
    private static String refuse(JsonObject w, String userId) {
        if (w == null) return "预警不存在";
        if (!userId.equals(w.get("creatorId").getAsString()) && !TaskApi.contains(w.getAsJsonArray("responsibility"), userId)
                && !TaskApi.contains(w.getAsJsonArray("participate"), userId)) {
            return "无权操作该预警";
        }
        if (w.get("status").getAsInt() == 2) return "预警已关闭";
        return null;
    }

    private static void addProgress(Store store, JsonObject w, String userId, int type, String reply, JsonArray files) {
        JsonObject p = new JsonObject();
        p.addProperty("followId", "f" + store.newId());
        p.addProperty("reply", reply);
        p.addProperty("type", type);
        p.addProperty("createDate", TaskApi.now());
        p.addProperty("userId", userId);
        p.add("file", files == null ? new JsonArray() : files);
        synchronized (store) {
            w.getAsJsonArray("progress").add(p);
        }
    }

    /** The app's UserInfo of each user id. */
    private static JsonArray userInfos(Store store, JsonArray userIds) {
        JsonArray out = new JsonArray();
        for (JsonElement id : userIds) {
            JsonObject info = new JsonObject();
            info.addProperty("id", id.getAsString());
            info.addProperty("name", TaskApi.name(store, id.getAsString()));
            info.addProperty("orgName", TaskApi.dept(store, id.getAsString()));
            String avatar = TaskApi.avatar(store, id.getAsString());
            if (avatar.isEmpty()) info.add("avatar", JsonNull.INSTANCE); else info.addProperty("avatar", avatar);
            out.add(info);
        }
        return out;
    }
}
