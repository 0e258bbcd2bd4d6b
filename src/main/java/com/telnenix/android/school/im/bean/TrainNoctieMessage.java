/*
 * Gson fills the notice text, link and id from the train frame by field name; a missing msgid
 * stays 0 and a missing string stays null.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * A pushed notice with a link: {"type":"train","msg","url","msgid"}.
 */
public class TrainNoctieMessage {
	private String msg;
	private String url;
	private int msgid;

	public static TrainNoctieMessage fromJson_2(String json) {
		return new Gson().fromJson(json, TrainNoctieMessage.class);
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}

	public int getMsgid() {
		return msgid;
	}
}
