/*
 * Gson fills the two private fields from the error frame's JSON by matching field names, and skips
 * keys such as type.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

/**
 * {"type":"error","errorCode":403,"errorMessage":…}; 403: the chat token is not valid.
 */
public class AuthError {
	private int errorCode;
	private String errorMessage;

	public static AuthError fromJson_2(String json) {
		return new Gson().fromJson(json, AuthError.class);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErroMessage() {
		return errorMessage;
	}
}
