package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.l;
import static stubserver.Store.s;

/** Terminal commands of the account: log in, verification codes, passwords, version check, summary, ads, counters. */
final class AccountApi {
    private static final Random RANDOM = new Random();

    static void register() {
        Terminal.open("login", AccountApi::login);
        Terminal.open("getdentify", AccountApi::getdentify);
        Terminal.open("send_pwd", AccountApi::sendPwd);
        Terminal.open("uploadversion", AccountApi::uploadversion);
        Terminal.open("getsummary", AccountApi::getsummary);
        Terminal.auth("setpwd", AccountApi::setpwd);
        Terminal.auth("eduproduct", AccountApi::eduproduct);
        Terminal.auth("thirdappvisit", (db, r) -> count(db, r, "thirdappvisit"));
        Terminal.auth("shareapp", (db, r) -> count(db, r, "shareapp"));
    }

    private static JsonObject login(Store db, Req r) {
        JsonObject u = db.user(r.get("username").trim());
        if (u == null) return Terminal.result(0, "用户不存在");
        if (!s(u, "password").equals(Store.passwordHash(r.get("password"))))
            return Terminal.result(0, "密码错误");
        boolean admin = l(u, "type") == 4 || l(u, "type") == 5;
        long asked = r.num("user_type");
        if (admin ? asked != l(u, "type") : asked != 0) return Terminal.result(0, "用户类型不符");
        JsonObject o = Terminal.ok();
        o.addProperty("access_token", db.newSession("t", l(u, "id")));
        o.addProperty("expires_in", Store.TOKEN_LIFE_SECONDS);
        o.addProperty("id", l(u, "id"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("type", l(u, "type"));
        JsonObject clazz = db.byId("classes", l(u, "classid"));
        JsonObject school = db.byId("schools", clazz != null ? l(clazz, "schoolid") : l(u, "schoolid"));
        putClass(o, clazz, school);
        o.addProperty("isfirstlogin", l(u, "isfirstlogin"));
        o.addProperty("isconvertfirst", l(u, "isconvertfirst"));
        o.addProperty("pointsdn", s(u, "pointsdn"));
        o.addProperty("dn", s(u, "dn"));
        JsonArray children = new JsonArray();
        for (JsonObject child : db.where("students", c -> l(c, "parentid") == l(u, "id"))) {
            JsonObject cc = db.byId("classes", l(child, "classid"));
            JsonObject pc = new JsonObject();
            pc.addProperty("parentid", l(child, "id"));
            pc.addProperty("parentname", s(child, "name"));
            putClass(pc, cc, db.byId("schools", l(cc, "schoolid")));
            children.add(pc);
        }
        o.add("parentclazz", children);
        u.addProperty("isfirstlogin", 0);
        return o;
    }

    private static void putClass(JsonObject o, JsonObject clazz, JsonObject school) {
        o.addProperty("clazzname", s(clazz, "name"));
        o.addProperty("classid", l(clazz, "id"));
        o.addProperty("schooltype", l(school, "schooltype"));
        o.addProperty("mobileid", l(school, "mobileid"));
    }

    /**
     * Makes a six-digit code for the user (account name or phone) and purpose (type, 0 when
     * absent) and "sends" it to the log. A points code (type 2) may go to a phone of no account.
     */
    private static JsonObject getdentify(Store db, Req r) {
        String name = r.get("username").trim();
        if (db.user(name) == null && !(r.num("type") == 2 && name.matches("1\\d{10}")))
            return Terminal.result(0, "用户不存在");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.codes.put(who(db, name) + "|" + r.num("type"), code);
        db.lastCodes.put(who(db, name), code);
        System.out.println("stubserver: verification code for " + name + ": " + code);
        return Terminal.result(1, "验证码已发送");
    }

    /** Whose codes: "u" and the user id for an account (by name or phone), else "t" and the phone. */
    static String who(Store db, String name) {
        JsonObject u = db.user(name.trim());
        return u != null ? "u" + l(u, "id") : "t" + name.trim();
    }

    /** True and the code used up when it matches the code of who (see who()) for that purpose. */
    static boolean useCode(Store db, String who, long purpose, String code) {
        String key = who + "|" + purpose;
        if (code.isEmpty() || !code.trim().equals(db.codes.get(key))) return false;
        db.codes.remove(key);
        return true;
    }

    private static JsonObject sendPwd(Store db, Req r) throws Exception {
        JsonObject u = db.user(r.get("username").trim());
        if (u == null) return Terminal.result(0, "用户不存在");
        if (r.num("usertype") != l(u, "type")) return Terminal.result(0, "用户类型不符");
        if (!useCode(db, "u" + l(u, "id"), 0, r.get("dentify"))) return Terminal.result(0, "验证码错误");
        String plain = db.des.decrypt(r.get("newpassword"));
        if (plain.isEmpty()) return Terminal.result(0, "新密码不能为空");
        u.addProperty("password", Store.passwordHash(Store.hex("MD5", plain)));
        return Terminal.result(1, "密码已重置");
    }

    private static JsonObject setpwd(Store db, Req r) {
        if (!s(r.user, "password").equals(Store.passwordHash(Store.hex("MD5", r.get("original_pwd")))))
            return Terminal.result(0, "原密码错误");
        if (r.get("new_pwd").isEmpty()) return Terminal.result(0, "新密码不能为空");
        r.user.addProperty("password", Store.passwordHash(Store.hex("MD5", r.get("new_pwd"))));
        return Terminal.result(1, "密码已修改");
    }

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    /**
     * The client's version is the first dotted number (like 1.0) in clientinfo's first |-field; it is older than
     * the server's when a part compares lower. isforce comes from the server's settings.
     */
    private static JsonObject uploadversion(Store db, Req r) {
        JsonObject v = db.settings.getAsJsonObject("version");
        Matcher m = VERSION.matcher(r.get("clientinfo").split("\\|")[0]);
        boolean update = m.find() && older(m.group(), s(v, "name"));
        JsonObject o = Terminal.ok();
        o.addProperty("isupdate", update ? 1 : 0);
        o.addProperty("isforce", update ? l(v, "force") : 0);
        o.addProperty("version", s(v, "name"));
        o.addProperty("description", s(v, "description"));
        o.addProperty("url", s(v, "url"));
        return o;
    }

    static boolean older(String client, String server) {
        String[] a = client.split("\\."), b = server.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Store.num(a[i]) : 0, y = i < b.length ? Store.num(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    /** Counts of classes, teachers and parents: the school admin's school, else all. */
    private static JsonObject getsummary(Store db, Req r) {
        long school = r.user == null ? 0 : l(r.user, "schoolid");
        int classes = db.where("classes", c -> school == 0 || l(c, "schoolid") == school).size();
        int teachers = 0, parents = 0;
        for (JsonObject u : db.t("users")) {
            if (school != 0 && l(u, "schoolid") != school) continue;
            if (l(u, "type") == 1) teachers++;
            if (l(u, "type") == 3) parents++;
        }
        JsonObject o = Terminal.ok();
        o.addProperty("class_num", String.valueOf(classes));
        o.addProperty("teacher_num", String.valueOf(teachers));
        o.addProperty("parent_num", String.valueOf(parents));
        return o;
    }

    private static JsonObject eduproduct(Store db, Req r) {
        JsonObject o = Terminal.ok();
        o.addProperty("callbackurl", s(db.settings, "adUrl"));
        return o;
    }

    /** thirdappvisit (appid 1..6) and shareapp (appid 10): one counter per command and app. */
    private static JsonObject count(Store db, Req r, String what) {
        db.insert("visits", visit(what, r.get("appid"), l(r.user, "id")));
        return Terminal.ok();
    }

    private static JsonObject visit(String what, String appid, long user) {
        JsonObject v = new JsonObject();
        v.addProperty("kind", what);
        v.addProperty("appid", appid);
        v.addProperty("userid", user);
        v.addProperty("time", System.currentTimeMillis());
        return v;
    }
}
