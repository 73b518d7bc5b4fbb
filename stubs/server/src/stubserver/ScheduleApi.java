/*
 * Schedules live in the store's "schedules" list, and all reads and writes take the store's lock.
 * Repeating schedules are expanded by occurrences into start and end pairs up to a limit date. The
 * month view, day agenda and conflict check all work from those pairs. Who may edit or see a
 * schedule follows from its creator, owner, collaborators and readers, and from the
 * "calendarAuths" grants that the owner replaces as a whole list.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Schedules (schedule/management/*, app/calendar/new/schedule/*): stored schedules with their
 * collaborators and readers, month views, day agendas and conflicts computed from them, and who
 * may see whose calendar. A stored schedule holds the fields the app posts (docOwner as a user id,
 * docAssociate / authReaders as {id, type}, times as "yyyy-MM-dd HH:mm:ss"). A day's agenda also
 * lists the owner's punches of that day (type SIGNIN, from SignApi's "punches").
 */
final class ScheduleApi {
    private ScheduleApi() {
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    static void register(StubServer s) {
        Store store = s.store;
        store.load("schedule.json");

        // the ids of the people whose schedules are kept out of the pickers
        s.route("GET", "schedule/management/LeaderList", call -> {
            JsonArray ids = new JsonArray();
            for (JsonElement e : store.list("leaders")) ids.add(e);
            return StubServer.ok(ids);
        });
        // whether loginId may add to userId's calendar: their own, or one userId has authorised them for
        s.route("GET", "schedule/management/user/ifAuth", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("ifAuth", authorised(store, call.query("loginId"), call.query("userId")));
            return StubServer.ok(body);
        });
        s.route("GET", "schedule/management/user/listByUser", call -> {
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.list("calendarAuths")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("userId").getAsString().equals(call.query("id"))) list.add(checkBean(store, a.get("authId").getAsString(), false));
                }
            }
            return StubServer.ok(list);
        });
        // replaces the caller's list of people who may see and add to their calendar
        s.route("POST", "schedule/management/user/add", call -> {
            JsonObject body = call.json();
            if (!call.userId.equals(body.get("userId").getAsString())) return StubServer.fail("3003", "无权修改");
            synchronized (store) {
                JsonArray auths = store.list("calendarAuths");
                for (int i = auths.size() - 1; i >= 0; i--) {
                    if (auths.get(i).getAsJsonObject().get("userId").getAsString().equals(call.userId)) auths.remove(i);
                }
                for (JsonElement e : body.getAsJsonArray("authList")) {
                    JsonObject a = new JsonObject();
                    a.addProperty("userId", call.userId);
                    a.add("authId", e.getAsJsonObject().get("id"));
                    auths.add(a);
                }
            }
            return StubServer.ok(null);
        });
        s.route("POST", "schedule/management/add", call -> {
            JsonObject body = call.json();
            String error = check(store, body, call.userId);
            if (error != null) return StubServer.fail("3001", error);
            JsonObject schedule = stored(body);
            synchronized (store) {
                schedule.addProperty("id", store.newId());
                store.list("schedules").add(schedule);
            }
            return StubServer.ok(null);
        });
        s.route("POST", "schedule/management/edit", call -> {
            JsonObject body = call.json();
            synchronized (store) {
                JsonObject old = store.find("schedules", "id", text(body, "id"));
                if (old == null) return StubServer.fail("3002", "日程不存在");
                if (!"EDIT_ALL".equals(ifEdit(old, call.userId))) return StubServer.fail("3003", "无权编辑该日程");
                String error = check(store, body, call.userId);
                if (error != null) return StubServer.fail("3001", error);
                JsonObject schedule = stored(body);
                schedule.add("id", old.get("id"));
                schedule.add("docCreatorId", old.get("docCreatorId"));
                store.list("schedules").remove(old);
                store.list("schedules").add(schedule);
            }
            return StubServer.ok(null);
        });
        s.route("DELETE", "schedule/management/delete/{id}", call -> {
            synchronized (store) {
                JsonObject old = store.find("schedules", "id", call.pathParams.get("id"));
                if (old == null) return StubServer.fail("3002", "日程不存在");
                if (!"EDIT_ALL".equals(ifEdit(old, call.userId))) return StubServer.fail("3003", "无权删除该日程");
                store.list("schedules").remove(old);
            }
            return StubServer.ok(null);
        });
        s.route("GET", "schedule/management/detail/{id}", call -> {
            synchronized (store) {
                JsonObject schedule = store.find("schedules", "id", call.pathParams.get("id"));
                if (schedule == null) return StubServer.fail("3002", "日程不存在");
                if (!visible(store, schedule, call.userId)) return StubServer.fail("3003", "无权查看该日程");
                JsonObject d = schedule.deepCopy();
                d.add("docOwner", userBean(store, text(schedule, "docOwner"), "USER"));
                d.add("docAssociate", userBeans(store, schedule.getAsJsonArray("docAssociate")));
                d.add("authReaders", userBeans(store, schedule.getAsJsonArray("authReaders")));
                d.addProperty("isComplete", end(schedule).before(new Date()));
                d.addProperty("ifEdit", ifEdit(schedule, call.userId));
                return StubServer.ok(d);
            }
        });
        // the members (users) that already have another schedule in the time span; none when no clash
        s.route("POST", "schedule/management/user/conflict", call -> {
            JsonObject body = call.json();
            Date from = parse(text(body, "startDate"));
            Date to = parse(text(body, "endDate"));
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : body.getAsJsonArray("conflictVO")) {
                    JsonObject member = e.getAsJsonObject();
                    if (!"USER".equals(text(member, "type"))) continue;
                    if (!busy(store, member.get("id").getAsString(), from, to, text(body, "id"))) continue;
                    JsonObject c = new JsonObject();
                    c.add("id", member.get("id"));
                    c.add("name", member.get("name"));
                    c.addProperty("ifConflict", true);
                    c.add("type", member.get("type"));
                    list.add(c);
                }
            }
            return StubServer.ok(list);
        });
        // the days from startDate to endDate on which userId has schedules, as MonthData lists
        s.route("GET", "app/calendar/new/schedule/new/monthScheduleView", call -> {
            String userId = call.query("userId");
            Date first = parseDay(call.query("startDate"));
            Date last = parseDay(call.query("endDate"));
            Map<String, JsonArray> days = new TreeMap<>();
            synchronized (store) {
                for (JsonElement e : store.list("schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    if (!involves(schedule, userId)) continue;
                    for (Date[] span : occurrences(schedule, last)) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(dayOf(span[0]));
                        while (!c.getTime().after(span[1]) && !c.getTime().after(last)) {
                            if (!c.getTime().before(first)) {
                                JsonObject m = new JsonObject();
                                m.addProperty("type", "SCHEDULE");
                                m.addProperty("isVisible", visible(store, schedule, call.userId));
                                m.addProperty("startDate", format(span[0]));
                                days.computeIfAbsent(new SimpleDateFormat(DAY).format(c.getTime()), k -> new JsonArray()).add(m);
                            }
                            c.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                }
            }
            JsonObject body = new JsonObject();
            for (Map.Entry<String, JsonArray> d : days.entrySet()) body.add(d.getKey(), d.getValue());
            return StubServer.ok(body);
        });
        // userId's agenda of one day: the schedules that touch it, then the punches, by time
        s.route("GET", "app/calendar/new/schedule/dailyAgenda", call -> {
            String userId = call.query("userId");
            Date day = parseDay(call.query("date"));
            Calendar next = Calendar.getInstance();
            next.setTime(day);
            next.add(Calendar.DAY_OF_MONTH, 1);
            List<JsonObject> items = new ArrayList<>();
            synchronized (store) {
                for (JsonElement e : store.list("schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    if (!involves(schedule, userId)) continue;
                    for (Date[] span : occurrences(schedule, next.getTime())) {
                        if (span[0].before(next.getTime()) && !span[1].before(day)) items.add(dayData(store, schedule, span, call.userId));
                    }
                }
                String today = call.query("date");
                for (JsonElement e : store.list("punches")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!userId.equals(text(p, "userId")) || !text(p, "signTime").startsWith(today)) continue;
                    JsonObject d = new JsonObject();
                    d.addProperty("title", "签到");
                    d.add("id", p.get("id"));
                    d.addProperty("isVisible", true);
                    d.addProperty("theme", "");
                    d.addProperty("time", text(p, "signTime").substring(11, 16));
                    d.addProperty("content", "");
                    d.addProperty("type", "SIGNIN");
                    d.addProperty("plan", "");
                    d.add("address", p.get("address"));
                    d.addProperty("participant", "");
                    d.addProperty("workName", "");
                    d.addProperty("sort", text(p, "signTime"));
                    items.add(d);
                }
            }
            items.sort((a, b) -> text(a, "sort").compareTo(text(b, "sort")));
            JsonArray list = new JsonArray();
            for (JsonObject item : items) {
                item.remove("sort");
                list.add(item);
            }
            return StubServer.ok(list);
        });
    }

    /** Why the posted schedule is refused, or null. */
    private static String check(Store store, JsonObject body, String userId) {
        if (text(body, "docSubject").trim().isEmpty()) return "日程内容不能为空";
        if (parse(text(body, "docStartTime")).after(parse(text(body, "docFinishTime")))) return "日程开始时间不能大于结束时间";
        String owner = text(body, "docOwner");
        if (!owner.isEmpty() && !authorised(store, userId, owner)) return "无权为该用户添加日程";
        return null;
    }

    /** The schedule as stored: the posted fields, times in full, the owner defaulting to the creator. */
    private static JsonObject stored(JsonObject body) {
        JsonObject schedule = body.deepCopy();
        schedule.addProperty("docStartTime", format(parse(text(body, "docStartTime"))));
        schedule.addProperty("docFinishTime", format(parse(text(body, "docFinishTime"))));
        if (text(body, "docOwner").isEmpty()) schedule.add("docOwner", body.get("docCreatorId"));
        return schedule;
    }

    private static boolean authorised(Store store, String loginId, String userId) {
        if (loginId == null || userId == null) return false;
        if (loginId.equals(userId)) return true;
        synchronized (store) {
            for (JsonElement e : store.list("calendarAuths")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("userId").getAsString().equals(userId) && a.get("authId").getAsString().equals(loginId)) return true;
            }
        }
        return false;
    }

    /** EDIT_ALL for its creator and owner, EDIT_NOTIFY for a collaborator, else EDIT_NO. */
    private static String ifEdit(JsonObject schedule, String userId) {
        if (userId.equals(text(schedule, "docCreatorId")) || userId.equals(text(schedule, "docOwner"))) return "EDIT_ALL";
        return member(schedule.getAsJsonArray("docAssociate"), userId) ? "EDIT_NOTIFY" : "EDIT_NO";
    }

    private static boolean involves(JsonObject schedule, String userId) {
        return !"EDIT_NO".equals(ifEdit(schedule, userId));
    }

    /** Public schedules are seen by all; the others by the people in them, their readers and whom the owner authorised. */
    private static boolean visible(Store store, JsonObject schedule, String userId) {
        return "PUBLIC".equals(text(schedule, "fdAuthorityType")) || involves(schedule, userId)
                || authorised(store, userId, text(schedule, "docOwner"))
                || ("DEFAULT".equals(text(schedule, "fdAuthorityType")) && member(schedule.getAsJsonArray("authReaders"), userId));
    }

    private static boolean member(JsonArray people, String userId) {
        if (people == null) return false;
        for (JsonElement e : people) {
            if (userId.equals(text(e.getAsJsonObject(), "id"))) return true;
        }
        return false;
    }

    /** Whether the user is in another schedule (not [exceptId]) that overlaps from..to. */
    private static boolean busy(Store store, String userId, Date from, Date to, String exceptId) {
        for (JsonElement e : store.list("schedules")) {
            JsonObject schedule = e.getAsJsonObject();
            if (text(schedule, "id").equals(exceptId) || !involves(schedule, userId)) continue;
            for (Date[] span : occurrences(schedule, to)) {
                if (span[0].before(to) && span[1].after(from)) return true;
            }
        }
        return false;
    }

    /** The start and end of each occurrence that starts by [until]. */
    private static List<Date[]> occurrences(JsonObject schedule, Date until) {
        List<Date[]> list = new ArrayList<>();
        Date start = parse(text(schedule, "docStartTime"));
        long length = end(schedule).getTime() - start.getTime();
        String freq = text(schedule, "recurrenceFreq");
        String endType = text(schedule, "recurrenceEndType");
        int count = "UNTIL_ONCE".equals(endType) ? Integer.parseInt(text(schedule, "recurrenceCount")) : Integer.MAX_VALUE;
        Date last = "UNTIL_DAY".equals(endType) ? parseDay(text(schedule, "recurrenceUntil")) : null;
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        while (list.size() < count && !c.getTime().after(until) && (last == null || !dayOf(c.getTime()).after(last))) {
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if (!"WORK_DAY".equals(freq) || (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY)) {
                list.add(new Date[]{c.getTime(), new Date(c.getTimeInMillis() + length)});
            }
            if ("DAILY".equals(freq) || "WORK_DAY".equals(freq)) c.add(Calendar.DAY_OF_MONTH, 1);
            else if ("WEEKLY".equals(freq)) c.add(Calendar.WEEK_OF_YEAR, 1);
            else if ("MONTHLY".equals(freq)) c.add(Calendar.MONTH, 1);
            else break;
        }
        return list;
    }

    private static JsonObject dayData(Store store, JsonObject schedule, Date[] span, String viewer) {
        JsonObject d = new JsonObject();
        d.add("title", schedule.get("docSubject"));
        d.add("id", schedule.get("id"));
        d.addProperty("isVisible", visible(store, schedule, viewer));
        d.add("theme", schedule.get("docSubject"));
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        d.addProperty("time", hm.format(span[0]) + "-" + hm.format(span[1]));
        d.add("content", schedule.get("docSubject"));
        d.addProperty("type", "SCHEDULE");
        d.addProperty("plan", "");
        d.addProperty("address", "");
        StringBuilder names = new StringBuilder();
        for (JsonElement e : userBeans(store, schedule.getAsJsonArray("docAssociate"))) {
            if (names.length() > 0) names.append("、");
            names.append(e.getAsJsonObject().get("name").getAsString());
        }
        d.addProperty("participant", names.toString());
        d.addProperty("workName", "");
        d.addProperty("ifEdit", ifEdit(schedule, viewer));
        d.add("docOwner", userBean(store, text(schedule, "docOwner"), "USER"));
        d.add("docCreator", userBean(store, text(schedule, "docCreatorId"), "USER"));
        d.addProperty("sort", format(span[0]));
        return d;
    }

    private static JsonArray userBeans(Store store, JsonArray people) {
        JsonArray list = new JsonArray();
        if (people != null) {
            for (JsonElement e : people) list.add(userBean(store, text(e.getAsJsonObject(), "id"), text(e.getAsJsonObject(), "type")));
        }
        return list;
    }

    /** A person or department as ScheduleUserListData {id, type, avatar, name, pathName}. */
    private static JsonObject userBean(Store store, String id, String type) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("type", type);
        JsonObject user = store.user(id);
        if (user != null) {
            JsonObject job = user.getAsJsonObject("userJob");
            b.addProperty("avatar", text(user.getAsJsonObject("user"), "avatar"));
            b.add("name", user.getAsJsonObject("user").get("name"));
            b.addProperty("pathName", text(job, "orgPathName"));
        } else {
            JsonObject org = org(store, id);
            b.addProperty("avatar", "");
            b.addProperty("name", org == null ? id : last(text(org, "pathName"), ">"));
            b.addProperty("pathName", org == null ? "" : text(org, "pathName"));
        }
        return b;
    }

    private static JsonObject checkBean(Store store, String id, boolean isOrg) {
        JsonObject u = userBean(store, id, isOrg ? "ORG" : "USER");
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("isOrg", isOrg);
        b.add("name", u.get("name"));
        b.add("path", u.get("pathName"));
        b.add("avatar", u.get("avatar"));
        return b;
    }

    private static JsonObject org(Store store, String id) {
        for (JsonElement e : store.list("orgs")) {
            if (last(text(e.getAsJsonObject(), "pathId"), ",").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String last(String path, String sep) {
        String[] parts = path.split(sep);
        return parts[parts.length - 1];
    }

    private static Date end(JsonObject schedule) {
        return parse(text(schedule, "docFinishTime"));
    }

    /** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" (the app sends both). */
    static Date parse(String time) {
        try {
            return new SimpleDateFormat(time.length() == 16 ? "yyyy-MM-dd HH:mm" : TIME).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    static Date parseDay(String day) {
        try {
            return new SimpleDateFormat(DAY).parse(day);
        } catch (ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }

    private static Date dayOf(Date time) {
        return parseDay(new SimpleDateFormat(DAY).format(time));
    }

    static String format(Date time) {
        return new SimpleDateFormat(TIME).format(time);
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
