/*
 * Represents one message from another app's feed: an id, two title strings, a content type and id,
 * a creation date and an image address, all kept as strings. fromJsonObject fills them from one
 * JSON object, and the rest are accessors.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它App消息
 *
 */
public class OtherAppMsg extends BaseData {


	private static final long serialVersionUID = 8047443458229130272L;

	private String id;
	/**
	 * Filled from the JSON key "aTitle"; bTtitle is filled likewise from "bTitle".
	 */
	private String aTtitle;
	private String bTtitle;
	private String contentType;
	private String contentId;
	private String dateCreate; // 消息发布日期
	/**
	 * Stored as received; OtherAppMsgResult carries a separate imageDomain, and the two are not
	 * joined here.
	 */
	private String imageUrl; // 图片地址

	/**
	 * All seven keys are required. getString turns a JSON number into its string form, so ids
	 * arrive as text either way.
	 */
	public static OtherAppMsg fromJsonObject(JSONObject jsonObject) throws JSONException {
		OtherAppMsg obj = new OtherAppMsg();
		obj.id = jsonObject.getString("id");
		obj.aTtitle = jsonObject.getString("aTitle");
		obj.bTtitle = jsonObject.getString("bTitle");
		obj.contentType = jsonObject.getString("contentType");
		obj.contentId = jsonObject.getString("contentId");
		// Taken from "pushTime" and kept as the raw string, with no date parsing.
		obj.dateCreate = jsonObject.getString("pushTime");
		obj.imageUrl = jsonObject.getString("imageUrl");

		return obj;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getaTtitle() {
		return aTtitle;
	}

	public void setaTtitle(String aTtitle) {
		this.aTtitle = aTtitle;
	}

	public String getbTtitle() {
		return bTtitle;
	}

	public void setbTtitle(String bTtitle) {
		this.bTtitle = bTtitle;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
}
