/*
 * Holds one day's confirm counts, parsed from JSON by fromJsonObject. It uses getInt and
 * getString, so a missing or wrong-typed key throws JSONException instead of yielding a default.
 * Setters allow the values to be changed afterwards.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many parents confirmed, and did not confirm, the homework of one day.
 */
public class affirmInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	private int affirmyes;
	private int affirmno;
	private String affirmtime;

	/** Keys affirmyes, affirmno (counts), affirmtime (yyyy-MM-dd). */
	public static affirmInfo fromJsonObject(JSONObject json) throws JSONException {
		affirmInfo a = new affirmInfo();
		// getInt also accepts a numeric string, so "12" and 12 both give 12.
		a.affirmyes = json.getInt("affirmyes");
		a.affirmno = json.getInt("affirmno");
		a.affirmtime = json.getString("affirmtime");
		return a;
	}

	public int getAffirmyes() {
		return affirmyes;
	}

	public void setAffirmyes(int affirmyes) {
		this.affirmyes = affirmyes;
	}

	public int getAffirmno() {
		return affirmno;
	}

	public void setAffirmno(int affirmno) {
		this.affirmno = affirmno;
	}

	public String getAffirmtime() {
		return affirmtime;
	}

	public void setAffirmtime(String affirmtime) {
		this.affirmtime = affirmtime;
	}
}
