package com.telnenix.android.school;

import android.os.Bundle;

/**
 * A call to the ext API: the command name as its URL (SchoolApiExt puts the host in front), the
 * method and the parameters the subclass prepares.
 */
public abstract class Request {

	public enum Method {
		GET, POST
	}

	private String mUrl;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public abstract Method getMethod();

	/** The parameters of the call; the login token is added when the request needs it. */
	public Bundle getParams() {
		Bundle params = new Bundle();
		prepareParams(params);
		if (needToken()) {
			params.putString("access_token", SchoolApp.getInstance().getXxtAccessToken());
		}
		return params;
	}

	public abstract void prepareParams(Bundle params);

	public boolean needToken() {
		return true;
	}
}
