/*
 * Parses a recordlist array into CardRecord objects, one per element. Each one holds its
 * recorddate and the DayCardRecord entries built from its recordItemlist, each with a recordtime
 * string and an int flag.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRecordResult  extends BaseData{
	private static final long serialVersionUID = 3654989341011867311L;
	
	private List<CardRecord> mCardRecordList;

    public static CardRecordResult fromJsonObject(JSONObject obj) throws JSONException {
    	// recordlist, and recordItemlist inside each item, are read with getJSONArray and are
    	// required; a missing one throws JSONException. recorddate, recordtime and flag use opt
    	// getters and fall back to "" and 0.
    	JSONArray jsonArray = obj.getJSONArray("recordlist");
        int size = jsonArray.length();
        CardRecordResult lss = new CardRecordResult();
        lss.mCardRecordList = new ArrayList<CardRecord>();
        for (int i = 0; i < size; i++) {
        	JSONObject item = jsonArray.getJSONObject(i);
        	CardRecord cardRecord = new CardRecord();
        	cardRecord.setRecorddate(item.optString("recorddate"));
        	JSONArray itemJSONArray = item.getJSONArray("recordItemlist");
        	List<DayCardRecord> itemList = new ArrayList<DayCardRecord>();
        	for(int j=0;j<itemJSONArray.length();j++)
        	{
        		JSONObject itemDay = itemJSONArray.getJSONObject(j);
        		DayCardRecord dayCardRecord = new DayCardRecord();
        		dayCardRecord.setRecordtime(itemDay.optString("recordtime"));
        		dayCardRecord.setFlag(itemDay.optInt("flag"));
        		itemList.add(dayCardRecord);
        	}
        	cardRecord.setRecordItemlist(itemList);
        	lss.mCardRecordList.add(cardRecord);
        }
        // Counts dates, not individual records. For example, two dates holding 3 and 4 records
        // give mCount 2.
        lss.mCount = size;
        return lss;
    }

    public List<CardRecord> getCardRecordList() {
        return mCardRecordList;
    }

    public void setCardRecordList(List<CardRecord> cardRecordList) {
    	this.mCardRecordList = cardRecordList;
    }
    
    public int getCount() {
        return mCount;
    }

    /**
     * Set only by fromJsonObject. It stays 0 on other instances, and setCardRecordList does not
     * change it.
     */
    private int mCount;
	
}
