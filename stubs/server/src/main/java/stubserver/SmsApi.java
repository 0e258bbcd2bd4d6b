package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Home–school SMS: boxes, sending, favourites, scores, unread counts; contacts, schools, subjects.
 * A message's msgtype: 1 staff, 2 notice, 3 comment, 4 grade, 6 parent's reply, 7 teacher's
 * reply, 8 parent to teacher, 10 homework, 11 safety (card swipes), 14 vote. Contact ids are user
 * ids for teachers and pupil ids for a pupil's parent.
 */
final class SmsApi {
    static void register() {
        Terminal.auth("receive_box", (db, r) -> box(db, r, "in"));
        Terminal.auth("send_box", (db, r) -> box(db, r, "out"));
        Terminal.auth("fav_box", (db, r) -> box(db, r, "fav"));
        Terminal.auth("sendmsg", SmsApi::sendmsg);
        Terminal.auth("fav_msg", SmsApi::favMsg);
        Terminal.auth("cancelfav_msg", (db, r) -> {
            db.t("favs").removeIf(f -> l(f, "userid") == l(r.user, "id") && l(f, "msgid") == r.num("msg_id"));
            return Terminal.ok();
        });
        Terminal.auth("sendmsgtip_score", SmsApi::score);
        Terminal.auth("getnoticenum", SmsApi::noticenum);
        Terminal.auth("getgroupinfo", SmsApi::groupinfo);
        Terminal.auth("getschools", (db, r) -> schools(db, r, false));
        Terminal.auth("getschoolswithclass", (db, r) -> schools(db, r, true));
        Terminal.auth("getSubjectList", (db, r) -> {
            return Terminal.ok("data", array(db.t("subjects")));
        });
        Terminal.auth("getMessageList", SmsApi::messageList);
        Terminal.auth("getPushNewsList", SmsApi::pushNews);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /**
     * The box query_type a message type falls in: 1 staff, 3 notice, 4 comment, 5 grade, 6 homework
     * and replies (6 parent's, 7 teacher's, 8 to the teacher), 7 safety, else 2.
     */
    private static int category(long msgtype) {
        switch ((int) msgtype) {
            case 1: return 1;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 6: case 7: case 8: case 10: return 6;
            case 11: return 7;
            default: return 2;
        }
    }

    /** query_type 2 takes every home–school message; the others their own category. */
    private static boolean inQuery(long queryType, JsonObject m) {
        int c = category(l(m, "msgtype"));
        return queryType == 0 || queryType == c || (queryType == 2 && c != 1 && c != 7);
    }

    /** yyyyMM, yyyy-MM or yyyy-MM-dd all give yyyyMM; "" matches every month. */
    private static boolean inMonth(String month, JsonObject m) {
        String digits = month.replaceAll("\\D", "");
        return digits.length() < 6 || s(m, "time").replaceAll("\\D", "").startsWith(digits.substring(0, 6));
    }

    private static JsonObject box(Store db, Req r, String box) {
        long me = l(r.user, "id");
        long cursor = r.num("msgid");
        int size = (int) Math.max(1, r.num("page_size"));
        String key = r.get("keystring").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (int i = db.t("messages").size() - 1; i >= 0 && rows.size() < size; i--) {
            JsonObject m = db.t("messages").get(i);
            if ((cursor > 0 && l(m, "id") >= cursor) || !inQuery(r.num("query_type"), m)
                    || !inMonth(r.get("month"), m) || !s(m, "content").contains(key)) continue;
            List<JsonObject> mine = db.where("recipients", x -> l(x, "msgid") == l(m, "id") && l(x, "userid") == me);
            boolean take = box.equals("in") ? !mine.isEmpty()
                    : box.equals("out") ? l(m, "senderid") == me
                    : db.first("favs", f -> l(f, "userid") == me && l(f, "msgid") == l(m, "id")) != null;
            if (!take) continue;
            JsonObject o = new JsonObject();
            o.addProperty("msg_id", l(m, "id"));
            o.addProperty("content", s(m, "content"));
            o.addProperty("senderid", l(m, "senderid"));
            o.addProperty("sendername", s(m, "sendername"));
            o.addProperty("msg_type", l(m, "msgtype"));
            o.addProperty("student_id", mine.isEmpty() ? 0 : l(mine.get(0), "studentid"));
            o.addProperty("timestamp", s(m, "time"));
            o.addProperty("receiver", receivers(db, m, mine.isEmpty() ? null : mine.get(0)));
            o.addProperty("msgtips", s(m, "tips"));
            o.addProperty("msgtips_score", s(m, "score"));
            o.addProperty("send_class", s(m, "send_class"));
            rows.add(o);
        }
        return Terminal.ok("msglist", array(rows));
    }

    /** In an inbox the receiver is the user (or the child); elsewhere all receivers' names. */
    private static String receivers(Store db, JsonObject m, JsonObject mine) {
        if (mine != null) return s(mine, "name");
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject x : db.where("recipients", x -> l(x, "msgid") == l(m, "id"))) names.add(s(x, "name"));
        return String.join(",", names);
    }

    private static JsonObject sendmsg(Store db, Req r) {
        String content = r.get("messagecontent").trim();
        if (content.isEmpty()) return Terminal.result(0, "短信内容不能为空");
        long type = r.num("msgtype");
        List<JsonObject> to = new ArrayList<>();
        Set<String> classNames = new LinkedHashSet<>();
        long mode = r.num("sendmode");
        for (String id : split(mode == 0 ? r.get("recivid") : r.get("recivclassid"))) {
            long n = Store.num(id);
            if (mode == 0) {
                JsonObject pupil = db.byId("students", n);
                JsonObject user = pupil == null ? db.byId("users", n) : null;
                if (pupil != null) to.add(recipient(db, pupil));
                else if (user != null) to.add(recipient(user, 0, s(user, "name")));
                continue;
            }
            List<JsonObject> classes = mode == 1 ? db.where("classes", c -> l(c, "id") == n)
                    : db.where("classes", c -> l(c, "schoolid") == n);
            for (JsonObject c : classes) {
                classNames.add(s(c, "name"));
                if (type == 1) {
                    for (JsonObject t : db.where("users", u -> Store.ids(u, "classes").contains(l(c, "id"))))
                        if (to.stream().noneMatch(x -> l(x, "userid") == l(t, "id"))) to.add(recipient(t, 0, s(t, "name")));
                } else {
                    for (JsonObject p : db.where("students", p -> l(p, "classid") == l(c, "id"))) to.add(recipient(db, p));
                }
            }
        }
        if (to.isEmpty()) return Terminal.result(0, "请选择接收人");
        JsonObject m = new JsonObject();
        m.addProperty("msgtype", type);
        m.addProperty("senderid", l(r.user, "id"));
        m.addProperty("sendername", s(r.user, "name"));
        m.addProperty("content", content);
        m.addProperty("time", now());
        m.addProperty("tips", r.get("messagetips"));
        m.addProperty("score", "");
        m.addProperty("send_class", String.join(",", classNames));
        m.addProperty("replyto", r.num("msgid"));
        m.addProperty("picname", r.get("picname"));
        db.insert("messages", m);
        for (JsonObject x : to) {
            x.addProperty("msgid", l(m, "id"));
            db.insert("recipients", x);
        }
        return Terminal.result(1, "发送成功");
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** A pupil's message goes to the pupil's parent (user 0 when the pupil has no parent account). */
    private static JsonObject recipient(Store db, JsonObject pupil) {
        JsonObject parent = db.byId("users", l(pupil, "parentid"));
        return recipient(parent, l(pupil, "id"), s(pupil, "name"));
    }

    private static JsonObject recipient(JsonObject user, long studentId, String name) {
        JsonObject x = new JsonObject();
        x.addProperty("userid", l(user, "id"));
        x.addProperty("studentid", studentId);
        x.addProperty("name", name);
        return x;
    }

    private static JsonObject favMsg(Store db, Req r) {
        long me = l(r.user, "id"), id = r.num("msg_id");
        if (db.byId("messages", id) == null) return Terminal.result(0, "短信不存在");
        if (db.first("favs", f -> l(f, "userid") == me && l(f, "msgid") == id) != null)
            return Terminal.result(0, "已经收藏过了");
        JsonObject f = new JsonObject();
        f.addProperty("userid", me);
        f.addProperty("msgid", id);
        db.insert("favs", f);
        return Terminal.result(1, "收藏成功");
    }

    private static JsonObject score(Store db, Req r) {
        JsonObject m = db.byId("messages", r.num("msgid"));
        if (m == null) return Terminal.result(0, "短信不存在");
        m.addProperty("score", r.get("score"));
        m.addProperty("tips", "已评分");
        return Terminal.result(1, "评分成功");
    }

    /** This month's received messages per category (the client works out what is new). */
    private static JsonObject noticenum(Store db, Req r) {
        int[] n = new int[8];
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        for (JsonObject x : db.where("recipients", x -> l(x, "userid") == l(r.user, "id"))) {
            JsonObject m = db.byId("messages", l(x, "msgid"));
            if (m != null && inMonth(month, m)) n[category(l(m, "msgtype"))]++;
        }
        JsonObject o = Terminal.ok();
        o.addProperty("homemsg_count", n[2] + n[3] + n[4] + n[5] + n[6]);
        o.addProperty("jobmsg_count", n[1]);
        o.addProperty("safemsg_count", n[7]);
        o.addProperty("notice_count", n[3]);
        o.addProperty("homework_count", n[6]);
        o.addProperty("score_count", n[5]);
        o.addProperty("remark_count", n[4]);
        return o;
    }

    /**
     * Contact groups. A parent's contacts, of either type, are the children's teachers. type 1:
     * staff (a teacher's or admin's school teachers); type 2: home (the parents of each class's
     * pupils). grouptype 3: the groups of school schoolid; groupid narrows to one class.
     * Teacher's classes: type 2, grouptype 1.
     */
    private static JsonObject groupinfo(Store db, Req r) {
        JsonObject me = r.user;
        long type = r.num("type"), grouptype = r.num("grouptype"), only = r.num("groupid");
        long school = grouptype == 3 ? r.num("schoolid") : l(me, "schoolid");
        JsonArray groups = new JsonArray();
        if (l(me, "type") == 3) {
            for (JsonObject child : db.where("students", c -> l(c, "parentid") == l(me, "id"))) {
                JsonObject c = db.byId("classes", l(child, "classid"));
                groups.add(group(l(c, "id"), s(c, "name") + "老师",
                        db.where("users", u -> Store.ids(u, "classes").contains(l(c, "id"))), db));
            }
        } else if (type == 1) {
            JsonObject sc = db.byId("schools", school);
            groups.add(group(school, s(sc, "name") + "教师",
                    db.where("users", u -> l(u, "schoolid") == school && l(u, "type") == 1), db));
        } else {
            List<Long> classIds = new ArrayList<>();
            if (grouptype == 3 || l(me, "type") == 4 || l(me, "type") == 5) {
                for (JsonObject c : db.where("classes", c -> l(c, "schoolid") == school)) classIds.add(l(c, "id"));
            } else {
                classIds = Store.ids(me, "classes");
            }
            for (long id : classIds) {
                if (only != 0 && only != id) continue;
                JsonObject c = db.byId("classes", id);
                groups.add(group(id, s(c, "name"), db.where("students", p -> l(p, "classid") == id), db));
            }
        }
        return Terminal.ok("groupList", groups);
    }

    private static JsonObject group(long id, String name, List<JsonObject> members, Store db) {
        JsonArray list = new JsonArray();
        for (JsonObject p : members) {
            boolean pupil = p.has("parentid");
            JsonObject user = pupil ? db.byId("users", l(p, "parentid")) : p;
            JsonObject c = new JsonObject();
            c.addProperty("id", l(p, "id"));
            c.addProperty("name", pupil ? s(p, "name") + "家长" : s(p, "name"));
            c.addProperty("order_status", user == null ? 0 : 1);
            c.addProperty("order_des", user == null ? "未订购" : "已订购");
            c.addProperty("province_add", "广西");
            c.addProperty("tel", s(user, "dn"));
            list.add(c);
        }
        JsonObject g = new JsonObject();
        g.addProperty("group_id", id);
        g.addProperty("group_name", name);
        g.addProperty("group_members_count", list.size());
        g.add("group_members", list);
        return g;
    }

    /** An agency admin sees every school, anyone else the own school. */
    private static JsonObject schools(Store db, Req r, boolean withClasses) {
        JsonArray list = new JsonArray();
        for (JsonObject sc : db.t("schools")) {
            if (l(r.user, "type") != 5 && l(sc, "id") != l(r.user, "schoolid")) continue;
            List<JsonObject> classes = db.where("classes", c -> l(c, "schoolid") == l(sc, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", l(sc, "id"));
            o.addProperty("clazz_count", classes.size());
            o.addProperty("name", s(sc, "name"));
            if (withClasses) {
                JsonArray groups = new JsonArray();
                for (JsonObject c : classes) {
                    JsonObject g = new JsonObject();
                    g.addProperty("group_id", l(c, "id"));
                    g.addProperty("group_name", s(c, "name"));
                    g.addProperty("group_members_count", db.where("students", p -> l(p, "classid") == l(c, "id")).size());
                    groups.add(g);
                }
                o.add("groupList", groups);
            }
            list.add(o);
        }
        return Terminal.ok("schoollist", list);
    }

    /**
     * The gx homework/notice list: type 1 received, 2 sent; smsMessageType in the gx numbering
     * (14 homework, 10 vote, else as msgtype); time yyyyMM; pages of pageSize from page 1.
     */
    private static JsonObject messageList(Store db, Req r) {
        Set<Long> types = new LinkedHashSet<>();
        for (String t : split(r.get("smsMessageType"))) {
            long n = Store.num(t);
            types.add(n == 14 ? 10 : n == 10 ? 14 : n);
        }
        long me = l(r.user, "id");
        List<JsonObject> rows = new ArrayList<>();
        for (int i = db.t("messages").size() - 1; i >= 0; i--) {
            JsonObject m = db.t("messages").get(i);
            if ((!types.isEmpty() && !types.contains(l(m, "msgtype"))) || !inMonth(r.get("time"), m)
                    || !s(m, "content").contains(r.get("keyValue").trim())) continue;
            List<JsonObject> mine = db.where("recipients", x -> l(x, "msgid") == l(m, "id") && l(x, "userid") == me);
            if (r.num("type") == 2 ? l(m, "senderid") != me : mine.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", l(m, "id"));
            o.addProperty("mediaType", l(m, "msgtype") == 10 ? 1 : 0);
            o.addProperty("messageContent", s(m, "content"));
            o.addProperty("recvTime", s(m, "time"));
            o.addProperty("sendUserName", s(m, "sendername"));
            o.addProperty("sendUserId", l(m, "senderid"));
            o.addProperty("recvUserName", receivers(db, m, mine.isEmpty() ? null : mine.get(0)));
            // the first picture sent with it (discusspic's upload), or ""
            List<String> pics = split(s(m, "picname"));
            o.addProperty("picUrl", pics.isEmpty() ? "" : "http://" + db.host() + ":8081/classSpace/upload/discuss/" + pics.get(0));
            rows.add(o);
        }
        return page(r, rows);
    }

    /** One page of rows as data (page from 1, pageSize rows). */
    static JsonObject page(Req r, List<JsonObject> rows) {
        int size = (int) Math.max(1, r.num("pageSize")), page = (int) Math.max(1, r.num("page"));
        return Terminal.ok("data", array(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))));
    }

    /** News pushed to the user's role (all, teacher or parent), newest first, by month and keyword. */
    private static JsonObject pushNews(Store db, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : db.t("pushnews")) {
            if ((l(n, "usertype") == 0 || l(n, "usertype") == l(r.user, "type")) && inMonth(r.get("time"), n)
                    && (s(n, "title") + s(n, "content")).contains(r.get("keyValue").trim())) rows.add(0, n);
        }
        return page(r, rows);
    }
}
