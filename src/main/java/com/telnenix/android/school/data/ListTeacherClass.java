/*
 * Reads the "groupList" array of a reply into TeacherClass entries that hold only each group's id
 * and name.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTeacherClass extends BaseData {

	private static final long serialVersionUID = -1833604680065524931L;
	
	/**
	 * 老师所有负责的班的列表
	 */
	private List<TeacherClass> teacherClass;

	/**
	 * Only group_id and group_name are read from each element, and other keys are ignored; if
	 * either is missing, JSONException is thrown. No count is kept, so callers use the list size.
	 */
	public static ListTeacherClass fromJsonObject(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("groupList");
		int size = jsonArray.length();
		ListTeacherClass list = new ListTeacherClass();
		List<TeacherClass> classList = new ArrayList<TeacherClass>(size);
		for (int i = 0; i < size; i++) {
			JSONObject jobj = jsonArray.getJSONObject(i);
			TeacherClass tc = new TeacherClass();
			tc.setId(jobj.getLong("group_id"));
			tc.setName(jobj.getString("group_name"));
			classList.add(tc);
		}
		list.teacherClass = classList;
		return list;
		
	}

	public List<TeacherClass> getTeacherClass() {
		return teacherClass;
	}

	public void setTeacherClass(List<TeacherClass> teacherClass) {
		this.teacherClass = teacherClass;
	}

}
