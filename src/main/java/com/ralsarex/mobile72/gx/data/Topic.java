/*
 * Plain holder for a shared page, filled through its setters. Every field, counts and date
 * included, is a String stored exactly as given, so nothing here parses or checks a number or date
 * format.
 */
package com.ralsarex.mobile72.gx.data;

/** A page shared from a gx screen: what the share dialog and the share log carry. */
public class Topic {

    private String id;
    private String title;
    /**
     * Both counts stay as text, so a caller that needs a number must parse them and handle a null
     * or non-numeric value itself.
     */
    private String commentNum;
    private String readNum;
    private String detailUrl;
    private String commentUrl;
    private String date;
    private String content;
    private String picUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
