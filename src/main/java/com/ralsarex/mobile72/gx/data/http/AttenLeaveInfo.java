/*
 * Holds one leave request of a teacher's class. parseFromJson turns the list's JSON array into
 * these objects and reads every key with the opt getters, so missing keys become empty strings or
 * 0. leaveState is the only private field that can be changed after parsing.
 */
package com.ralsarex.mobile72.gx.data.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One leave request of the teacher's class (getLeaveList). */
public class AttenLeaveInfo {

    private String id;
    private String studentName;
    private String headImageUrl;
    /** 0 waiting for the teacher, 1 agreed. */
    private int leaveState;
    /**
     * The dates are kept as the server's text and are not parsed into date objects.
     */
    public String leaveFromDate; // yyyy-MM-dd
    public String leaveToDate; // yyyy-MM-dd
    public String reason;

    public String getId() {
        return id;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public int getLeaveState() {
        return leaveState;
    }

    public void setLeaveState(int leaveState) {
        this.leaveState = leaveState;
    }

    public static List<AttenLeaveInfo> parseFromJson(JSONArray array) {
        List<AttenLeaveInfo> list = new ArrayList<AttenLeaveInfo>();
        // A null array yields an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            AttenLeaveInfo info = new AttenLeaveInfo();
            info.id = o.optString("id");
            info.studentName = o.optString("studentName");
            info.headImageUrl = o.optString("headImageUrl");
            // A missing leaveState reads as 0, which is the waiting state.
            info.leaveState = o.optInt("leaveState");
            info.leaveFromDate = o.optString("leaveFromDate");
            info.leaveToDate = o.optString("leaveToDate");
            info.reason = o.optString("reason");
            list.add(info);
        }
        return list;
    }
}
