package com.telnenix.android.school.exceptions;

/**
 * The server answered with an HTTP error status.
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerException(int statusCode, String responseText) {
		super("HTTP " + statusCode + ": " + responseText);
	}
}
