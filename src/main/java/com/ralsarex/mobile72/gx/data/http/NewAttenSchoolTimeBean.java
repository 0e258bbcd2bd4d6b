/*
 * Date range from fromDate to toDate, parsed from JSON either singly or as a list.
 */
package com.ralsarex.mobile72.gx.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAttenSchoolTimeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fromDate;

    public String toDate;

    /**
     * If jsonObj is null, the first optString call throws, the catch returns null and the list
     * overload skips that entry. An object that is present but lacks keys gives empty strings
     * instead.
     */
    public static NewAttenSchoolTimeBean parseFromJson(JSONObject jsonObj) {
        try {
            NewAttenSchoolTimeBean bean = new NewAttenSchoolTimeBean();
            bean.fromDate = jsonObj.optString("fromDate");
            bean.toDate = jsonObj.optString("toDate");
            return bean;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Null or empty input gives an empty list. Elements that are not JSON objects come back from
     * optJSONObject as null and are dropped, so the result can be shorter than the array.
     */
    public static List<NewAttenSchoolTimeBean> parseFromJson(JSONArray jsonArray) {
        List<NewAttenSchoolTimeBean> beans = new ArrayList<NewAttenSchoolTimeBean>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                NewAttenSchoolTimeBean bean = parseFromJson(jsonArray.optJSONObject(i));
                if (bean != null) {
                    beans.add(bean);
                }
            }
        }
        return beans;
    }
}
