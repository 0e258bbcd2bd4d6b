package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Store.ids;
import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * The gx attendance commands: a class's day sheet and its marks, leave requests (listed and
 * agreed by the teacher, cancelled by the parent), a pupil's month, the school's arrival and
 * leaving times. Tables: attendance (one mark a pupil a day), leaves, schooltimes; leaves are
 * seeded from stubserver/attendance.json, whose dates are days from today ("+1").
 */
final class AttendanceApi {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;

    static void register() {
        Terminal.auth("getClassAttendanceByDateNew", AttendanceApi::classDay);
        Terminal.auth("updateKQState", AttendanceApi::updateState);
        Terminal.auth("getLeaveList", AttendanceApi::leaveList);
        Terminal.auth("agreeLeave", AttendanceApi::agreeLeave);
        Terminal.auth("getStudentAttendanceByMonthNew", AttendanceApi::studentMonth);
        Terminal.auth("delAttendanceNew", AttendanceApi::delLeave);
        Terminal.auth("askForLeave", AttendanceApi::askForLeave);
        Terminal.auth("getUpDownTime", AttendanceApi::getTimes);
        Terminal.auth("setUpDownTime", AttendanceApi::setTimes);
    }

    /** Loads the leave requests once per store, their day offsets turned into dates. */
    private static void seed(Store db) {
        if (db.tables.containsKey("leaves")) return;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                AttendanceApi.class.getResourceAsStream("attendance.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> leaves = db.t("leaves");
        for (JsonElement e : seed.getAsJsonArray("leaves")) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[] {"fromDate", "toDate", "applyTime"})
                o.addProperty(k, LocalDate.now().plusDays(Long.parseLong(s(o, k))).toString());
            leaves.add(o);
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = Terminal.ok();
        if (data != null) o.add("data", data);
        return o;
    }

    private static boolean teaches(JsonObject user, long classId) {
        return ids(user, "classes").contains(classId);
    }

    /** The leave of a pupil covering a day (yyyy-MM-dd), or null. */
    private static JsonObject leaveOn(Store db, long studentId, String day) {
        return db.first("leaves", v -> l(v, "studentid") == studentId
                && s(v, "fromDate").compareTo(day) <= 0 && s(v, "toDate").compareTo(day) >= 0);
    }

    private static JsonObject mark(Store db, long studentId, String day) {
        return db.first("attendance", a -> l(a, "studentid") == studentId && s(a, "date").equals(day));
    }

    private static JsonObject classDay(Store db, Req r) {
        long classId = r.num("classid");
        String day = r.get("date");
        if (!teaches(r.user, classId)) return Terminal.result(0, "不是您的班级");
        seed(db);
        JsonArray data = new JsonArray();
        for (JsonObject pupil : db.where("students", p -> l(p, "classid") == classId)) {
            JsonObject a = mark(db, l(pupil, "id"), day);
            JsonObject leave = leaveOn(db, l(pupil, "id"), day);
            JsonObject o = new JsonObject();
            o.addProperty("studentId", l(pupil, "id"));
            o.addProperty("studentName", s(pupil, "name"));
            o.addProperty("studentPic", "");
            o.addProperty("state", a != null ? l(a, "state") : leave != null ? 2 : 3);
            o.addProperty("signTime", s(a, "signTime"));
            if (leave != null) {
                o.addProperty("reason", s(leave, "reason"));
                o.addProperty("leaveTime", s(leave, "fromDate") + " 至 " + s(leave, "toDate"));
                o.addProperty("applyTime", s(leave, "applyTime"));
                o.addProperty("applyId", l(leave, "id"));
                o.addProperty("isConfirm", l(leave, "state"));
            }
            data.add(o);
        }
        return ok(data);
    }

    private static JsonObject updateState(Store db, Req r) {
        long classId = r.num("classid");
        long state = r.num("state");
        String day = r.get("date");
        if (!teaches(r.user, classId)) return Terminal.result(0, "不是您的班级");
        if (state < 1 || state > 4 || !day.matches("\\d{4}-\\d\\d-\\d\\d")) return Terminal.result(0, "参数错误");
        for (String id : r.get("studentid").split(",")) {
            JsonObject pupil = db.byId("students", Store.num(id));
            if (pupil == null || l(pupil, "classid") != classId) return Terminal.result(0, "学生不在该班级");
        }
        for (String id : r.get("studentid").split(",")) {
            JsonObject a = mark(db, Store.num(id), day);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("studentid", Store.num(id));
                a.addProperty("date", day);
                db.insert("attendance", a);
            }
            a.addProperty("state", state);
            a.addProperty("signTime", state == 1 || state == 4 ? day + " " + LocalDateTime.now().format(TIME).substring(11) : "");
        }
        return Terminal.ok();
    }

    /** The leave requests of the teacher's classes, newest first, ten a page. */
    private static List<JsonObject> teacherLeaves(Store db, JsonObject teacher) {
        seed(db);
        List<JsonObject> out = db.where("leaves", v -> {
            JsonObject pupil = db.byId("students", l(v, "studentid"));
            return pupil != null && teaches(teacher, l(pupil, "classid"));
        });
        out.sort(Comparator.comparing((JsonObject v) -> s(v, "applyTime")).thenComparing(v -> l(v, "id")).reversed());
        return out;
    }

    private static JsonObject leaveList(Store db, Req r) {
        List<JsonObject> all = teacherLeaves(db, r.user);
        int page = (int) Math.max(1, r.num("currentPage"));
        JsonArray data = new JsonArray();
        for (JsonObject v : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", l(v, "id"));
            o.addProperty("studentName", s(db.byId("students", l(v, "studentid")), "name"));
            o.addProperty("headImageUrl", "");
            o.addProperty("leaveState", l(v, "state"));
            o.addProperty("leaveFromDate", s(v, "fromDate"));
            o.addProperty("leaveToDate", s(v, "toDate"));
            o.addProperty("reason", s(v, "reason"));
            data.add(o);
        }
        return ok(data);
    }

    /** applyId "" agrees every waiting request of the teacher's classes. */
    private static JsonObject agreeLeave(Store db, Req r) {
        String applyId = r.get("applyId");
        List<JsonObject> mine = teacherLeaves(db, r.user);
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject v : mine)
            if (applyId.isEmpty() ? l(v, "state") == 0 : l(v, "id") == Store.num(applyId)) chosen.add(v);
        if (!applyId.isEmpty() && chosen.isEmpty()) return Terminal.result(0, "请假记录不存在");
        for (JsonObject v : chosen) v.addProperty("state", 1);
        return Terminal.ok();
    }

    private static JsonObject parentsPupil(Store db, Req r) {
        JsonObject pupil = db.byId("students", r.num("studentid"));
        return pupil != null && l(pupil, "parentid") == l(r.user, "id") ? pupil : null;
    }

    /** The pupil's marks and leaves of a month (yyyy-MM), one record a day. */
    private static JsonObject studentMonth(Store db, Req r) {
        JsonObject pupil = parentsPupil(db, r);
        if (pupil == null) return Terminal.result(0, "不是您的孩子");
        seed(db);
        LocalDate first = LocalDate.parse(r.get("month") + "-01");
        JsonArray list = new JsonArray();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            String day = d.toString();
            JsonObject a = mark(db, l(pupil, "id"), day);
            JsonObject leave = leaveOn(db, l(pupil, "id"), day);
            if (a == null && leave == null) continue;
            long state = a != null ? l(a, "state") : 2;
            JsonObject o = new JsonObject();
            o.addProperty("attendanceDate", day);
            o.addProperty("state", state);
            o.addProperty("signTime", s(a, "signTime"));
            o.addProperty("leaveSchoolTime", s(a, "signTime").isEmpty() ? "" : day + " " + times(db, l(pupil, "classid"))[1] + ":00");
            if (state == 2 && leave != null) {
                o.addProperty("reason", s(leave, "reason"));
                o.addProperty("applyId", l(leave, "id"));
                o.addProperty("leaveTime", s(leave, "fromDate") + " 至 " + s(leave, "toDate"));
                // the parent may still change a leave the teacher has not agreed
                o.addProperty("canEdit", l(leave, "state"));
            }
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("kqList", list);
        return ok(data);
    }

    private static JsonObject delLeave(Store db, Req r) {
        seed(db);
        JsonObject leave = db.byId("leaves", r.num("applyId"));
        JsonObject pupil = leave == null ? null : db.byId("students", l(leave, "studentid"));
        if (pupil == null || l(pupil, "parentid") != l(r.user, "id")) return Terminal.result(0, "请假记录不存在");
        db.t("leaves").remove(leave);
        return Terminal.ok();
    }

    /** A new leave of the parent's child, or (applyId given) a change of one not yet agreed. */
    private static JsonObject askForLeave(Store db, Req r) {
        JsonObject pupil = parentsPupil(db, r);
        if (pupil == null) return Terminal.result(0, "不是您的孩子");
        String from = r.get("fromDate");
        String to = r.get("toDate");
        if (!from.matches("\\d{4}-\\d\\d-\\d\\d") || !to.matches("\\d{4}-\\d\\d-\\d\\d") || from.compareTo(to) > 0)
            return Terminal.result(0, "请假日期错误");
        if (r.get("reason").trim().isEmpty()) return Terminal.result(0, "请填写请假事由");
        seed(db);
        JsonObject leave;
        if (r.get("applyId").isEmpty()) {
            leave = new JsonObject();
            leave.addProperty("studentid", l(pupil, "id"));
            leave.addProperty("state", 0);
            db.insert("leaves", leave);
        } else {
            leave = db.byId("leaves", r.num("applyId"));
            if (leave == null || l(leave, "studentid") != l(pupil, "id") || l(leave, "state") != 0)
                return Terminal.result(0, "该请假不能修改");
        }
        leave.addProperty("fromDate", from);
        leave.addProperty("toDate", to);
        leave.addProperty("reason", r.get("reason").trim());
        leave.addProperty("applyTime", LocalDate.now().toString());
        return Terminal.ok();
    }

    private static String[] times(Store db, long classId) {
        JsonObject t = db.first("schooltimes", o -> l(o, "classid") == classId);
        return t == null ? new String[] {"08:30", "17:00"} : new String[] {s(t, "fromDate"), s(t, "toDate")};
    }

    private static JsonObject getTimes(Store db, Req r) {
        String[] t = times(db, r.num("classid"));
        JsonObject data = new JsonObject();
        data.addProperty("fromDate", t[0]);
        data.addProperty("toDate", t[1]);
        return ok(data);
    }

    private static JsonObject setTimes(Store db, Req r) {
        long classId = r.num("classid");
        if (!teaches(r.user, classId)) return Terminal.result(0, "不是您的班级");
        if (!r.get("fromDate").matches("\\d\\d:\\d\\d") || !r.get("toDate").matches("\\d\\d:\\d\\d"))
            return Terminal.result(0, "时间格式错误");
        JsonObject t = db.first("schooltimes", o -> l(o, "classid") == classId);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("classid", classId);
            db.t("schooltimes").add(t);
        }
        t.addProperty("fromDate", r.get("fromDate"));
        t.addProperty("toDate", r.get("toDate"));
        return Terminal.ok();
    }
}
