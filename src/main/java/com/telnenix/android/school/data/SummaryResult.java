/*
 * Holds class, teacher and parent counts as raw strings read leniently from JSON. The getters
 * return them formatted with thousands separators, so the stored value and the returned value
 * differ.
 */
package com.telnenix.android.school.data;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级统计信息
 * 
 * 
 */
public class SummaryResult extends BaseData {

    private static final long serialVersionUID = 7584082823742688086L;
    // 班级数
    private String class_num;
    // 老师数量
    private String teacher_num;
    // 家长
    private String parent_num;

    public static SummaryResult fromJsonObject(JSONObject jsonObject)
            throws JSONException {

        SummaryResult info = new SummaryResult();
        // A missing key leaves an empty string, and the matching getter then throws when it
        // formats that value.
        info.class_num = jsonObject.optString("class_num");
        info.teacher_num = jsonObject.optString("teacher_num");
        info.parent_num = jsonObject.optString("parent_num");
        return info;
    }

    public String getClass_num() {
        return fomartNum(class_num);
    }

    public void setClass_num(String class_num) {
        this.class_num = class_num;
    }

    public String getTeacher_num() {
        return fomartNum(teacher_num);
    }

    public void setTeacher_num(String teacher_num) {
        this.teacher_num = teacher_num;
    }

    public String getParent_num() {
        return fomartNum(parent_num);
    }

    public void setParent_num(String parent_num) {
        this.parent_num = parent_num;
    }

    /**
     * Parses the value as a double, then formats it with grouping and no decimals. For example,
     * "12345" becomes "12,345" and "12.6" becomes "13". The separator follows the default locale.
     * An empty or non-numeric string throws NumberFormatException, and null throws
     * NullPointerException.
     */
    private String fomartNum(String num) {
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(Double.parseDouble(num));
    }
}
