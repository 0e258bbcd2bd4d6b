/*
 * One message of a list reply, built by parseFromJson from each object of a JSON array and read
 * only through getters afterwards. Every key is read with an opt method, so a missing key becomes
 * 0 or an empty string instead of failing the parse.
 */
package com.telnenix.android.school.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校互动消息（作业、通知、点评）列表项，由 getMessageList 的 data 数组解析而来
 */
public class JXBean extends BaseData {

    private static final long serialVersionUID = 4702214598837261185L;

    private long id;
    private int mediaType; // 1 = 带图片的作业
    private String messageContent;
    private String recvTime;
    private String recvUserName;
    private long sendUserId;
    private String sendUserName;
    private String picUrl; // the picture sent with it, or ""

    /**
     * A null array gives an empty list. smsMessageType is the type the list was asked for.
     */
    public static List<JXBean> parseFromJson(JSONArray array, String smsMessageType) {
        List<JXBean> list = new ArrayList<JXBean>();
        // The null check sits in the loop condition, so a null array ends the loop before the
        // first pass and the method returns an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            JXBean b = new JXBean();
            // Missing numbers become 0 and missing strings become "", so each array element yields
            // exactly one entry in the list.
            b.id = o.optLong("id");
            b.mediaType = o.optInt("mediaType");
            b.messageContent = o.optString("messageContent");
            b.recvTime = o.optString("recvTime");
            b.recvUserName = o.optString("recvUserName");
            b.sendUserId = o.optLong("sendUserId");
            b.sendUserName = o.optString("sendUserName");
            b.picUrl = o.optString("picUrl");
            list.add(b);
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getRecvTime() {
        return recvTime;
    }

    public String getRecvUserName() {
        return recvUserName;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
