package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The home tab: the user's apps (app/client/*: every app the user's roles grant, grouped, and the
 * user's own frequent apps in the order last sorted), the offline packages of light apps
 * (lightapp/{id}/{build}, a zip of the app's files), banners by code, the project ranking and the
 * summary figures of the user's organisation, the task and warning counts, and the QR web log-in
 * codes (auth/qrcode/*). "{base}" in the data stands for this server's address.
 */
final class HomeApi {
    private HomeApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        store.load("home.json");

        s.route("GET", "app/client/list/v2", call -> {
            Set<String> granted = resources(store, call.userId);
            JsonArray all = new JsonArray();
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement e : store.list("appGroups")) groups.add(e.getAsJsonObject());
            groups.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
            for (JsonObject g : groups) {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.list("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    if (g.get("id").getAsString().equals(app.get("groupId").getAsString()) && granted.contains(code(app))) {
                        list.add(appItem(s, app));
                    }
                }
                JsonObject group = new JsonObject();
                group.add("id", g.get("id"));
                group.add("name", g.get("name"));
                group.add("sort", g.get("sort"));
                group.add("list", list);
                all.add(group);
            }
            // own: the apps the user sorted last, in that order; none before the first sort
            JsonArray own = new JsonArray();
            JsonElement sorted = store.object("appSorts").get(call.userId);
            if (sorted != null) {
                for (JsonElement id : sorted.getAsJsonArray()) {
                    JsonObject app = store.find("apps", "id", id.getAsString());
                    if (app != null && granted.contains(code(app))) own.add(appItem(s, app));
                }
            }
            JsonObject body = new JsonObject();
            body.add("own", own);
            body.add("all", all);
            body.addProperty("keyId", 0);
            return StubServer.ok(body);
        });
        s.route("GET", "app/client/buoyList", call -> {
            Set<String> granted = resources(store, call.userId);
            JsonArray list = new JsonArray();
            for (JsonElement e : store.list("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (app.get("buoy").getAsBoolean() && granted.contains(code(app))) list.add(appItem(s, app));
            }
            return StubServer.ok(list);
        });
        // body: [{appInfoId, sort}]; the user's frequent apps become those apps in sort order
        s.route("POST", "app/client/sort", call -> {
            JsonArray items = JsonParser.parseString(call.bodyText()).getAsJsonArray();
            List<JsonObject> sorted = new ArrayList<>();
            for (JsonElement e : items) sorted.add(e.getAsJsonObject());
            sorted.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
            Set<String> granted = resources(store, call.userId);
            JsonArray ids = new JsonArray();
            for (JsonObject item : sorted) {
                JsonObject app = store.find("apps", "id", item.get("appInfoId").getAsString());
                if (app == null || !granted.contains(code(app))) return StubServer.fail("3001", "应用不存在");
                ids.add(app.get("id"));
            }
            synchronized (store) {
                store.object("appSorts").add(call.userId, ids);
            }
            return StubServer.ok(null);
        });
        s.open("GET", "lightapp/{id}/{build}", call -> {
            JsonObject app = store.find("apps", "id", call.pathParams.get("id"));
            if (app == null || !app.has("files") || app.get("version").isJsonNull()
                    || !call.pathParams.get("build").equals(app.getAsJsonObject("version").get("build").getAsString())) {
                return StubServer.json(404, StubServer.error("404", "no such package"));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, JsonElement> f : app.getAsJsonObject("files").entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new StubServer.Reply(200, out.toByteArray(), "application/zip");
        });

        // codes: the banner places asked for (APP_HP_BANNER, APP_HP_BOTTOM, APP_HP_QD, APP_HP_RH)
        s.route("GET", "app/ad/selectAllByCode/v3", call -> {
            List<String> codes = Arrays.asList(call.query("codes") == null ? new String[0] : call.query("codes").split(","));
            JsonObject body = new JsonObject();
            for (String code : codes) body.add(code, new JsonArray());
            for (JsonElement e : store.list("banners")) {
                JsonObject b = e.getAsJsonObject();
                String code = b.get("code").getAsString();
                if (!codes.contains(code)) continue;
                JsonObject bean = new JsonObject();
                for (String f : new String[]{"title", "image", "url", "appType", "bannerType", "extFile", "adType"}) {
                    bean.add(f, base(s, b.get(f)));
                }
                JsonObject app = b.get("appId").isJsonNull() ? null : store.find("apps", "id", b.get("appId").getAsString());
                bean.add("infoAndVersionVo", app == null ? JsonNull.INSTANCE : appItem(s, app));
                body.getAsJsonArray(code).add(bean);
            }
            body.addProperty("bannerId", 0);
            return StubServer.ok(body);
        });

        // the projects of the asked organisation, highest amount first
        s.route("POST", "app_rpt/reporttop", call -> {
            String org = call.param("org_code");
            List<JsonObject> ranks = new ArrayList<>();
            for (JsonElement e : store.list("homeRanks")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("orgCode").getAsString().equals(org)) ranks.add(r);
            }
            ranks.sort((a, b) -> Double.compare(b.get("amount").getAsDouble(), a.get("amount").getAsDouble()));
            JsonArray list = new JsonArray();
            for (int i = 0; i < ranks.size(); i++) {
                JsonObject r = ranks.get(i);
                JsonObject bean = new JsonObject();
                bean.add("project_name", r.get("project_name"));
                bean.add("amount", r.get("amount"));
                bean.add("unit", r.get("unit"));
                bean.addProperty("id", i + 1);
                list.add(bean);
            }
            return StubServer.ok(list);
        });
        // the summary figures of one interface code and organisation; none when there are none
        s.route("POST", "app/command/getData/v3", call -> {
            JsonObject req = call.json();
            for (JsonElement e : store.list("homeHotData")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("interfaceCode").getAsString().equals(req.get("interfaceCode").getAsString())
                        && d.get("orgCode").getAsString().equals(req.get("orgCode").getAsString())) {
                    JsonObject bean = d.deepCopy();
                    bean.addProperty("orgId", "");
                    bean.addProperty("userId", "");
                    bean.addProperty("resourceCode", "");
                    bean.addProperty("keyId", 0);
                    return StubServer.ok(bean);
                }
            }
            return StubServer.ok(null);
        });
        // open tasks the user executes, active alerts the user heads, open complaint warnings the user answers for
        s.route("GET", "app/common/task/total", call -> {
            int task = 0, warn = 0, customer = 0;
            for (JsonElement e : store.list("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("status").getAsBoolean() && t.getAsJsonArray("executorIds").contains(new JsonPrimitive(call.userId))) task++;
            }
            for (JsonElement e : store.list("indexWarningMsgs")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("status").getAsInt() == 1 && a.getAsJsonArray("headUserIds").contains(new JsonPrimitive(call.userId))) warn++;
            }
            for (JsonElement e : store.list("warnings")) {
                JsonObject w = e.getAsJsonObject();
                if (!w.get("ifClose").getAsBoolean() && w.getAsJsonArray("responsibility").contains(new JsonPrimitive(call.userId))) customer++;
            }
            JsonObject body = new JsonObject();
            body.addProperty("warn", warn);
            body.addProperty("task", task);
            body.addProperty("customer", customer);
            return StubServer.ok(body);
        });

        // QR web log-in: the scanned code must be known and not expired ("1019"); log-in confirms it for the user
        s.route("GET", "auth/qrcode/getInfo", call -> {
            JsonObject qr = store.find("qrCodes", "code", call.query("code"));
            if (qr == null || qr.get("expired").getAsBoolean() || "confirmed".equals(qr.get("status").getAsString())) {
                return StubServer.fail("1019", "二维码已失效");
            }
            synchronized (store) {
                qr.addProperty("status", "scanned");
                qr.addProperty("userId", call.userId);
            }
            return StubServer.ok(null);
        });
        s.route("GET", "auth/qrcode/login", call -> {
            JsonObject qr = store.find("qrCodes", "code", call.query("code"));
            if (qr == null || qr.get("expired").getAsBoolean() || !"scanned".equals(qr.get("status").getAsString())) {
                return StubServer.fail("1019", "二维码已失效");
            }
            synchronized (store) {
                qr.addProperty("status", "true".equals(call.query("isAccept")) ? "confirmed" : "refused");
                qr.addProperty("userId", call.userId);
            }
            return StubServer.ok(null);
        });
    }

    /** The resource codes the user's roles grant. */
    static Set<String> resources(Store store, String userId) {
        Set<String> codes = new HashSet<>();
        for (JsonElement role : store.user(userId).getAsJsonArray("roles")) {
            JsonObject r = store.find("roles", "code", role.getAsString());
            if (r != null) for (JsonElement c : r.getAsJsonArray("authResources")) codes.add(c.getAsString());
        }
        return codes;
    }

    private static String code(JsonObject app) {
        return app.get("resourceCode").getAsString();
    }

    /** An app in the app's AppItem shape. */
    private static JsonObject appItem(StubServer s, JsonObject app) {
        JsonObject item = new JsonObject();
        for (String f : new String[]{"id", "name", "icon", "appType", "ifDisplay", "version", "createDate", "indexUrl", "resourceCode", "ifTop", "iconUrl"}) {
            item.add(f, base(s, app.get(f)));
        }
        item.add("appCategoryId", app.get("groupId"));
        return item;
    }

    private static JsonElement base(StubServer s, JsonElement e) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        return JsonParser.parseString(e.toString().replace("{base}", s.baseUrl()));
    }
}
