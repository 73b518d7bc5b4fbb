/*
 * Serves the archives endpoints from the store's collections, which are loaded from archives.json
 * when this group registers. Each handler finds the caller through the account header, then reads
 * or changes archives, archiveSects, borrowCars and borrowInfos while holding the store's lock,
 * and answers through StubServer.json. The multi-item writes check every item before changing
 * anything, so a rejected request leaves the store as it was.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The archives system (api/AppArchive/*, api/ExtraDocSysApi/*): archives, sections, the borrow
 * cart and the borrowings of the account the app names in its "account" header (a user's
 * username). It answers in the archives system's own shapes (ResultData, ResponseArchivesModelPage,
 * ResponseArchivesModelPage2, DetailData, a bare section list), not in the ResponseModel envelope.
 */
final class ArchivesApi {
    private ArchivesApi() {
    }

    static void register(StubServer s) {
        s.store.load("archives.json");
        Store store = s.store;

        s.route("GET", "api/ExtraDocSysApi/GetTokenByUserAccount", call -> {
            String account = call.query("_Account");
            if (userOf(store, account) == null) return result(false, "账号不存在");
            String token = UUID.randomUUID().toString();
            JsonObject t = new JsonObject();
            t.addProperty("account", account);
            t.addProperty("token", token);
            synchronized (store) {
                store.list("archiveTokens").add(t);
            }
            return result(true, token);
        });

        // the sections as a tree: each section with its childrenSect, top-level ones listed
        s.route("GET", "api/AppArchive/GetSectList", call -> {
            synchronized (store) {
                return StubServer.json(200, children(store, null));
            }
        });

        // keyWord (title or number), name, number, sectName (the section and those under it),
        // writtendate ("from,to", either may be left out), carrier, duration; newest first
        s.route("POST", "api/AppArchive/SearchArchData", call -> {
            String account = account(store, call);
            if (account == null) return noAccount();
            JsonObject q = call.json();
            String keyWord = str(q, "keyWord");
            String name = str(q, "name");
            String number = str(q, "number");
            String carrier = str(q, "carrier");
            String duration = str(q, "duration");
            // A limit of -1 keeps empty parts, so "2020-01-01," gives two parts and sets only a
            // lower bound; inDates ignores any part that is not a date.
            String[] dates = str(q, "writtendate") == null ? new String[0] : str(q, "writtendate").split(",", -1);
            int pageIndex = q.has("pageIndex") ? q.get("pageIndex").getAsInt() : 1;
            int pageSize = q.has("pageSize") ? q.get("pageSize").getAsInt() : 15;
            synchronized (store) {
                Set<String> sects = str(q, "sectName") == null ? null : sectNames(store, str(q, "sectName"));
                List<JsonObject> hits = new ArrayList<>();
                for (JsonElement e : store.list("archives")) {
                    JsonObject a = e.getAsJsonObject();
                    if (keyWord != null && !contains(a, "name", keyWord) && !contains(a, "number", keyWord)) continue;
                    if (name != null && !contains(a, "name", name)) continue;
                    if (number != null && !contains(a, "number", number)) continue;
                    if (sects != null && !sects.contains(str(a, "sectname"))) continue;
                    if (carrier != null && !carrier.equals(str(a, "carrier"))) continue;
                    if (duration != null && !duration.equals(str(a, "duration"))) continue;
                    if (!inDates(str(a, "writtendate"), dates)) continue;
                    hits.add(a);
                }
                // Sorts on createTime compared as text, descending; a missing createTime becomes
                // the text "null" instead of failing.
                hits.sort((x, y) -> String.valueOf(str(y, "createTime")).compareTo(String.valueOf(str(x, "createTime"))));
                JsonArray dataList = new JsonArray();
                for (JsonObject a : page(hits, (pageIndex - 1) * pageSize, pageSize)) {
                    JsonObject source = a.deepCopy();
                    source.addProperty("isBorrowCar", cartRow(store, account, str(a, "id")) != null);
                    JsonObject raw = new JsonObject();
                    raw.add("_source", source);
                    JsonObject item = new JsonObject();
                    item.add("folderId", a.get("folderId"));
                    item.add("rawData", raw);
                    dataList.add(item);
                }
                JsonObject body = new JsonObject();
                body.addProperty("dataTotal", hits.size());
                // Rounds up: 31 hits at pageSize 15 give (31 + 14) / 15 = 3 pages.
                body.addProperty("pageCount", (hits.size() + pageSize - 1) / pageSize);
                body.addProperty("currentPage", pageIndex);
                body.add("dataList", dataList);
                return StubServer.json(200, body);
            }
        });

        // item1: the archive's fields (and whether it is in the cart), item2: the account's
        // borrowings of it
        s.route("GET", "api/AppArchive/GetSearchDataDetail", call -> {
            String account = account(store, call);
            if (account == null) return noAccount();
            synchronized (store) {
                JsonObject a = archive(store, call.query("archTableName"), call.query("archiveId"));
                JsonObject body = new JsonObject();
                JsonArray borrows = new JsonArray();
                if (a != null) {
                    JsonObject item1 = a.deepCopy();
                    item1.addProperty("isBorrowCar", cartRow(store, account, str(a, "id")) != null);
                    body.add("item1", item1);
                    for (JsonObject b : mine(store, "borrowInfos", account)) {
                        if (str(a, "id").equals(str(b, "archiveId"))) borrows.add(borrowData(b));
                    }
                } else {
                    body.add("item1", JsonNull.INSTANCE);
                }
                body.add("item2", borrows);
                body.addProperty("status", a != null);
                return StubServer.json(200, body);
            }
        });

        s.route("GET", "api/AppArchive/BorrowCarList", call -> {
            String account = account(store, call);
            if (account == null) return noAccount();
            synchronized (store) {
                List<JsonObject> rows = named(mine(store, "borrowCars", account), call.query("archiveName"));
                JsonArray items = new JsonArray();
                for (JsonObject row : pageOf(call, rows)) {
                    JsonObject item = row.deepCopy();
                    item.remove("account");
                    // the archive's present state: how it is kept, how many can be lent, on the shelf
                    JsonObject a = archive(store, null, str(row, "archiveId"));
                    if (a != null) {
                        item.add("carrier", a.get("carrier"));
                        item.add("entitynum", a.get("entitynum"));
                        item.add("ifInbound", a.get("ifInbound"));
                    }
                    items.add(item);
                }
                return StubServer.json(200, page2(items, rows.size()));
            }
        });

        s.route("POST", "api/AppArchive/CreateBorrowCar", call -> {
            String account = account(store, call);
            if (account == null) return result(false, "账号不存在");
            JsonArray dtos = call.json().getAsJsonArray("borrowCarDtos");
            synchronized (store) {
                if (dtos == null || dtos.size() == 0) return result(false, "请选择档案");
                for (JsonElement e : dtos) {
                    if (archive(store, null, str(e.getAsJsonObject(), "archiveId")) == null) return result(false, "档案不存在");
                }
                for (JsonElement e : dtos) {
                    JsonObject dto = e.getAsJsonObject();
                    // An archive already in this account's cart is skipped, so repeats neither add
                    // a second row nor fail the request.
                    if (cartRow(store, account, str(dto, "archiveId")) != null) continue;
                    JsonObject row = dto.deepCopy();
                    row.addProperty("id", store.newId());
                    row.addProperty("account", account);
                    store.list("borrowCars").add(row);
                }
                return result(true, "");
            }
        });

        // the body is the JSON array of the cart rows' ids
        s.route("POST", "api/AppArchive/DeleteBorrowCar", call -> {
            String account = account(store, call);
            if (account == null) return result(false, "账号不存在");
            JsonArray ids = JsonParser.parseString(call.bodyText()).getAsJsonArray();
            synchronized (store) {
                List<JsonObject> rows = new ArrayList<>();
                // Every id is checked before any row is removed, so one unknown id or one
                // belonging to another account leaves the whole cart unchanged.
                for (JsonElement id : ids) {
                    JsonObject row = store.find("borrowCars", "id", id.getAsString());
                    if (row == null || !account.equals(str(row, "account"))) return result(false, "借阅车中没有该档案");
                    rows.add(row);
                }
                for (JsonObject row : rows) store.list("borrowCars").remove(row);
                return result(true, "");
            }
        });

        s.route("POST", "api/AppArchive/DeleteDetailBorrowCar", call -> {
            String account = account(store, call);
            if (account == null) return result(false, "账号不存在");
            synchronized (store) {
                JsonObject row = cartRow(store, account, call.query("archiveId"));
                if (row == null) return result(false, "借阅车中没有该档案");
                store.list("borrowCars").remove(row);
                return result(true, "");
            }
        });

        s.route("POST", "api/AppArchive/CreateBorrowing", call -> borrow(store, call, false));
        s.route("POST", "api/AppArchive/CreateReNewBorrowing", call -> borrow(store, call, true));

        s.route("GET", "api/AppArchive/BorrowInfoList", call -> {
            String account = account(store, call);
            if (account == null) return noAccount();
            synchronized (store) {
                List<JsonObject> rows = named(mine(store, "borrowInfos", account), call.query("archiveName"));
                JsonArray items = new JsonArray();
                for (JsonObject row : pageOf(call, rows)) items.add(borrowData(row));
                return StubServer.json(200, page2(items, rows.size()));
            }
        });
    }

    /**
     * A borrowing application: one borrowing per item, under review. A renewal names the borrowing
     * it renews (borrowInfoId), which must be the account's own and on loan or overdue; the renewal
     * hangs under the first borrowing of that chain. Archives borrowed anew leave the cart.
     */
    private static StubServer.Reply borrow(Store store, StubServer.Call call, boolean renew) {
        String account = account(store, call);
        if (account == null) return result(false, "账号不存在");
        JsonObject body = call.json();
        JsonArray items = body.getAsJsonArray("borrowInfoItems");
        synchronized (store) {
            if (!body.has("applyOrganization") || items == null || items.size() == 0) return result(false, "借阅信息不完整");
            List<JsonObject> made = new ArrayList<>();
            String brrowId = store.newId();
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                JsonObject a = archive(store, null, str(item, "archiveId"));
                if (a == null) return result(false, "档案不存在");
                if (str(item, "brrowe") == null && str(item, "brrows") == null) return result(false, "没有选择借阅方式");
                if (!item.has("brrowDay") || item.get("brrowDay").getAsInt() <= 0 || str(item, "brrowReason") == null) {
                    return result(false, "借阅信息不完整");
                }
                String parentId = null;
                if (renew) {
                    JsonObject old = store.find("borrowInfos", "id", str(item, "borrowInfoId"));
                    if (old == null || !account.equals(str(old, "account"))) return result(false, "借阅记录不存在");
                    if (!"借阅中".equals(str(old, "borrowStatus")) && !"已超期".equals(str(old, "borrowStatus"))) {
                        return result(false, "该档案当前不能续借");
                    }
                    // Renewing a renewal points to the first borrowing of the chain: renewing B,
                    // whose parent is A, also gives parentBorrowId A.
                    parentId = str(old, "parentBorrowId") != null ? str(old, "parentBorrowId") : str(old, "id");
                }
                JsonObject b = new JsonObject();
                b.addProperty("id", store.newId());
                b.addProperty("brrowId", brrowId);
                b.addProperty("parentBorrowId", parentId);
                b.addProperty("account", account);
                b.add("applyOrganization", body.get("applyOrganization"));
                for (String f : new String[]{"archiveId", "number", "archTableName", "sectId", "sectName", "archTypeId",
                        "archTypeName", "name", "brrowe", "brrows", "brrowReason"}) {
                    b.addProperty(f, str(item, f));
                }
                b.add("carrier", a.get("carrier"));
                b.addProperty("brrowPurpose", "");
                b.addProperty("brrowDay", item.get("brrowDay").getAsString());
                b.addProperty("brrowNum", str(item, "brrowNum"));
                b.addProperty("borrower", userOf(store, account).getAsJsonObject("user").get("name").getAsString());
                b.addProperty("ifRenew", renew ? "1" : "0");
                b.addProperty("borrowStatus", "借阅审核中");
                made.add(b);
            }
            for (JsonObject b : made) {
                store.list("borrowInfos").add(b);
                JsonObject row = renew ? null : cartRow(store, account, str(b, "archiveId"));
                if (row != null) store.list("borrowCars").remove(row);
            }
            return result(true, brrowId);
        }
    }

    // ---- data ----

    /** The user whose username is the account, or null. */
    private static JsonObject userOf(Store store, String account) {
        if (account == null) return null;
        for (JsonElement e : store.list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (account.equals(u.getAsJsonObject("user").get("username").getAsString())) return u;
        }
        return null;
    }

    /** The request's account (its "account" header) when it is a known user's, else null. */
    private static String account(Store store, StubServer.Call call) {
        String account = call.header("account");
        return userOf(store, account) == null ? null : account;
    }

    private static JsonObject archive(Store store, String table, String id) {
        JsonObject a = store.find("archives", "id", id);
        return a == null || (table != null && !table.equals(str(a, "archTableName"))) ? null : a;
    }

    private static JsonObject cartRow(Store store, String account, String archiveId) {
        for (JsonObject row : mine(store, "borrowCars", account)) {
            if (archiveId != null && archiveId.equals(str(row, "archiveId"))) return row;
        }
        return null;
    }

    /** The account's rows of a collection, newest (last added) first. */
    private static List<JsonObject> mine(Store store, String collection, String account) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : store.list(collection)) {
            if (account.equals(str(e.getAsJsonObject(), "account"))) rows.add(e.getAsJsonObject());
        }
        Collections.reverse(rows);
        return rows;
    }

    private static List<JsonObject> named(List<JsonObject> rows, String archiveName) {
        if (archiveName == null || archiveName.isEmpty()) return rows;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) if (contains(row, "name", archiveName)) out.add(row);
        return out;
    }

    /** The sections under a parent (null: the top ones), each with its childrenSect, by sort. */
    private static JsonArray children(Store store, String parentId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.list("archiveSects")) {
            JsonObject sect = e.getAsJsonObject();
            if (parentId == null ? str(sect, "parent_erms_sect_id") == null : parentId.equals(str(sect, "parent_erms_sect_id"))) {
                found.add(sect);
            }
        }
        found.sort((x, y) -> Double.compare(x.get("sort").getAsDouble(), y.get("sort").getAsDouble()));
        JsonArray out = new JsonArray();
        for (JsonObject sect : found) {
            JsonObject o = sect.deepCopy();
            o.add("childrenSect", children(store, str(sect, "id")));
            out.add(o);
        }
        return out;
    }

    /** The named section's name and the names of all sections under it. */
    private static Set<String> sectNames(Store store, String name) {
        Set<String> names = new HashSet<>();
        names.add(name);
        boolean grown = true;
        // Passes over all sections repeat until a pass adds no new name, so sections at any depth
        // are gathered whatever order they are stored in.
        while (grown) {
            grown = false;
            for (JsonElement e : store.list("archiveSects")) {
                JsonObject sect = e.getAsJsonObject();
                JsonObject parent = store.find("archiveSects", "id", str(sect, "parent_erms_sect_id"));
                if (parent != null && names.contains(str(parent, "name")) && names.add(str(sect, "name"))) grown = true;
            }
        }
        return names;
    }

    /** The app's BorrowData for a stored borrowing. */
    private static JsonObject borrowData(JsonObject row) {
        JsonObject b = row.deepCopy();
        b.remove("account");
        b.remove("applyOrganization");
        return b;
    }

    // ---- helpers ----

    private static StubServer.Reply result(boolean ok, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("resBool", ok);
        o.addProperty("resStr", text);
        o.addProperty("_timestamp", String.valueOf(System.currentTimeMillis()));
        return StubServer.json(200, o);
    }

    private static StubServer.Reply noAccount() {
        return StubServer.json(403, StubServer.error("403", "账号不存在"));
    }

    /** A page of rows by the app's SkinCount (the page, from 0) and MaxCount (its size). */
    private static List<JsonObject> pageOf(StubServer.Call call, List<JsonObject> rows) {
        int size = call.query("MaxCount") == null ? 15 : Integer.parseInt(call.query("MaxCount"));
        int pageNo = call.query("SkinCount") == null ? 0 : Integer.parseInt(call.query("SkinCount"));
        // SkinCount counts pages, not rows: SkinCount 2 with MaxCount 15 starts at row 30.
        return page(rows, pageNo * size, size);
    }

    private static List<JsonObject> page(List<JsonObject> rows, int from, int size) {
        // Both ends are clamped to 0..rows.size(), so a page past the end gives an empty list
        // instead of an exception.
        return rows.subList(Math.max(0, Math.min(from, rows.size())), Math.max(0, Math.min(from + size, rows.size())));
    }

    private static JsonObject page2(JsonArray items, int total) {
        JsonObject body = new JsonObject();
        body.add("items", items);
        body.addProperty("totalCount", total);
        return body;
    }

    /** A string field, or null when absent, null or empty. */
    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static boolean contains(JsonObject o, String field, String part) {
        String value = str(o, field);
        return value != null && value.contains(part);
    }

    /** Whether a date (yyyy-MM-dd...) lies in "from,to"; a part that is no date sets no bound. */
    private static boolean inDates(String date, String[] range) {
        String from = range.length > 0 && range[0].matches("\\d{4}-\\d{2}-\\d{2}") ? range[0] : null;
        String to = range.length > 1 && range[1].matches("\\d{4}-\\d{2}-\\d{2}") ? range[1] : null;
        if (from == null && to == null) return true;
        // Once a bound is set, an archive without at least ten characters of writtendate is
        // excluded; the yyyy-MM-dd prefixes compare as text, which orders such dates by calendar.
        if (date == null || date.length() < 10) return false;
        String day = date.substring(0, 10);
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }
}
