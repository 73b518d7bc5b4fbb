/*
 * Answers discover and search calls from collections loaded from discover.json: filter collects
 * matching store entries under the store lock, the caller sorts them, page cuts them by page
 * number and size, and ok swaps {base} for the server address. OA news and documents answer 1401
 * unless the LtpaToken header matches a stored ssoTokens entry of the caller; the push switch
 * fails with 1001 unless userCode is the caller's username.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Discover and search: courses, knowledge documents, news, official documents; the push switch. */
final class DiscoverApi {
    private DiscoverApi() {
    }

    static void register(StubServer s) {
        s.store.load("discover.json");
        s.route("GET", "app/knowledge/recommend", call ->
                ok(s, filter(s.store, "courses", c -> c.get("recommend").getAsBoolean())));
        // newest first, paged by pageNo/pageSize
        s.route("GET", "app/kms/knowledge/obtainKnowledgeInfo", call -> {
            List<JsonObject> docs = filter(s.store, "knowledgeDocuments", d -> true);
            docs.sort(Comparator.comparing((JsonObject d) -> d.get("docPublishTime").getAsString()).reversed());
            JsonObject page = page(docs, intOf(call.query("pageNo"), 1), intOf(call.query("pageSize"), 10));
            return ok(s, page.get("records"));
        });
        s.route("GET", "app/knowledge/searchCourse", call -> {
            String key = call.query("keyword");
            return ok(s, page(filter(s.store, "courses", c -> contains(c, "title", key)),
                    intOf(call.query("pageNo"), 1), intOf(call.query("pageSize"), 10)));
        });
        s.route("GET", "app/knowledge/view", call -> StubServer.ok(null));
        // OA pages need the user's single sign-on token of the OA host (app/auth/getTokens)
        s.route("POST", "work/common/oa/news", call -> oaPage(s, call, "news", "publishTime"));
        s.route("POST", "work/common/oa/official", call -> oaPage(s, call, "officialDocuments", "publishtime"));
        s.route("POST", "mc/push/update_setting", call -> {
            JsonObject user = s.store.user(call.userId);
            if (!user.getAsJsonObject("user").get("username").getAsString().equals(call.param("userCode"))) {
                return StubServer.fail("1001", "用户不匹配");
            }
            synchronized (s.store) {
                user.addProperty("pushAble", Boolean.parseBoolean(call.param("pushAble")));
            }
            return StubServer.ok(null);
        });
    }

    private static StubServer.Reply oaPage(StubServer s, StubServer.Call call, String collection, String timeField) {
        if (!ssoTokenOf(s.store, call.userId, call.header("LtpaToken"))) return StubServer.fail("1401", "OA登录已失效");
        JsonObject q = call.json();
        String title = q.has("title") ? q.get("title").getAsString() : null;
        List<JsonObject> items = filter(s.store, collection, o -> contains(o, "subject", title));
        Comparator<JsonObject> byTime = Comparator.comparing(o -> o.get(timeField).getAsString());
        items.sort(q.has("orderBy") && "down".equals(q.get("orderBy").getAsString()) ? byTime.reversed() : byTime);
        return ok(s, page(items, q.has("current") ? q.get("current").getAsInt() : 1, q.has("size") ? q.get("size").getAsInt() : 10));
    }

    static boolean ssoTokenOf(Store store, String userId, String token) {
        if (token == null) return false;
        synchronized (store) {
            for (JsonElement e : store.list("ssoTokens")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("userId").getAsString().equals(userId) && t.get("token").getAsString().equals(token)) return true;
            }
        }
        return false;
    }

    static boolean contains(JsonObject o, String field, String key) {
        return key == null || key.isEmpty() || (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().contains(key));
    }

    static List<JsonObject> filter(Store store, String collection, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list(collection)) {
                if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The app's ResponseModelPage: {current, pages, size, total, records}. */
    static JsonObject page(List<JsonObject> items, int current, int size) {
        JsonArray all = new JsonArray();
        items.forEach(all::add);
        return StubServer.page(all, current, size);
    }

    static int intOf(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** "{base}" in an address of the data stands for this server's address. */
    static StubServer.Reply ok(StubServer s, Object body) {
        return StubServer.ok(JsonParser.parseString(StubServer.GSON.toJson(body).replace("{base}", s.baseUrl())));
    }
}
