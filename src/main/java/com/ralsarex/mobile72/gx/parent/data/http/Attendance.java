/*
 * Plain serializable record of one attendance entry. It holds a date, an integer state, a reason,
 * an integer edit flag, sign and leave times as strings, and a numeric apply id, each read and
 * written through a getter and setter with no checks or conversion.
 */
package com.ralsarex.mobile72.gx.parent.data.http;

import java.io.Serializable;

public class Attendance implements Serializable {

    /**
     * Fixed serial version, so instances that were serialized earlier still deserialize after the
     * class is recompiled; changing it makes those stored copies fail to load.
     */
    private static final long serialVersionUID = 6191970120320758976L;
    /**
     * Dates and times are kept as raw strings with no format enforced here, and any that are never
     * set stay null.
     */
    private String attendanceDate;
    private int state;
    private String reason;
    /**
     * Kept as an int rather than a boolean; when unset it reads 0, as do state and applyId.
     */
    private int canEdit;
    private String leaveSchoolTime;
    private String signTime;
    private long applyId;

    private String leaveTime;

    
    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }

    public String getLeaveSchoolTime() {
        return leaveSchoolTime;
    }

    public void setLeaveSchoolTime(String leaveSchoolTime) {
        this.leaveSchoolTime = leaveSchoolTime;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

}
