/*
 * Holds one pushed news item taken from a JSON array. parseFromJson walks the array by index,
 * copies four string keys into a new instance for each element and returns the items in array
 * order. There are no setters, so a parsed item's values cannot be changed afterwards.
 */
package com.telnenix.android.school.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送新闻，由 getPushNewsList 的 data 数组解析而来
 */
public class PushNews extends BaseData {

    private static final long serialVersionUID = -2178411207398475120L;

    private String title;
    private String content;
    private String msgUrl;
    private String time;

    /**
     * A null array gives an empty list.
     */
    public static List<PushNews> parseFromJson(JSONArray array) {
        List<PushNews> list = new ArrayList<PushNews>();
        // The null check sits in the loop condition, so a null array skips the loop and the new
        // empty list is returned instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            PushNews n = new PushNews();
            // optString returns the org.json default for a missing key instead of throwing, so an
            // element without one of these keys still yields an item.
            n.title = o.optString("title");
            n.content = o.optString("content");
            n.msgUrl = o.optString("msgUrl");
            n.time = o.optString("time");
            list.add(n);
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public String getTime() {
        return time;
    }
}
