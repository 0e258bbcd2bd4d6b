package com.telnenix.android.school.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inbound chat message: its type picks the bean that reads the rest.
 */
public class MessageIn {
	private String type;

	public static MessageIn fromJson(String json) throws JSONException {
		MessageIn in = new MessageIn();
		in.type = new JSONObject(json).optString("type");
		return in;
	}

	public String getType() {
		return type;
	}
}
