/*
 * Gson reads a message frame into these fields, mapping the nested "from" object onto the Buddy
 * class.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * {"type":"message","from":{"id","name"},"content","contentType","timestamp","groupId"}; groupId 0 or -1: one to one.
 */
public class NewMessage {
	private Buddy from;
	private String content;
	private String contentType;
	private long timestamp;
	/**
	 * Stays 0 when the key is absent, which counts as a one-to-one message.
	 */
	private long groupId;

	/**
	 * Static so that Gson can build it without an enclosing NewMessage instance.
	 */
	public static class Buddy {
		private long id;
		private String name;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public static NewMessage fromJson_2(String json) {
		return new Gson().fromJson(json, NewMessage.class);
	}

	public Buddy getFrom() {
		return from;
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getGroupId() {
		return groupId;
	}
}
