/*
 * One parent record, filled from a JSON object by fromJsonObject and then read or replaced through
 * the accessors.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parent who has not confirmed the day's homework.
 */
public class AffirmNoParent extends BaseData {

	private static final long serialVersionUID = 1L;

	private long parentid;
	private String parentname;
	private String userimage;
	private String tel;

	/** Keys parentid, parentname, userimage (avatar URL), tel. */
	public static AffirmNoParent fromJsonObject(JSONObject json) throws JSONException {
		AffirmNoParent p = new AffirmNoParent();
		p.parentid = json.optLong("parentid");
		// parentname is required: getString throws JSONException when it is missing. The other
		// keys fall back to 0 or an empty string.
		p.parentname = json.getString("parentname");
		p.userimage = json.optString("userimage");
		p.tel = json.optString("tel");
		return p;
	}

	public void setParentid(long parentid) {
		this.parentid = parentid;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public String getUserimage() {
		return userimage;
	}

	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
