package com.telnenix.android.school.im.bean;


/**
 * Logs the socket in with the chat token: {"action":"login","token":…}.
 */
public class LoginAction extends MessageOut {
	private String token;

	public LoginAction(String token) {
		super("login");
		this.token = token;
	}
}
