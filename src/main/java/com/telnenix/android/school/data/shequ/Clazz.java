/*
 * Serializable record of one class: its local and remote ids, name, type, display order, free
 * places, template id and the School it belongs to.
 */
package com.telnenix.android.school.data.shequ;

import java.io.Serializable;

public class Clazz implements Serializable{

	/**
	 * classId
	 */
	public long id;
	
	/**
	 * name
	 */
	public String name;
	
	/**
	 * type
	 */
	public int type;
	
	public long remote_id;
	
	/**
	 * display_order
	 */
	public int display_order;
	
	/**
	 * available_space
	 */
	public int available_space;
	
	/**
	 * template id
	 */
	public int template_id;
	
	public School school;
}
