/*
 * Serializable holder for a topic's id, title and description, each with a getter and setter.
 * ishtml is stored as text through its setter and has no getter here.
 */
package com.telnenix.android.school.ext.model;

import java.io.Serializable;

/** A topic ("专题") of the ext API. */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String desc;
	private String ishtml;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIshtml(String ishtml) {
		this.ishtml = ishtml;
	}
}
