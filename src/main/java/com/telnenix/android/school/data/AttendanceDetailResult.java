/*
 * Parses a full attendance response: a status code and message, six summary flags read at the top
 * level, and a data array whose elements become AttendanceDetail rows in mlist, kept in array
 * order. The top level is read strictly, while each row is read leniently by AttendanceDetail, so
 * a malformed header fails the whole parse but a row with missing values still loads with zeros.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetailResult extends BaseData {
    private static final long serialVersionUID = -8725274135632313030L;
    private int result;
    private String desc;
    private int arriveflagamn;
    private int arriveflagnightn;
    private int arriveflagpmn;

    private int leaveflagamn;
    private int leaveflagnightn;
    private int leaveflagpmn;
    private List<AttendanceDetail> mlist;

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
     * Every top-level key is read with a strict getter, so a missing result, desc, flag or data
     * key throws JSONException and nothing is returned.
     */
    public static AttendanceDetailResult fromJsonObject(JSONObject json)
            throws JSONException {
        AttendanceDetailResult result = new AttendanceDetailResult();
        // getInt converts numeric strings, so the quoted "1" and "0" values shown in the sample
        // below become 1 and 0.
        result.result = json.getInt("result");
        result.desc = json.getString("desc");
        result.arriveflagamn = json.getInt("arriveflagamn");
        result.leaveflagamn = json.getInt("leaveflagamn");
        result.arriveflagpmn = json.getInt("arriveflagpmn");
        result.leaveflagpmn = json.getInt("leaveflagpmn");
        result.arriveflagnightn = json.getInt("arriveflagnightn");
        result.leaveflagnightn = json.getInt("leaveflagnightn");
        JSONArray jsonArray = json.getJSONArray("data");
        if (jsonArray != null) {
            int size = jsonArray.length();
            // The list is presized to the array length. An empty data array gives an empty list,
            // not null.
            List<AttendanceDetail> detailList = new ArrayList<AttendanceDetail>(
                    size);
            for (int i = 0; i < size; i++) {
                detailList.add(AttendanceDetail.fromJsonObject(jsonArray.getJSONObject(i)));
            }
            result.mlist = detailList;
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

    public List<AttendanceDetail> getMlist() {
        return mlist;
    }

    public void setMlist(List<AttendanceDetail> mlist) {
        this.mlist = mlist;
    }
    /**
     *  "result": "1"
     "desc": "请求成功"
     "arriveflagamn": "0"
     "leaveflagamn": "0"
     "arriveflagpmn": "0"
     "leaveflagpmn": "0"
     "arriveflagnightn": "0"
     "leaveflagnightn": "0"
     "data":data
     */
}
