/*
 * Holds one chat contact, built either by Gson from the friends JSON through FriendList or by
 * fromCursor from a stored contacts row. Callers read it only through getters.
 */
package com.telnenix.android.school.im.bean;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A chat friend: {id, name, type, status, groupId, groupName, avatarUrl}; stored with its contact_type (1 friend, 2 class friend).
 */
public class Contact implements Serializable {
	private long id;
	private String name;
	private int type;
	private int status;
	private long groupId;
	private String groupName;
	private String avatarUrl;
	/**
	 * Set only from the contact_type column, so an instance that Gson builds from friend JSON
	 * without that key keeps 0.
	 */
	private int contactType;

	/** A row of Ws.ContactTable. */
	public static Contact fromCursor(Cursor c) {
		Contact contact = new Contact();
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
		// cursor's projection must include all eight columns, or be null.
		contact.id = c.getLong(c.getColumnIndexOrThrow("id"));
		contact.name = c.getString(c.getColumnIndexOrThrow("name"));
		contact.type = c.getInt(c.getColumnIndexOrThrow("type"));
		contact.status = c.getInt(c.getColumnIndexOrThrow("status"));
		contact.groupId = c.getLong(c.getColumnIndexOrThrow("group_id"));
		contact.groupName = c.getString(c.getColumnIndexOrThrow("group_name"));
		contact.avatarUrl = c.getString(c.getColumnIndexOrThrow("avatar_url"));
		contact.contactType = c.getInt(c.getColumnIndexOrThrow("contact_type"));
		return contact;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getContactType() {
		return contactType;
	}
}
