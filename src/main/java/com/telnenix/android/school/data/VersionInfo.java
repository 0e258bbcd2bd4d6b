package com.telnenix.android.school.data;

import org.json.JSONObject;

/**
 * The answer of the update check: whether a newer version exists, whether it must be installed,
 * its description and download URL.
 */
public class VersionInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	private boolean update;
	private boolean force;
	private String description;
	private String url;

	/** Keys isupdate and isforce (1 = yes), description, url. */
	public static VersionInfo fromJsonObject(JSONObject json) {
		VersionInfo v = new VersionInfo();
		v.update = json.optInt("isupdate") == 1;
		v.force = json.optInt("isforce") == 1;
		v.description = json.optString("description");
		v.url = json.optString("url");
		return v;
	}

	public boolean isUpdate() {
		return update;
	}

	public boolean isForce() {
		return force;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
