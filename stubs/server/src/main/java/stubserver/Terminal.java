package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The terminal API (/classSpace/module/terminal/terminal, also the gx Volley commands): a form POST
 * dispatched on commandtype; the token is field 0 of the DES-decrypted extend field.
 */
final class Terminal extends JsonHandler {
    interface Cmd {
        JsonObject run(Store db, Req r) throws Exception;
    }

    static final int TOKEN_EXPIRES = -10000;
    private static final Map<String, Cmd> OPEN = new HashMap<>();
    private static final Map<String, Cmd> AUTH = new HashMap<>();

    static {
        AccountApi.register();
        AttendanceApi.register();
        SmsApi.register();
        ChatServer.register();
        ClassSpaceApi.register();
        CardApi.register();
        PointsApi.register();
        GroupApi.register();
    }

    /** A command anyone may call; the caller is still known when a live token comes along. */
    static void open(String command, Cmd cmd) {
        OPEN.put(command, cmd);
    }

    /** A command that answers -10000 without a live token. */
    static void auth(String command, Cmd cmd) {
        AUTH.put(command, cmd);
    }

    static JsonObject ok() {
        return result(1, "成功");
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    static JsonObject result(int code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        o.addProperty("desc", desc);
        // the gx screens read ret/msg
        o.addProperty("ret", code == 1 ? 0 : code == 0 ? -1 : code);
        o.addProperty("msg", desc);
        return o;
    }

    @Override
    JsonObject answer(Store db, Req r) throws Exception {
        String command = r.get("commandtype");
        r.user = db.session(token(db, r.get("extend")));
        Cmd cmd = OPEN.get(command);
        if (cmd == null && (cmd = AUTH.get(command)) != null && r.user == null)
            return result(TOKEN_EXPIRES, "登录已过期，请重新登录");
        if (cmd == null) return result(0, "未知的命令: " + command);
        return cmd.run(db, r);
    }

    private static String token(Store db, String extend) {
        if (extend.isEmpty()) return null;
        try {
            return db.des.decrypt(extend).split(",", -1)[0];
        } catch (Exception e) {
            return null;
        }
    }
}
