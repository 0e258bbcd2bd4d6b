/*
 * Holds a subject name read from the name key of a JSON object, plus a checked flag set by
 * callers. fromJsonObject leaves that flag false.
 */
package com.telnenix.android.school.data;

import org.json.JSONObject;

/**
 * 科目
 */
public class Subject extends BaseData {

    private static final long serialVersionUID = 5170893560318129542L;

    private String name;
    private boolean checked;

    public static Subject fromJsonObject(JSONObject jsonObject) {
        Subject s = new Subject();
        s.name = jsonObject.optString("name");
        return s;
    }

    public String getName() {
        return name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
