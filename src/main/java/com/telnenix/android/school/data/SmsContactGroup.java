/*
 * A group of contacts, built from a database row with fromCursorHelper or through setters. The
 * member list is attached separately with setContact. memberNum comes from the row and not from
 * that list, so the two can disagree.
 */
package com.telnenix.android.school.data;

import com.telnenix.android.school.data.utils.CursorHelper;

import java.util.List;

/**
 * A group of contacts (a class, or a group of staff).
 */
public class SmsContactGroup extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int memberNum;
	private List<SmsContact> contact;
	private boolean selected;

	/** A group from a row of the sms_contact_group table, without its contacts. */
	public static SmsContactGroup fromCursorHelper(CursorHelper helper) {
		// contact stays null and selected stays false here; callers must attach the members with
		// setContact before reading getContact.
		SmsContactGroup g = new SmsContactGroup();
		g.id = helper.getLong("id");
		g.name = helper.getString("name");
		g.memberNum = helper.getInt("member_count");
		return g;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public List<SmsContact> getContact() {
		return contact;
	}

	public void setContact(List<SmsContact> contact) {
		this.contact = contact;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
