package com.telnenix.android.school.ext;

/**
 * Each constant's string becomes the request URL path; SchoolApiExt later puts the host in front
 * of it and a slash after it.
 */
public enum CommandTypeExt {
	
	/**
	 * 获取专题列表
	 */
	GETTOPICLIST("gettopiclist"),
	/**
	 * 获取专题消息内容列表
	 */
	GETTOPICINFOLIST("gettopicinfolist"),
	/**
	 * 获取内容详情
	 */
	GETINFODETAIL("getinfodetail"),
	/**
	 * 获取热门专题列表
	 */
	GETHOTTOPICINFOLIST("gethottopicinfolist"),
	/**
	 * 获取专题消息内容列表(new)
	 */
	GETTOPICINFOLIST_NEW("gettopicinfolist_new"),
	/**
	 * 获取附近活动列表
	 */
	NEARBYINFO("nearbyinfo");

	
	private String command;
	
	/** Private constructor */
	private CommandTypeExt(String command) {
		this.command = command;
	}
	
	/** Returns the command name sent to the server */ 
	public String stringValue() {
		return command;
	}
	
}
