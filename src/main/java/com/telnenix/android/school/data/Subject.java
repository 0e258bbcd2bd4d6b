package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A school subject a homework can be given in.
 */
public class Subject extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private boolean checked;

	/** Keys id, name. */
	public static Subject fromJsonObject(JSONObject json) throws JSONException {
		Subject s = new Subject();
		s.id = json.getLong("id");
		s.name = json.getString("name");
		return s;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
