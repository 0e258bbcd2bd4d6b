/*
 * Parses a "groupList" reply into two levels: SmsContactGroup entries, each holding the SmsContact
 * members from its "group_members" array. All keys are read with strict getters, so a missing
 * field in any group or member fails the whole parse with JSONException.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSmsContact extends BaseData {

	private static final long serialVersionUID = 6776818898286560051L;
	
	private List<SmsContactGroup> smsContact;

	/**
	 * json 转对象
	 * @param json json对象
	 * @return  结果集
	 */
	public static ListSmsContact fromJsonObject(JSONObject json) throws JSONException {
		// find all the groups.
		JSONArray groupArr = json.getJSONArray("groupList");
		int groupNum = groupArr.length();
		ListSmsContact list = new ListSmsContact();
		List<SmsContactGroup> groupList = new ArrayList<SmsContactGroup>(groupNum);
		
		// find all the group members.
		for (int i = 0; i < groupNum; i++) {
			JSONObject jobj = groupArr.getJSONObject(i);
			SmsContactGroup group = new SmsContactGroup();
			group.setId(jobj.getLong("group_id"));
			group.setName(jobj.getString("group_name"));
			// group_members_count is stored as the server sent it and is never compared with the
			// length of group_members, so the two can differ.
			group.setMemberNum(jobj.getInt("group_members_count"));
			JSONArray jsonContactArr = jobj.getJSONArray("group_members");
			int contactNum = jsonContactArr.length();
			// The list is presized to the member array length; an empty "group_members" array
			// gives a group with an empty, non-null contact list.
			List<SmsContact> contactList = new ArrayList<SmsContact>(contactNum);
			for (int j = 0; j < contactNum; j++) {
				JSONObject contactJobj = jsonContactArr.getJSONObject(j);
				SmsContact contact = new SmsContact();
				contact.setId(contactJobj.getLong("id"));
				contact.setName(contactJobj.getString("name"));
				contact.setOrderDes(contactJobj.getString("order_des"));
				contact.setOrderStatus(contactJobj.getInt("order_status"));
				contact.setProvince(contactJobj.getString("province_add"));
				contact.setTelphone(contactJobj.getString("tel"));
				
				contactList.add(contact);
			}
			group.setContact(contactList);
			
			groupList.add(group);
		}
		// The groups are stored only after every group has parsed, so a thrown exception leaves
		// the caller with no result rather than a partial one.
		list.setSmsContact(groupList);
		return list;
	}

	public List<SmsContactGroup> getSmsContact() {
		return smsContact;
	}

	public void setSmsContact(List<SmsContactGroup> smsContact) {
		this.smsContact = smsContact;
	}

}
