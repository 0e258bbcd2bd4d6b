/*
 * Gson reads a friends frame into two contact lists.
 */
package com.telnenix.android.school.im.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * {"type":"friends","friends":[Contact…],"classFriends":[Contact…]}.
 */
public class FriendList {
	/**
	 * Gson runs the no-argument constructor, so a frame that lacks the key keeps this empty list;
	 * a key that is explicitly null makes the getter return null.
	 */
	private List<Contact> friends = new ArrayList<Contact>();
	private List<Contact> classFriends = new ArrayList<Contact>();

	public static FriendList fromJson_2(String json) {
		return new Gson().fromJson(json, FriendList.class);
	}

	public List<Contact> getFriends() {
		return friends;
	}

	public List<Contact> getClassFriends() {
		return classFriends;
	}
}
