package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Content read with plain GETs or posts: the ext API under /ext/&lt;command&gt;/ (topics, articles,
 * nearby activities), the other-app messages /dock/gx_7/msgs_h5.do and the video list
 * /xyt/resource/video/list.
 */
final class ContentApi extends JsonHandler {
    static void mount(HttpServer s) {
        new ContentApi().mount(s, "/ext/", "/dock/gx_7/msgs_h5.do", "/xyt/resource/video/list");
    }

    @Override
    JsonObject answer(Store db, Req r) {
        if (r.path.startsWith("/dock/")) return appMessages(db, r);
        if (r.path.startsWith("/xyt/")) return list("list", db.t("videos"));
        return ext(db, r, r.path.replaceAll("^/ext/|/$", ""));
    }

    private static JsonObject list(String key, List<JsonObject> rows) {
        JsonObject o = Terminal.ok();
        o.add(key, SmsApi.array(rows));
        return o;
    }

    /** Messages of other apps for the role (roleScope 1 teacher, 0 parent; a message's role -1 is for all). */
    private static JsonObject appMessages(Store db, Req r) {
        JsonArray msgs = new JsonArray();
        for (JsonObject m : db.t("appmsgs")) {
            if (l(m, "role") != -1 && l(m, "role") != r.num("roleScope")) continue;
            JsonObject o = m.deepCopy();
            o.remove("role");
            o.addProperty("id", String.valueOf(l(m, "id")));
            o.addProperty("pushTime", String.valueOf(time(s(m, "time"))));
            o.remove("time");
            msgs.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("domain", "http://" + db.host() + "/webviewH5/gx/message/");
        o.addProperty("imageDomain", "http://" + db.host() + "/xxt/gx/");
        o.add("msgs", msgs);
        return o;
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * nearbyinfo (affirmtime: activities not over by that day), gettopiclist (site_id, keystring),
     * gettopicinfolist and gettopicinfolist_new (topic_id), gethottopicinfolist (the newest
     * articles), getinfodetail (msg_id); page and page_size page the lists.
     */
    private static JsonObject ext(Store db, Req r, String command) {
        List<JsonObject> rows = new ArrayList<>();
        switch (command) {
            case "nearbyinfo":
                rows = db.where("nearby", n -> s(n, "hdtime").compareTo(r.get("affirmtime")) >= 0);
                return list("nearbyinfolist", rows);
            case "gettopiclist":
                for (JsonObject t : db.t("topics"))
                    if ((r.get("site_id").isEmpty() || s(t, "site_id").equals(r.get("site_id")))
                            && s(t, "topic_title").contains(r.get("keystring"))) rows.add(t);
                return list("msglist", page(r, rows));
            case "gettopicinfolist":
            case "gettopicinfolist_new":
            case "gethottopicinfolist":
                for (JsonObject a : db.t("articles"))
                    if (command.startsWith("gethot") || l(a, "topic_id") == r.num("topic_id")) {
                        JsonObject o = a.deepCopy();
                        o.remove("content");
                        rows.add(0, o);
                    }
                return list("msglist", page(r, rows));
            case "getinfodetail":
                JsonObject a = db.first("articles", x -> l(x, "msg_id") == r.num("msg_id"));
                if (a == null) return Terminal.result(0, "文章不存在");
                JsonObject o = Terminal.ok();
                o.addProperty("info_title", s(a, "msg_title"));
                o.addProperty("info_time", s(a, "msg_time"));
                o.addProperty("info_content", s(a, "content"));
                return o;
            default:
                return Terminal.result(0, "未知的命令: " + command);
        }
    }

    private static List<JsonObject> page(Req r, List<JsonObject> rows) {
        int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 25), page = (int) Math.max(1, r.num("page"));
        return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
    }
}
