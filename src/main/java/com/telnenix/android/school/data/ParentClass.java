/*
 * Holds one entry from a parent's class list: a child's id and name, the class id and name, a
 * school type and a mobile id. The only factory, fromJsonObject, reads each field with lenient
 * opt* calls, so a missing key gives 0 or an empty string instead of an exception. toString prints
 * one labelled line per field, and the plain accessors read and change the fields after parsing.
 */
package com.telnenix.android.school.data;

import org.json.JSONObject;

/**
 * 家长的班级列表
 * 
 * 
 */
public class ParentClass {

    private long childId;
    private String childName;
    private long classId;
    private String className;
    private int schooltype;
    private int mobileid;

    public static ParentClass fromJsonObject(JSONObject json) {

        ParentClass pc = new ParentClass();
        // childId and childName come from the "parentid" and "parentname" keys, so any change to
        // those JSON keys must be made here.
        pc.childId = json.optLong("parentid");
        pc.childName = json.optString("parentname");
        pc.classId = json.optLong("classid");
        pc.className = json.optString("clazzname");
        pc.schooltype = json.optInt("schooltype");
        pc.mobileid = json.optInt("mobileid");
        return pc;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each label is joined to its value with no separator and ends in CRLF. For example,
        // childId 42 prints as "id42".
        sb.append("id").append(childId).append("\r\n");
        sb.append("name").append(childName).append("\r\n");
        sb.append("classId").append(classId).append("\r\n");
        sb.append("className").append(className).append("\r\n");
        sb.append("schooltype").append(schooltype).append("\r\n");
        sb.append("mobileid").append(mobileid).append("\r\n");
        return sb.toString();
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getSchooltype() {
        return schooltype;
    }

    public void setSchooltype(int schooltype) {
        this.schooltype = schooltype;
    }

    public int getMobileid() {
        return mobileid;
    }

    public void setMobileid(int mobileid) {
        this.mobileid = mobileid;
    }

}
