package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The community (SheQu) API on /api/: oauth/token (username, password MD5, user_type), user/info,
 * disk/list (folder_id: 0 all, else a category; file_id: the cursor), disk/upload (multipart file
 * and folder_id), resource/list (type_id, subject_id, keystring, tag 1: most viewed first, last_id
 * cursor) and resource/info (res_id); a call's signature (sig) is checked. Answers {result,
 * desc, obj}; errors {error, error_description}: access_denied for a wrong password, expired_token
 * for an unknown token, invalid_sig for a wrong signature.
 */
final class SheQuApi extends JsonHandler {
    private static final int PAGE = 20;

    static void mount(HttpServer s) {
        new SheQuApi().mount(s, "/api/");
    }

    private static JsonObject error(String code, String description) {
        return new com.google.gson.Gson().toJsonTree(java.util.Map.of("error", code, "error_description", description)).getAsJsonObject();
    }

    private static JsonObject ok(JsonElement obj) {
        JsonObject o = Terminal.ok();
        o.remove("ret");
        o.remove("msg");
        o.add("obj", obj);
        return o;
    }

    @Override
    JsonObject answer(Store db, Req r) {
        String path = r.path.substring("/api/".length());
        if (path.equals("oauth/token")) {
            JsonObject u = db.user(r.get("username").trim());
            if (u == null || !s(u, "password").equals(Store.passwordHash(r.get("password"))))
                return error("access_denied", "用户名或密码错误");
            JsonObject o = new JsonObject();
            o.addProperty("access_token", db.newSession("s", l(u, "id")));
            o.addProperty("expires_in", Store.TOKEN_LIFE_SECONDS);
            return o;
        }
        r.user = db.session(r.get("access_token"));
        if (r.user == null || !r.get("access_token").startsWith("s")) return error("expired_token", "登录已过期");
        // a signed call's sig is the MD5 of its other params as sorted key=value, then the app secret ("")
        StringBuilder signed = new StringBuilder();
        for (String key : new TreeSet<>(r.params.keySet())) if (!key.equals("sig")) signed.append(key).append('=').append(r.get(key));
        if (r.params.containsKey("sig") && !Store.hex("MD5", signed.toString()).equals(r.get("sig")))
            return error("invalid_sig", "签名错误");
        switch (path) {
            case "user/info": return ok(userInfo(db, r.user));
            case "disk/list": return ok(diskList(db, r));
            case "disk/upload": return diskUpload(db, r);
            case "resource/list": return ok(resourceList(db, r));
            case "resource/info":
                JsonObject res = db.first("resources", x -> l(x, "res_id") == r.num("res_id"));
                if (res == null) return error("not_found", "资源不存在");
                res.addProperty("view_count", l(res, "view_count") + 1);
                return ok(res);
            default: return error("not_found", "未知的接口: " + path);
        }
    }

    private static JsonObject userInfo(Store db, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(u, "id"));
        o.addProperty("accountId", l(u, "id"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("type", l(u, "type") == 1 ? 1 : 3);
        o.addProperty("remote_id", l(u, "id"));
        o.addProperty("province_add", "广西");
        o.addProperty("nickname", s(u, "name"));
        o.addProperty("profile_url", ClazzWork.avatar(db, l(u, "id")));
        o.addProperty("timestamp", SmsApi.now());
        JsonObject school = db.byId("schools", l(u, "schoolid"));
        o.addProperty("school", s(school, "name"));
        o.addProperty("sex", "");
        JsonArray clazz = new JsonArray();
        for (long id : ClazzWork.classesOf(db, u)) {
            JsonObject c = db.byId("classes", id);
            JsonObject sc = db.byId("schools", l(c, "schoolid"));
            JsonObject cs = new JsonObject();
            cs.addProperty("id", l(sc, "id"));
            cs.addProperty("remote_id", l(sc, "id"));
            cs.addProperty("type", l(sc, "schooltype"));
            cs.addProperty("name", s(sc, "name"));
            cs.addProperty("city_name", "南宁");
            cs.addProperty("province_add", "广西");
            cs.addProperty("school_path", s(sc, "name"));
            JsonObject x = new JsonObject();
            x.addProperty("id", id);
            x.addProperty("name", s(c, "name"));
            x.addProperty("type", 1);
            x.addProperty("remote_id", id);
            x.addProperty("display_order", clazz.size());
            x.addProperty("available_space", 100 * 1024 * 1024);
            x.addProperty("template_id", 0);
            x.add("school", cs);
            clazz.add(x);
        }
        o.add("clazz", clazz);
        o.addProperty("classname", s(db.byId("classes", l(u, "classid")), "name"));
        o.addProperty("tel", s(u, "dn"));
        o.addProperty("groupId", l(u, "classid"));
        return o;
    }

    /** The user's files of a folder, newest first, below the file_id cursor. */
    private static JsonArray diskList(Store db, Req r) {
        JsonArray out = new JsonArray();
        List<JsonObject> rows = db.t("disk");
        for (int i = rows.size() - 1; i >= 0 && out.size() < PAGE; i--) {
            JsonObject f = rows.get(i);
            if (l(f, "userid") == l(r.user, "id") && (r.num("folder_id") == 0 || l(f, "folder_id") == r.num("folder_id"))
                    && (r.num("file_id") <= 0 || l(f, "id") < r.num("file_id"))) {
                JsonObject o = f.deepCopy();
                o.addProperty("file_id", l(f, "id"));
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject diskUpload(Store db, Req r) {
        Req.Upload f = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (f == null || f.data.length == 0) return error("invalid_request", "请选择文件");
        JsonObject d = new JsonObject();
        d.addProperty("userid", l(r.user, "id"));
        d.addProperty("folder_id", r.num("folder_id"));
        d.addProperty("file_name", f.filename);
        d.addProperty("file_size", f.data.length + "B");
        d.addProperty("upload_time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        db.insert("disk", d);
        d.addProperty("file_url", db.putFile("/classSpace/upload/disk/" + l(d, "id") + "/" + f.filename.replaceAll("[^\\w.-]", "_"), f.data));
        return ok(d);
    }

    private static JsonArray resourceList(Store db, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject x : db.t("resources")) {
            if ((r.num("type_id") == 0 || l(x, "type_id") == r.num("type_id"))
                    && (r.num("subject_id") == 0 || l(x, "subject_id") == r.num("subject_id"))
                    && s(x, "res_name").contains(r.get("keystring").trim())) rows.add(0, x);
        }
        if (r.num("tag") == 1) rows.sort((a, b) -> Long.compare(l(b, "view_count"), l(a, "view_count")));
        JsonArray out = new JsonArray();
        boolean after = r.num("last_id") <= 0;
        for (JsonObject x : rows) {
            if (after && out.size() < PAGE) {
                JsonObject o = new JsonObject();
                o.addProperty("res_id", l(x, "res_id"));
                o.addProperty("res_name", s(x, "res_name"));
                o.addProperty("res_type", s(x, "res_type"));
                out.add(o);
            }
            if (l(x, "res_id") == r.num("last_id")) after = true;
        }
        return out;
    }
}
