/*
 * Groups the card records for one date: the date string, plus the DayCardRecord entries that
 * CardRecordResult builds for that date. It implements Serializable directly instead of extending
 * BaseData.
 */
package com.telnenix.android.school.data;

import java.io.Serializable;
import java.util.List;

public class CardRecord  implements Serializable{
	private static final long serialVersionUID = 2604799906671852626L;

	private String recorddate;
	private List<DayCardRecord> recordItemlist;
	
	/**
	 * Expects recordItemlist to have been set, because it is dereferenced here. The list's own
	 * toString supplies the bracketed item text.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
        sb.append("recorddate:").append(recorddate).append(" ");
        sb.append("recordItemlist:").append(recordItemlist.toString()).append(" ");
		return sb.toString();
	}

	public String getRecorddate() {
		return recorddate;
	}

	public void setRecorddate(String recorddate) {
		this.recorddate = recorddate;
	}

	public List<DayCardRecord> getRecordItemlist() {
		return recordItemlist;
	}

	public void setRecordItemlist(List<DayCardRecord> recordItemlist) {
		this.recordItemlist = recordItemlist;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
