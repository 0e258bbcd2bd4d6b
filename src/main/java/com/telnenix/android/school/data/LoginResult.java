/*
 * Holds the result of a login reply: an access token with its lifetime, the user's id, name and
 * type, class and school details, first-login flags, phone fields and a list of parent classes.
 * fromJsonObject fills every field from the reply in one pass. The remaining methods are plain
 * accessors for later reads and changes.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends BaseData {
	
	private static final long serialVersionUID = 8742746456674094170L;
	
	private String accessToken;
	/**
	 * Copied as given from "expires_in"; no unit conversion is done and no expiry time is computed
	 * here.
	 */
	private long tokenLifeTime;
	private long id;
	private String name;
	private int type;
	private String className;
	private int schooltype;
	private long classId;
	private int mobileid;
	private List<ParentClass> parentClassList;
	private int isfirstlogin;
	private int isconvertfirst;
	/**
	 * Filled from the reply key "dn".
	 */
	private String tel;
	
	private String pointsdn;
	
	/**
	 * Every key is read with a strict getter, so a reply missing any one of them, including
	 * "parentclazz", throws JSONException and no LoginResult is produced.
	 */
	public static LoginResult fromJsonObject(JSONObject obj) throws JSONException {
		LoginResult lr = new LoginResult();
		lr.accessToken = obj.getString("access_token");
		lr.tokenLifeTime = obj.getLong("expires_in");
		lr.id = obj.getLong("id");
		lr.name = obj.getString("name");
		lr.type = obj.getInt("type");
		lr.className = obj.getString("clazzname");
		lr.classId = obj.getLong("classid");
		lr.schooltype = obj.getInt("schooltype");
		lr.mobileid = obj.getInt("mobileid");
		lr.isfirstlogin = obj.getInt("isfirstlogin");
		lr.isconvertfirst = obj.getInt("isconvertfirst");
		lr.pointsdn = obj.getString("pointsdn");
		lr.tel = obj.getString("dn");
		JSONArray jsonArray = obj.getJSONArray("parentclazz");
		if (jsonArray != null) {
			// The list is presized to the array length and filled in array order through
			// ParentClass.fromJsonObject; an empty array leaves an empty list rather than null.
			int size = jsonArray.length();
			List<ParentClass> classList = new ArrayList<ParentClass>(size);
			for (int i = 0; i < size; i++) {
				classList.add(ParentClass.fromJsonObject(jsonArray.getJSONObject(i)));
			}
			lr.parentClassList = classList;
		}
		return lr;
	}
	

	public String getPointsdn() {
		return pointsdn;
	}

	public void setPointsdn(String pointsdn) {
		this.pointsdn = pointsdn;
	}

	public int getIsfirstlogin() {
		return isfirstlogin;
	}
	public void setIsfirstlogin(int isfirstlogin) {
		this.isfirstlogin = isfirstlogin;
	}
	
	public int getIsconvertfirst() {
		return isconvertfirst;
	}

	public void setIsconvertfirst(int isconvertfirst) {
		this.isconvertfirst = isconvertfirst;
	}

	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getTokenLifeTime() {
		return tokenLifeTime;
	}

	public void setTokenLifeTime(long tokenLifeTime) {
		this.tokenLifeTime = tokenLifeTime;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getSchooltype() {
		return schooltype;
	}

	public void setSchooltype(int schooltype) {
		this.schooltype = schooltype;
	}

	public int getMobileid() {
		return mobileid;
	}

	public void setMobileid(int mobileid) {
		this.mobileid = mobileid;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public List<ParentClass> getParentClassList() {
		return parentClassList;
	}

	public void setParentClassList(List<ParentClass> parentClassList) {
		this.parentClassList = parentClassList;
	}

}
