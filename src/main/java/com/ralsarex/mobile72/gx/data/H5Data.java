/*
 * Title and URL pair read from a JSON object; parseFromJson uses optString, so a missing key
 * yields an empty string.
 */
package com.ralsarex.mobile72.gx.data;

import org.json.JSONObject;

public class H5Data {
    public String title = "";
    
    public String url = "";
    
    public static H5Data parseFromJson(JSONObject jsonObj) {
        H5Data data = new H5Data();
        data.title = jsonObj.optString("title");
        data.url = jsonObj.optString("url");
        return data;
    }
}
