/*
 * Generic server reply wrapper: a result code, a description, and a payload of type T.
 */
package com.telnenix.android.school.data.shequ;

import com.telnenix.android.school.data.BaseData;

public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;

	public int result;
	
	public String desc;

	public T obj;
}
