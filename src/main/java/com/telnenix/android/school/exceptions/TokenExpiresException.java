package com.telnenix.android.school.exceptions;

/**
 * The server no longer knows the session token: the user must log in again.
 */
public class TokenExpiresException extends Exception {

	private static final long serialVersionUID = 1L;

	public TokenExpiresException() {
		super("token expires");
	}
}
