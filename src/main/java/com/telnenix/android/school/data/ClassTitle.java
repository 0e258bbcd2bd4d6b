/*
 * Parses a class summary response: result and desc, blog and user counts, the first blog's title
 * and time, and four class_user_image strings. It also keeps the source JSON object so getGsonStr
 * can return it as text. Every field comes from one fromJsonObject call.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassTitle extends BaseData {
	private static final long serialVersionUID = -8566371757559812575L;
	public ClassTitle(){}
	/** The JSON this instance was read from, which getGsonStr returns. */
	private JSONObject jsonForStr=new JSONObject();
	/**
	 * Public, unlike the other fields, so callers can read or change it directly. It is kept as a
	 * String here.
	 */
	public String result;
	private String desc;
	private int class_blog_num;
	private int today_blog_num;
	private int class_user_count;
	private String first_blog_title;
	private String first_blog_time;
	private String class_user_image1;
	private String class_user_image2;
	private String class_user_image3;
	private String class_user_image4;
	
	/**
	 * Every key is read with a strict getter, so any one of the eleven keys being missing throws
	 * JSONException. getString turns a numeric value into its text, and getInt accepts numeric
	 * strings.
	 */
	public static ClassTitle fromJsonObject(JSONObject json) throws JSONException {
		ClassTitle Title = new ClassTitle();
		// Stores the caller's JSONObject itself, not a copy, so later changes to that object also
		// show up in getGsonStr.
		Title.jsonForStr = json;
		Title.result = json.getString("result");
		Title.desc = json.getString("desc");
		Title.class_blog_num = json.getInt("class_blog_num");
		Title.today_blog_num = json.getInt("today_blog_num");
		Title.class_user_count = json.getInt("class_user_count");
		Title.first_blog_title = json.getString("first_blog_title");
		Title.first_blog_time = json.getString("first_blog_time");
		Title.class_user_image1 = json.getString("class_user_image1");
		Title.class_user_image2 = json.getString("class_user_image2");
		Title.class_user_image3 = json.getString("class_user_image3");
		Title.class_user_image4 = json.getString("class_user_image4");
		return Title;
	}

	/**
	 * On an instance not built by fromJsonObject, this returns "{}" from the default empty object.
	 */
	public String getGsonStr(){
		return jsonForStr.toString();		
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getToday_blog_num() {
		return today_blog_num;
	}
	public void setToday_blog_num(int today_blog_num) {
		this.today_blog_num = today_blog_num;
	}
	public int getClass_user_count() {
		return class_user_count;
	}
	public void setClass_user_count(int class_user_count) {
		this.class_user_count = class_user_count;
	}
	public int getClass_blog_num() {
		return class_blog_num;
	}
	public void setClass_blog_num(int class_blog_num) {
		this.class_blog_num = class_blog_num;
	}
	public String getFirst_blog_title() {
		return first_blog_title;
	}
	public void setFirst_blog_title(String first_blog_title) {
		this.first_blog_title = first_blog_title;
	}
	public String getFirst_blog_time() {
		return first_blog_time;
	}
	public void setFirst_blog_time(String first_blog_time) {
		this.first_blog_time = first_blog_time;
	}

	public String getClass_user_image1() {
		return class_user_image1;
	}

	public void setClass_user_image1(String class_user_image1) {
		this.class_user_image1 = class_user_image1;
	}

	public String getClass_user_image2() {
		return class_user_image2;
	}

	public void setClass_user_image2(String class_user_image2) {
		this.class_user_image2 = class_user_image2;
	}

	public String getClass_user_image3() {
		return class_user_image3;
	}

	public void setClass_user_image3(String class_user_image3) {
		this.class_user_image3 = class_user_image3;
	}

	public String getClass_user_image4() {
		return class_user_image4;
	}

	public void setClass_user_image4(String class_user_image4) {
		this.class_user_image4 = class_user_image4;
	}
	
}
