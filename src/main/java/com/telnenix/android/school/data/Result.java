/*
 * Turns the server's reply to a submit or upload into a result code, a description and, depending
 * on the factory, an extra string or a callback URL. Every factory reads "result" and "desc" with
 * strict get* calls, so a missing key throws JSONException. isSucced treats code 1 as success.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交操作的返回结果
 * 
 */
public class Result extends BaseData {

    private static final long serialVersionUID = 6422018670261840967L;

    private int result;
    private String summary; // 返回的说明字符串
    private String extras; // 上传返回的图片名或描述
    private String callbackurl;

    public static Result fromJsonObject(JSONObject jsonObject)
            throws JSONException {
        Result r = new Result();
        r.result = jsonObject.getInt("result");
        r.summary = jsonObject.getString("desc");
        // The callback URL is optional. When the key is absent, callbackurl stays null.
        if (jsonObject.has("callbackurl")) {
            r.callbackurl = jsonObject.getString("callbackurl");
        }
        return r;
    }

    public static Result fromUploadImageJsonObject(JSONObject jsonObject)
            throws JSONException {
        Result r = new Result();
        r.result = jsonObject.getInt("result");
        r.summary = jsonObject.getString("desc");
        // "picname" is required here, and extras keeps the uploaded image name.
        r.extras = jsonObject.getString("picname");
        return r;
    }

    /**
     * Reads the same keys as fromJsonObject except "callbackurl", so both extras and callbackurl
     * stay null.
     */
    public static Result fromUploadImageJsonForXXTObject(JSONObject jsonObject)
            throws JSONException {
        Result r = new Result();
        r.result = jsonObject.getInt("result");
        r.summary = jsonObject.getString("desc");
        return r;
    }

    public static Result fromSQUploadJsonObject(JSONObject jsonObject)
            throws JSONException {
        Result r = new Result();
        r.result = jsonObject.getInt("result");
        r.summary = jsonObject.getString("desc");
        // extras takes the "description" key here rather than "picname".
        r.extras = jsonObject.getString("description");
        return r;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /**
     * Only exactly 1 counts as success, and any other code, such as 0 or -1, returns false.
     */
    public boolean isSucced() {
        return result == 1;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCallbackurl() {
        return callbackurl;
    }

    public void setCallbackurl(String callbackurl) {
        this.callbackurl = callbackurl;
    }
}
