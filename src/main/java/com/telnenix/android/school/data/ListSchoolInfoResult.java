/*
 * Builds SchoolInfo objects from the "schoollist" array of a reply, in one of two shapes. The flat
 * shape holds each school's id, class count and name; the other also reads each school's
 * "groupList" into SmsContactGroup entries attached to that school. Both factories set the count
 * to the number of schools, not the number of classes.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSchoolInfoResult extends BaseData {

	private static final long serialVersionUID = -7603417655481855213L;

	private List<SchoolInfo> mSchoolInfo;
	private int mCount;
	
	
	public static ListSchoolInfoResult fromJsonObject(JSONObject obj) throws JSONException{
		
		JSONArray jsonArray = obj.getJSONArray("schoollist");
		ListSchoolInfoResult school = new ListSchoolInfoResult();
		int size = jsonArray.length();
		school.mSchoolInfo = new ArrayList<SchoolInfo>(size);
		for(int i =0; i<size;i++){
			// Each field lookup calls jsonArray.getJSONObject(i) again, and all three read the
			// same element; a missing id, clazz_count or name aborts the whole parse with
			// JSONException.
			SchoolInfo sl = new SchoolInfo();
			sl.setId(jsonArray.getJSONObject(i).getInt("id"));
			sl.setClazz_count(jsonArray.getJSONObject(i).getInt("clazz_count"));
			sl.setName(jsonArray.getJSONObject(i).getString("name"));
			school.mSchoolInfo.add(sl);
		}
		school.mCount = size;
		return school;	
	}
	

	/**
	 * Every school element must have a "groupList" array, even an empty one, or the whole call
	 * throws JSONException.
	 */
	public static ListSchoolInfoResult fromJsonObjectWithClass(JSONObject obj) throws JSONException{
		
		JSONArray jsonArray = obj.getJSONArray("schoollist");
		ListSchoolInfoResult school = new ListSchoolInfoResult();
		int size = jsonArray.length();
		school.mSchoolInfo = new ArrayList<SchoolInfo>(size);
		for(int i =0; i<size;i++){
			//学校
			SchoolInfo sl = new SchoolInfo();
			sl.setId(jsonArray.getJSONObject(i).getInt("id"));
			sl.setClazz_count(jsonArray.getJSONObject(i).getInt("clazz_count"));
			sl.setName(jsonArray.getJSONObject(i).getString("name"));
			List<SmsContactGroup> group = new ArrayList<SmsContactGroup>();
			
			// 某一学校的  所有的班级  
			JSONArray groupArray = jsonArray.getJSONObject(i).getJSONArray("groupList");
			// Each class becomes an SmsContactGroup with only its id, name and member count;
			// unlike ListSmsContact, no member list is read here.
			for(int j=0;j< groupArray.length();j++){
				JSONObject obj1 = groupArray.getJSONObject(j);
				SmsContactGroup smsGroup = new SmsContactGroup();
				smsGroup.setId(obj1.getLong("group_id"));
				smsGroup.setName(obj1.getString("group_name"));
				smsGroup.setMemberNum(obj1.getInt("group_members_count"));
				group.add(smsGroup);
			}
			sl.setShcoolclass(group);
			school.mSchoolInfo.add(sl);
		}
		// For two schools with five classes in total, the count is 2.
		school.mCount = size;
		return school;	
	}


	public int getCount() {
		return mCount;
	}

	public List<SchoolInfo> getSchoolInfos() {
		return mSchoolInfo;
	}
	
}
