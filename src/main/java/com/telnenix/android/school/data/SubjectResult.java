/*
 * Parses a subject list reply into a result code, a description and a list of Subject objects
 * built from the "data" array in order. A missing "result", "desc" or "data" throws JSONException,
 * and so does any Subject element that fails to parse.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科目 返回结果
 * 
 * 
 */
public class SubjectResult extends BaseData {

    private static final long serialVersionUID = -6539584342728896988L;
    private int result;
    private String desc;
    private List<Subject> mlist;

    public static SubjectResult fromJsonObject(JSONObject jsonObject)
            throws JSONException {

        SubjectResult r = new SubjectResult();
        r.result = jsonObject.getInt("result");
        r.desc = jsonObject.getString("desc");
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray != null) {
            int size = jsonArray.length();
            List<Subject> SubjectList = new ArrayList<Subject>(size);

            // Elements keep the array's order, and an empty array gives an empty list rather than
            // null.
            for (int i = 0; i < size; i++) {
                SubjectList.add(Subject.fromJsonObject(jsonArray
                        .getJSONObject(i)));
            }
            r.setMlist(SubjectList);

        }

        return r;

    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Subject> getMlist() {
        return mlist;
    }

    public void setMlist(List<Subject> mlist) {
        this.mlist = mlist;
    }

}
