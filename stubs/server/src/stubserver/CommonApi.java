/*
 * Builds the user's permissions from the authResources of each known role, and returns stored
 * system settings with {base} set to the server address.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The signed-in user's permissions and the system settings (app/common/*). */
final class CommonApi {
    private CommonApi() {
    }

    static void register(StubServer s) {
        s.route("GET", "app/common/permission", call -> {
            JsonObject user = s.store.user(call.userId);
            JsonObject body = new JsonObject();
            JsonArray resources = new JsonArray();
            // a user's resources are those of the roles it holds
            for (JsonElement role : user.getAsJsonArray("roles")) {
                JsonObject r = s.store.find("roles", "code", role.getAsString());
                if (r != null) resources.addAll(r.getAsJsonArray("authResources"));
            }
            body.add("authResources", resources);
            JsonObject data = new JsonObject();
            data.add("proPermissions", user.get("proPermissions"));
            data.add("cityPermissions", user.get("cityPermissions"));
            body.add("dataPermission", data);
            body.add("cityPermissions", user.get("cityPermissions"));
            return StubServer.ok(body);
        });
        // "{base}" in a page address of the data stands for this server's address
        s.route("GET", "app/common/systemSetting/v3", call -> StubServer.ok(JsonParser.parseString(
                StubServer.GSON.toJson(s.store.object("systemSetting")).replace("{base}", s.baseUrl()))));
    }
}
