package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Log-in, SMS codes, passwords, log-out, token refresh and user detail (auth/*, uc/*, app/auth/*). */
final class AuthApi {
    /** The key the app's AESCrypt is configured with: passwords travel as AES/ECB hex of it. */
    private static final String APP_AES_KEY = "YOUR_AES_KEY_16B";
    private static final Random RANDOM = new Random();

    private AuthApi() {
    }

    static void register(StubServer s) {
        s.store.load("session.json");
        s.open("POST", "auth/oauth/token", call -> {
            String grant = call.query("grant_type");
            // grant_type=refresh_token: a known refresh token gets a new token pair
            if ("refresh_token".equals(grant)) {
                String userId = s.store.useRefreshToken(call.query("refresh_token"));
                if (userId == null) return StubServer.fail("1003", "登录已过期，请重新登录");
                return StubServer.ok(loginBody(s.store, userId));
            }
            // grant_type=password: the password as the app sends it (AES), then the SMS second
            // factor for accounts that need one
            if ("password".equals(grant)) {
                JsonObject user = account(s.store, call.query("username"));
                if (user == null) return StubServer.fail("1001", "账号不存在");
                if (!sentPassword(user).equals(call.query("password"))) return StubServer.fail("1002", "密码错误");
                if (user.has("smsVerify") && user.get("smsVerify").getAsBoolean()) {
                    String mobile = user.get("mobile").getAsString();
                    String code = call.query("code");
                    if (code == null || code.isEmpty()) {
                        issueSmsCode(s.store, mobile);
                        return StubServer.fail("1018", "请输入短信验证码");
                    }
                    if (!useSmsCode(s.store, mobile, code)) return StubServer.fail("1006", "验证码错误");
                }
                return StubServer.ok(loginBody(s.store, user.get("userId").getAsString()));
            }
            return StubServer.fail("1000", "unsupported grant_type " + grant);
        });
        s.open("GET", "auth/sms/send", call -> {
            String phone = call.query("phone");
            if (s.store.find("users", "mobile", phone) == null) return StubServer.fail("1001", "手机号未注册");
            issueSmsCode(s.store, phone);
            return StubServer.ok(null);
        });
        s.open("POST", "auth/oauth/mobile/token/sms", call -> {
            String mobile = call.query("mobile");
            JsonObject user = s.store.find("users", "mobile", mobile);
            if (user == null || !useSmsCode(s.store, mobile, call.query("code"))) return StubServer.fail("1006", "验证码错误");
            return StubServer.ok(loginBody(s.store, user.get("userId").getAsString()));
        });
        // forgotten password: a code to the account's phone, then the new password with that code
        s.open("POST", "uc/account/verification", call -> {
            String phone = call.param("fieldName");
            if (s.store.find("users", "mobile", phone) == null) return StubServer.fail("1001", "账号不存在");
            issueSmsCode(s.store, phone);
            return StubServer.ok(true);
        });
        s.open("POST", "uc/account/find/pass", call -> {
            String phone = call.param("fieldName");
            JsonObject user = s.store.find("users", "mobile", phone);
            if (user == null) return StubServer.fail("1001", "账号不存在");
            if (!useSmsCode(s.store, phone, call.param("codeNumber"))) return StubServer.fail("1006", "验证码错误");
            setPassword(s.store, user, call.param("newPassword"));
            return StubServer.ok(true);
        });
        s.route("POST", "uc/account/update", call -> {
            JsonObject user = account(s.store, call.param("username"));
            if (user == null || !call.userId.equals(user.get("userId").getAsString())) return StubServer.fail("1001", "账号不存在");
            if (!sentPassword(user).equals(call.param("oldPassword"))) return StubServer.fail("1002", "原密码错误");
            setPassword(s.store, user, call.param("newPassword"));
            return StubServer.ok(true);
        });
        s.route("GET", "app/auth/logout", call -> {
            s.store.revoke(call.userId);
            return StubServer.ok(null);
        });
        // the web single sign-on tokens of the signed-in user, one per configured host
        s.route("GET", "app/auth/getTokens", call -> {
            JsonObject sso = s.store.object("sso");
            JsonArray ltpa = new JsonArray();
            for (JsonElement host : sso.getAsJsonArray("hosts")) {
                JsonObject t = new JsonObject();
                t.add("host", host);
                t.addProperty("ltpaToken", ssoToken(s.store, call.userId, host.getAsString()));
                ltpa.add(t);
            }
            JsonObject yxt = sso.getAsJsonObject("yxt").deepCopy();
            yxt.addProperty("token", ssoToken(s.store, call.userId, yxt.get("baseUrl").getAsString()));
            JsonObject body = new JsonObject();
            body.add("ltpaTokens", ltpa);
            body.add("yxtToken", yxt);
            return StubServer.ok(body);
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

    /** The user whose account name or mobile is [name], or null. */
    private static JsonObject account(Store store, String name) {
        if (name == null) return null;
        synchronized (store) {
            for (JsonElement e : store.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (name.equals(u.getAsJsonObject("user").get("username").getAsString()) || name.equals(u.get("mobile").getAsString())) return u;
            }
        }
        return null;
    }

    /** The user's password as the app sends it: the one it last set, else the AES of the seeded one. */
    private static String sentPassword(JsonObject user) {
        if (user.has("passwordAes")) return user.get("passwordAes").getAsString();
        return aes(user.get("password").getAsString());
    }

    private static void setPassword(Store store, JsonObject user, String sent) {
        synchronized (store) {
            user.addProperty("passwordAes", sent);
        }
    }

    /** Encrypts as the app's AESCrypt does (AES/ECB/PKCS5Padding, lower-case hex). */
    static String aes(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(APP_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new 6-digit code for the mobile, kept in the "smsCodes" collection (the last one counts). */
    private static void issueSmsCode(Store store, String mobile) {
        synchronized (store) {
            JsonObject sms = store.find("smsCodes", "mobile", mobile);
            if (sms == null) {
                sms = new JsonObject();
                sms.addProperty("mobile", mobile);
                store.list("smsCodes").add(sms);
            }
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        }
    }

    /** Whether the code is the one issued to the mobile; a right code is used up. */
    private static boolean useSmsCode(Store store, String mobile, String code) {
        synchronized (store) {
            JsonObject sms = store.find("smsCodes", "mobile", mobile);
            if (sms == null || code == null || !code.equals(sms.get("code").getAsString())) return false;
            store.list("smsCodes").remove(sms);
            return true;
        }
    }

    /** The user's token for a web host, made on first use and kept in "ssoTokens". */
    private static String ssoToken(Store store, String userId, String host) {
        synchronized (store) {
            for (JsonElement e : store.list("ssoTokens")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("userId").getAsString().equals(userId) && t.get("host").getAsString().equals(host)) return t.get("token").getAsString();
            }
            JsonObject t = new JsonObject();
            t.addProperty("userId", userId);
            t.addProperty("host", host);
            t.addProperty("token", UUID.randomUUID().toString());
            store.list("ssoTokens").add(t);
            return t.get("token").getAsString();
        }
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
