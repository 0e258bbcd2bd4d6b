package com.telnenix.android.school.exception;

/** The ext API's failure (the server's reason, or that the network is down), as the terminal API's. */
public class SchoolException extends com.telnenix.android.school.exceptions.SchoolException {

	private static final long serialVersionUID = 1L;

	public SchoolException(String message) {
		super(message);
	}
}
