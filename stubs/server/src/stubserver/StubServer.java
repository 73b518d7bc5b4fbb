// The backend replacement: a small HTTP server (JDK com.sun.net.httpserver + Gson) that answers the
// endpoints the app calls, computing every answer from its data (seeded from data/seed.json and
// changed by the app's requests). Tests and the start example run it on 127.0.0.1 and point the
// app at it through the "oneapp.base.url" system property (read by BuildConfigHelper).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request as the handlers see it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> pathParams;
        public final Map<String, List<String>> headers;
        public final byte[] body;
        /** The signed-in user's id, or null when the route needs no token. */
        public String userId;

        Call(String method, String path, Map<String, String> query, Map<String, String> pathParams,
             Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.pathParams = pathParams;
            this.headers = headers;
            this.body = body;
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON (an empty object when there is none), or its form fields as an object. */
        public JsonObject json() {
            String text = bodyText().trim();
            if (text.startsWith("{")) return JsonParser.parseString(text).getAsJsonObject();
            JsonObject form = new JsonObject();
            for (Map.Entry<String, String> e : parseQuery(text).entrySet()) form.addProperty(e.getKey(), e.getValue());
            return form;
        }

        /** A parameter from the query, else from the body. */
        public String param(String name) {
            String value = query.get(name);
            if (value != null) return value;
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** The answer of a handler: an HTTP status and a JSON (or raw) body. */
    public static class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        public Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean open;
        final Handler handler;

        Route(String method, String template, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            this.names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(sb, "([^/]+)");
            }
            m.appendTail(sb);
            this.pattern = Pattern.compile("/*" + sb.toString().replaceAll("^/+", ""));
        }
    }

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public StubServer(Store store) {
        this.store = store;
        Apis.registerAll(this);
    }

    /** A route that needs a valid access token (the app's "Authorization: Bearer ..."). */
    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, false, handler));
    }

    /** A route that needs no token (log-in, SMS, files). */
    public void open(String method, String template, Handler handler) {
        routes.add(new Route(method, template, true, handler));
    }

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, ("{\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < route.names.size(); i++) params.put(route.names.get(i), decode(m.group(i + 1)));
            Call call = new Call(method, path, parseQuery(exchange.getRequestURI().getRawQuery()), params,
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
            if (!route.open) {
                String auth = call.header("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
                call.userId = store.userOfToken(token);
                if (call.userId == null) return json(401, error("401", "token invalid"));
            }
            return route.handler.handle(call);
        }
        return json(404, error("404", "no such endpoint: " + method + " " + path));
    }

    // ---- replies in the app's ResponseModel shape {code, message, status, body} ----

    public static JsonObject envelope(String code, String message, boolean status, Object body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("status", status);
        o.add("body", body == null ? JsonNull.INSTANCE : body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body));
        return o;
    }

    /** Page [current] (from 1) of [all], [size] a page, in the app's paging shape. */
    static JsonObject page(JsonArray all, int current, int size) {
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) records.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("current", current);
        page.addProperty("size", size);
        page.addProperty("total", all.size());
        page.addProperty("pages", (all.size() + size - 1) / size);
        page.add("records", records);
        return page;
    }

    public static Reply ok(Object body) {
        return json(200, envelope("0000", "成功", true, body));
    }

    public static Reply fail(String code, String message) {
        return json(200, error(code, message));
    }

    public static JsonObject error(String code, String message) {
        return envelope(code, message, false, null);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    // ---- helpers ----

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // a repeated key (a list parameter: codes=A&codes=B) keeps all its values, joined by ","
            map.merge(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)), (a, b) -> a + "," + b);
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the server on the given port (default 8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = new StubServer(Store.seeded()).start(port);
        System.out.println("stub server at " + s.baseUrl());
    }
}
