/*
 * Plain serializable holder for an attachment's numeric id, its URL string and its type string.
 */
package com.telnenix.android.school.data.clazzwork;

import com.telnenix.android.school.data.BaseData;

public class Attachment extends BaseData {

	private static final long serialVersionUID = -3837464789944518421L;

	public long id;
	public String url;
	public String type;
}
