package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;

/**
 * The address book and the people in it: the address-book file the app downloads (built from the
 * departments of user.json and the users of the data), follows (app/collect/*) and the avatar
 * update (uc/user/update). A follow is stored as {id, userId (who follows), collectId (who is
 * followed), type}.
 */
final class UserApi {
    private UserApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        store.load("user.json");

        // the address book as the app reads it: {"org": [...], "user": [...]}, positions as JSON text
        s.open("GET", "uc/book/AddressBook.json", call -> {
            JsonObject book = new JsonObject();
            JsonArray orgs = new JsonArray();
            JsonArray users = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.list("orgs")) orgs.add(e.deepCopy());
                for (JsonElement e : store.list("users")) users.add(bookUser(e.getAsJsonObject()));
            }
            book.add("org", orgs);
            book.add("user", users);
            return new StubServer.Reply(200, StubServer.GSON.toJson(book).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        });
        // the id of the caller's follow of focusId, or null when not followed
        s.route("GET", "app/collect/focus", call -> {
            JsonObject follow = follow(store, call.userId, call.query("focusId"));
            return StubServer.ok(follow == null ? null : follow.get("id"));
        });
        s.route("POST", "app/collect/new/collectMsg", call -> {
            JsonArray items = JsonParser.parseString(call.bodyText()).getAsJsonArray();
            synchronized (store) {
                for (JsonElement e : items) {
                    String collectId = e.getAsJsonObject().get("collectId").getAsString();
                    if (store.user(collectId) == null) return StubServer.fail("1004", "用户不存在");
                    if (follow(store, call.userId, collectId) != null) continue;
                    JsonObject f = new JsonObject();
                    f.addProperty("id", store.newId());
                    f.addProperty("userId", call.userId);
                    f.addProperty("collectId", collectId);
                    f.add("type", e.getAsJsonObject().get("type"));
                    store.list("follows").add(f);
                }
            }
            return StubServer.ok(null);
        });
        s.route("DELETE", "app/collect/cancelCollection/{id}", call -> {
            synchronized (store) {
                JsonObject f = store.find("follows", "id", call.pathParams.get("id"));
                if (f == null || !call.userId.equals(f.get("userId").getAsString())) return StubServer.fail("1005", "未关注");
                store.list("follows").remove(f);
            }
            return StubServer.ok(null);
        });
        // the people the caller follows, as AttentionData
        s.route("GET", "app/collect/getCollectUsers", call -> {
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.list("follows")) {
                    JsonObject f = e.getAsJsonObject();
                    if (!call.userId.equals(f.get("userId").getAsString())) continue;
                    JsonObject user = store.user(f.get("collectId").getAsString());
                    JsonObject a = new JsonObject();
                    a.add("collectorId", f.get("id"));
                    a.addProperty("dept", user.getAsJsonObject("userJob").get("organizationName").getAsString());
                    a.addProperty("faceUrl", text(user.getAsJsonObject("user"), "avatar"));
                    a.add("nick", user.getAsJsonObject("user").get("name"));
                    a.add("id", user.get("userId"));
                    list.add(a);
                }
            }
            return StubServer.ok(list);
        });
        // a user's own avatar
        s.route("POST", "uc/user/update", call -> {
            JsonObject body = call.json();
            JsonObject user = store.user(body.get("userId").getAsString());
            if (user == null) return StubServer.fail("1004", "用户不存在");
            if (!call.userId.equals(user.get("userId").getAsString())) return StubServer.fail("1006", "无权修改");
            synchronized (store) {
                user.getAsJsonObject("user").add("avatar", body.get("avatar"));
                user.getAsJsonObject("userJob").add("avatar", body.get("avatar"));
            }
            return StubServer.ok(true);
        });
    }

    private static JsonObject follow(Store store, String userId, String collectId) {
        synchronized (store) {
            for (JsonElement e : store.list("follows")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userId").getAsString().equals(userId) && f.get("collectId").getAsString().equals(collectId)) return f;
            }
        }
        return null;
    }

    /** A user of the data as an entry of the address book. */
    private static JsonObject bookUser(JsonObject user) {
        JsonObject u = user.getAsJsonObject("user");
        JsonObject job = user.getAsJsonObject("userJob");
        JsonObject b = new JsonObject();
        b.add("id", user.get("userId"));
        b.add("name", u.get("name"));
        b.add("username", u.get("username"));
        b.add("pinyin", u.get("pinYin"));
        b.addProperty("avatar", text(u, "avatar"));
        b.addProperty("email", text(u, "email"));
        b.addProperty("phone", text(u, "phone"));
        b.addProperty("rank", "");
        b.addProperty("sourceCode", text(u, "sourceCode"));
        b.add("orgId", job.get("organizationId"));
        JsonArray positions = new JsonArray();
        JsonObject p = new JsonObject();
        p.addProperty("ifMaster", true);
        p.add("job", job.get("positionName"));
        p.add("jobId", job.get("positionName"));
        p.add("orgId", job.get("organizationId"));
        positions.add(p);
        b.addProperty("positions", positions.toString());
        return b;
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
