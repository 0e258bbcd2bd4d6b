/*
 * Parses the "msglist" array of a reply into Comment objects with a count. The two factories share
 * the same loop and differ only in which Comment parser handles each element.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCommentResult extends BaseData {

	private static final long serialVersionUID = 3554288208650995755L;

	private int mCount;
	private List<Comment> mComments;

	/**
	 * Each element goes through Comment.fromJsonObject; the list is presized to the array length,
	 * and an empty array gives a count of 0.
	 */
	public static ListCommentResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListCommentResult lmr = new ListCommentResult();
		lmr.mComments = new ArrayList<Comment>(size);
		for (int i = 0; i < size; i++) {
			lmr.mComments.add(Comment.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		lmr.mCount = size;
		return lmr;
	}

	/**
	 * Walks the array the same way as fromJsonObject, but each element goes through
	 * Comment.fromDiscussCommentJsonObject, so the caller picks the factory by the element format
	 * it expects.
	 */
	public static ListCommentResult fromDiscussCommentJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListCommentResult lmr = new ListCommentResult();
		lmr.mComments = new ArrayList<Comment>(size);
		for (int i = 0; i < size; i++) {
			lmr.mComments.add(Comment.fromDiscussCommentJsonObject(jsonArray.getJSONObject(i)));
		}
		lmr.mCount = size;
		return lmr;
	}

	public int getCount() {
		return mCount;
	}

	public List<Comment> getComments() {
		return mComments;
	}

}
