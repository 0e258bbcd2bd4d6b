/*
 * Parses a timetable reply. Each element of the required "msglist" array becomes a Course, in
 * array order, and the count is the array length. A missing msglist throws JSONException.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家校课程表
 * 
 * 
 */
public class SchoolTableResult extends BaseData {

    private static final long serialVersionUID = 5518204988470138481L;
    private int mCount;
    private List<Course> mCourses;

    public static SchoolTableResult fromJsonObject(JSONObject jsonObject)
            throws JSONException {

        SchoolTableResult result = new SchoolTableResult();
        JSONArray jsonArray = jsonObject.getJSONArray("msglist");
        final int size = jsonArray.length();
        result.mCourses = new ArrayList<Course>(size);
        for (int i = 0; i < size; i++) {
            result.mCourses.add(Course.fromJsonObject(jsonArray
                    .getJSONObject(i)));
        }
        // mCount always equals the list size after parsing. An empty array gives 0 and an empty
        // list.
        result.mCount = size;
        return result;
    }

    public int getCount() {
        return mCount;
    }

    public List<Course> getCourses() {
        return mCourses;
    }
}
