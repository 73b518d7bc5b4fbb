/*
 * Keeps one "pushDevices" record per user and platform, overwriting its token on each call, and
 * reports pushes enabled unless the user record sets pushAble false.
 */
package stubserver;

import com.google.gson.JsonObject;

/** The phone's push registration (mc/push/register): one device per user and platform. */
final class PushApi {
    private PushApi() {
    }

    static void register(StubServer s) {
        s.route("POST", "mc/push/register", call -> {
            String platform = call.query("pushPlatform");
            String token = call.query("deviceToken");
            if (token == null || token.isEmpty() || platform == null) return StubServer.fail("1001", "设备信息不完整");
            JsonObject user = s.store.user(call.userId);
            synchronized (s.store) {
                JsonObject device = null;
                for (com.google.gson.JsonElement e : s.store.list("pushDevices")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("userId").getAsString().equals(call.userId) && d.get("pushPlatform").getAsString().equals(platform)) device = d;
                }
                if (device == null) {
                    device = new JsonObject();
                    device.addProperty("userId", call.userId);
                    device.addProperty("pushPlatform", platform);
                    s.store.list("pushDevices").add(device);
                }
                device.addProperty("deviceToken", token);
                device.addProperty("userCode", call.query("userCode"));
                device.addProperty("orgPath", call.query("orgPath"));
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("pushAble", !user.has("pushAble") || user.get("pushAble").getAsBoolean());
            return StubServer.ok(setting);
        });
    }
}
