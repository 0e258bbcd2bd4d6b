/*
 * Parses a response made of a status code, a message and an affirmno_parents array. Each array
 * element is handed to AffirmNoParent.fromJsonObject, and the results are kept in array order in
 * mlist.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AffirmNoParentResult extends BaseData {
    private static final long serialVersionUID = -8725274135632313030L;
    private int result;
    private String desc;

    private List<AffirmNoParent> mlist;

    /**
     * The strict getters (getInt, getString, getJSONArray) throw JSONException when a key is
     * missing, so a response without result, desc or affirmno_parents raises an exception instead
     * of returning a partly filled object.
     */
    public static AffirmNoParentResult fromJsonObject(JSONObject json)
            throws JSONException {
        AffirmNoParentResult result = new AffirmNoParentResult();
        // getInt also accepts a numeric string, so "result": "1" is read as 1.
        result.result = json.getInt("result");
        result.desc = json.getString("desc");
        JSONArray jsonArray = json.getJSONArray("affirmno_parents");
        if (jsonArray != null) {
            int size = jsonArray.length();
            List<AffirmNoParent> parentList = new ArrayList<AffirmNoParent>(
                    size);
            for (int i = 0; i < size; i++) {
                parentList.add(AffirmNoParent.fromJsonObject(jsonArray.getJSONObject(i)));
            }
            result.mlist = parentList;
        }
        return result;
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

    public List<AffirmNoParent> getMlist() {
        return mlist;
    }

    public void setMlist(List<AffirmNoParent> mlist) {
        this.mlist = mlist;
    }

}
