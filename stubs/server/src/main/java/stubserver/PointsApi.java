package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Points (get_point, use_point: the prices of the seed's pointPrices, type 9 the first-login gift
 * once), the gx activities list, the class circle's parameters and picture upload
 * (/xxt/gx/circle/upload) and the share log.
 */
final class PointsApi extends JsonHandler {
    static void register() {
        Terminal.auth("get_point", PointsApi::getPoint);
        Terminal.auth("use_point", PointsApi::usePoint);
        Terminal.auth("getActivityList", PointsApi::activities);
        Terminal.auth("getParamForThird", PointsApi::paramForThird);
        Terminal.auth("shareLog", (db, r) -> {
            JsonObject x = new JsonObject();
            for (String k : new String[] {"userId", "userType", "shareTypeId", "shareType", "shareToName"}) x.addProperty(k, r.get(k));
            db.insert("sharelogs", x);
            return Terminal.ok();
        });
    }

    static void mount(HttpServer s) {
        new PointsApi().mount(s, "/xxt/gx/circle/upload");
    }

    /** uid: a teacher's id or a parent's child id (as the app sends it). */
    private static JsonObject owner(Store db, long uid) {
        JsonObject u = db.byId("users", uid);
        return u != null ? u : db.byId("users", l(db.byId("students", uid), "parentid"));
    }

    private static JsonObject getPoint(Store db, Req r) {
        JsonObject u = owner(db, r.num("uid"));
        if (u == null) return Terminal.result(0, "用户不存在");
        JsonObject o = Terminal.ok();
        o.addProperty("point", String.valueOf(l(u, "points")));
        o.addProperty("is_show", l(u, "type") == 1 || l(u, "type") == 3 ? 1 : 0);
        o.addProperty("convertdn", s(u, "pointsdn"));
        return o;
    }

    /** dentify is the points code sent to phone, or "linkage" when phone is the bound one. */
    private static JsonObject usePoint(Store db, Req r) {
        JsonObject u = owner(db, r.num("uid"));
        if (u == null) return Terminal.result(0, "用户不存在");
        String phone = r.get("phone").trim();
        long type = r.num("type");
        JsonObject prices = db.settings.getAsJsonObject("pointPrices");
        if (type == 9 ? l(u, "isconvertfirst") != 1 : !prices.has(String.valueOf(type)))
            return Terminal.result(0, type == 9 ? "已经领取过了" : "兑换类型错误");
        long cost = type == 9 ? 0 : prices.get(String.valueOf(type)).getAsLong();
        if (l(u, "points") < cost) return Terminal.result(0, "积分不足");
        boolean linked = r.get("dentify").equals("linkage");
        if (linked ? phone.isEmpty() || !phone.equals(s(u, "pointsdn"))
                : !AccountApi.useCode(db, AccountApi.who(db, phone), 2, r.get("dentify")))
            return Terminal.result(0, "验证码错误");
        if (type == 9) u.addProperty("isconvertfirst", 0);
        u.addProperty("points", l(u, "points") - cost);
        u.addProperty("pointsdn", phone);
        JsonObject x = new JsonObject();
        x.addProperty("userid", l(u, "id"));
        x.addProperty("type", type);
        x.addProperty("phone", phone);
        x.addProperty("cost", cost);
        x.addProperty("time", SmsApi.now());
        db.insert("exchanges", x);
        return Terminal.result(1, "兑换成功");
    }

    /**
     * Activities by city (cityId 0: all), time (qryTime 1 not started, 2 ongoing, 3 ended) and
     * onlineType; flag 0 ended, 1 ongoing, 2 not started; orderType 1 newest start first.
     */
    private static JsonObject activities(Store db, Req r) {
        String today = SmsApi.now().substring(0, 10);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : db.t("activities")) {
            int flag = s(a, "endDate").compareTo(today) < 0 ? 0 : s(a, "startDate").compareTo(today) > 0 ? 2 : 1;
            long q = r.num("qryTime");
            if ((r.num("cityId") != 0 && l(a, "cityId") != 0 && l(a, "cityId") != r.num("cityId"))
                    || (q == 1 && flag != 2) || (q == 2 && flag != 1) || (q == 3 && flag != 0)
                    || (r.num("onlineType") != 0 && l(a, "onlineType") != r.num("onlineType"))) continue;
            JsonObject o = a.deepCopy();
            o.addProperty("flag", flag);
            if (r.num("orderType") == 1) rows.add(0, o);
            else rows.add(o);
        }
        return SmsApi.page(r, rows);
    }

    /** The class circle page, a token for it and where its pictures go. */
    private static JsonObject paramForThird(Store db, Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("url", "http://" + db.host() + "/xxt/gx/circle/index.html");
        d.addProperty("token", db.newSession("q", l(r.user, "id")));
        d.addProperty("imgUrl", "http://" + db.host() + "/xxt/gx/circle/upload");
        d.addProperty("installed", "com.ralsarex.xiaoyuan");
        return Terminal.ok("data", d);
    }

    /** The circle's picture upload: parts pic or pic[] (one or more files); answers code 200 and the URLs. */
    @Override
    JsonObject answer(Store db, Req r) {
        JsonArray urls = new JsonArray();
        for (java.util.Map.Entry<String, Req.Upload> f : r.files.entrySet()) {
            JsonObject u = new JsonObject();
            u.addProperty("dir", "circle");
            db.insert("uploads", u);
            urls.add(db.putFile("/classSpace/upload/circle/" + l(u, "id") + ".jpg", f.getValue().data));
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", urls.size() == 0 ? 400 : 200);
        o.addProperty("msg", urls.size() == 0 ? "没有图片" : "上传成功");
        o.add("urls", urls);
        return o;
    }
}
