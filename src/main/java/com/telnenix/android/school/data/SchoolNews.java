/*
 * Represents one school news item, built in one of three ways. A list entry gives only the id,
 * title and time. A detail reply adds content, image URL and author. The third way restores an
 * item from the serialized bytes stored in a database column. The JSON reads are strict, so any
 * missing key throws JSONException.
 */
package com.telnenix.android.school.data;

import android.database.Cursor;

import com.telnenix.android.school.utils.SerializableUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校的新闻
 * 
 * 
 */
public class SchoolNews extends BaseData {

    private static final long serialVersionUID = 4853922838201367871L;
    // id和标题、发表时间、内容加一个图片链接
    private long id;
    private String title;
    private String time;
    private String content;
    private String imageUrl;
    private String author;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 根据json构造一个对象
     * 
     * @param json
     * @throws JSONException
     */
    public static SchoolNews fromJsonObject(JSONObject json)
            throws JSONException {
        // The list form leaves content, imageUrl and author null.
        SchoolNews snew = new SchoolNews();
        snew.id = json.getLong("news_id");
        snew.title = json.getString("news_name");
        snew.time = json.getString("insert_time");
        return snew;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static SchoolNews fromDetailJsonObject(JSONObject json)
            throws JSONException {
        JSONArray jsonArray = json.getJSONArray("msglist");
        final int size = jsonArray.length();
        // An empty msglist is treated as a parse error, so a successful call never returns null.
        if (size <= 0) {
            throw new JSONException("size=0");
        }
        SchoolNews snew = null;
        // Each pass replaces snew, so only the last entry is returned. With three entries, the
        // first two are parsed and checked for their keys, then dropped.
        for (int i = 0; i < size; i++) {
            snew = new SchoolNews();

            JSONObject j = jsonArray.getJSONObject(i);
            snew.id = j.getLong("news_id");
            snew.title = j.getString("news_name");
            snew.time = j.getString("insert_time");
            snew.content = j.getString("news_content");
            snew.imageUrl = j.getString("image_url");
            snew.author = j.getString("user_name");
        }
        return snew;
    }

    /**
     * 根据cursor构造一个对象
     * 
     * @param cursor
     */
    public static SchoolNews fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the school_news column is
        // absent. The cast expects the blob to hold a serialized SchoolNews.
        byte[] data = cursor.getBlob(cursor
                .getColumnIndexOrThrow("school_news"));
        return (SchoolNews) SerializableUtils.formBytes(data);
    }
}
