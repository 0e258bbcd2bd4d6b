/*
 * Serializable school record with local and remote ids, type, name, city, province and path; Clazz
 * holds one as its school.
 */
package com.telnenix.android.school.data.shequ;

import java.io.Serializable;

public class School implements Serializable{

	public long id;
	
	/**
	 * 学校或者小区Id
	 */
	public long remote_id;
	
	/**
	 * 学校类型
	 */
	public int type;
	
	public String name;
	
	public String city_name;
	
	public String province_add;
	
	public String school_path;
}
