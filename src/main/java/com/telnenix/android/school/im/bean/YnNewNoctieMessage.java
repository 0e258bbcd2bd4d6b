/*
 * Gson maps the frame's msgtitle, msgcontent and msgid keys onto the fields of the same names;
 * missing strings stay null and a missing msgid stays 0.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * A pushed news notice: {"type":"1002","msgtitle","msgcontent","msgid"}.
 */
public class YnNewNoctieMessage {
	private String msgtitle;
	private String msgcontent;
	private int msgid;

	public static YnNewNoctieMessage fromJson_2(String json) {
		return new Gson().fromJson(json, YnNewNoctieMessage.class);
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public int getMsgid() {
		return msgid;
	}
}
