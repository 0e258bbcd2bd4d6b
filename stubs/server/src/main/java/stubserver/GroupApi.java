package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The gx class invitation (the user's classes, a class's invitation link and QR picture) and the
 * temporary groups (create, detail, rename, introduction, leave; the manager leaving dissolves).
 */
final class GroupApi {
    static void register() {
        Terminal.auth("getJoinedClassroomListNew", GroupApi::classrooms);
        Terminal.auth("classqrcode", (db, r) -> {
            JsonObject c = db.byId("classes", r.num("classid"));
            if (c == null) return Terminal.result(0, "班级不存在");
            JsonObject d = new JsonObject();
            d.addProperty("qrcodeurl", "http://" + db.host() + "/xxt/gx/invite.html?classid=" + l(c, "id"));
            d.addProperty("qrcodeimgurl", "http://" + db.host() + "/xxt/gx/qrcode.png");
            return Terminal.ok("data", d);
        });
        Terminal.auth("tempGroupCreate", GroupApi::create);
        Terminal.auth("getTempGroupDetail", GroupApi::detail);
        Terminal.auth("tempGroupModify", (db, r) -> edit(db, r, "name", r.get("groupname")));
        Terminal.auth("tempGroupIntroductionModify", (db, r) -> edit(db, r, "desc", r.get("groupIntroduction")));
        Terminal.auth("exitTempGroup", GroupApi::exit);
    }

    /** data: the current class; data2: the user's other classes. */
    private static JsonObject classrooms(Store db, Req r) {
        JsonArray data = new JsonArray(), data2 = new JsonArray();
        List<Long> classes = ClazzWork.classesOf(db, r.user);
        for (long id : classes) {
            JsonObject c = db.byId("classes", id);
            JsonObject o = new JsonObject();
            o.addProperty("schoolName", s(db.byId("schools", l(c, "schoolid")), "name"));
            o.addProperty("className", s(c, "name"));
            o.addProperty("classroomId", String.valueOf(id));
            (id == l(r.user, "classid") || (l(r.user, "classid") == 0 && id == classes.get(0)) ? data : data2).add(o);
        }
        JsonObject o = Terminal.ok("data", data);
        o.add("data2", data2);
        return o;
    }

    /** memberlist: [{"userid":…,"username":…}], the creator (the manager) first. */
    private static JsonObject create(Store db, Req r) {
        String name = r.get("groupname").trim();
        if (name.isEmpty()) return Terminal.result(0, "群名称不能为空");
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        ids.add(l(r.user, "id"));
        try {
            for (JsonElement m : JsonParser.parseString(r.get("memberlist")).getAsJsonArray()) {
                long id = l(m.getAsJsonObject(), "userid");
                if (db.byId("users", id) != null) ids.add(id);
            }
        } catch (RuntimeException e) {
            return Terminal.result(0, "成员列表错误");
        }
        JsonArray members = new JsonArray();
        ids.forEach(members::add);
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("desc", r.get("groupDesc"));
        g.addProperty("managerid", l(r.user, "id"));
        g.add("members", members);
        db.insert("tempgroups", g);
        JsonObject o = Terminal.ok();
        o.addProperty("groupid", l(g, "id"));
        o.addProperty("groupname", name);
        return o;
    }

    private static JsonObject group(Store db, Req r) {
        JsonObject g = db.byId("tempgroups", r.num("groupid"));
        return g != null && Store.ids(g, "members").contains(l(r.user, "id")) ? g : null;
    }

    private static JsonObject detail(Store db, Req r) {
        JsonObject g = group(db, r);
        if (g == null) return Terminal.result(0, "群组不存在");
        JsonArray data = new JsonArray();
        for (long id : Store.ids(g, "members")) {
            JsonObject m = new JsonObject();
            m.addProperty("userid", String.valueOf(id));
            m.addProperty("username", s(db.byId("users", id), "name"));
            m.addProperty("userimg", ClazzWork.avatar(db, id));
            m.addProperty("userrole", id == l(g, "managerid") ? 1 : 0);
            data.add(m);
        }
        JsonObject o = Terminal.ok("data", data);
        o.addProperty("groupname", s(g, "name"));
        o.addProperty("groupDesc", s(g, "desc"));
        return o;
    }

    /** Only the manager renames the group or changes its introduction. */
    private static JsonObject edit(Store db, Req r, String key, String value) {
        JsonObject g = group(db, r);
        if (g == null) return Terminal.result(0, "群组不存在");
        if (l(g, "managerid") != l(r.user, "id")) return Terminal.result(0, "只有群主可以修改");
        if (key.equals("name") && value.trim().isEmpty()) return Terminal.result(0, "群名称不能为空");
        g.addProperty(key, value.trim());
        return Terminal.result(1, "修改成功");
    }

    private static JsonObject exit(Store db, Req r) {
        JsonObject g = group(db, r);
        if (g == null) return Terminal.result(0, "群组不存在");
        if (l(g, "managerid") == l(r.user, "id")) {
            db.t("tempgroups").remove(g);
            return Terminal.result(1, "群组已解散");
        }
        JsonArray left = new JsonArray();
        for (long id : Store.ids(g, "members")) if (id != l(r.user, "id")) left.add(id);
        g.add("members", left);
        return Terminal.result(1, "已退出群组");
    }
}
