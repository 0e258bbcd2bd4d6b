/*
 * Gson reads a presence frame's id and status fields by name and skips the type key.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * A friend's presence: {"type":"status","id","status"}.
 */
public class Status {
	private long id;
	private int status;

	public static Status fromJson_2(String json) {
		return new Gson().fromJson(json, Status.class);
	}
}
