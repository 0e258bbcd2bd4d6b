/*
 * Pairs a child with a position and parses lists of these from JSON array text. The accessors
 * delegate to Position and fall back to false or 0 when position is null. The nested result type
 * keeps every array entry, even when its child or position part is broken, by falling back to
 * defaults.
 */
package com.telnenix.android.school.data.lbs;

import android.text.TextUtils;

import com.telnenix.android.school.data.BaseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildPosition extends BaseData {

	private static final long serialVersionUID = -1497942688225379929L;
	/**
	 * Both parts start as empty objects, so an entry whose JSON lacks child or position still
	 * holds non-null values.
	 */
	public Position position = new Position();
	public Child child = new Child();

	/**
	 * position can be null because Position.fromJsonObject returns null when a required key is
	 * missing. Such an entry counts as invalid.
	 */
	public boolean valid() {
		return (null != position) ? position.valid() : false;
	}

	/**
	 * Returns 0 for a null position, the same value Position.getlatitude gives for unparsable
	 * text.
	 */
	public double getlatitude() {
		return (null != position) ? position.getlatitude() : 0;
	}

	public double getlongitude() {
		return (null != position) ? position.getlongitude() : 0;
	}

	public static class ListChildPositionResult extends BaseData {
		private static final long serialVersionUID = -657816178680519025L;
		public List<ChildPosition> mChildPositions;
		public int mCount;

		/**
		 * Wraps the given list as it is and takes mCount from its size at this moment; a null list
		 * throws NullPointerException.
		 */
		public static ListChildPositionResult getListChildPositionResult(
				List<ChildPosition> childPositions) {
			ListChildPositionResult result = new ListChildPositionResult();
			result.mChildPositions = childPositions;
			result.mCount = childPositions.size();
			return result;
		}

		/**
		 * Returns null for null or empty text. Otherwise the text must parse as a JSON array of
		 * objects, or JSONException reaches the caller. Every element adds exactly one entry, so
		 * mCount equals the array length, for example 3 for a three-element array.
		 */
		public static ListChildPositionResult fromJsonObject(String str)
				throws JSONException {

			ListChildPositionResult result = null;

			if (!TextUtils.isEmpty(str)) {
				result = new ListChildPositionResult();
				result.mChildPositions = new ArrayList<ChildPosition>();

				JSONArray jsonArray = new JSONArray(str);

				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ChildPosition cp = new ChildPosition();

					if (!object.isNull("child")) {
						// Both name and dn are required. If either is missing, the exception is
						// swallowed and the default empty Child is kept.
						try{
							Child child = new Child();
							JSONObject childJson = object.getJSONObject("child");
							child.name = childJson.getString("name");
							child.dn = childJson.getString("dn");
							cp.child = child;
						}catch(Exception e){
						}
					}
					
					if (!object.isNull("position")) {
						try {
							JSONObject positionJson = object
									.getJSONObject("position");
							// Position.fromJsonObject returns null when a key is missing, so
							// position may become null here; valid and the getters handle that
							// case.
							cp.position = Position.fromJsonObject(positionJson);
						} catch (Exception e) {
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
