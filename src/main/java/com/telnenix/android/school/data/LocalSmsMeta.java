/*
 * Rebuilds an Sms from a local database row through CursorHelper column names, and adds the row's
 * read flag.
 */
package com.telnenix.android.school.data;

import com.telnenix.android.school.data.utils.CursorHelper;

/**
 * 短信实体
 *
 */
public class LocalSmsMeta extends Sms {
	
	/**
	 * Holds the raw value of the sms_flag_read column; this class gives it no further meaning.
	 */
	private int readFlag;

	/**
	 * Maps each column onto the matching Sms setter. Unlike the JSON parse in ListSmsResult, it
	 * also restores fav_type from the row.
	 */
	public static LocalSmsMeta fromCursorHelper(CursorHelper helper) {
		LocalSmsMeta item = new LocalSmsMeta();
		item.readFlag = helper.getInt("sms_flag_read");
		item.setId(helper.getLong("sms_id"));
		item.setContent(helper.getString("sms_content"));
		item.setReceiver(helper.getString("sms_receiver_name"));
		item.setSender(helper.getString("sms_sender_name"));
		item.setSenderId(helper.getLong("sms_sender_id"));
		item.setStudentId(helper.getLong("sms_student_id"));
		item.setTimestamp(helper.getString("sms_timestamp"));
		item.setType(helper.getInt("sms_type"));
		item.setTips(helper.getString("sms_tips"));
		item.setTipsScore(helper.getString("sms_tips_score"));
		item.setFav_type(helper.getInt("fav_type"));
		item.setSend_class(helper.getString("send_class"));

		return item;
	}
	
	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

}
