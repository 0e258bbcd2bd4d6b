/*
 * Serializable holder for one ext API content item: id, title, time, content, an ishtml flag and
 * an image field. All six fields have setters, but only id, title, time and content have getters.
 */
package com.telnenix.android.school.ext.model;

import java.io.Serializable;

/** One item of a topic's content list, or the detail of one item. */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String time;
	private String content;
	/**
	 * Kept as a string rather than a boolean; its values are not interpreted here.
	 */
	private String ishtml;
	private String msg_image;

	public void setId(long id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIshtml(String ishtml) {
		this.ishtml = ishtml;
	}

	public void setMsg_image(String msg_image) {
		this.msg_image = msg_image;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
