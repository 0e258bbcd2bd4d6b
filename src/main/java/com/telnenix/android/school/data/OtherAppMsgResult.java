/*
 * Parses a reply holding a domain, an image domain and a "msgs" array into a list of OtherAppMsg
 * items. Each item is built by OtherAppMsg.fromJsonObject, in array order.
 */
package com.telnenix.android.school.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppMsgResult extends BaseData{

	private static final long serialVersionUID = -5820671792794871213L;
	/**
	 * Both domain strings are stored as sent; nothing in this class combines them with a message's
	 * fields.
	 */
	private String domain;
	private String imageDomain;
	
	private List<OtherAppMsg> list;
	

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getImageDomain() {
		return imageDomain;
	}
	public void setImageDomain(String imageDomain) {
		this.imageDomain = imageDomain;
	}
	public List<OtherAppMsg> getList() {
		return list;
	}
	
	public void setList(List<OtherAppMsg> list) {
		this.list = list;
	}
	
	
	/**
	 * domain, imageDomain and msgs must all be present. If any message element fails to parse,
	 * JSONException is thrown and the messages parsed before it are discarded.
	 */
	public static OtherAppMsgResult fromJsonObject(JSONObject obj) throws JSONException {
		OtherAppMsgResult lr = new OtherAppMsgResult();
		lr.domain = obj.getString("domain");
		lr.imageDomain = obj.getString("imageDomain");
		JSONArray jsonArray = obj.getJSONArray("msgs");
		int size = jsonArray.length();
		List<OtherAppMsg> msgList = new ArrayList<OtherAppMsg>(size);
		for (int i = 0; i < size; i++) {
			msgList.add(OtherAppMsg.fromJsonObject(jsonArray.getJSONObject(i)));
		}
		lr.list = msgList;
		return lr;
	}
	
}
