/*
 * Registers stub HTTP routes on a StubServer that serve a travel resource library from JSON lists
 * kept in its Store and loaded from travel.json. Route handlers read or change the
 * travelResources, travelAudits, travelBrowses, travelProjects and travelDicts lists while holding
 * the store's lock, and answer through StubServer.ok or StubServer.fail. New entries, edits and
 * view applications are added as pending review records, and the audit route writes the reviewer's
 * decision back onto the resource. Helper methods build the response shapes, change logs and
 * pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The travel resource library (ctrepo/wlzyk/*, upms/dictParams/*): resources with their categories
 * (dictionary), places, maintenance records, view applications and reviews, projects, and each
 * user's browsing history. A resource is in the library (searchable) once its entry is approved;
 * entries of the third class need no review. Edits of a resource and applications to view its
 * archive are reviews of their own (status 1 new, 2 update, 3 view; approvalStatus 1 pending,
 * 2 approved, 3 refused).
 */
final class TravelApi {
    private TravelApi() {
    }

    static final String REVIEW = "WLZYK-ZYSH";
    static final String[] FIELDS = {"resourceName", "socialCreditCode", "images", "type", "property", "propertyCode", "trade",
            "tradeCode", "subdivide", "subdivideCode", "description", "advice", "progress", "progressCode", "area", "resRange",
            "appeal", "earnings"};
    /** field key of the change log (the app's ResourceField) -> the value shown before/after */
    static final String[][] LOGGED = {{"type", "type"}, {"propertyCode", "property"}, {"tradeCode", "trade"},
            {"subdivideCode", "subdivide"}, {"progressCode", "progress"}, {"description", "description"}, {"advice", "advice"},
            {"area", "area"}, {"range", "resRange"}, {"appeal", "appeal"}, {"earnings", "earnings"}};

    static void register(StubServer s) {
        s.store.load("travel.json");
        Store store = s.store;

        s.route("GET", "upms/dictParams/child/list", call -> {
            String parent = call.query("parentCode");
            JsonArray out = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.list("travelDicts")) {
                    JsonObject d = e.getAsJsonObject();
                    if (parent != null && !parent.equals(str(d, "parentCode"))) continue;
                    JsonObject item = d.deepCopy();
                    item.addProperty("isCheck", false);
                    out.add(item);
                }
            }
            return StubServer.ok(out);
        });

        // resources in the library whose name or place holds the key, of the given subdivisions
        s.route("GET", "ctrepo/wlzyk/resource/page", call -> {
            String key = call.query("key");
            String codes = call.query("subdivideCode");
            List<JsonObject> hits = new ArrayList<>();
            synchronized (store) {
                for (JsonElement e : store.list("travelResources")) {
                    JsonObject r = e.getAsJsonObject();
                    if (!"2".equals(str(r, "approvalStatus"))) continue;
                    if (key != null && !key.isEmpty() && !has(r, "resourceName", key) && !has(r, "area", key)
                            && !has(r, "province", key) && !has(r, "city", key)) continue;
                    if (codes != null && !codes.isEmpty() && !java.util.Arrays.asList(codes.split(",")).contains(str(r, "subdivideCode"))) continue;
                    hits.add(r);
                }
                hits.sort((x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
                return StubServer.ok(page(hits, call, TravelApi::brief));
            }
        });

        // the resources the user entered, newest first, whatever their review
        s.route("GET", "ctrepo/wlzyk/resource/onlineList", call -> {
            List<JsonObject> mine = new ArrayList<>();
            synchronized (store) {
                for (JsonElement e : store.list("travelResources")) {
                    JsonObject r = e.getAsJsonObject();
                    if (call.userId.equals(str(r, "inputorId"))) mine.add(r);
                }
                mine.sort((x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
                return StubServer.ok(page(mine, call, TravelApi::brief));
            }
        });

        // the resources the user opened, the last opened first
        s.route("GET", "ctrepo/wlzyk/resource/browseList", call -> {
            List<JsonObject> seen = new ArrayList<>();
            synchronized (store) {
                JsonArray browses = store.list("travelBrowses");
                for (int i = browses.size() - 1; i >= 0; i--) {
                    JsonObject b = browses.get(i).getAsJsonObject();
                    if (!call.userId.equals(str(b, "userId"))) continue;
                    JsonObject r = store.find("travelResources", "id", str(b, "resourceId"));
                    if (r != null && !seen.contains(r)) seen.add(r);
                }
                return StubServer.ok(page(seen, call, TravelApi::brief));
            }
        });

        s.route("GET", "ctrepo/wlzyk/resource/info", call -> {
            synchronized (store) {
                JsonObject r = store.find("travelResources", "id", call.query("id"));
                if (r == null || !"2".equals(str(r, "approvalStatus"))) return StubServer.fail("4001", "资源不存在");
                JsonArray browses = store.list("travelBrowses");
                JsonObject b = new JsonObject();
                b.addProperty("userId", call.userId);
                b.addProperty("resourceId", str(r, "id"));
                b.addProperty("time", now());
                browses.add(b);
                return StubServer.ok(info(store, r, call.userId));
            }
        });

        s.route("GET", "ctrepo/wlzyk/resource/mine", call -> {
            synchronized (store) {
                JsonObject r = store.find("travelResources", "id", call.query("id"));
                if (r == null || !call.userId.equals(str(r, "inputorId"))) return StubServer.fail("4001", "资源不存在");
                return StubServer.ok(info(store, r, call.userId));
            }
        });

        // a new entry (no id) or the inputor's edit of one; both wait for review except a third
        // class entry, and an edit of one that keeps its class and progress
        s.route("POST", "ctrepo/wlzyk/resource/save", call -> {
            JsonObject body = call.json();
            if (body.has("progresscode")) body.add("progressCode", body.remove("progresscode"));
            synchronized (store) {
                String id = str(body, "id");
                if (id == null) {
                    if (blank(str(body, "resourceName"))) return StubServer.fail("4002", "请填写资源名称");
                    if (store.find("travelResources", "socialCreditCode", str(body, "socialCreditCode")) != null) {
                        return StubServer.fail("4003", "该统一社会信用代码的资源已录入");
                    }
                    JsonObject r = new JsonObject();
                    r.addProperty("id", "r" + store.newId());
                    for (String f : FIELDS) r.add(f, body.has(f) ? body.get(f) : JsonNull.INSTANCE);
                    r.add("linkman", linkmen(store, body.getAsJsonArray("linkman"), null));
                    r.addProperty("inputorId", call.userId);
                    r.add("inputorJob", body.get("inputorJob"));
                    r.add("inputorCompany", body.get("inputorCompany"));
                    r.addProperty("createDate", now());
                    JsonArray stages = new JsonArray();
                    stages.add(stage(r));
                    r.add("progressList", stages);
                    boolean direct = "3".equals(str(r, "type"));
                    r.addProperty("approvalStatus", direct ? "2" : "1");
                    r.add("auditorName", JsonNull.INSTANCE);
                    r.addProperty("auditTime", direct ? now() : null);
                    store.list("travelResources").add(r);
                    if (!direct) store.list("travelAudits").add(audit(store, "1", r, call.userId));
                    return StubServer.ok(str(r, "id"));
                }
                JsonObject r = store.find("travelResources", "id", id);
                if (r == null || !call.userId.equals(str(r, "inputorId"))) return StubServer.fail("4001", "资源不存在");
                if (pendingUpdate(store, id) != null) return StubServer.fail("4004", "资源变更审核中");
                JsonObject proposed = r.deepCopy();
                for (String f : FIELDS) {
                    if (body.has(f) && !f.equals("resourceName") && !f.equals("socialCreditCode")) proposed.add(f, body.get(f));
                }
                proposed.add("linkman", linkmen(store, body.getAsJsonArray("linkman"), r.getAsJsonArray("linkman")));
                if ("3".equals(str(r, "type")) && "3".equals(str(proposed, "type"))
                        && String.valueOf(str(r, "progressCode")).equals(str(proposed, "progressCode"))) {
                    apply(r, proposed);
                    return StubServer.ok(id);
                }
                JsonObject a = audit(store, "2", r, call.userId);
                a.add("proposed", proposed);
                a.add("changeLogObj", changeLog(r, proposed));
                store.list("travelAudits").add(a);
                return StubServer.ok(id);
            }
        });

        // an application to see a resource's archive for one of the projects
        s.route("POST", "ctrepo/wlzyk/resource/apply", call -> {
            JsonObject body = call.json();
            synchronized (store) {
                JsonObject r = store.find("travelResources", "id", str(body, "resourceId"));
                if (r == null || !"2".equals(str(r, "approvalStatus"))) return StubServer.fail("4001", "资源不存在");
                if (store.find("travelProjects", "id", str(body, "projectId")) == null) return StubServer.fail("4005", "项目不存在");
                if (blank(str(body, "reason"))) return StubServer.fail("4006", "请填写理由");
                for (JsonElement e : store.list("travelAudits")) {
                    JsonObject a = e.getAsJsonObject();
                    if ("3".equals(str(a, "kind")) && str(r, "id").equals(str(a, "resourceId"))
                            && call.userId.equals(str(a, "applicantId")) && a.get("approvalStatus").getAsInt() == 1) {
                        return StubServer.fail("4007", "申请审核中");
                    }
                }
                JsonObject a = audit(store, "3", r, call.userId);
                for (String f : new String[]{"projectId", "reason", "applyJob", "applyCompany"}) a.add(f, body.get(f));
                store.list("travelAudits").add(a);
                return StubServer.ok(str(a, "id"));
            }
        });

        // reviews: the user's own submissions and applications (isCustomer), or all of them for a
        // reviewer; approvalStatus 1 lists the pending ones, 2 the decided ones
        s.route("GET", "ctrepo/wlzyk/resource/auditList", call -> {
            boolean customer = Boolean.parseBoolean(call.query("isCustomer"));
            boolean pending = "1".equals(call.query("approvalStatus"));
            synchronized (store) {
                if (!customer && !hasResource(store, call.userId, REVIEW)) return StubServer.fail("4030", "无审核权限");
                List<JsonObject> hits = new ArrayList<>();
                for (JsonElement e : store.list("travelAudits")) {
                    JsonObject a = e.getAsJsonObject();
                    if (customer && !call.userId.equals(str(a, "applicantId"))) continue;
                    if ((a.get("approvalStatus").getAsInt() == 1) != pending) continue;
                    hits.add(a);
                }
                hits.sort((x, y) -> str(y, "createDate").compareTo(str(x, "createDate")));
                return StubServer.ok(page(hits, call, a -> {
                    JsonObject r = shown(store, a);
                    JsonObject o = brief(r);
                    o.addProperty("id", str(a, "id"));
                    o.addProperty("status", str(a, "kind"));
                    o.addProperty("auditType", str(a, "kind"));
                    o.add("approvalStatus", a.get("approvalStatus"));
                    return o;
                }));
            }
        });

        // one review by its id, or the latest review of a resource by the resource's id (as push
        // messages name it)
        s.route("GET", "ctrepo/wlzyk/resource/auditDetail", call -> {
            synchronized (store) {
                JsonObject a = auditOf(store, call.query("id"));
                if (a == null) return StubServer.fail("4008", "审核记录不存在");
                JsonObject r = shown(store, a);
                JsonObject d = new JsonObject();
                for (String f : FIELDS) d.add(f, r.get(f));
                for (String f : new String[]{"province", "city", "linkman"}) d.add(f, r.has(f) ? r.get(f) : JsonNull.INSTANCE);
                d.addProperty("status", str(a, "kind"));
                d.addProperty("approvalStatus", a.get("approvalStatus").getAsString());
                JsonObject inputor = person(store, str(r, "inputorId"));
                d.addProperty("inputorId", str(r, "inputorId"));
                d.add("inputorCode", inputor.get("code"));
                d.add("inputorName", inputor.get("name"));
                d.add("inputorJob", r.get("inputorJob"));
                d.add("inputorCompany", r.get("inputorCompany"));
                JsonObject project = store.find("travelProjects", "id", str(a, "projectId"));
                d.addProperty("projectName", project == null ? "" : str(project, "name"));
                d.addProperty("reason", a.has("reason") ? str(a, "reason") : "");
                JsonObject applicant = person(store, str(a, "applicantId"));
                d.addProperty("applyId", str(a, "applicantId"));
                d.add("applyCode", applicant.get("code"));
                d.add("applyName", applicant.get("name"));
                d.addProperty("applyJob", a.has("applyJob") ? str(a, "applyJob") : "");
                d.addProperty("applyCompany", a.has("applyCompany") ? str(a, "applyCompany") : "");
                d.add("changeLogObj", a.has("changeLogObj") ? a.get("changeLogObj") : changeLog(r, r));
                return StubServer.ok(d);
            }
        });

        // a reviewer's decision on a pending review: 2 approves, 3 refuses
        s.route("GET", "ctrepo/wlzyk/resource/audit", call -> {
            String decision = call.query("approvalStatus");
            synchronized (store) {
                if (!hasResource(store, call.userId, REVIEW)) return StubServer.fail("4030", "无审核权限");
                if (!"2".equals(decision) && !"3".equals(decision)) return StubServer.fail("4009", "审核状态有误");
                JsonObject a = store.find("travelAudits", "id", call.query("id"));
                if (a == null) return StubServer.fail("4008", "审核记录不存在");
                if (a.get("approvalStatus").getAsInt() != 1) return StubServer.fail("4010", "该记录已审核");
                boolean pass = "2".equals(decision);
                a.addProperty("approvalStatus", Integer.parseInt(decision));
                a.addProperty("auditorId", call.userId);
                a.addProperty("auditTime", now());
                a.addProperty("auditJob", call.query("auditJob"));
                JsonObject r = store.find("travelResources", "id", str(a, "resourceId"));
                if ("1".equals(str(a, "kind"))) {
                    r.addProperty("approvalStatus", decision);
                    if (pass) {
                        r.add("auditorName", person(store, call.userId).get("name"));
                        r.addProperty("auditTime", now());
                    }
                } else if ("2".equals(str(a, "kind")) && pass) {
                    apply(r, a.getAsJsonObject("proposed"));
                }
                return StubServer.ok(null);
            }
        });

        // the maintenance log: the resource's progress stages with their records
        s.route("GET", "ctrepo/wlzyk/record/list", call -> {
            synchronized (store) {
                JsonObject r = store.find("travelResources", "id", call.query("id"));
                if (r == null) return StubServer.fail("4001", "资源不存在");
                JsonObject body = new JsonObject();
                body.addProperty("resourceId", str(r, "id"));
                body.add("progressList", r.get("progressList"));
                return StubServer.ok(body);
            }
        });

        // a log entry, filed under the stage of its progress (a new stage when it differs from
        // the last one)
        s.route("POST", "ctrepo/wlzyk/record/save", call -> {
            JsonObject body = call.json();
            synchronized (store) {
                JsonObject r = store.find("travelResources", "id", str(body, "resourceId"));
                if (r == null) return StubServer.fail("4001", "资源不存在");
                if (blank(str(body, "content"))) return StubServer.fail("4011", "请填写资源维系日志");
                JsonArray stages = r.getAsJsonArray("progressList");
                JsonObject last = stages.size() == 0 ? null : stages.get(stages.size() - 1).getAsJsonObject();
                if (last == null || !String.valueOf(str(body, "progressCode")).equals(str(last, "progressCode"))) {
                    last = new JsonObject();
                    last.add("progress", body.get("progress"));
                    last.add("progressCode", body.get("progressCode"));
                    last.addProperty("applyDate", now().substring(0, 10));
                    last.add("records", new JsonArray());
                    stages.add(last);
                }
                JsonObject record = new JsonObject();
                record.addProperty("id", "rec" + store.newId());
                record.add("content", body.get("content"));
                record.addProperty("createDate", now().substring(0, 10));
                last.getAsJsonArray("records").add(record);
                return StubServer.ok(str(record, "id"));
            }
        });

        // the projects grouped by city, in the order the cities first appear
        s.route("GET", "ctrepo/wlzyk/project/list", call -> {
            synchronized (store) {
                Map<String, JsonArray> byCity = new LinkedHashMap<>();
                for (JsonElement e : store.list("travelProjects")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("id", p.get("id"));
                    item.add("name", p.get("name"));
                    byCity.computeIfAbsent(str(p, "city"), c -> new JsonArray()).add(item);
                }
                JsonArray out = new JsonArray();
                for (Map.Entry<String, JsonArray> c : byCity.entrySet()) {
                    JsonObject m = new JsonObject();
                    m.addProperty("city", c.getKey());
                    m.addProperty("count", c.getValue().size());
                    m.add("projects", c.getValue());
                    out.add(m);
                }
                return StubServer.ok(out);
            }
        });

        // the app posts to "ctrepo//wlzyk/project/save"
        s.route("POST", "ctrepo//wlzyk/project/save", call -> {
            JsonObject body = call.json();
            String name = str(body, "projectName");
            synchronized (store) {
                if (blank(name) || blank(str(body, "city"))) return StubServer.fail("4012", "请填写项目名称和城市");
                for (JsonElement e : store.list("travelProjects")) {
                    JsonObject p = e.getAsJsonObject();
                    if (name.trim().equals(str(p, "name")) && str(body, "city").equals(str(p, "city"))) {
                        return StubServer.fail("4013", "该城市已有同名项目");
                    }
                }
                JsonObject p = new JsonObject();
                p.addProperty("id", "p" + store.newId());
                p.addProperty("name", name.trim());
                for (String f : new String[]{"provice", "proviceCode", "city", "cityCode"}) p.add(f, body.get(f));
                p.addProperty("creatorId", call.userId);
                store.list("travelProjects").add(p);
                return StubServer.ok(str(p, "id"));
            }
        });

        // the library's resources by trade, and the user's own entries by trade
        s.route("GET", "ctrepo/wlzyk/statistics/resourceClassify", call -> {
            synchronized (store) {
                return StubServer.ok(byTrade(store, null));
            }
        });
        s.route("GET", "ctrepo/wlzyk/statistics/myContributions", call -> {
            synchronized (store) {
                return StubServer.ok(byTrade(store, call.userId));
            }
        });
    }

    // ---- shapes ----

    /** The app's SearchData (and the common part of ExamineData). */
    static JsonObject brief(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "resourceName", "type", "description", "trade", "property"}) o.add(f, r.get(f));
        return o;
    }

    /** The app's ResourceInfoData as the user sees it. */
    static JsonObject info(Store store, JsonObject r, String userId) {
        JsonObject o = new JsonObject();
        for (String f : FIELDS) o.add(f, r.get(f));
        o.add("linkman", r.get("linkman"));
        boolean right = userId.equals(str(r, "inputorId"));
        boolean applying = false;
        JsonArray usage = new JsonArray();
        for (JsonElement e : store.list("travelAudits")) {
            JsonObject a = e.getAsJsonObject();
            if (!"3".equals(str(a, "kind")) || !str(r, "id").equals(str(a, "resourceId"))) continue;
            int status = a.get("approvalStatus").getAsInt();
            boolean own = userId.equals(str(a, "applicantId"));
            if (own && status == 2) right = true;
            if (own && status == 1) applying = true;
            if (status == 2) {
                JsonObject applicant = person(store, str(a, "applicantId"));
                JsonObject project = store.find("travelProjects", "id", str(a, "projectId"));
                JsonObject u = new JsonObject();
                u.add("applyName", applicant.get("name"));
                u.add("applyJob", a.get("applyJob"));
                u.addProperty("projectName", project == null ? "" : str(project, "name"));
                u.add("auditTime", a.get("auditTime"));
                u.add("createDate", a.get("createDate"));
                usage.add(u);
            }
        }
        o.addProperty("hasRight", right);
        o.addProperty("applyIng", applying);
        o.addProperty("isOwnerUpdating", pendingUpdate(store, str(r, "id")) != null);
        o.add("usageRecord", usage);
        JsonObject archive = new JsonObject();
        archive.add("auditorName", r.get("auditorName"));
        JsonArray linkman = r.getAsJsonArray("linkman");
        archive.add("linkman", linkman.size() == 0 ? JsonNull.INSTANCE : linkman.get(0).getAsJsonObject().get("name"));
        archive.add("inputorName", person(store, str(r, "inputorId")).get("name"));
        archive.add("auditTime", r.get("auditTime"));
        o.add("archive", archive);
        return o;
    }

    /** The resource as a review shows it: an update shows the proposed values. */
    static JsonObject shown(Store store, JsonObject a) {
        return a.has("proposed") ? a.getAsJsonObject("proposed") : store.find("travelResources", "id", str(a, "resourceId"));
    }

    /** The app's ChangeData between two versions of a resource. */
    static JsonObject changeLog(JsonObject before, JsonObject after) {
        JsonArray res = new JsonArray();
        for (String[] f : LOGGED) {
            String b = str(before, f[1]);
            String a = str(after, f[1]);
            if (String.valueOf(b).equals(String.valueOf(a))) continue;
            JsonObject c = new JsonObject();
            c.addProperty("field", f[0]);
            c.addProperty("type", "修改");
            c.addProperty("before", b == null ? "" : b);
            c.addProperty("after", a == null ? "" : a);
            res.add(c);
        }
        JsonArray added = new JsonArray();
        JsonArray removed = new JsonArray();
        JsonArray updated = new JsonArray();
        Map<String, JsonObject> old = new LinkedHashMap<>();
        for (JsonElement e : before.getAsJsonArray("linkman")) old.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : after.getAsJsonArray("linkman")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject o = old.remove(str(l, "id"));
            if (o == null) {
                JsonObject c = new JsonObject();
                c.addProperty("type", "添加");
                c.addProperty("after", str(l, "name") + "," + str(l, "job") + "," + str(l, "phone"));
                added.add(c);
                continue;
            }
            for (String f : new String[]{"name", "job", "phone"}) {
                if (String.valueOf(str(o, f)).equals(str(l, f))) continue;
                JsonObject c = new JsonObject();
                c.addProperty("field", f);
                c.addProperty("type", "修改");
                c.addProperty("before", str(o, f));
                c.addProperty("after", str(l, f));
                updated.add(c);
            }
        }
        for (JsonObject o : old.values()) {
            JsonObject c = new JsonObject();
            c.addProperty("type", "删除");
            c.addProperty("before", str(o, "name") + "," + str(o, "job") + "," + str(o, "phone"));
            removed.add(c);
        }
        JsonObject log = new JsonObject();
        log.add("resList", res);
        log.add("linkManAddList", added);
        log.add("linkManDelList", removed);
        log.add("linkManUpdateList", updated);
        return log;
    }

    // ---- rules ----

    /** A review of the resource by the user, pending. */
    static JsonObject audit(Store store, String kind, JsonObject r, String userId) {
        JsonObject a = new JsonObject();
        a.addProperty("id", "a" + store.newId());
        a.addProperty("kind", kind);
        a.addProperty("resourceId", str(r, "id"));
        a.addProperty("approvalStatus", 1);
        a.addProperty("applicantId", userId);
        a.addProperty("createDate", now());
        return a;
    }

    static JsonObject auditOf(Store store, String id) {
        JsonObject a = store.find("travelAudits", "id", id);
        if (a != null) return a;
        JsonArray audits = store.list("travelAudits");
        for (int i = audits.size() - 1; i >= 0; i--) {
            if (String.valueOf(id).equals(str(audits.get(i).getAsJsonObject(), "resourceId"))) return audits.get(i).getAsJsonObject();
        }
        return null;
    }

    static JsonObject pendingUpdate(Store store, String resourceId) {
        for (JsonElement e : store.list("travelAudits")) {
            JsonObject a = e.getAsJsonObject();
            if ("2".equals(str(a, "kind")) && resourceId.equals(str(a, "resourceId")) && a.get("approvalStatus").getAsInt() == 1) return a;
        }
        return null;
    }

    /** Takes the proposed values into the resource; a changed progress starts a stage. */
    static void apply(JsonObject r, JsonObject proposed) {
        boolean newStage = !String.valueOf(str(r, "progressCode")).equals(str(proposed, "progressCode"));
        for (String f : FIELDS) r.add(f, proposed.get(f));
        r.add("linkman", proposed.get("linkman"));
        if (newStage) r.getAsJsonArray("progressList").add(stage(r));
    }

    static JsonObject stage(JsonObject r) {
        JsonObject s = new JsonObject();
        s.add("progress", r.get("progress"));
        s.add("progressCode", r.get("progressCode"));
        s.addProperty("applyDate", now().substring(0, 10));
        s.add("records", new JsonArray());
        return s;
    }

    /** The contacts sent, each keeping its id or given one; old ones missing from them are gone. */
    static JsonArray linkmen(Store store, JsonArray sent, JsonArray old) {
        JsonArray out = new JsonArray();
        if (sent == null) return old == null ? out : old.deepCopy();
        for (JsonElement e : sent) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            if (str(l, "id") == null) l.addProperty("id", "l" + store.newId());
            out.add(l);
        }
        return out;
    }

    static JsonArray byTrade(Store store, String inputorId) {
        Map<String, JsonObject> counts = new LinkedHashMap<>();
        for (JsonElement e : store.list("travelResources")) {
            JsonObject r = e.getAsJsonObject();
            if (inputorId == null ? !"2".equals(str(r, "approvalStatus")) : !inputorId.equals(str(r, "inputorId"))) continue;
            JsonObject c = counts.computeIfAbsent(str(r, "tradeCode"), k -> {
                JsonObject o = new JsonObject();
                o.add("trade", r.get("trade"));
                o.add("tradeCode", r.get("tradeCode"));
                o.addProperty("inputCount", 0);
                return o;
            });
            c.addProperty("inputCount", c.get("inputCount").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        counts.values().forEach(out::add);
        return out;
    }

    static boolean hasResource(Store store, String userId, String code) {
        for (JsonElement role : store.user(userId).getAsJsonArray("roles")) {
            JsonObject r = store.find("roles", "code", role.getAsString());
            if (r == null) continue;
            for (JsonElement res : r.getAsJsonArray("authResources")) if (code.equals(res.getAsString())) return true;
        }
        return false;
    }

    /** A user's name and code (username). */
    static JsonObject person(Store store, String userId) {
        JsonObject o = new JsonObject();
        JsonObject user = store.user(userId);
        JsonObject u = user == null ? new JsonObject() : user.getAsJsonObject("user");
        o.add("name", u.has("name") ? u.get("name") : JsonNull.INSTANCE);
        o.add("code", u.has("username") ? u.get("username") : JsonNull.INSTANCE);
        return o;
    }

    // ---- helpers ----

    interface Shape {
        JsonObject of(JsonObject o);
    }

    /** The app's ResponseModelPage of the items, by the request's current and size. */
    static JsonObject page(List<JsonObject> items, StubServer.Call call, Shape shape) {
        int current = call.query("current") == null ? 1 : Integer.parseInt(call.query("current"));
        int size = call.query("size") == null ? 15 : Integer.parseInt(call.query("size"));
        JsonArray all = new JsonArray();
        for (JsonObject item : items) all.add(shape.of(item));
        return StubServer.page(all, current, size);
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean has(JsonObject o, String field, String key) {
        String v = str(o, field);
        return v != null && v.contains(key);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
