package com.telnenix.android.school.exceptions.shequ;

import com.telnenix.android.school.exceptions.SchoolException;

/**
 * The SheQu server denied access (error access_denied).
 */
public class OAuthException extends SchoolException {

	private static final long serialVersionUID = 1L;

	public OAuthException(String desc) {
		super(desc);
	}
}
