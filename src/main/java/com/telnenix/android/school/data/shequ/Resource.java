/*
 * Plain holder for a resource's id, name and type, with no behavior.
 */
package com.telnenix.android.school.data.shequ;

public class Resource {

	/**
	 * 资源ID
	 */
	public int res_id;
	
	/**
	 * 资源名称
	 */
	public String res_name;
	
	/**
	 * 资源类型
	 */
	public String res_type;
}
