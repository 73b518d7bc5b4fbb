/*
 * Hands out throwaway STS credentials and remembers each security token against the caller in the
 * store object "ossTokens". It registers PUT and GET routes for keys of one to six segments, both
 * under the bucket and CNAME-style under OneApp, and keeps each uploaded body base64-encoded in
 * "ossObjects".
 */
package stubserver;

import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * The OSS upload target. auth/ossToken/stsToken hands out an STS token whose region is this
 * server as localhost:port: for a host name that is neither an OSS host nor an IP the Aliyun OSS
 * SDK (2.9.5) PUTs each object to /{object key} (CNAME style; for an IP it would need a Host
 * header the app never configures), and /{bucket}/{object key} is taken too. The object is stored
 * (checked against an issued token) and served back by GET. The app itself builds the URL it
 * sends on as http://{bucket}.{region}/{key}.
 */
final class OssApi {
    /** Object keys have a few segments (OneApp/yyyyMMdd/<millis>_<name>); routes take up to this many. */
    private static final int MAX_KEY_SEGMENTS = 6;
    static final String BUCKET = "oneapp-files";

    private OssApi() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.route("GET", "auth/ossToken/stsToken", call -> {
            JsonObject token = new JsonObject();
            token.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("SecurityToken", UUID.randomUUID().toString());
            // The expiry is fixed and far off, whereas real STS credentials expire after a limited
            // duration.
            token.addProperty("Expiration", "2099-12-31T00:00:00Z");
            token.addProperty("RequestId", store.newId());
            token.addProperty("bucket", BUCKET);
            token.addProperty("region", "localhost:" + s.baseUrl().replaceAll("^http://[^:]+:|/$", ""));
            store.object("ossTokens").addProperty(token.get("SecurityToken").getAsString(), call.userId);
            return StubServer.ok(token);
        });
        for (int i = 1; i <= 2 * MAX_KEY_SEGMENTS; i++) {
            // the app's keys start with OneApp/ (OssHelperV2); CNAME-style paths are taken only there
            StringBuilder template = new StringBuilder(i <= MAX_KEY_SEGMENTS ? BUCKET : "OneApp");
            for (int k = 1; k <= (i - 1) % MAX_KEY_SEGMENTS + 1; k++) template.append("/{k").append(k).append("}");
            s.open("PUT", template.toString(), call -> {
                String token = call.header("x-oss-security-token");
                // Only checks that the security token header is one issued here; the request
                // signature is never verified, unlike OSS, which rejects a request whose signature
                // does not match.
                if (token == null || !store.object("ossTokens").has(token)) {
                    return new StubServer.Reply(403, error("InvalidAccessKeyId").getBytes(StandardCharsets.UTF_8), "application/xml");
                }
                JsonObject object = new JsonObject();
                object.addProperty("bucket", BUCKET);
                object.addProperty("key", key(call));
                String type = call.header("Content-Type");
                object.addProperty("contentType", type == null ? "application/octet-stream" : type);
                object.addProperty("data", Base64.getEncoder().encodeToString(call.body));
                synchronized (store) {
                    store.list("ossObjects").remove(find(store, object.get("bucket").getAsString(), object.get("key").getAsString()));
                    store.list("ossObjects").add(object);
                }
                // Answers with an empty body and no ETag header, whereas OSS returns the object's
                // ETag for a PUT.
                return new StubServer.Reply(200, new byte[0], "application/xml");
            });
            s.open("GET", template.toString(), call -> {
                JsonObject object = find(store, BUCKET, key(call));
                if (object == null) return new StubServer.Reply(404, error("NoSuchKey").getBytes(StandardCharsets.UTF_8), "application/xml");
                return new StubServer.Reply(200, Base64.getDecoder().decode(object.get("data").getAsString()), object.get("contentType").getAsString());
            });
        }
    }

    /** A stored object, or null. */
    static JsonObject find(Store store, String bucket, String key) {
        synchronized (store) {
            for (com.google.gson.JsonElement e : store.list("ossObjects")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("bucket").getAsString().equals(bucket) && o.get("key").getAsString().equals(key)) return o;
            }
        }
        return null;
    }

    private static String key(StubServer.Call call) {
        StringBuilder key = new StringBuilder(call.path.startsWith("/" + BUCKET + "/") ? "" : "OneApp");
        for (int i = 1; call.pathParams.containsKey("k" + i); i++) key.append(key.length() > 0 ? "/" : "").append(call.pathParams.get("k" + i));
        return key.toString();
    }

    private static String error(String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>";
    }
}
