/*
 * Contact record built either from a database cursor wrapper or through the full constructor. It
 * carries a selection flag for picking contacts and a num string that only its setter fills.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.utils.CursorHelper;

public class ClazzWorkContact extends BaseData {

	private static final long serialVersionUID = -5139694244929280830L;

	public long id;
	public long remoteId;
	public String name;
	public int role;
	public int type;
	public String head_image;

	/**
	 * This public field and the isSelected/setSelected accessors share one value, so either may be
	 * used to read or toggle selection.
	 */
	public boolean isSelected;

	private String num;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	// conversion methods

	public static ClazzWorkContact fromCursorHelper(CursorHelper helper) {
		ClazzWorkContact contact = new ClazzWorkContact();
		contact.id = helper.getLong("id");
		contact.remoteId = helper.getLong("remote_id");
		contact.name = helper.getString("name");
		contact.head_image = helper.getString("head_image");
		contact.type = helper.getInt("type");
		return contact;
	}

	public ClazzWorkContact(long id, long remote_id, String name, int role,
			int type, String head_image) {
		super();
		this.id = id;
		this.remoteId = remote_id;
		this.name = name;
		this.role = role;
		this.type = type;
		this.head_image = head_image;
	}

	public ClazzWorkContact() {
		super();
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getHead_image() {
		return head_image;
	}

	public void setHead_image(String head_image) {
		this.head_image = head_image;
	}

}
