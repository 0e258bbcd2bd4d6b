/*
 * Converts the "msglist" array of a reply into Sms objects and a count.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSmsResult extends BaseData {

	private static final long serialVersionUID = -2308985913986126134L;

	private List<Sms> mSmsList;
	private int mCount;

	public static ListSmsResult fromJsonObject(JSONObject obj) throws JSONException {
		JSONArray jsonArray = obj.getJSONArray("msglist");
		int size = jsonArray.length();
		ListSmsResult lss = new ListSmsResult();
		lss.mSmsList = new ArrayList<Sms>(size);
		for (int i = 0; i < size; i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			Sms sms = new Sms();
			// Fields are read with the opt getters, so a missing key does not fail the parse: an
			// absent number becomes 0 and an absent string becomes empty. For example, an item
			// without "receiver" yields an Sms whose receiver is "". Only a missing "msglist" or a
			// non-object element throws.
			sms.setId(item.optLong("msg_id"));
			sms.setContent(item.optString("content"));
			sms.setSenderId(item.optLong("senderid"));
			sms.setSender(item.optString("sendername"));
			sms.setType(item.optInt("msg_type"));
			sms.setStudentId(item.optLong("student_id"));
			sms.setTimestamp(item.optString("timestamp"));
			sms.setReceiver(item.optString("receiver"));

			sms.setTips(item.optString("msgtips"));
			sms.setTipsScore(item.optString("msgtips_score"));
			sms.setSend_class(item.optString("send_class"));
			lss.mSmsList.add(sms);
		}
		// The count is the parsed length; setSmsList replaces the list without updating it.
		lss.mCount = size;
		return lss;
	}

	public List<Sms> getSmsList() {
		return mSmsList;
	}

	public void setSmsList(List<Sms> smsList) {
		mSmsList = smsList;
	}

	public int getCount() {
		return mCount;
	}

}
