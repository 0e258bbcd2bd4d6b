package com.telnenix.android.school.exception;

/**
 * An error of the ext API (SchoolApiExt): a refused request or an unusable answer.
 */
public class SchoolException extends Exception {

	private static final long serialVersionUID = 1L;

	public SchoolException(String message) {
		super(message);
	}
}
