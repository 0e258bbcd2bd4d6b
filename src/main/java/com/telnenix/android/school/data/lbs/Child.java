/*
 * Child record holding a name and a dn string, filled from the name and dn columns of a cursor
 * wrapper.
 */
package com.telnenix.android.school.data.lbs;

import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.utils.CursorHelper;

public class Child extends BaseData {

	private static final long serialVersionUID = -3870683490710142767L;
	public String name;
	public String dn;

	public static Child fromCursorHelper(CursorHelper helper) {
		Child child = new Child();
		child.name = helper.getString("name");
		child.dn = helper.getString("dn");
		return child;
	}
}
