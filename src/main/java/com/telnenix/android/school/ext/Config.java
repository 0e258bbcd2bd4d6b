package com.telnenix.android.school.ext;

/** Where the ext API lives: its host URL, ending with "/", to which each command name is added. */
public class Config {

	private final String mHost;

	public Config(String host) {
		mHost = host;
	}

	public String getHost() {
		return mHost;
	}
}
