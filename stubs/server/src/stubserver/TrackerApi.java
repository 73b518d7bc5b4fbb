package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The project tracker (proView/*, v2/proView/*, qjjk/project/*, app/qjjk/risk_customer/*): the
 * company's projects (level 1) and their stages (level 2) with their facts, teams, shareholders,
 * plans, sales and channel customers (tracker.json). The app narrows the project list by the
 * user's data permissions itself. A plan's status, the risks, the progress rates and every sales
 * and channel figure are computed from the plans, signs and customers. Dates in the data are
 * written relative to the day the server starts ("{today-3}").
 */
final class TrackerApi {
    private TrackerApi() {
    }

    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?}");
    private static final String[] PROGRESS_LEVELS = {"milestone", "里程碑", "firstNode", "一级节点", "secondNode", "二级节点", "specialPlan", "专项计划"};

    static void register(StubServer s) {
        s.store.load("tracker.json");
        Store store = s.store;
        synchronized (store) {
            for (String name : new String[]{"trackerPlans", "trackerSigns", "trackerRiskCustomers"}) {
                for (JsonElement e : store.list(name)) resolveDates(e.getAsJsonObject());
            }
        }

        // ---- projects ----
        StubServer.Handler proList = call -> {
            JsonArray out = new JsonArray();
            String yesterday = LocalDate.now().minusDays(1).toString();
            synchronized (store) {
                for (JsonElement e : store.list("trackerProjects")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    String code = str(p, "projcode");
                    p.remove("info");
                    p.remove("saleableHouses");
                    List<JsonObject> signs = signs(store, code, sg -> str(sg, "signdate").startsWith(yesterday));
                    p.addProperty("yesterdaysignamount", sum(signs, "signmoney"));
                    p.addProperty("yesterdaysignhouses", signs.size());
                    p.addProperty("data_date", LocalDate.now().toString());
                    out.add(p);
                }
            }
            return StubServer.ok(out);
        };
        s.route("POST", "v2/proView/proList", proList);
        s.route("POST", "proView/proList", proList);

        // a stage's facts, with its project's name and code
        s.route("POST", "v2/proView/proInfo", call -> {
            JsonArray out = new JsonArray();
            synchronized (store) {
                JsonObject stage = store.find("trackerProjects", "projcode", call.param("proStageCode"));
                if (stage != null && "2".equals(str(stage, "level"))) {
                    JsonObject info = sectionInfo(stage);
                    info.add("projName", stage.get("parentName"));
                    info.add("projCode", stage.get("parentCode"));
                    info.add("stageName", stage.get("projshortname"));
                    info.add("proStageCode", stage.get("projcode"));
                    out.add(info);
                }
            }
            return StubServer.ok(out);
        });
        // a project's facts
        s.route("POST", "v2/proView/projectInfo", call -> {
            JsonArray out = new JsonArray();
            synchronized (store) {
                JsonObject project = store.find("trackerProjects", "projcode", call.param("projCode"));
                if (project != null && "1".equals(str(project, "level"))) {
                    JsonObject info = sectionInfo(project);
                    info.add("projName", project.get("projname"));
                    info.add("projCode", project.get("projcode"));
                    out.add(info);
                }
            }
            return StubServer.ok(out);
        });
        s.route("POST", "v2/proView/proInfo/teamInfo", call ->
                StubServer.ok(select(store, "trackerTeams", "proStageCode", call.param("proStageCode"), "id", "function", "userName",
                        "jointor", "dockingPeopleId", "corporation", "upmsUserId", "tel")));
        s.route("POST", "proView/stockRate", call ->
                StubServer.ok(select(store, "trackerShareholders", "proStageCode", call.param("projcode"), "company", "val")));
        s.route("POST", "v2/proView/successRule", call ->
                StubServer.ok(select(store, "trackerSuccessRules", "proStageCode", call.param("proStageCode"), "stage", "profit",
                        "repay", "cash", "custom")));

        // ---- tasks: budget against what was supplied or signed ----
        s.route("POST", "v2/proView/taskComplish/supply", call -> StubServer.ok(tasks(store, "supply", call.param("projCode"))));
        s.route("POST", "v2/proView/taskComplish/sale", call -> StubServer.ok(tasks(store, "sale", call.param("projCode"))));
        s.route("POST", "v2/proView/taskComplish/payback", call ->
                StubServer.ok(select(store, "trackerPaybacks", "projCode", call.param("projCode"), "beforePayback", "afterPayback",
                        "paybackPeriod", "paybackRate")));

        // ---- plans ----
        s.route("POST", "v2/proView/group", call -> {
            Map<String, String> groups = new LinkedHashMap<>();
            for (JsonObject p : plans(store, call.param("proStageCode"), null)) groups.putIfAbsent(str(p, "groupCode"), str(p, "groupName"));
            JsonArray out = new JsonArray();
            groups.forEach((code, name) -> {
                JsonObject g = new JsonObject();
                g.addProperty("groupName", name);
                g.addProperty("groupCode", code);
                out.add(g);
            });
            return StubServer.ok(out);
        });
        // the group's plans that end within [startDate, endDate]
        s.route("POST", "v2/proView/projectPlan", call -> {
            String group = call.param("groupCode");
            String from = call.param("startDate");
            String to = call.param("endDate");
            JsonArray out = new JsonArray();
            for (JsonObject p : plans(store, call.param("proStageCode"), null)) {
                String end = str(p, "end");
                if (!str(p, "groupCode").equals(group) || end.compareTo(from) < 0 || end.compareTo(to) > 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("groupName", str(p, "groupName"));
                o.addProperty("planStatus", planStatus(p));
                o.addProperty("level", str(p, "level"));
                o.addProperty("name", str(p, "name"));
                o.addProperty("duty", str(p, "duty"));
                o.addProperty("startDate", str(p, "start"));
                o.addProperty("endDate", end);
                o.addProperty("planfinish", end);
                out.add(o);
            }
            return StubServer.ok(out);
        });
        // plans overdue or due within a week and not finished, soonest first, rows startSize until currentSize
        s.route("POST", "v2/proView/planRisk", call -> {
            List<JsonObject> risks = plans(store, call.param("proStageCode"), p -> {
                String st = planStatus(p);
                return "到期未完成".equals(st) || "即将到期".equals(st);
            });
            int from = Math.min(intParam(call, "startSize", 0), risks.size());
            int to = Math.max(from, Math.min(intParam(call, "currentSize", risks.size()), risks.size()));
            JsonArray out = new JsonArray();
            for (JsonObject p : risks.subList(from, to)) {
                JsonObject o = new JsonObject();
                o.addProperty("groupname", str(p, "groupName"));
                o.addProperty("planstatus", planStatus(p));
                o.addProperty("level", str(p, "level"));
                o.addProperty("name", str(p, "name"));
                o.addProperty("duty", str(p, "duty"));
                o.addProperty("startDate", str(p, "start"));
                o.addProperty("endDate", str(p, "end"));
                o.addProperty("planfinish", str(p, "end"));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        // per group: the share of finished plans of each level, and of all its plans
        s.route("POST", "v2/proView/projectProgress", call -> {
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject p : plans(store, call.param("proStageCode"), null)) {
                groups.computeIfAbsent(str(p, "groupCode"), k -> new ArrayList<>()).add(p);
            }
            JsonArray out = new JsonArray();
            groups.forEach((code, list) -> {
                JsonObject o = new JsonObject();
                for (int i = 0; i < PROGRESS_LEVELS.length; i += 2) {
                    String level = PROGRESS_LEVELS[i + 1];
                    o.add(PROGRESS_LEVELS[i], finishedShare(list, p -> level.equals(str(p, "level"))));
                }
                o.add("panoramicPlan", finishedShare(list, p -> true));
                o.addProperty("groupName", str(list.get(0), "groupName"));
                o.addProperty("groupCode", code);
                out.add(o);
            });
            return StubServer.ok(out);
        });
        s.route("POST", "v2/proView/milestonePlan", call -> {
            JsonArray out = new JsonArray();
            int sort = 0;
            for (JsonObject p : plans(store, call.param("proStageCode"), levelAndGroup("里程碑", call.param("groupCode")))) {
                JsonObject o = new JsonObject();
                o.addProperty("planName", str(p, "name"));
                o.addProperty("taskStatus", planStatus(p));
                o.addProperty("actualTime", str(p, "actual"));
                o.addProperty("planDate", str(p, "end"));
                o.addProperty("sort", ++sort);
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.route("POST", "v2/proView/proNodeMonitoring", call -> {
            JsonArray out = new JsonArray();
            int sort = 0;
            for (JsonObject p : plans(store, call.param("proStageCode"), levelAndGroup("一级节点", call.param("groupCode")))) {
                JsonObject o = new JsonObject();
                o.addProperty("nodeName", str(p, "name"));
                o.addProperty("finishDate", str(p, "actual"));
                o.addProperty("planDate", str(p, "end"));
                o.addProperty("planStatus", planStatus(p));
                o.addProperty("sort", ++sort);
                out.add(o);
            }
            return StubServer.ok(out);
        });

        // ---- signs (projCode: a project, or one stage) ----
        s.route("POST", "qjjk/project/sign/statistic", call -> {
            String code = call.param("projCode");
            String yesterday = LocalDate.now().minusDays(1).toString();
            String year = String.valueOf(LocalDate.now().getYear());
            JsonArray out = new JsonArray();
            synchronized (store) {
                JsonObject project = store.find("trackerProjects", "projcode", code);
                if (project == null) return StubServer.ok(out);
                if (project.has("parentCode") && !project.get("parentCode").isJsonNull()) {
                    project = store.find("trackerProjects", "projcode", str(project, "parentCode"));
                }
                List<JsonObject> all = signs(store, code, sg -> true);
                List<JsonObject> ofYesterday = signs(store, code, sg -> str(sg, "signdate").startsWith(yesterday));
                JsonObject o = new JsonObject();
                o.addProperty("projCode", code);
                o.addProperty("yesterdaySignHouse", ofYesterday.size());
                o.addProperty("yesterdaySignMoney", sum(ofYesterday, "signmoney"));
                o.addProperty("totalSignHouse", all.size());
                o.addProperty("totalSignMoney", sum(all, "signmoney"));
                o.addProperty("saleRatio", (double) all.size() / project.get("saleableHouses").getAsInt());
                o.addProperty("paymentMoney", sum(all, "payment"));
                o.addProperty("yearpaymentMoney", sum(signs(store, code, sg -> str(sg, "signdate").startsWith(year)), "payment"));
                o.addProperty("data_date", LocalDate.now().toString());
                out.add(o);
            }
            return StubServer.ok(out);
        });
        s.route("POST", "qjjk/project/sign/tradeDistribution", call -> {
            Map<String, Double> byType = new LinkedHashMap<>();
            for (JsonObject sg : signs(store, call.param("projCode"), sg -> true)) {
                byType.merge(str(sg, "producttype"), sg.get("signmoney").getAsDouble(), Double::sum);
            }
            JsonArray out = new JsonArray();
            byType.forEach((name, value) -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", name);
                o.addProperty("value", value);
                out.add(o);
            });
            return StubServer.ok(out);
        });
        s.route("POST", "qjjk/project/sign/tradeTrend/byDays", call -> {
            String from = call.param("startDate");
            String to = call.param("endDate");
            return StubServer.ok(trend(store, call.param("projCode"), 10,
                    sg -> str(sg, "signdate").compareTo(from) >= 0 && str(sg, "signdate").substring(0, 10).compareTo(to) <= 0));
        });
        s.route("POST", "qjjk/project/sign/tradeTrend/byMonth", call -> StubServer.ok(trend(store, call.param("projCode"), 7, sg -> true)));
        s.route("POST", "qjjk/project/sign/newest", call -> {
            List<JsonObject> list = newestFirst(signs(store, call.param("projCode"), sg -> true), "signdate");
            return StubServer.ok(shape(list.subList(0, Math.min(intParam(call, "size", list.size()), list.size())), SIGN_FIELDS));
        });
        // the signs of one month ("yyyy-MM"), newest first
        s.route("POST", "qjjk/project/sign/list", call -> {
            String month = call.param("month");
            List<JsonObject> list = signs(store, call.param("projCode"), sg -> sameMonth(str(sg, "signdate"), month));
            return StubServer.ok(shape(newestFirst(list, "signdate"), SIGN_FIELDS));
        });

        // ---- channel customers (projCode: a project) ----
        s.route("POST", "qjjk/project/riskControl/statistic", call -> {
            List<JsonObject> all = customers(store, call.param("projCode"), c -> true);
            List<JsonObject> risky = customers(store, call.param("projCode"), c -> "风险".equals(str(c, "status")));
            JsonArray out = new JsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("normalcustomercount", all.size() - risky.size());
            o.addProperty("riskcustomercount", risky.size());
            o.addProperty("nosettleamount", sum(risky, "nosettleamount"));
            o.addProperty("riskaverageratio", all.isEmpty() ? 0.0 : (double) risky.size() / all.size());
            out.add(o);
            return StubServer.ok(out);
        });
        // per channel, of the customers reported within the last 7 days (type 1), month (2) or ever (3)
        s.route("POST", "qjjk/project/riskControl/channelRatio", call -> {
            int type = intParam(call, "type", 3);
            String since = type == 1 ? LocalDate.now().minusDays(6).toString() : type == 2 ? LocalDate.now().minusMonths(1).toString() : "";
            Map<String, JsonObject> byChannel = new LinkedHashMap<>();
            for (JsonObject c : customers(store, call.param("projCode"), c -> str(c, "reportdate").compareTo(since) >= 0)) {
                JsonObject o = byChannel.computeIfAbsent(str(c, "channel"), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("channel", k);
                    n.addProperty("normalcustomercount", 0);
                    n.addProperty("riskcustomercount", 0);
                    n.addProperty("nosettleamount", 0.0);
                    return n;
                });
                String count = "风险".equals(str(c, "status")) ? "riskcustomercount" : "normalcustomercount";
                o.addProperty(count, o.get(count).getAsInt() + 1);
                o.addProperty("nosettleamount", o.get("nosettleamount").getAsDouble() + c.get("nosettleamount").getAsDouble());
            }
            JsonArray out = new JsonArray();
            byChannel.values().forEach(out::add);
            return StubServer.ok(out);
        });
        s.route("POST", "qjjk/project/riskControl/newRiskCustomers", call -> {
            List<JsonObject> list = newestFirst(customers(store, call.param("projCode"), c -> "风险".equals(str(c, "status"))), "reportdate");
            return StubServer.ok(shape(list.subList(0, Math.min(intParam(call, "size", list.size()), list.size())), CUSTOMER_FIELDS));
        });
        s.route("GET", "app/qjjk/risk_customer/channels", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : customers(store, call.query("projCode"), c -> true)) {
                if (!out.contains(c.get("channel"))) out.add(c.get("channel"));
            }
            return StubServer.ok(out);
        });
        // newest first, narrowed by channel, month ("yyyy-M") and recheck when asked; pages of 10
        s.route("GET", "app/qjjk/risk_customer/list", call -> {
            String channel = call.query("channel");
            String month = call.query("month");
            String recheck = call.query("recheck");
            List<JsonObject> list = newestFirst(customers(store, call.query("projCode"), c ->
                    (channel == null || channel.equals(str(c, "channel"))) && (recheck == null || recheck.equals(str(c, "recheck")))
                            && (month == null || sameMonth(str(c, "reportdate"), month))), "reportdate");
            int current = intParam(call, "current", 1);
            int size = 10;
            JsonObject page = new JsonObject();
            page.addProperty("current", current);
            page.addProperty("pages", (list.size() + size - 1) / size);
            page.addProperty("size", size);
            page.addProperty("total", list.size());
            page.add("records", shape(list.subList(Math.min((current - 1) * size, list.size()), Math.min(current * size, list.size())), CUSTOMER_FIELDS));
            return StubServer.ok(page);
        });
    }

    private static final String[] SIGN_FIELDS = {"customer", "building", "adviser", "signmoney", "signdate"};
    private static final String[] CUSTOMER_FIELDS = {"name", "phone", "status", "recheck", "channel", "broker", "reportdate", "firstsnapdate"};

    /** "{today-3}" in a string field becomes the date three days before today (yyyy-MM-dd). */
    static void resolveDates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonPrimitive() || !e.getValue().getAsJsonPrimitive().isString()) continue;
            Matcher m = TODAY.matcher(e.getValue().getAsString());
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int days = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                m.appendReplacement(sb, LocalDate.now().plusDays(days).toString());
            }
            m.appendTail(sb);
            e.setValue(new JsonPrimitive(sb.toString()));
        }
    }

    /** A stage's or project's facts (ProjectSectionInfoBean) from its row. */
    static JsonObject sectionInfo(JsonObject row) {
        JsonObject info = row.getAsJsonObject("info").deepCopy();
        info.add("disktype", row.get("disktype"));
        info.add("status", row.get("status"));
        return info;
    }

    /** Finished on or before its end: 按时完成, after it: 延期完成; open: 到期未完成, 即将到期 (7 days), 进行中 or 未到期. */
    static String planStatus(JsonObject p) {
        String end = str(p, "end");
        String actual = str(p, "actual");
        String today = LocalDate.now().toString();
        if (actual != null) return actual.compareTo(end) <= 0 ? "按时完成" : "延期完成";
        if (end.compareTo(today) < 0) return "到期未完成";
        if (end.compareTo(LocalDate.now().plusDays(7).toString()) <= 0) return "即将到期";
        return str(p, "start").compareTo(today) <= 0 ? "进行中" : "未到期";
    }

    /** The stage's plans that pass the test, by their end date. */
    static List<JsonObject> plans(Store store, String stage, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list("trackerPlans")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "proStageCode").equals(stage) && (test == null || test.test(p))) out.add(p);
            }
        }
        out.sort(Comparator.comparing(p -> str(p, "end")));
        return out;
    }

    static Predicate<JsonObject> levelAndGroup(String level, String group) {
        return p -> level.equals(str(p, "level")) && (group == null || group.isEmpty() || group.equals(str(p, "groupCode")));
    }

    /** The share of finished plans among those that pass the test; null when none does. */
    static JsonElement finishedShare(List<JsonObject> plans, Predicate<JsonObject> test) {
        int all = 0;
        int done = 0;
        for (JsonObject p : plans) {
            if (!test.test(p)) continue;
            all++;
            if (str(p, "actual") != null) done++;
        }
        return all == 0 ? JsonNull.INSTANCE : new JsonPrimitive((double) done / all);
    }

    /** Supply tasks as given; a sale task's actual is what its stage signed. */
    static JsonArray tasks(Store store, String kind, String projCode) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.list("trackerTasks")) {
                JsonObject t = e.getAsJsonObject();
                if (!kind.equals(str(t, "kind")) || !str(t, "projCode").equals(projCode)) continue;
                double budget = t.get("budget").getAsDouble();
                double actual = "sale".equals(kind) ? sum(signs(store, str(t, "proStageCode"), sg -> true), "signmoney") : t.get("actual").getAsDouble();
                JsonObject o = new JsonObject();
                o.addProperty("stage", str(t, "stage"));
                o.addProperty("budget", budget);
                o.addProperty("actual", actual);
                o.addProperty("balance", actual - budget);
                o.addProperty("completeRate", actual / budget);
                out.add(o);
            }
        }
        return out;
    }

    /** The signs of a stage, or of every stage of a project, that pass the test. */
    static List<JsonObject> signs(Store store, String code, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list("trackerSigns")) {
                JsonObject sg = e.getAsJsonObject();
                String stage = str(sg, "proStageCode");
                JsonObject row = store.find("trackerProjects", "projcode", stage);
                if ((stage.equals(code) || code.equals(str(row, "parentCode"))) && test.test(sg)) out.add(sg);
            }
        }
        return out;
    }

    /** Houses and money signed per day (key length 10) or month (7), in date order. */
    static JsonArray trend(Store store, String code, int keyLength, Predicate<JsonObject> test) {
        Map<String, JsonObject> byKey = new TreeMap<>();
        for (JsonObject sg : signs(store, code, test)) {
            JsonObject o = byKey.computeIfAbsent(str(sg, "signdate").substring(0, keyLength), k -> {
                JsonObject n = new JsonObject();
                n.addProperty("date", k);
                n.addProperty("projCode", code);
                n.addProperty("house", 0);
                n.addProperty("money", 0.0);
                n.addProperty("data_date", LocalDate.now().toString());
                return n;
            });
            o.addProperty("house", o.get("house").getAsInt() + 1);
            o.addProperty("money", o.get("money").getAsDouble() + sg.get("signmoney").getAsDouble());
        }
        JsonArray out = new JsonArray();
        byKey.values().forEach(out::add);
        return out;
    }

    static List<JsonObject> customers(Store store, String projCode, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list("trackerRiskCustomers")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "projCode").equals(projCode) && test.test(c)) out.add(c);
            }
        }
        return out;
    }

    /** A date ("yyyy-MM-dd...") in the month asked as "yyyy-MM" or "yyyy-M". */
    static boolean sameMonth(String date, String month) {
        String[] ym = month.split("-");
        return Integer.parseInt(date.substring(0, 4)) == Integer.parseInt(ym[0])
                && Integer.parseInt(date.substring(5, 7)) == Integer.parseInt(ym[1]);
    }

    static List<JsonObject> newestFirst(List<JsonObject> list, String dateField) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort((a, b) -> str(b, dateField).compareTo(str(a, dateField)));
        return out;
    }

    static JsonArray select(Store store, String collection, String field, String value, String... fields) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list(collection)) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, field) != null && str(o, field).equals(value)) rows.add(o);
            }
        }
        return shape(rows, fields);
    }

    static JsonArray shape(List<JsonObject> rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject o = new JsonObject();
            for (String f : fields) o.add(f, r.get(f));
            out.add(o);
        }
        return out;
    }

    static double sum(List<JsonObject> rows, String field) {
        double total = 0;
        for (JsonObject r : rows) total += r.get(field).getAsDouble();
        return total;
    }

    static int intParam(StubServer.Call call, String name, int fallback) {
        String v = call.param(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
