package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The chat WebSocket (/im on port 6201). In: {"action":"login","token":…}, {"action":"hb"},
 * {"action":"send","to":id,"chatType":0|1,"contentType":…,"content":…}. Out: auth-success (then
 * friends and the messages kept while offline), error 403 for a bad token, hb every 60 s, message.
 * Also the voice homework receipts on the terminal API: affirmhomework, affirmhomeworkcount,
 * unaffirmuserinfo.
 */
final class ChatServer extends WebSocketServer {
    private final Map<WebSocket, Long> online = new LinkedHashMap<>();

    ChatServer(int port) {
        super(new InetSocketAddress(StubServer.BIND, port));
        setReuseAddr(true);
    }

    static void register() {
        Terminal.auth("affirmhomework", ChatServer::affirm);
        Terminal.auth("affirmhomeworkcount", ChatServer::affirmCount);
        Terminal.auth("unaffirmuserinfo", ChatServer::unaffirmed);
    }

    @Override
    public void onStart() {
        Thread hb = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (online) {
                    for (WebSocket c : online.keySet()) if (c.isOpen()) c.send("{\"type\":\"hb\"}");
                }
            }
        }, "stubserver-chat-hb");
        hb.setDaemon(true);
        hb.start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (online) {
            online.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        Store db = StubServer.db();
        synchronized (db) {
            String action = s(in, "action");
            Long me;
            synchronized (online) {
                me = online.get(conn);
            }
            if (action.equals("login")) login(db, conn, s(in, "token"));
            else if (action.equals("send") && me != null) send(db, db.byId("users", me), in);
            else if (action.equals("send")) conn.send(error("请先登录"));
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "error");
        o.addProperty("errorCode", 403);
        o.addProperty("errorMessage", message);
        return o.toString();
    }

    private void login(Store db, WebSocket conn, String token) {
        JsonObject u = token.startsWith("c") ? db.session(token) : null;
        if (u == null) {
            conn.send(error("token无效"));
            return;
        }
        synchronized (online) {
            online.put(conn, l(u, "id"));
        }
        conn.send("{\"type\":\"auth-success\"}");
        conn.send(friends(db, u).toString());
        List<JsonObject> queued = db.where("chatqueue", q -> l(q, "userid") == l(u, "id"));
        for (JsonObject q : queued) conn.send(s(q, "message"));
        db.t("chatqueue").removeAll(queued);
    }

    /** friends: everyone who shares a group, once; classFriends: the members of each class group. */
    private static JsonObject friends(Store db, JsonObject u) {
        Map<Long, JsonObject> friends = new LinkedHashMap<>();
        JsonArray classFriends = new JsonArray();
        for (JsonObject g : ClazzWork.groups(db, u, false)) {
            for (JsonObject m : ClazzWork.members(db, l(g, "id"))) {
                if (l(m, "id") == l(u, "id")) continue;
                JsonObject c = new JsonObject();
                c.addProperty("id", l(m, "id"));
                c.addProperty("name", s(m, "name"));
                c.addProperty("type", ClazzWork.role(m));
                c.addProperty("status", 1);
                c.addProperty("groupId", l(g, "id"));
                c.addProperty("groupName", s(g, "name"));
                c.addProperty("avatarUrl", ClazzWork.avatar(db, l(m, "id")));
                friends.putIfAbsent(l(m, "id"), c);
                if (l(g, "type") == 1) classFriends.add(c);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "friends");
        JsonArray list = new JsonArray();
        friends.values().forEach(list::add);
        o.add("friends", list);
        o.add("classFriends", classFriends);
        return o;
    }

    /** Fans a message out to the receiver or to the group's other members; kept for those offline. */
    private void send(Store db, JsonObject from, JsonObject in) {
        long to = l(in, "to");
        boolean group = l(in, "chatType") == 1;
        JsonObject m = new JsonObject();
        m.addProperty("type", "message");
        JsonObject sender = new JsonObject();
        sender.addProperty("id", l(from, "id"));
        sender.addProperty("name", s(from, "name"));
        m.add("from", sender);
        m.addProperty("content", s(in, "content"));
        m.addProperty("contentType", s(in, "contentType"));
        m.addProperty("timestamp", System.currentTimeMillis());
        m.addProperty("groupId", group ? to : 0);
        JsonObject chat = new JsonObject();
        chat.addProperty("fromid", l(from, "id"));
        chat.addProperty("to", to);
        chat.addProperty("chatType", group ? 1 : 0);
        chat.addProperty("contentType", s(in, "contentType"));
        chat.addProperty("content", s(in, "content"));
        chat.addProperty("time", SmsApi.now());
        db.insert("chats", chat);
        List<Long> receivers = new ArrayList<>();
        if (group) {
            for (JsonObject u : ClazzWork.members(db, to)) if (l(u, "id") != l(from, "id")) receivers.add(l(u, "id"));
        } else if (db.byId("users", to) != null) {
            receivers.add(to);
        }
        for (long r : receivers) deliver(db, r, m.toString());
    }

    /** Sends to every open connection of the user, or keeps the message until the next login. */
    void deliver(Store db, long userId, String message) {
        boolean sent = false;
        synchronized (online) {
            for (Map.Entry<WebSocket, Long> e : online.entrySet()) {
                if (e.getValue() == userId && e.getKey().isOpen()) {
                    e.getKey().send(message);
                    sent = true;
                }
            }
        }
        if (!sent) {
            JsonObject q = new JsonObject();
            q.addProperty("userid", userId);
            q.addProperty("message", message);
            db.insert("chatqueue", q);
        }
    }

    void drop(long userId) {
        synchronized (online) {
            for (Map.Entry<WebSocket, Long> e : online.entrySet()) if (e.getValue() == userId) e.getKey().close();
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A parent (parentdn: account name or phone) confirms today's homework, once a day. */
    private static JsonObject affirm(Store db, Req r) {
        JsonObject p = db.user(r.get("parentdn").trim());
        if (p == null) p = r.user;
        long id = l(p, "id");
        String day = today();
        if (db.first("affirms", a -> l(a, "parentid") == id && s(a, "day").equals(day)) == null) {
            JsonObject a = new JsonObject();
            a.addProperty("parentid", id);
            a.addProperty("day", day);
            db.insert("affirms", a);
        }
        return Terminal.result(1, "已确认收到作业");
    }

    /** The parents (with accounts) of the pupils of the teacher's current class. */
    private static List<JsonObject> classParents(Store db, JsonObject teacher) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : db.where("students", p -> l(p, "classid") == l(teacher, "classid"))) {
            JsonObject u = db.byId("users", l(p, "parentid"));
            if (u != null && !out.contains(u)) out.add(u);
        }
        return out;
    }

    private static boolean affirmed(Store db, JsonObject parent, String day) {
        return db.first("affirms", a -> l(a, "parentid") == l(parent, "id") && s(a, "day").equals(day)) != null;
    }

    /**
     * Per day of the month (affirmtime: yyyyMM, yyyy-MM …) on which homework went to the class
     * (a voice homework to its group or a homework SMS) or a parent confirmed: confirmed and not.
     */
    private static JsonObject affirmCount(Store db, Req r) {
        String month = r.get("affirmtime").replaceAll("\\D", "");
        month = month.length() >= 6 ? month.substring(0, 4) + "-" + month.substring(4, 6) : today().substring(0, 7);
        List<JsonObject> parents = classParents(db, r.user);
        TreeMap<String, Boolean> days = new TreeMap<>();
        long clazz = l(r.user, "classid");
        for (JsonObject c : db.where("chats", c -> l(c, "chatType") == 1 && l(c, "to") == clazz && s(c, "contentType").endsWith("_h")))
            days.put(s(c, "time").substring(0, 10), true);
        for (JsonObject m : db.where("messages", m -> l(m, "msgtype") == 10 && l(m, "senderid") == l(r.user, "id")))
            days.put(s(m, "time").substring(0, 10), true);
        for (JsonObject p : parents) for (JsonObject a : db.where("affirms", a -> l(a, "parentid") == l(p, "id")))
            days.put(s(a, "day"), true);
        JsonArray list = new JsonArray();
        for (String day : days.keySet()) {
            if (!day.startsWith(month)) continue;
            int yes = 0;
            for (JsonObject p : parents) if (affirmed(db, p, day)) yes++;
            JsonObject o = new JsonObject();
            o.addProperty("affirmyes", yes);
            o.addProperty("affirmno", parents.size() - yes);
            o.addProperty("affirmtime", day);
            list.add(o);
        }
        return Terminal.ok("affirmlist", list);
    }

    /** The class's parents who have not confirmed on that day (affirmtime yyyy-MM-dd). */
    private static JsonObject unaffirmed(Store db, Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : classParents(db, r.user)) {
            if (affirmed(db, p, r.get("affirmtime").trim())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("parentid", l(p, "id"));
            o.addProperty("parentname", s(p, "name"));
            o.addProperty("userimage", ClazzWork.avatar(db, l(p, "id")));
            o.addProperty("tel", s(p, "dn"));
            list.add(o);
        }
        return Terminal.ok("affirmno_parents", list);
    }
}
