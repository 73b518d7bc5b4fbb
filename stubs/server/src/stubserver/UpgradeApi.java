package stubserver;

import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The installation package of the version in the system settings (appVersion.url points here):
 * a zip (as an APK is) naming that version and build.
 */
final class UpgradeApi {
    private UpgradeApi() {
    }

    static void register(StubServer s) {
        s.open("GET", "app/apk/{name}", call -> {
            JsonObject version = s.store.object("systemSetting").getAsJsonObject("appVersion");
            String name = "OneApp-" + version.get("newVersion").getAsString() + ".apk";
            if (!name.equals(call.pathParams.get("name"))) return StubServer.json(404, StubServer.error("404", "no such package"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/version.properties"));
                zip.write(("versionName=" + version.get("newVersion").getAsString() + "\nversionCode="
                        + version.get("newBuild").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new StubServer.Reply(200, bytes.toByteArray(), "application/vnd.android.package-archive");
        });
    }
}
