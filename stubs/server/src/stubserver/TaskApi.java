/*
 * Registers the task-centre and index-alert routes on the server after merging task.json into the
 * store, and answers them from the store's "tasks" and "indexWarningMsgs" collections, which the
 * handlers change in place. relation() gives a user's standing on a task as creator, executor or
 * cc, and refuse() uses it to turn away writes to a missing, unrelated or finished task. Each
 * write appends a flow entry through addFlow, with an id from store.newId(). Replies are rebuilt
 * on each call by taskBean, taskDetail and alertBean, which look up names in "users"; dates are
 * "yyyy-MM-dd HH:mm:ss" text, so sorting them as strings puts the newest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The task centre (app/v2/task/*) and the index alerts the tasks point at (app/indexWarningMsg/*,
 * app/indexTask/list). A stored task holds its creator, executor and cc ids, the ids of the users
 * who have read it and its flow (CREATE, FEEDBACK, COMMENT, TRANSFER, FINISH entries).
 */
final class TaskApi {
    private TaskApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        store.load("task.json");

        // action: EXECUTOR (assigned to me), CREATE (I assigned), CC (copied to me); newest first
        s.route("GET", "app/v2/task/taskList", call -> {
            String action = call.query("action");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (action != null && action.equals(relation(task, call.userId, action))) mine.add(task);
            }
            mine.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonArray records = new JsonArray();
            for (JsonObject task : mine) records.add(taskBean(store, task, call.userId));
            return StubServer.ok(page(records, call.query("current"), call.query("size")));
        });
        // true when every task of the tab has been read by the user
        s.route("GET", "app/v2/task/isRead", call -> {
            String action = call.query("action");
            boolean read = true;
            for (JsonElement e : store.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (action != null && action.equals(relation(task, call.userId, action))) read &= viewed(task, call.userId);
            }
            return StubServer.ok(read);
        });
        s.route("GET", "app/v2/task/taskInfo", call -> {
            JsonObject task = store.find("tasks", "id", call.query("id"));
            if (task == null) return StubServer.fail("2001", "任务不存在");
            String action = relation(task, call.userId, null);
            if (action == null) return StubServer.fail("2003", "无权查看该任务");
            synchronized (store) {
                if (!viewed(task, call.userId)) task.getAsJsonArray("viewedBy").add(call.userId);
            }
            return StubServer.ok(taskDetail(store, task, call.userId, action));
        });
        s.route("POST", "app/v2/task/assignTask", call -> {
            JsonObject body = call.json();
            JsonArray executors = ids(body.get("executors"));
            String description = text(body, "description");
            if (executors.size() == 0) return StubServer.fail("2002", "请选择执行人");
            if (description == null || description.trim().isEmpty()) return StubServer.fail("2002", "请输入任务描述");
            for (JsonElement id : executors) {
                if (store.user(id.getAsString()) == null) return StubServer.fail("1004", "用户不存在");
            }
            JsonObject task = new JsonObject();
            task.addProperty("id", "t" + store.newId());
            task.addProperty("title", text(body, "title"));
            task.addProperty("description", description);
            String emerg = text(body, "emerg");
            task.addProperty("emerg", emerg == null ? "0" : emerg);
            task.addProperty("type", "1");
            task.addProperty("creatorId", call.userId);
            task.addProperty("createDate", now());
            task.addProperty("status", false);
            task.add("finishTime", JsonNull.INSTANCE);
            task.add("executorIds", executors);
            task.add("ccIds", ids(body.get("cc")));
            task.add("transferredBy", new JsonArray());
            JsonArray viewedBy = new JsonArray();
            viewedBy.add(call.userId);
            task.add("viewedBy", viewedBy);
            task.addProperty("indexWarningMsgId", text(body, "indexWarningMsgId"));
            task.add("flows", new JsonArray());
            addFlow(store, task, call.userId, "CREATE", "", text(body, "images"), executors);
            store.list("tasks").add(task);
            return StubServer.ok(null);
        });
        // FEEDBACK from the creator or an executor, COMMENT from anyone on the task
        s.route("POST", "app/v2/task/feedback", call -> {
            JsonObject body = call.json();
            JsonObject task = store.find("tasks", "id", text(body, "id"));
            String refused = refuse(task, call.userId);
            if (refused != null) return StubServer.fail("2003", refused);
            String logType = text(body, "logType");
            String action = relation(task, call.userId, null);
            if (!"COMMENT".equals(logType) && !"FEEDBACK".equals(logType)) return StubServer.fail("2002", "logType");
            if ("FEEDBACK".equals(logType) && "CC".equals(action)) return StubServer.fail("2003", "抄送人只能评论");
            String content = text(body, "content");
            if (content == null || content.trim().isEmpty()) return StubServer.fail("2002", "请输入内容");
            addFlow(store, task, call.userId, logType, content, text(body, "images"), null);
            return StubServer.ok(null);
        });
        // an executor hands the task on to more executors
        s.route("POST", "app/v2/task/flow", call -> {
            JsonObject body = call.json();
            JsonObject task = store.find("tasks", "id", text(body, "id"));
            String refused = refuse(task, call.userId);
            if (refused != null) return StubServer.fail("2003", refused);
            if (!"EXECUTOR".equals(relation(task, call.userId, "EXECUTOR"))) return StubServer.fail("2003", "只有执行人可以流转任务");
            JsonArray next = ids(body.get("executors"));
            if (next.size() == 0) return StubServer.fail("2002", "请选择执行人");
            synchronized (store) {
                JsonArray executors = task.getAsJsonArray("executorIds");
                for (JsonElement id : next) {
                    if (!executors.contains(id)) executors.add(id);
                }
                task.getAsJsonArray("transferredBy").add(call.userId);
            }
            addFlow(store, task, call.userId, "TRANSFER", text(body, "content"), null, next);
            return StubServer.ok(null);
        });
        // only the creator ends a task
        s.route("POST", "app/v2/task/finish", call -> {
            JsonObject body = call.json();
            JsonObject task = store.find("tasks", "id", text(body, "id"));
            String refused = refuse(task, call.userId);
            if (refused != null) return StubServer.fail("2003", refused);
            if (!call.userId.equals(task.get("creatorId").getAsString())) return StubServer.fail("2003", "只有指派人可以结束任务");
            addFlow(store, task, call.userId, "FINISH", "", null, null);
            synchronized (store) {
                task.addProperty("status", true);
                task.addProperty("finishTime", now());
            }
            return StubServer.ok(null);
        });
        // a user deletes one of their own comments on an open task
        s.route("DELETE", "app/v2/task/delComment/{taskLogId}", call -> {
            String logId = call.pathParams.get("taskLogId");
            synchronized (store) {
                for (JsonElement e : store.list("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    JsonArray flows = task.getAsJsonArray("flows");
                    for (int i = 0; i < flows.size(); i++) {
                        JsonObject flow = flows.get(i).getAsJsonObject();
                        if (!logId.equals(flow.get("taskLogId").getAsString())) continue;
                        if (!"COMMENT".equals(flow.get("type").getAsString()) || !call.userId.equals(flow.get("creatorId").getAsString())) {
                            return StubServer.fail("2003", "只能删除自己的评论");
                        }
                        if (task.get("status").getAsBoolean()) return StubServer.fail("2003", "任务已结束");
                        flows.remove(i);
                        return StubServer.ok(null);
                    }
                }
            }
            return StubServer.fail("2001", "评论不存在");
        });

        // ---- index alerts ----
        s.route("GET", "app/indexWarningMsg/getPage", call -> {
            String status = call.query("status");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("indexWarningMsgs")) {
                JsonObject alert = e.getAsJsonObject();
                if (status == null || status.equals(alert.get("status").getAsString())) found.add(alert);
            }
            found.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonArray records = new JsonArray();
            for (JsonObject alert : found) records.add(alertBean(store, alert));
            return StubServer.ok(page(records, call.query("current"), call.query("size")));
        });
        s.route("GET", "app/indexWarningMsg/getOne", call -> {
            JsonObject alert = store.find("indexWarningMsgs", "id", call.query("id"));
            if (alert == null) return StubServer.fail("2001", "预警不存在");
            JsonObject bean = alertBean(store, alert);
            bean.add("ccUserList", persons(store, alert.getAsJsonArray("ccUserIds")));
            return StubServer.ok(bean);
        });
        // the earlier alerts of the same index and dimension, newest first
        s.route("GET", "app/indexWarningMsg/getHistory", call -> {
            JsonObject alert = store.find("indexWarningMsgs", "id", call.query("id"));
            if (alert == null) return StubServer.fail("2001", "预警不存在");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : store.list("indexWarningMsgs")) {
                JsonObject other = e.getAsJsonObject();
                if (other.get("indexModuleName").equals(alert.get("indexModuleName")) && other.get("dimId").equals(alert.get("dimId"))) {
                    found.add(other);
                }
            }
            found.sort((a, b) -> b.get("createDate").getAsString().compareTo(a.get("createDate").getAsString()));
            JsonArray history = new JsonArray();
            for (JsonObject other : found) history.add(alertBean(store, other));
            return StubServer.ok(history);
        });
        // the tasks dispatched for an alert, one row per executor
        s.route("GET", "app/indexTask/list", call -> {
            String alertId = call.query("indexWarningMsgId");
            JsonObject alert = store.find("indexWarningMsgs", "id", alertId);
            JsonArray rows = new JsonArray();
            for (JsonElement e : store.list("tasks")) {
                JsonObject task = e.getAsJsonObject();
                if (alertId == null || !alertId.equals(text(task, "indexWarningMsgId"))) continue;
                for (JsonElement executor : task.getAsJsonArray("executorIds")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", task.get("id").getAsString());
                    row.addProperty("title", String.valueOf(text(task, "title")));
                    row.addProperty("description", task.get("description").getAsString());
                    row.addProperty("createDate", task.get("createDate").getAsString());
                    row.addProperty("updateDate", task.get("createDate").getAsString());
                    row.addProperty("feedbackTime", lastFlowTime(task));
                    String creatorId = task.get("creatorId").getAsString();
                    row.addProperty("creatorId", creatorId);
                    row.addProperty("createUser", creatorId);
                    row.addProperty("updateUser", creatorId);
                    row.addProperty("creatorName", name(store, creatorId));
                    row.addProperty("creatorOrgName", dept(store, creatorId));
                    row.addProperty("creatorAvatar", avatar(store, creatorId));
                    row.addProperty("executorId", executor.getAsString());
                    row.addProperty("executorName", name(store, executor.getAsString()));
                    row.addProperty("delFlag", false);
                    row.addProperty("images", "");
                    row.addProperty("indexModuleId", alert == null ? "" : alert.get("indexModuleId").getAsString());
                    row.addProperty("indexModuleName", alert == null ? "" : alert.get("indexModuleName").getAsString());
                    row.addProperty("indexWarningMsgId", alertId);
                    row.addProperty("indexWarningMsgName", alert == null ? "" : alert.get("title").getAsString());
                    row.addProperty("status", task.get("status").getAsBoolean() ? 1 : 0);
                    rows.add(row);
                }
            }
            return StubServer.ok(rows);
        });
    }

    /**
     * The user's relation to the task: CREATE, EXECUTOR or CC. With [wanted] the relation asked
     * for is checked first (a creator may also be an executor); null when the user has none.
     */
    static String relation(JsonObject task, String userId, String wanted) {
        boolean creator = userId.equals(task.get("creatorId").getAsString());
        boolean executor = contains(task.getAsJsonArray("executorIds"), userId);
        boolean cc = contains(task.getAsJsonArray("ccIds"), userId);
        if ("EXECUTOR".equals(wanted) && executor) return "EXECUTOR";
        if ("CC".equals(wanted) && cc) return "CC";
        if ("CREATE".equals(wanted) && creator) return "CREATE";
        if (wanted != null) return null;
        return creator ? "CREATE" : executor ? "EXECUTOR" : cc ? "CC" : null;
    }

    /** Why the user may not add to the task, or null. */
    private static String refuse(JsonObject task, String userId) {
        if (task == null) return "任务不存在";
        if (relation(task, userId, null) == null) return "无权操作该任务";
        if (task.get("status").getAsBoolean()) return "任务已结束";
        return null;
    }

    private static boolean viewed(JsonObject task, String userId) {
        return contains(task.getAsJsonArray("viewedBy"), userId);
    }

    private static void addFlow(Store store, JsonObject task, String userId, String type, String content, String images, JsonArray executors) {
        JsonObject flow = new JsonObject();
        flow.addProperty("taskLogId", "l" + store.newId());
        flow.addProperty("creatorId", userId);
        flow.addProperty("time", now());
        flow.addProperty("type", type);
        flow.addProperty("content", content == null ? "" : content);
        flow.addProperty("images", images == null ? "" : images);
        flow.add("executorIds", executors == null ? new JsonArray() : executors.deepCopy());
        synchronized (store) {
            task.getAsJsonArray("flows").add(flow);
        }
    }

    private static String lastFlowTime(JsonObject task) {
        String last = task.get("createDate").getAsString();
        for (JsonElement e : task.getAsJsonArray("flows")) {
            String time = e.getAsJsonObject().get("time").getAsString();
            if (time.compareTo(last) > 0) last = time;
        }
        return last;
    }

    /** The app's TaskBean for the list. */
    private static JsonObject taskBean(Store store, JsonObject task, String userId) {
        JsonObject bean = new JsonObject();
        String creatorId = task.get("creatorId").getAsString();
        bean.addProperty("id", task.get("id").getAsString());
        bean.add("title", task.get("title"));
        bean.addProperty("description", task.get("description").getAsString());
        bean.add("emerg", task.get("emerg"));
        bean.add("type", task.get("type"));
        bean.addProperty("createDate", task.get("createDate").getAsString());
        bean.addProperty("createUser", creatorId);
        bean.addProperty("creatorId", creatorId);
        bean.addProperty("creatorName", name(store, creatorId));
        bean.addProperty("creatorDeptName", dept(store, creatorId));
        bean.addProperty("creatorAvatar", avatar(store, creatorId));
        bean.addProperty("executorDeptName", depts(store, task.getAsJsonArray("executorIds")));
        bean.addProperty("status", task.get("status").getAsBoolean());
        bean.addProperty("isView", viewed(task, userId));
        bean.add("ccName", names(store, task.getAsJsonArray("ccIds")));
        bean.add("executorName", names(store, task.getAsJsonArray("executorIds")));
        return bean;
    }

    /** The app's TaskDetailBean, with the flow and the alert the task came from. */
    private static JsonObject taskDetail(Store store, JsonObject task, String userId, String action) {
        JsonObject bean = taskBean(store, task, userId);
        bean.addProperty("content", task.get("description").getAsString());
        bean.addProperty("delFlag", false);
        bean.add("finishTime", task.get("finishTime"));
        bean.addProperty("updateDate", lastFlowTime(task));
        bean.addProperty("updateUser", task.get("creatorId").getAsString());
        bean.addProperty("action", action);
        bean.addProperty("isTrans", contains(task.getAsJsonArray("transferredBy"), userId));
        bean.add("ccId", task.getAsJsonArray("ccIds").deepCopy());
        bean.add("executorId", task.getAsJsonArray("executorIds").deepCopy());
        JsonObject alert = store.find("indexWarningMsgs", "id", text(task, "indexWarningMsgId"));
        bean.add("indexWarningMsg", alert == null ? JsonNull.INSTANCE : alertBean(store, alert));
        JsonArray flows = new JsonArray();
        for (JsonElement e : task.getAsJsonArray("flows")) {
            JsonObject stored = e.getAsJsonObject();
            String creatorId = stored.get("creatorId").getAsString();
            JsonObject flow = new JsonObject();
            flow.addProperty("taskLogId", stored.get("taskLogId").getAsString());
            flow.addProperty("creatorId", creatorId);
            flow.addProperty("creatorName", name(store, creatorId));
            flow.addProperty("creatorDeptName", dept(store, creatorId));
            flow.addProperty("creatorAvatar", avatar(store, creatorId));
            flow.addProperty("time", stored.get("time").getAsString());
            flow.addProperty("type", stored.get("type").getAsString());
            flow.addProperty("content", stored.get("content").getAsString());
            flow.addProperty("images", stored.get("images").getAsString());
            boolean create = "CREATE".equals(stored.get("type").getAsString());
            flow.add("executorName", names(store, stored.getAsJsonArray("executorIds")));
            flow.add("ccName", create ? names(store, task.getAsJsonArray("ccIds")) : new JsonArray());
            flows.add(flow);
        }
        bean.add("taskFlowDto", flows);
        return bean;
    }

    /** The app's AlertBean (AlertDetailBean without its cc list). */
    private static JsonObject alertBean(Store store, JsonObject alert) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"id", "title", "explain", "createDate", "relieveDate", "indexModuleName", "indexVal", "indexUnit",
                "threshold", "thresholdTypeName", "compareTypeName", "operationName", "dimId", "dimName", "dimType", "cycleId"}) {
            bean.add(field, alert.get(field));
        }
        for (String field : new String[]{"compareType", "status", "threshold_type"}) bean.add(field, alert.get(field));
        JsonArray heads = persons(store, alert.getAsJsonArray("headUserIds"));
        bean.add("headUserList", heads);
        StringBuilder headNames = new StringBuilder();
        for (JsonElement head : heads) {
            if (headNames.length() > 0) headNames.append("、");
            headNames.append(head.getAsJsonObject().get("username").getAsString());
        }
        bean.addProperty("headUsername", headNames.toString());
        int total = 0;
        for (JsonElement e : store.list("indexWarningMsgs")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("indexModuleName").equals(alert.get("indexModuleName")) && other.get("dimId").equals(alert.get("dimId"))) total++;
        }
        bean.addProperty("historyTotal", total);
        return bean;
    }

    private static JsonArray persons(Store store, JsonArray userIds) {
        JsonArray out = new JsonArray();
        if (userIds == null) return out;
        for (JsonElement id : userIds) {
            JsonObject person = new JsonObject();
            person.addProperty("userId", id.getAsString());
            person.addProperty("username", name(store, id.getAsString()));
            person.addProperty("orgName", dept(store, id.getAsString()));
            out.add(person);
        }
        return out;
    }

    // ---- shared helpers (also used by WarningApi) ----

    /** One page of [records] in the app's ResponseModelPage shape; size defaults to 10. */
    static JsonObject page(JsonArray records, String current, String size) {
        return StubServer.page(records, current == null ? 1 : Math.max(1, Integer.parseInt(current)),
                size == null ? 10 : Math.max(1, Integer.parseInt(size)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A string field of a JSON object, or null when missing or null. */
    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The ids of a JSON array of strings; the app may also send the array as its text. */
    static JsonArray ids(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        JsonArray out = new JsonArray();
        for (JsonElement id : e.getAsJsonArray()) out.add(id.getAsString());
        return out;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) return true;
        }
        return false;
    }

    static String name(Store store, String userId) {
        JsonObject user = store.user(userId);
        return user == null ? "" : user.getAsJsonObject("user").get("name").getAsString();
    }

    static String dept(Store store, String userId) {
        JsonObject user = store.user(userId);
        return user == null ? "" : user.getAsJsonObject("userJob").get("organizationName").getAsString();
    }

    static String avatar(Store store, String userId) {
        JsonObject user = store.user(userId);
        JsonElement avatar = user == null ? null : user.getAsJsonObject("user").get("avatar");
        return avatar == null || avatar.isJsonNull() ? "" : avatar.getAsString();
    }

    static JsonArray names(Store store, JsonArray userIds) {
        JsonArray out = new JsonArray();
        for (JsonElement id : userIds) out.add(name(store, id.getAsString()));
        return out;
    }

    private static String depts(Store store, JsonArray userIds) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement id : userIds) {
            String dept = dept(store, id.getAsString());
            if (sb.indexOf(dept) >= 0) continue;
            if (sb.length() > 0) sb.append("、");
            sb.append(dept);
        }
        return sb.toString();
    }
}
