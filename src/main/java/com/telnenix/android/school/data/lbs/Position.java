/*
 * Location record whose coordinates are kept as strings and parsed to doubles only on demand. It
 * loads from cursor columns or from JSON. The JSON path needs four keys and yields null otherwise.
 * valid and the two getters turn empty or unparsable coordinates into false or 0.
 */
package com.telnenix.android.school.data.lbs;

import android.text.TextUtils;

import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.utils.CursorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Position extends BaseData {

	private static final long serialVersionUID = -2704686335826324305L;

	public String longitude;
	public String latitude;
	public String reportDate;
	public String reportType;
	public String address;

	/**
	 * Column names are lowercase, such as reportdate and reporttype, and unlike the JSON path this
	 * one also reads address.
	 */
	public static Position fromCursorHelper(CursorHelper helper) {
		Position position = new Position();
		position.longitude = helper.getString("longitude");
		position.latitude = helper.getString("latitude");
		position.reportDate = helper.getString("reportdate");
		position.reportType = helper.getString("reporttype");
		position.address = helper.getString("address");
		return position;
	}


	/**
	 * Overload for raw text that returns null if the text is not a JSON object or if the
	 * JSONObject overload rejects it.
	 */
	public static Position fromJsonObject(String string) {
		Position position = null;
		try {
			JSONObject json = new JSONObject(string);
			position = fromJsonObject(json);
		} catch (JSONException jsone) {
		}
		return position;
	}

	/**
	 * longitude, latitude, reportDate and reportType must all be present. getString throws on the
	 * first missing one, and the whole result becomes null. address is not read here and stays
	 * null.
	 */
	public static Position fromJsonObject(JSONObject positionJson) {
		Position position;
		try {
			position = new Position();

			position.longitude = positionJson.getString("longitude");

			position.latitude = positionJson.getString("latitude");

			position.reportDate = positionJson.getString("reportDate");

			position.reportType = positionJson.getString("reportType");

		} catch (JSONException e) {
			e.printStackTrace();
			position = null;
		}
		return position;
	}

	/**
	 * Valid only when both strings are non-empty, both parse as doubles and neither is exactly 0.
	 * For example, latitude 31.2 with longitude 0 is invalid, and so is a latitude of abc.
	 */
	public boolean valid() {
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			try {
				double lat = Double.parseDouble(latitude);
				double lon = Double.parseDouble(longitude);
				return lat == 0 || lon == 0 ? false : true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Null, empty or unparsable text all give 0, which cannot be told apart from a real 0; valid
	 * rejects 0 for that reason.
	 */
	public double getlatitude() {
		double lat = 0;// 有问题的时候，默认在坐标原始位置
		if (!TextUtils.isEmpty(latitude)) {
			try {
				lat = Double.parseDouble(latitude);
			} catch (Exception e) {
			}
		}
		return lat;
	}

	/**
	 * Falls back to 0 for null, empty or unparsable longitude text, in the same way as
	 * getlatitude.
	 */
	public double getlongitude() {
		double lon = 0;// 有问题的时候，默认在坐标原始位置
		if (!TextUtils.isEmpty(longitude)) {
			try {
				lon = Double.parseDouble(longitude);
			} catch (Exception e) {
			}
		}
		return lon;
	}

}
