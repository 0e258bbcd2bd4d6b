package com.telnenix.android.school.data;

/**
 * A text (news or web page content) handed to the page that shows it.
 */
public class Article extends BaseData {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
