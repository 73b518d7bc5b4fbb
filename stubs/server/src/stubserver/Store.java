package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server's data: named collections of JSON objects (seeded from /stubserver/seed.json on the
 * class path) and the issued tokens. All access is synchronized on the store.
 */
public class Store {

    private final JsonObject data;
    /** access token -> user id */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** refresh token -> user id */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private long nextId = 1000;

    public Store(JsonObject data) {
        this.data = data;
    }

    public static Store seeded() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed data", e);
        }
    }

    /**
     * Adds the collections and objects of a seed file on the class path (/stubserver/NAME) to the
     * data; each endpoint group loads its own file.
     */
    public synchronized void load(String name) {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/" + name), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed data " + name, e);
        }
    }

    /** A collection; created empty when missing. */
    public synchronized JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** A settings-like object of the data; created empty when missing. */
    public synchronized JsonObject object(String name) {
        if (!data.has(name)) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** The first object of a collection whose field equals the value, or null. */
    public synchronized JsonObject find(String collection, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(collection)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public synchronized JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** Issues a new access and refresh token pair for the user. */
    public synchronized String[] issueTokens(String userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return new String[]{access, refresh};
    }

    public synchronized String userOfToken(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    /** The user of a refresh token, which is used up; null when unknown. */
    public synchronized String useRefreshToken(String refreshToken) {
        return refreshToken == null ? null : refreshTokens.remove(refreshToken);
    }

    /** Ends every token of the user. */
    public synchronized void revoke(String userId) {
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
    }

    /** Test and example helper: a refresh token the app may already hold for the user. */
    public synchronized String grantRefreshToken(String userId) {
        return issueTokens(userId)[1];
    }
}
