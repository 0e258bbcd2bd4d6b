/*
 * Holds a safety notice's five values behind getters. It has no parser of its own, so its fields
 * stay null and 0 unless set by reflection, as Gson does when field names match.
 */
package com.telnenix.android.school.im.bean;


/**
 * A pushed safety notice: title, message, mobile, notify_content, msgid.
 */
public class YnNewSecureMessage {
	private String title;
	private String message;
	private String mobile;
	private String notify_content;
	private int msgid;

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNotify_content() {
		return notify_content;
	}

	public int getMsgid() {
		return msgid;
	}
}
