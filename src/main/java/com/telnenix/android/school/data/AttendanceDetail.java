/*
 * Holds one student's attendance row: an id, a name and six int flags in arrive/leave pairs.
 * AttendanceDetailResult builds one for each element of its data array. All values are read
 * leniently, so a missing field never stops the parse.
 */
package com.telnenix.android.school.data;

import org.json.JSONObject;

public class AttendanceDetail extends BaseData {
    private static final long serialVersionUID = 1015569629636075029L;
    private long student_id;
    private String student_name;
    private int arriveflagamn;
    private int arriveflagnightn;
    private int arriveflagpmn;

    private int leaveflagamn;
    private int leaveflagnightn;
    private int leaveflagpmn;


    /**
     * Uses the opt getters, so a missing key or an unparseable value gives a default instead of
     * throwing: 0 for numbers and "" for the name. Going by the sample at the bottom of the class,
     * "studentid": "" gives student_id 0, and a flag of "0" is parsed from the string to 0.
     */
    public static AttendanceDetail fromJsonObject(JSONObject json) {
        AttendanceDetail ad = new AttendanceDetail();
        ad.student_id = json.optLong("studentid");
        ad.student_name = json.optString("studentname");
        // The flags are read in arrive/leave pairs per slot. The field declarations group them
        // differently, but every key maps to the field of the same name.
        ad.arriveflagamn = json.optInt("arriveflagamn");
        ad.leaveflagamn = json.optInt("leaveflagamn");
        ad.arriveflagpmn = json.optInt("arriveflagpmn");
        ad.leaveflagpmn = json.optInt("leaveflagpmn");
        ad.arriveflagnightn = json.optInt("arriveflagnightn");
        ad.leaveflagnightn = json.optInt("leaveflagnightn");
        return ad;
    }

    public long getStudent_id() {
        return student_id;
    }

    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public int getArriveflagamn() {
        return arriveflagamn;
    }

    public void setArriveflagamn(int arriveflagamn) {
        this.arriveflagamn = arriveflagamn;
    }

    public int getLeaveflagamn() {
        return leaveflagamn;
    }

    public void setLeaveflagamn(int leaveflagamn) {
        this.leaveflagamn = leaveflagamn;
    }

    public int getArriveflagpmn() {
        return arriveflagpmn;
    }

    public void setArriveflagpmn(int arriveflagpmn) {
        this.arriveflagpmn = arriveflagpmn;
    }

    public int getLeaveflagpmn() {
        return leaveflagpmn;
    }

    public void setLeaveflagpmn(int leaveflagpmn) {
        this.leaveflagpmn = leaveflagpmn;
    }

    public int getArriveflagnightn() {
        return arriveflagnightn;
    }

    public void setArriveflagnightn(int arriveflagnightn) {
        this.arriveflagnightn = arriveflagnightn;
    }

    public int getLeaveflagnightn() {
        return leaveflagnightn;
    }

    public void setLeaveflagnightn(int leaveflagnightn) {
        this.leaveflagnightn = leaveflagnightn;
    }

    /**
     {
     "studentid": "",
     "studentname": "",
     "arriveflagamn": "0",
     "leaveflagamn": "0",
     "arriveflagpmn": "0",
     "leaveflagpmn": "0",
     "arriveflagnightn": "0",
     "leaveflagnightn": "0"
     }
     */
}
