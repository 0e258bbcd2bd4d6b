/*
 * Flat, string-only child position record with two JSON parsers. fromJsonObject2 reads one object
 * with camelCase keys, and fromJsonObjectForChat applies it to raw text. The nested result type
 * parses an array whose elements use snake_case keys. Both parsers require every key they read and
 * drop the record if one is missing, unlike ChildPosition, which keeps partial entries.
 */
package com.telnenix.android.school.data.lbs;

import android.text.TextUtils;

import com.telnenix.android.school.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildPosition2 extends BaseData {

	private static final long serialVersionUID = 8249931277987261325L;
	/**
	 * Coordinates and dates are all held as strings; nothing in this class parses them to numbers.
	 */
	String childName;
	String childDn;
	String longitude;
	String latitude;
	String childId;
	String reportDate;
	String createDate;

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildDn() {
		return childDn;
	}

	public void setChildDn(String childDn) {
		this.childDn = childDn;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	/**
	 * Returns null when the text is not a JSON object or when fromJsonObject2 rejects it. The
	 * JSONException from the JSONObject constructor is swallowed here.
	 */
	public static ChildPosition2 fromJsonObjectForChat(String string) {
		ChildPosition2 position = null;
		try {
			JSONObject json = new JSONObject(string);
			position = fromJsonObject2(json);
		} catch (JSONException jsone) {
		}
		return position;
	}
	

	/**
	 * Requires longitude, latitude, childName, reportDate and childDn. getString throws on the
	 * first missing key, and the partly built record is replaced by null. childId and createDate
	 * are never read here and stay null.
	 */
	public static ChildPosition2 fromJsonObject2(JSONObject positionJson) {
		ChildPosition2 position;
		
		try {
			position = new ChildPosition2();

			position.setLongitude(positionJson.getString("longitude"));
			position.setLatitude(positionJson.getString("latitude"));
			position.setChildName(positionJson.getString("childName"));
			position.setReportDate(positionJson.getString("reportDate"));
			position.setChildDn(positionJson.getString("childDn"));

		} catch (JSONException e) {
			e.printStackTrace();
			position = null;
		}
		return position;
	}
	public static class ListChildPositionResult extends BaseData {
		private static final long serialVersionUID = 5966194247811787779L;
		public List<ChildPosition2> mChildPositions;
		public int mCount;

		/**
		 * Wraps the given list as it is, taking mCount from its current size; later changes to the
		 * list do not update mCount, and a null list throws NullPointerException.
		 */
		public static ListChildPositionResult getListChildPositionResult(
				List<ChildPosition2> childPositions) {
			ListChildPositionResult result = new ListChildPositionResult();
			result.mChildPositions = childPositions;
			result.mCount = childPositions.size();
			return result;
		}

		/**
		 * Returns null for null or empty text. A non-array text or a non-object element throws
		 * JSONException to the caller, but an element missing any key is left out. mCount can
		 * therefore be smaller than the array length: three elements where the second lacks
		 * child_dn give mCount 2.
		 */
		public static ListChildPositionResult fromJsonObject(String str)
				throws JSONException {

			ListChildPositionResult result = null;

			if (!TextUtils.isEmpty(str)) {
				result = new ListChildPositionResult();
				result.mChildPositions = new ArrayList<ChildPosition2>();

				JSONArray jsonArray = new JSONArray(str);

				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ChildPosition2 cp = new ChildPosition2();

					if (object != null) {
						try{
							cp.setChildName(object.getString("child_name"));
							cp.setChildId(object.getString("child_id"));
							// Reads the key longtitude exactly as spelled, which differs from the
							// longitude key read by fromJsonObject2.
							cp.setLongitude(object.getString("longtitude"));
							cp.setLatitude(object.getString("latitude"));
							cp.setReportDate(object.getString("reportDate"));
							cp.setCreateDate(object.getString("createDate"));
							cp.setChildDn(object.getString("child_dn"));
						} catch (JSONException jsone) {
							// The continue below jumps past the add, so the partly filled cp is
							// discarded.
							jsone.printStackTrace();
							// incomplete entries are skipped
							continue;
						}
					}
					result.mChildPositions.add(cp);
				}
				result.mCount = result.mChildPositions.size();
			}
			return result;
		}
	}
}
