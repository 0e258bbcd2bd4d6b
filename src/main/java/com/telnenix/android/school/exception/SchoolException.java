package com.telnenix.android.school.exception;

/** The ext API's failure: the server's reason, or that the network is down. */
public class SchoolException extends Exception {

	private static final long serialVersionUID = 1L;

	public SchoolException(String message) {
		super(message);
	}
}
