package com.telnenix.android.school.data;

/**
 * One swipe of a pupil's card: its time and its kind (flag).
 */
public class DayCardRecord extends BaseData {

	private static final long serialVersionUID = 1L;

	private String recordtime;
	private int flag;

	public String getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(String recordtime) {
		this.recordtime = recordtime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
