/*
 * The base of outgoing frames: Gson serializes action together with every field of the concrete
 * subclass into one JSON object.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * An outbound chat message: {"action": …, …}.
 */
public class MessageOut {
	protected String action;

	protected MessageOut(String action) {
		this.action = action;
	}

	public static String json(MessageOut message) {
		return new Gson().toJson(message);
	}
}
