/*
 * Parses a points response into five fields. result, desc, point and convertdn are kept as
 * strings, and is_show is kept as an int.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPointResult extends BaseData {
    private static final long serialVersionUID = -8243409294655236992L;

    private String convertdn;
    private String point;
    private int is_show;
    private String result;
    private String desc;

    /**
     * All five keys are required, because a missing one throws JSONException. getString turns a
     * numeric point such as 120 into "120", while is_show must be a number or a numeric string, or
     * parsing fails.
     */
    public static GetPointResult fromJsonObject(JSONObject json) throws JSONException {
        GetPointResult result = new GetPointResult();
        result.result = json.getString("result");
        result.desc = json.getString("desc");
        result.point = json.getString("point");
        result.is_show = json.getInt("is_show");
        result.convertdn = json.getString("convertdn");
        return result;
    }


    public String getConvertdn() {
        return convertdn;
    }

    public void setConvertdn(String convertdn) {
        this.convertdn = convertdn;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


}
