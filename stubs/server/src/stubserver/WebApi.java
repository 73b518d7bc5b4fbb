package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * The web pages the app opens in its X5 web screen (web/{name}) and the files they hand it
 * (web/files/{name}). A page calls the JS bridge handlers its data names (on load or by a button)
 * and shows each answer. "{base}" in the data stands for this server's address.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(StubServer s) {
        s.store.load("web.json");
        // a user with the command rights and no home page, whose first tab is the decision cockpit
        for (JsonElement user : s.store.list("cockpitUsers")) s.store.list("users").add(user);
        s.open("GET", "web/files/{name}", call -> {
            JsonObject file = s.store.find("webFiles", "name", call.pathParams.get("name"));
            if (file == null) return page(404, "<h3>404</h3>");
            // Every file here is a solid-colour PNG drawn at request time from the stored width,
            // height and colour, so its bytes carry no real content. Any type other than image/png
            // is never served.
            BufferedImage image = new BufferedImage(file.get("width").getAsInt(), file.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.decode(file.get("color").getAsString()));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StubServer.Reply(200, out.toByteArray(), "image/png");
        });
        s.open("GET", "web/{name}", call -> {
            JsonObject p = s.store.find("webPages", "name", call.pathParams.get("name"));
            if (p == null) return page(404, "<h3>404</h3>");
            StringBuilder calls = new StringBuilder("[");
            for (JsonElement e : p.getAsJsonArray("calls")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (c.has("data")) c.addProperty("data", c.get("data").getAsString().replace("{base}", s.baseUrl()));
                calls.append(calls.length() > 1 ? "," : "").append(StubServer.GSON.toJson(c));
            }
            calls.append("]");
            String title = p.get("title").getAsString();
            return page(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                    + "<h3>" + title + "</h3><div id=\"calls\"></div><script>\n"
                    + "var calls = " + calls + ";\n"
                    + "function connect(ready) {\n"
                    + "  if (window.WebViewJavascriptBridge) { ready(window.WebViewJavascriptBridge); }\n"
                    + "  else { document.addEventListener('WebViewJavascriptBridgeReady', function() { ready(window.WebViewJavascriptBridge); }); }\n"
                    + "}\n"
                    + "connect(function(bridge) {\n"
                    + "  calls.forEach(function(c) {\n"
                    + "    var row = document.createElement('p'), button = document.createElement('button'), answer = document.createElement('code');\n"
                    + "    button.textContent = c.handler;\n"
                    + "    button.onclick = function() { bridge.callHandler(c.handler, c.data, function(data) { answer.textContent = data; }); };\n"
                    + "    row.appendChild(button); row.appendChild(answer); document.getElementById('calls').appendChild(row);\n"
                    + "    if (c.onLoad) { button.onclick(); }\n"
                    + "  });\n"
                    + "});\n"
                    + "</script></body></html>");
        });
    }

    private static StubServer.Reply page(int status, String html) {
        return new StubServer.Reply(status, html.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }
}
