package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Class space: discussions with comments and praises, albums with photos and photo comments,
 * school news, timetable, class title, avatar upload. Lists run newest first, below the msgid
 * cursor (0: from the newest), page_size at a time.
 */
final class ClassSpaceApi {
    static void register() {
        Terminal.auth("getdiscusslist", (db, r) -> Terminal.ok("msglist", SmsApi.array(page(db, r, "discussions",
                d -> r.num("type") == 1 ? l(d, "user_id") == r.num("query_id") : l(d, "class_id") == r.num("query_id")))));
        Terminal.auth("getdiscussdetail", (db, r) -> {
            JsonObject d = db.byId("discussions", r.num("discuss_id"));
            if (d == null) return Terminal.result(0, "话题不存在");
            JsonObject o = Terminal.ok();
            d.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        Terminal.auth("getdiscusscommentlist", (db, r) -> Terminal.ok("msglist", SmsApi.array(page(db, r, "dcomments",
                c -> l(c, "discuss_id") == r.num("id")))));
        Terminal.auth("adddiscusscomment", (db, r) -> comment(db, r, "discussions", r.num("id"), "dcomments", "discuss_id"));
        Terminal.auth("adddiscuss", ClassSpaceApi::addDiscuss);
        Terminal.auth("discusspic", (db, r) -> {
            String url = save(db, r, "discuss");
            if (url == null) return Terminal.result(0, "请选择图片");
            JsonObject o = Terminal.result(1, "上传成功");
            o.addProperty("picname", url.substring(url.lastIndexOf('/') + 1));
            return o;
        });
        Terminal.auth("getdiscusspraiselist", (db, r) -> Terminal.ok("msglist", SmsApi.array(page(db, r, "praises",
                p -> l(p, "discuss_id") == r.num("id")))));
        Terminal.auth("adddiscusspraise", ClassSpaceApi::addPraise);
        Terminal.auth("getalbums", ClassSpaceApi::albums);
        Terminal.auth("getalbumsdetail", (db, r) -> Terminal.ok("msglist", SmsApi.array(page(db, r, "photos",
                p -> l(p, "album_id") == r.num("aid")))));
        Terminal.auth("getalbumcomment", (db, r) -> Terminal.ok("msglist", SmsApi.array(page(db, r, "pcomments",
                c -> l(c, "photo_id") == r.num("photo_id")))));
        Terminal.auth("addalbumcomment", (db, r) -> comment(db, r, "photos", r.num("photo_id"), "pcomments", "photo_id"));
        Terminal.auth("addclazzalbum", ClassSpaceApi::addAlbum);
        Terminal.auth("send_photo", ClassSpaceApi::sendPhoto);
        Terminal.auth("del_photo", ClassSpaceApi::delPhoto);
        Terminal.auth("getschoolnewslist", ClassSpaceApi::newsList);
        Terminal.auth("getschoolnewsinfo", (db, r) -> {
            JsonObject n = db.first("news", x -> l(x, "news_id") == r.num("News_id"));
            if (n == null) return Terminal.result(0, "新闻不存在");
            List<JsonObject> one = new ArrayList<>();
            one.add(n);
            return Terminal.ok("msglist", SmsApi.array(one));
        });
        Terminal.auth("getschedule", ClassSpaceApi::schedule);
        Terminal.auth("getclasstitle", ClassSpaceApi::classTitle);
        Terminal.auth("uploadavatar", ClassSpaceApi::uploadAvatar);
    }

    /** Rows of a table that match, newest first, with ids below msgid (when not 0), page_size of them. */
    private static List<JsonObject> page(Store db, Req r, String table, Predicate<JsonObject> p) {
        long cursor = r.num("msgid");
        int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 25);
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> rows = db.t(table);
        for (int i = rows.size() - 1; i >= 0 && out.size() < size; i--) {
            JsonObject o = rows.get(i);
            if ((cursor <= 0 || l(o, "id") < cursor) && p.test(o)) out.add(o);
        }
        return out;
    }

    /** Stores the uploaded fileupload under /classSpace/upload/&lt;dir&gt;/ and gives its URL, or null. */
    private static String save(Store db, Req r, String dir) {
        Req.Upload f = r.files.get("fileupload");
        if (f == null || f.data.length == 0) return null;
        JsonObject u = new JsonObject();
        u.addProperty("dir", dir);
        db.insert("uploads", u);
        return db.putFile("/classSpace/upload/" + dir + "/" + l(u, "id") + ".jpg", f.data);
    }

    /** The author fields every posted row carries. */
    private static JsonObject authored(Store db, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", l(r.user, "id"));
        o.addProperty("user_name", s(r.user, "name"));
        o.addProperty("avatar_url", ClazzWork.avatar(db, l(r.user, "id")));
        o.addProperty("created_at", SmsApi.now());
        return o;
    }

    /** A comment on a discussion or photo (parent table, id) into the comment table; counts it. */
    private static JsonObject comment(Store db, Req r, String table, long id, String comments, String key) {
        JsonObject target = db.byId(table, id);
        if (target == null) return Terminal.result(0, "内容不存在");
        if (r.get("content").trim().isEmpty()) return Terminal.result(0, "评论内容不能为空");
        JsonObject c = authored(db, r);
        c.addProperty(key, id);
        c.addProperty("content", r.get("content"));
        db.insert(comments, c);
        target.addProperty("comment_count", l(target, "comment_count") + 1);
        return Terminal.result(1, "评论成功");
    }

    /** A new discussion, or a forward of o_id whose original shows under the o_ keys. */
    private static JsonObject addDiscuss(Store db, Req r) {
        if (r.get("content").trim().isEmpty() && r.num("o_id") == 0) return Terminal.result(0, "内容不能为空");
        JsonObject d = authored(db, r);
        d.addProperty("title", r.get("title"));
        d.addProperty("content", r.get("content"));
        String pic = r.get("picpath").trim();
        d.addProperty("image_url", pic.isEmpty() || pic.startsWith("http") ? pic
                : "http://" + db.host() + ":8081/classSpace/upload/discuss/" + pic);
        d.addProperty("class_id", r.num("clazz_id"));
        d.addProperty("comment_count", 0);
        d.addProperty("praise_count", 0);
        JsonObject o = db.byId("discussions", r.num("o_id"));
        d.addProperty("o_id", l(o, "id"));
        if (o != null) {
            for (String k : new String[] {"title", "content", "image_url", "user_name", "created_at"})
                d.addProperty("o_" + k, s(o, k));
        }
        db.insert("discussions", d);
        return Terminal.result(1, "发表成功");
    }

    /** One praise per discussion and userid (a teacher's id or a parent's child id). */
    private static JsonObject addPraise(Store db, Req r) {
        JsonObject d = db.byId("discussions", r.num("id"));
        if (d == null) return Terminal.result(0, "话题不存在");
        long who = r.num("userid") != 0 ? r.num("userid") : l(r.user, "id");
        if (db.first("praises", p -> l(p, "discuss_id") == l(d, "id") && l(p, "praiser") == who) != null)
            return Terminal.result(0, "已经赞过了");
        JsonObject p = authored(db, r);
        p.addProperty("discuss_id", l(d, "id"));
        p.addProperty("praiser", who);
        db.insert("praises", p);
        d.addProperty("praise_count", l(d, "praise_count") + 1);
        return Terminal.result(1, "点赞成功");
    }

    private static JsonObject albums(Store db, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(db, r, "albums", a -> l(a, "class_id") == r.num("clazz_id"))) {
            List<JsonObject> photos = db.where("photos", p -> l(p, "album_id") == l(a, "id"));
            JsonObject o = a.deepCopy();
            o.addProperty("size", photos.size());
            o.addProperty("cover_url", photos.isEmpty() ? "" : s(photos.get(photos.size() - 1), "thumb_url"));
            out.add(o);
        }
        return Terminal.ok("msglist", SmsApi.array(out));
    }

    private static JsonObject addAlbum(Store db, Req r) {
        String name = r.get("album_name").trim();
        if (name.isEmpty()) return Terminal.result(0, "相册名称不能为空");
        if (db.first("albums", a -> l(a, "class_id") == r.num("clazz_id") && s(a, "name").equals(name)) != null)
            return Terminal.result(0, "相册已存在");
        JsonObject a = new JsonObject();
        a.addProperty("name", name);
        a.addProperty("class_id", r.num("clazz_id"));
        a.addProperty("uid", l(r.user, "id"));
        a.addProperty("created_at", SmsApi.now());
        db.insert("albums", a);
        return Terminal.result(1, "创建成功");
    }

    private static JsonObject sendPhoto(Store db, Req r) {
        long aid = r.num("album_id") != 0 ? r.num("album_id") : r.num("aid");
        if (db.byId("albums", aid) == null) return Terminal.result(0, "相册不存在");
        String url = save(db, r, "photo");
        if (url == null) return Terminal.result(0, "请选择图片");
        JsonObject p = authored(db, r);
        p.addProperty("album_id", aid);
        p.addProperty("url", url);
        p.addProperty("thumb_url", url);
        p.addProperty("caption", r.get("caption").trim());
        p.addProperty("comment_count", 0);
        db.insert("photos", p);
        return Terminal.result(1, "上传成功");
    }

    /** The uploader or a teacher of the album's class deletes photo pid of album aid. */
    private static JsonObject delPhoto(Store db, Req r) {
        JsonObject p = db.first("photos", x -> l(x, "id") == r.num("pid") && l(x, "album_id") == r.num("aid"));
        if (p == null) return Terminal.result(0, "照片不存在");
        long clazz = l(db.byId("albums", l(p, "album_id")), "class_id");
        if (l(p, "user_id") != l(r.user, "id") && !Store.ids(r.user, "classes").contains(clazz))
            return Terminal.result(0, "没有删除权限");
        db.t("photos").remove(p);
        db.t("pcomments").removeIf(c -> l(c, "photo_id") == l(p, "id"));
        return Terminal.result(1, "删除成功");
    }

    /** News of the class or of its school, newest first, below news_id. */
    private static JsonObject newsList(Store db, Req r) {
        long clazz = r.num("Clazz_id"), school = l(db.byId("classes", clazz), "schoolid"), cursor = r.num("news_id");
        int size = (int) (r.num("page_size") > 0 ? r.num("page_size") : 25);
        List<JsonObject> out = new ArrayList<>();
        for (int i = db.t("news").size() - 1; i >= 0 && out.size() < size; i--) {
            JsonObject n = db.t("news").get(i);
            if ((cursor > 0 && l(n, "news_id") >= cursor) || (l(n, "class_id") != clazz && l(n, "school_id") != school)) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"news_id", "news_name", "insert_time"}) o.add(k, n.get(k));
            out.add(o);
        }
        return Terminal.ok("msglist", SmsApi.array(out));
    }

    /** The class's courses on the weekday of Date (yyyy-MM-dd, else today). */
    private static JsonObject schedule(Store db, Req r) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(r.get("Date").trim()));
        } catch (Exception e) {
            // today
        }
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        return Terminal.ok("msglist", SmsApi.array(db.where("schedule",
                x -> l(x, "class_id") == r.num("Clazz_id") && l(x, "weekday") == weekday)));
    }

    private static JsonObject classTitle(Store db, Req r) {
        long clazz = r.num("class_id");
        List<JsonObject> posts = db.where("discussions", d -> l(d, "class_id") == clazz);
        String today = SmsApi.now().substring(0, 10);
        List<JsonObject> people = ClazzWork.members(db, clazz);
        JsonObject o = Terminal.ok();
        o.addProperty("class_blog_num", posts.size());
        o.addProperty("today_blog_num", posts.stream().filter(d -> s(d, "created_at").startsWith(today)).count());
        o.addProperty("class_user_count", people.size());
        JsonObject last = posts.isEmpty() ? null : posts.get(posts.size() - 1);
        o.addProperty("first_blog_title", s(last, "title"));
        o.addProperty("first_blog_time", s(last, "created_at"));
        for (int i = 1; i <= 4; i++)
            o.addProperty("class_user_image" + i, i <= people.size() ? ClazzWork.avatar(db, l(people.get(i - 1), "id")) : "");
        return o;
    }

    /** Stores the picture as the user's small and mid avatar; description is its URL. */
    private static JsonObject uploadAvatar(Store db, Req r) {
        Req.Upload f = r.files.get("fileupload");
        if (f == null || f.data.length == 0) return Terminal.result(0, "请选择图片");
        long id = l(r.user, "id");
        db.putFile("/classSpace/upload/header/small/" + id + ".jpg", f.data);
        JsonObject o = Terminal.result(1, "头像已更新");
        o.addProperty("description", db.putFile("/classSpace/upload/header/mid/" + id + ".jpg", f.data));
        return o;
    }
}
