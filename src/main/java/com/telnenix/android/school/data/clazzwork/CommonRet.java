/*
 * Generic result wrapper holding a numeric code, a string value and a payload of type T in the
 * field named list.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;

	public int code;
	public String value;
	public T list;

}
