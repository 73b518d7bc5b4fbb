package stubserver;

import com.google.gson.JsonObject;

/** Log-in, token refresh and user detail (auth/*, uc/user/*). */
final class AuthApi {
    private AuthApi() {
    }

    static void register(StubServer s) {
        // grant_type=refresh_token: a known refresh token gets a new token pair
        s.open("POST", "auth/oauth/token", call -> {
            String grant = call.query("grant_type");
            if ("refresh_token".equals(grant)) {
                String userId = s.store.useRefreshToken(call.query("refresh_token"));
                if (userId == null) return StubServer.fail("1003", "登录已过期，请重新登录");
                return StubServer.ok(loginBody(s.store, userId));
            }
            return StubServer.fail("1000", "unsupported grant_type " + grant);
        });
        s.route("GET", "uc/user/detail", call -> {
            JsonObject user = s.store.user(call.query("userId"));
            if (user == null) return StubServer.fail("1004", "用户不存在");
            JsonObject detail = new JsonObject();
            detail.add("user", user.get("user"));
            detail.add("userJob", user.get("userJob"));
            detail.add("userPersonnel", user.get("userPersonnel"));
            return StubServer.ok(detail);
        });
    }

    /** The app's LoginResponseModel for a user, with a fresh token pair. */
    static JsonObject loginBody(Store store, String userId) {
        JsonObject user = store.user(userId);
        JsonObject u = user.getAsJsonObject("user");
        String[] tokens = store.issueTokens(userId);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", tokens[0]);
        body.addProperty("token_type", "bearer");
        body.addProperty("refresh_token", tokens[1]);
        body.addProperty("expires_in", "43199");
        body.addProperty("scope", "server");
        body.addProperty("userFrom", 0);
        body.addProperty("oaToken", "");
        body.addProperty("appCode", "APP.XH");
        body.addProperty("isAdmin", false);
        body.addProperty("userName", u.get("username").getAsString());
        body.addProperty("userId", userId);
        body.addProperty("realName", u.get("name").getAsString());
        body.addProperty("oaExpire", "");
        body.addProperty("appHost", "");
        body.addProperty("userCode", u.get("username").getAsString());
        body.addProperty("LtpaToken", "");
        body.addProperty("jti", tokens[0]);
        return body;
    }
}
