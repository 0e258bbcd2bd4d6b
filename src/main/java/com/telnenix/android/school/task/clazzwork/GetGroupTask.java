/*
 * Fetches the group list by POST to group/grouplist. Built with no arguments, it sends only the
 * token. It turns the JSON reply into a CommonRet holding one ClazzWorkContactGroup per entry of
 * "list", each filled with its members from that entry's "memberlist".
 */
package com.telnenix.android.school.task.clazzwork;

import android.os.Bundle;

import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupTask extends BaseClazzWorkRequestTask<CommonRet<List<ClazzWorkContactGroup>>>{
	public GetGroupTask(){
		this(new Bundle());
	}

	public GetGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/grouplist";
	}

	@Override
	protected CommonRet<List<ClazzWorkContactGroup>> onHandleResponse(
			String response) throws Exception {
		CommonRet<List<ClazzWorkContactGroup>> ret = new CommonRet<List<ClazzWorkContactGroup>>();
		
		JSONObject json = new JSONObject(response);
		// The code arrives as a string and is parsed to an int; a missing code yields "" and
		// parseInt throws NumberFormatException.
		ret.code = Integer.parseInt(json.optString("code"));
		ret.value = json.optString("value");
		// getJSONArray and the other get calls throw JSONException when a key is absent, so one
		// incomplete group or member fails the whole parse.
		JSONArray grouplist = json.getJSONArray("list");
		int size = grouplist.length();
		List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>(size);
		for (int i = 0; i < size; i++) {
			ClazzWorkContactGroup groupItem = new ClazzWorkContactGroup();
			JSONObject item = grouplist.getJSONObject(i);
			groupItem.group_id = item.getLong("id");
			groupItem.group_name = item.getString("name");
			groupItem.group_members_count = item.getInt("count");
			groupItem.desc = item.getString("desc");
			groupItem.role = item.getInt("role");
			groupItem.classid = item.getInt("classid");
			groupItem.type = item.getInt("type");
			JSONArray memberlist = item.getJSONArray("memberlist");
			int membersize = memberlist.length();
			for (int j = 0; j < membersize; j++) {
				JSONObject obj = memberlist.getJSONObject(j);
				ClazzWorkContact memberItem = new ClazzWorkContact();
				memberItem.id = obj.getLong("userid");
				memberItem.name = obj.getString("name");
				memberItem.head_image = obj.getString("head_image");
				// A member's type is copied from the enclosing group's role, not read from the
				// member object.
				memberItem.type = item.getInt("role");
				memberItem.remoteId = obj.getLong("remoteid");
				groupItem.group_members.add(memberItem);
			}
			mGroups.add(groupItem);
		}
		ret.list = (mGroups);
		return ret;
		
	}

}
