package com.telnenix.android.school.data.model;

import java.io.Serializable;

/**
 * ClassName: Result <br/>
 * Function: 操作结果
 */
public class Result implements Serializable{
	/**
	 * 返回类型
	 */
	public int result;
	/**
	 * 描述内容
	 */
	public String description;
	
	/**
	 * Kept alongside description; nothing here copies one field into the other.
	 */
	public String desc;
	
	public String msg;

}
