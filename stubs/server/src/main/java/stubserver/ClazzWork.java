package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The clazzwork API (port 6200): /api/login gives the chat token, /group/grouplist the chat groups
 * (each class of the user, then the temporary groups), /attachment/upload stores a chat file,
 * /admin/transformxxtuser the user with the groups. Chat ids are the user ids.
 */
final class ClazzWork extends JsonHandler {
    static void mount(HttpServer s) {
        new ClazzWork().mount(s, "/api/login", "/group/grouplist", "/attachment/upload", "/admin/transformxxtuser");
    }

    @Override
    JsonObject answer(Store db, Req r) {
        r.user = db.session(r.get("token"));
        if (r.path.endsWith("/api/login")) return login(db, r);
        if (r.user == null) return error();
        if (r.path.endsWith("/group/grouplist")) return groupList(db, r);
        if (r.path.endsWith("/attachment/upload")) return upload(db, r);
        return transform(db, r);
    }

    private static JsonObject error() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 403);
        o.addProperty("value", "token无效");
        o.add("list", new JsonArray());
        return o;
    }

    /** userid is a teacher's id, or a parent's phone or account name; chat is for teachers and parents. */
    private static JsonObject login(Store db, Req r) {
        String id = r.get("userid").trim();
        JsonObject u = db.user(id);
        if (u == null) u = db.byId("users", Store.num(id));
        JsonObject o = new JsonObject();
        if (u == null || (l(u, "type") != 1 && l(u, "type") != 3)) {
            o.addProperty("token", "");
            return o;
        }
        o.addProperty("token", db.newSession("c", l(u, "id")));
        JsonObject user = new JsonObject();
        user.addProperty("id", l(u, "id"));
        user.addProperty("name", s(u, "name"));
        user.addProperty("type", role(u));
        JsonArray classes = new JsonArray();
        for (long c : classesOf(db, u)) {
            JsonObject clazz = new JsonObject();
            clazz.addProperty("id", c);
            clazz.addProperty("remoteId", c);
            clazz.addProperty("name", s(db.byId("classes", c), "name"));
            JsonObject wrap = new JsonObject();
            wrap.add("clazz", clazz);
            classes.add(wrap);
        }
        user.add("classes", classes);
        o.add("user", user);
        return o;
    }

    /** 1 teacher, 2 parent. */
    static int role(JsonObject u) {
        return l(u, "type") == 1 ? 1 : 2;
    }

    static List<Long> classesOf(Store db, JsonObject u) {
        if (l(u, "type") == 1) return Store.ids(u, "classes");
        Set<Long> out = new LinkedHashSet<>();
        for (JsonObject p : db.where("students", p -> l(p, "parentid") == l(u, "id"))) out.add(l(p, "classid"));
        return new ArrayList<>(out);
    }

    /** A class group: the class's teachers and its pupils' parents; else a temporary group's members. */
    static List<JsonObject> members(Store db, long groupId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject temp = db.byId("tempgroups", groupId);
        if (temp != null) {
            for (long id : Store.ids(temp, "members")) out.add(db.byId("users", id));
            return out;
        }
        out.addAll(db.where("users", u -> Store.ids(u, "classes").contains(groupId)));
        for (JsonObject p : db.where("students", p -> l(p, "classid") == groupId)) {
            JsonObject parent = db.byId("users", l(p, "parentid"));
            if (parent != null && !out.contains(parent)) out.add(parent);
        }
        return out;
    }

    /** The groups of a user: class groups (type 1), then temporary groups (type 2) unless type is 3 (homework). */
    static List<JsonObject> groups(Store db, JsonObject u, boolean classesOnly) {
        List<JsonObject> out = new ArrayList<>();
        for (long c : classesOf(db, u)) {
            JsonObject g = new JsonObject();
            g.addProperty("id", c);
            g.addProperty("name", s(db.byId("classes", c), "name"));
            g.addProperty("desc", "班级群");
            g.addProperty("classid", c);
            g.addProperty("type", 1);
            out.add(g);
        }
        if (!classesOnly) {
            for (JsonObject t : db.where("tempgroups", t -> Store.ids(t, "members").contains(l(u, "id")))) {
                JsonObject g = new JsonObject();
                g.addProperty("id", l(t, "id"));
                g.addProperty("name", s(t, "name"));
                g.addProperty("desc", s(t, "desc"));
                g.addProperty("classid", 0);
                g.addProperty("type", 2);
                out.add(g);
            }
        }
        return out;
    }

    static String avatar(Store db, long userId) {
        return "http://" + db.host() + ":8081/classSpace/upload/header/small/" + userId + ".jpg";
    }

    private static JsonObject groupList(Store db, Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject g : groups(db, r.user, r.num("type") == 3)) {
            JsonArray ms = new JsonArray();
            for (JsonObject u : members(db, l(g, "id"))) {
                JsonObject m = new JsonObject();
                m.addProperty("userid", l(u, "id"));
                m.addProperty("name", s(u, "name"));
                m.addProperty("head_image", avatar(db, l(u, "id")));
                m.addProperty("remoteid", l(u, "id"));
                ms.add(m);
            }
            g.addProperty("count", ms.size());
            g.addProperty("role", role(r.user));
            g.add("memberlist", ms);
            list.add(g);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("value", "成功");
        o.add("list", list);
        return o;
    }

    /** Stores the file part "file" and answers its id, GET-able URL and contentType. */
    private static JsonObject upload(Store db, Req r) {
        Req.Upload f = r.files.get("file");
        JsonObject o = new JsonObject();
        if (f == null) {
            o.addProperty("id", 0);
            o.addProperty("url", "");
            o.addProperty("type", "");
            return o;
        }
        JsonObject a = new JsonObject();
        a.addProperty("userid", l(r.user, "id"));
        a.addProperty("type", r.get("contentType"));
        db.insert("attachments", a);
        o.addProperty("id", l(a, "id"));
        o.addProperty("url", db.putFile("/attachment/file/" + l(a, "id") + "_" + f.filename.replaceAll("[^\\w.-]", "_"), f.data));
        o.addProperty("type", r.get("contentType"));
        return o;
    }

    private static JsonObject transform(Store db, Req r) {
        JsonObject u = r.user;
        JsonObject o = new JsonObject();
        o.addProperty("id", l(u, "id"));
        o.addProperty("remoteId", l(u, "id"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("type", String.valueOf(role(u)));
        o.addProperty("token", r.get("token"));
        JsonArray list = new JsonArray();
        for (JsonObject g : groups(db, u, false)) {
            JsonObject c = new JsonObject();
            c.addProperty("group_id", l(g, "id"));
            c.addProperty("group_name", s(g, "name"));
            JsonArray ms = new JsonArray();
            for (JsonObject m : members(db, l(g, "id"))) {
                JsonObject x = new JsonObject();
                x.addProperty("id", l(m, "id"));
                x.addProperty("remoteId", l(m, "id"));
                x.addProperty("name", s(m, "name"));
                x.addProperty("role", role(m));
                x.addProperty("type", role(m));
                x.addProperty("head_image", avatar(db, l(m, "id")));
                ms.add(x);
            }
            c.addProperty("group_members_count", ms.size());
            c.add("group_members", ms);
            c.addProperty("desc", s(g, "desc"));
            c.addProperty("type", l(g, "type"));
            c.addProperty("role", role(u));
            c.addProperty("classid", l(g, "classid"));
            list.add(c);
        }
        o.add("contactlist", list);
        return o;
    }
}
