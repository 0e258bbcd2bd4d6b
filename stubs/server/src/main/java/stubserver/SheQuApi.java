package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The SheQu (community) API under /api/ on port 80: oauth/token gives a token for the account's
 * name and MD5 password, user/info the profile of the token's user. Errors carry error and
 * error_description (access_denied, expired_token).
 */
final class SheQuApi extends JsonHandler {
    static void mount(HttpServer s) {
        new SheQuApi().mount(s, "/api/oauth/token", "/api/user/info");
    }

    @Override
    JsonObject answer(Store db, Req r) {
        if (r.path.endsWith("/oauth/token")) {
            JsonObject u = db.user(r.get("username"));
            if (u == null || !s(u, "password").equals(Store.passwordHash(r.get("password").toLowerCase())))
                return error("access_denied", "用户名或密码错误");
            JsonObject o = new JsonObject();
            o.addProperty("access_token", db.newSession("q", l(u, "id")));
            o.addProperty("expires_in", Store.TOKEN_LIFE_SECONDS);
            return o;
        }
        JsonObject u = db.session(r.get("access_token"));
        if (u == null) return error("expired_token", "登录已过期");
        JsonObject user = new JsonObject();
        user.addProperty("id", l(u, "id"));
        user.addProperty("accountId", l(u, "id"));
        user.addProperty("name", s(u, "name"));
        // SheQu roles: 1 teacher, 3 parent
        user.addProperty("type", l(u, "type"));
        user.addProperty("tel", s(u, "dn"));
        user.addProperty("school", s(db.byId("schools", l(u, "schoolid")), "name"));
        JsonObject o = Terminal.ok();
        o.add("obj", user);
        return o;
    }

    private static JsonObject error(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }
}
