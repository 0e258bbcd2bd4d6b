package com.telnenix.android.school.exceptions;

/**
 * A request the server refused; desc is the server's own message, shown to the user.
 */
public class SchoolException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String mDesc;

	public SchoolException(String desc) {
		super(desc);
		mDesc = desc;
	}

	public String getDesc() {
		return mDesc;
	}
}
