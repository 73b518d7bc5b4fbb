package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Attendance (signin/punch/*): punches, the places one may punch at, the working hours, auto-sign
 * windows and reminders, from sign.json and the app's posts. A stored punch is {id, userId,
 * deviceId (the app's deviceId header), signTime "yyyy-MM-dd HH:mm:ss", title, address, lat, lng,
 * ifOutSide, remark}. A workday is Monday to Friday; its summary (recordView, checkData) is computed
 * from the user's punches that day against "workTime": none on a past workday is an absence, one
 * is half an absence, a first punch after the start is late and a last one before the end early.
 */
final class SignApi {
    private SignApi() {
    }

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    static void register(StubServer s) {
        Store store = s.store;
        store.load("sign.json");

        // the devices the caller punched with today, as DeviceData
        s.route("GET", "signin/punch/data/listDeviceByDate", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : punches(store, call.userId, today())) {
                JsonObject d = new JsonObject();
                d.add("id", p.get("id"));
                d.add("deviceId", p.get("deviceId"));
                d.add("signTime", p.get("signTime"));
                d.add("userCode", store.user(call.userId).getAsJsonObject("user").get("username"));
                list.add(d);
            }
            return StubServer.ok(list);
        });
        // the places of the caller's business units; the list only when the app's copy (sign) is not the current one
        s.route("GET", "signin/punch/data/findLocations", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("curTime", new SimpleDateFormat(TIME).format(new Date()));
            String version = store.object("punchSetting").get("locationsVersion").getAsString();
            body.addProperty("sign", version);
            body.add("loc", version.equals(call.query("sign")) ? null : places(store, call.userId));
            return StubServer.ok(body);
        });
        s.route("GET", "signin/punch/data/getSameRecords", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : punches(store, call.userId, today())) list.add(sameRecord(p));
            return StubServer.ok(list);
        });
        // a punch: inside one of the caller's places, or marked outside with a reason; within the
        // punch hours; from the device of the day's first punch
        s.route("POST", "signin/punch/data/signIn/v2", call -> {
            JsonObject body = call.json();
            JsonObject setting = store.object("punchSetting");
            String now = new SimpleDateFormat("HH:mm").format(new Date());
            if (now.compareTo(text(setting, "punchFrom")) < 0 || now.compareTo(text(setting, "punchTo")) > 0) {
                return StubServer.fail("4002", "当前不在打卡时间内");
            }
            boolean outside = body.has("ifOutSide") && body.get("ifOutSide").getAsBoolean();
            if (!outside && nearest(store, call.userId, body.get("lat").getAsDouble(), body.get("lng").getAsDouble()) == null) {
                return StubServer.fail("4001", "不在考勤范围内");
            }
            if (outside && text(body, "remark").isEmpty()) return StubServer.fail("4003", "外勤打卡请填写备注");
            String device = call.header("deviceId");
            List<JsonObject> todays = punches(store, call.userId, today());
            if (!todays.isEmpty() && !text(todays.get(0), "deviceId").equals(device)) {
                return StubServer.fail("4004", "今日已在其他设备打卡");
            }
            JsonObject p = new JsonObject();
            synchronized (store) {
                p.addProperty("id", store.newId());
                p.addProperty("userId", call.userId);
                p.addProperty("deviceId", device);
                p.addProperty("signTime", new SimpleDateFormat(TIME).format(new Date()));
                p.add("title", body.get("title"));
                p.add("address", body.get("address"));
                p.add("lat", body.get("lat"));
                p.add("lng", body.get("lng"));
                p.addProperty("ifOutSide", outside);
                p.addProperty("remark", text(body, "remark"));
                store.list("punches").add(p);
            }
            return StubServer.ok(sameRecord(p));
        });
        // the caller's punches of one day (the clock-in screen's list)
        s.route("GET", "app/signIn/web/everyDayRecords", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : punches(store, call.userId, call.query("date"))) {
                JsonObject r = new JsonObject();
                r.addProperty("workDate", call.query("date"));
                r.add("signTime", p.get("signTime"));
                r.add("title", p.get("title"));
                r.add("address", p.get("address"));
                r.add("ifOutSide", p.get("ifOutSide"));
                r.add("remark", p.get("remark"));
                list.add(r);
            }
            return StubServer.ok(list);
        });
        // one summary per day from startDate to endDate (days after today have none)
        s.route("GET", "signin/punch/data/recordView/v3", call -> {
            JsonArray list = new JsonArray();
            for (String day : days(call.query("startDate"), call.query("endDate"))) list.add(summary(store, call.userId, day));
            return StubServer.ok(list);
        });
        // a day's punches: the first and the last as the day's start and end cards
        s.route("GET", "signin/punch/data/dailyRecord/v3", call -> {
            List<JsonObject> todays = punches(store, call.userId, call.query("date"));
            JsonArray records = new JsonArray();
            if (!todays.isEmpty()) records.add(card(todays.get(0)));
            if (todays.size() > 1) records.add(card(todays.get(todays.size() - 1)));
            JsonObject body = new JsonObject();
            body.add("punchRecords", records);
            body.add("punchLeaves", new JsonArray());
            return StubServer.ok(body);
        });
        // the month's anomalies by kind: absent, late, early (workdays flagged), rest (none here)
        s.route("GET", "signin/punch/data/checkData", call -> {
            JsonObject body = new JsonObject();
            JsonArray absent = new JsonArray();
            JsonArray late = new JsonArray();
            JsonArray early = new JsonArray();
            for (String day : days(call.query("startDate"), call.query("endDate"))) {
                JsonObject sum = summary(store, call.userId, day);
                if (!sum.get("exception").getAsBoolean()) continue;
                List<JsonObject> todays = punches(store, call.userId, day);
                JsonObject a = new JsonObject();
                a.addProperty("workDate", day);
                a.addProperty("exception", true);
                a.add("absentDays", sum.get("absentDays"));
                a.addProperty("lateMinutes", sum.get("lateMinutes").getAsInt());
                a.addProperty("earlyMinutes", sum.get("earlyMinutes").getAsInt());
                a.addProperty("actualStartDt", todays.isEmpty() ? null : text(todays.get(0), "signTime"));
                a.addProperty("actualEndDt", todays.size() < 2 ? null : text(todays.get(todays.size() - 1), "signTime"));
                a.addProperty("startCardNbr", todays.isEmpty() ? null : text(todays.get(0), "id"));
                a.addProperty("endCardNbr", todays.size() < 2 ? null : text(todays.get(todays.size() - 1), "id"));
                if (sum.get("absentDays").getAsDouble() > 0) absent.add(a);
                if (sum.get("lateTimes").getAsInt() > 0) late.add(a);
                if (sum.get("earlyTimes").getAsInt() > 0) early.add(a);
            }
            body.add("rest", new JsonArray());
            body.add("late", late);
            body.add("early", early);
            body.add("absent", absent);
            return StubServer.ok(body);
        });

        // auto-sign windows of the caller, as AutomaticData
        s.route("GET", "signin/punch/setting/autoSetting/list/v2", call -> StubServer.ok(mine(store, "autoSettings", call.userId)));
        s.route("POST", "signin/punch/setting/autoSetting/save/v2", call -> {
            JsonObject body = call.json();
            String begin = text(body, "beginTime");
            String end = text(body, "endTime");
            if (begin.isEmpty() || end.isEmpty() || begin.compareTo(end) > 0) return StubServer.fail("4101", "时间段不正确");
            synchronized (store) {
                for (JsonObject other : mine(store, "autoSettings", call.userId)) {
                    if (!text(other, "id").equals(text(body, "id"))
                            && begin.compareTo(text(other, "endTime")) <= 0 && end.compareTo(text(other, "beginTime")) >= 0) {
                        return StubServer.fail("4102", "与已有时间段重叠");
                    }
                }
                JsonObject a = store.find("autoSettings", "id", text(body, "id"));
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("id", store.newId());
                    a.addProperty("userId", call.userId);
                    a.addProperty("enable", true);
                    store.list("autoSettings").add(a);
                } else if (!call.userId.equals(text(a, "userId"))) {
                    return StubServer.fail("4103", "无权修改");
                }
                a.addProperty("beginTime", begin);
                a.addProperty("endTime", end);
                if (body.has("enable")) a.add("enable", body.get("enable"));
                return StubServer.ok(a);
            }
        });
        s.route("POST", "app/signIn/web/setting/auto/update", call -> {
            JsonObject body = call.json();
            synchronized (store) {
                JsonObject a = store.find("autoSettings", "id", text(body, "id"));
                if (a == null || !call.userId.equals(text(a, "userId"))) return StubServer.fail("4104", "时间段不存在");
                a.add("enable", body.get("enable"));
            }
            return StubServer.ok(null);
        });
        s.route("DELETE", "signin/punch/setting/autoSetting/delete/v2/{id}", call -> {
            synchronized (store) {
                JsonObject a = store.find("autoSettings", "id", call.pathParams.get("id"));
                if (a == null || !call.userId.equals(text(a, "userId"))) return StubServer.fail("4104", "时间段不存在");
                store.list("autoSettings").remove(a);
            }
            return StubServer.ok(null);
        });

        // reminders of the caller, as RemindData
        s.route("GET", "signin/punch/setting/notice/list", call -> StubServer.ok(mine(store, "notices", call.userId)));
        s.route("POST", "signin/punch/setting/notice/saveOrUpdate", call -> {
            JsonObject body = call.json();
            if (text(body, "noticeTime").isEmpty()) return StubServer.fail("4201", "提醒时间不能为空");
            synchronized (store) {
                JsonObject n = store.find("notices", "id", text(body, "id"));
                if (n == null) {
                    n = new JsonObject();
                    n.addProperty("id", store.newId());
                    n.addProperty("userId", call.userId);
                    store.list("notices").add(n);
                } else if (!call.userId.equals(text(n, "userId"))) {
                    return StubServer.fail("4203", "无权修改");
                }
                for (String field : new String[]{"noticeTime", "type", "enable", "dateType", "dateNum"}) {
                    if (body.has(field)) n.add(field, body.get(field));
                }
                if (!n.has("enable")) n.addProperty("enable", true);
                return StubServer.ok(n);
            }
        });
        s.route("DELETE", "signin/punch/setting/notice/del/{id}", call -> {
            synchronized (store) {
                JsonObject n = store.find("notices", "id", call.pathParams.get("id"));
                if (n == null || !call.userId.equals(text(n, "userId"))) return StubServer.fail("4202", "提醒不存在");
                store.list("notices").remove(n);
            }
            return StubServer.ok(true);
        });
    }

    private static String today() {
        return new SimpleDateFormat(DAY).format(new Date());
    }

    /** The user's punches of a day, oldest first. */
    private static List<JsonObject> punches(Store store, String userId, String day) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list("punches")) {
                JsonObject p = e.getAsJsonObject();
                if (userId.equals(text(p, "userId")) && day != null && text(p, "signTime").startsWith(day)) list.add(p);
            }
        }
        list.sort((a, b) -> text(a, "signTime").compareTo(text(b, "signTime")));
        return list;
    }

    private static List<JsonObject> mine(Store store, String collection, String userId) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.list(collection)) {
                if (userId.equals(text(e.getAsJsonObject(), "userId"))) list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** The places of the user's business units (all places for a user without one). */
    private static JsonArray places(Store store, String userId) {
        List<String> bus = new ArrayList<>();
        for (JsonElement e : store.user(userId).getAsJsonArray("userPersonnel")) bus.add(text(e.getAsJsonObject(), "businessUnit"));
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.list("punchLocations")) {
                if (bus.isEmpty() || bus.contains(text(e.getAsJsonObject(), "bu"))) list.add(e);
            }
        }
        return list;
    }

    /** The first of the user's places whose radius (offset, metres) holds the point, or null. */
    private static JsonObject nearest(Store store, String userId, double lat, double lng) {
        for (JsonElement e : places(store, userId)) {
            JsonObject place = e.getAsJsonObject();
            if (distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()) <= place.get("offset").getAsInt()) return place;
        }
        return null;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static JsonObject sameRecord(JsonObject p) {
        JsonObject r = new JsonObject();
        r.add("signTime", p.get("signTime"));
        r.add("title", p.get("title"));
        r.add("ifOutSide", p.get("ifOutSide"));
        r.add("remark", p.get("remark"));
        r.addProperty("processStatus", (String) null);
        return r;
    }

    private static JsonObject card(JsonObject p) {
        JsonObject c = new JsonObject();
        c.addProperty("type", "");
        c.addProperty("mark", "");
        c.add("cardTime", p.get("signTime"));
        c.add("cardAddress", p.get("address"));
        c.add("cardNbr", p.get("id"));
        c.add("cardType", p.get("ifOutSide"));
        c.add("cardReason", p.get("remark"));
        c.addProperty("cardSource", "APP");
        c.addProperty("status", true);
        return c;
    }

    /** The days from..to, up to today. */
    private static List<String> days(String from, String to) {
        List<String> list = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat(DAY);
        Calendar c = Calendar.getInstance();
        c.setTime(ScheduleApi.parseDay(from));
        String last = to.compareTo(today()) < 0 ? to : today();
        while (f.format(c.getTime()).compareTo(last) <= 0) {
            list.add(f.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** A day's SignInRecordDataV2, from the user's punches that day and the working hours. */
    private static JsonObject summary(Store store, String userId, String day) {
        JsonObject setting = store.object("punchSetting");
        Calendar c = Calendar.getInstance();
        c.setTime(ScheduleApi.parseDay(day));
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        boolean rest = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        boolean past = day.compareTo(today()) < 0;
        List<JsonObject> todays = punches(store, userId, day);
        double absent = 0;
        int late = 0;
        int early = 0;
        double hours = 0;
        if (!rest) {
            if (todays.isEmpty()) {
                if (past) absent = 1;
            } else {
                String first = text(todays.get(0), "signTime").substring(11, 16);
                late = Math.max(0, minutes(first) - minutes(text(setting, "workStart")));
                if (todays.size() > 1) {
                    String last = text(todays.get(todays.size() - 1), "signTime").substring(11, 16);
                    if (past) early = Math.max(0, minutes(text(setting, "workEnd")) - minutes(last));
                    hours = (minutes(last) - minutes(first)) / 60.0;
                } else if (past) {
                    absent = 0.5;
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("workDate", day);
        r.addProperty("restSw", rest);
        r.addProperty("exception", absent > 0 || late > 0 || early > 0);
        r.addProperty("absentDays", absent);
        r.addProperty("lateMinutes", late);
        r.addProperty("lateTimes", late > 0 ? 1 : 0);
        r.addProperty("earlyMinutes", early);
        r.addProperty("earlyTimes", early > 0 ? 1 : 0);
        r.addProperty("slipFlag", false);
        r.addProperty("leave", false);
        r.addProperty("workHours", hours);
        return r;
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
