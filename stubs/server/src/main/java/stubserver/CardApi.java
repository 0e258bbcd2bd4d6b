package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Attendance from the pupils' card swipes (flag 1 in, 2 out): getattendance (whether each pupil
 * came in and went out in the morning, afternoon and evening of a day) and getcardrecord (a
 * child's swipes in a month).
 */
final class CardApi {
    static void register() {
        Terminal.auth("getattendance", CardApi::attendance);
        Terminal.auth("getcardrecord", CardApi::cardRecord);
    }

    /** The day asked for; the screen sends MM-dd, the latest such day up to today. */
    private static String day(String text) {
        String d = text.trim(), today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int year = Integer.parseInt(today.substring(0, 4));
        if (d.matches("\\d{2}-\\d{2}")) d = (d.compareTo(today.substring(5)) <= 0 ? year : year - 1) + "-" + d;
        return d.matches("\\d{4}-\\d{2}-\\d{2}.*") ? d.substring(0, 10) : today;
    }

    private static List<JsonObject> swipes(Store db, long pupil, String prefix) {
        return db.where("swipes", x -> l(x, "studentid") == pupil && s(x, "time").startsWith(prefix));
    }

    /** Per pupil, whether it came in and went out in the morning, afternoon and evening; the counts on top. */
    private static JsonObject attendance(Store db, Req r) {
        String day = day(r.get("time"));
        String[] keys = {"arriveflagam", "leaveflagam", "arriveflagpm", "leaveflagpm", "arriveflagnight", "leaveflagnight"};
        int[] counts = new int[6];
        JsonArray data = new JsonArray();
        for (JsonObject p : db.where("students", p -> l(p, "classid") == r.num("classid"))) {
            int[] flags = {0, 0, 0, 0, -1, -1};
            for (JsonObject w : swipes(db, l(p, "id"), day)) {
                String hour = s(w, "time").substring(11, 13);
                int period = hour.compareTo("12") < 0 ? 0 : hour.compareTo("18") < 0 ? 1 : 2;
                flags[period * 2 + (l(w, "flag") == 1 ? 0 : 1)] = 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("studentid", l(p, "id"));
            o.addProperty("studentname", s(p, "name"));
            for (int i = 0; i < 6; i++) {
                o.addProperty(keys[i] + "n", flags[i]);
                if (flags[i] == 1) counts[i]++;
            }
            data.add(o);
        }
        JsonObject o = Terminal.ok("data", data);
        for (int i = 0; i < 6; i++) o.addProperty(keys[i] + "n", counts[i]);
        return o;
    }

    /** The swipes of the parent's child (by name, else the first child) in a month, by day. */
    private static JsonObject cardRecord(Store db, Req r) {
        long parent = r.num("userid") != 0 ? r.num("userid") : l(r.user, "id");
        List<JsonObject> children = db.where("students", p -> l(p, "parentid") == parent);
        JsonObject child = children.stream().filter(p -> s(p, "name").equals(r.get("studentname"))).findFirst()
                .orElse(children.isEmpty() ? null : children.get(0));
        String month = r.get("time").replaceAll("\\D", "");
        String prefix = month.length() >= 6 ? month.substring(0, 4) + "-" + month.substring(4, 6) : "";
        TreeMap<String, JsonArray> days = new TreeMap<>();
        if (child != null) {
            for (JsonObject w : swipes(db, l(child, "id"), prefix)) {
                JsonObject item = new JsonObject();
                item.addProperty("recordtime", s(w, "time").substring(11));
                item.addProperty("flag", l(w, "flag"));
                days.computeIfAbsent(s(w, "time").substring(0, 10), k -> new JsonArray()).add(item);
            }
        }
        JsonArray list = new JsonArray();
        for (String d : days.descendingKeySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("recorddate", d);
            o.add("recordItemlist", days.get(d));
            list.add(o);
        }
        return Terminal.ok("recordlist", list);
    }
}
