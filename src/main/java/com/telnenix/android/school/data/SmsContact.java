/*
 * Represents a person who can be sent a message, built either from one database row through
 * CursorHelper or through setters. Callers toggle the selected flag. isOrdered compares the stored
 * order status with the constant 1. fromCursorHelper reads only the cursor's current row, so the
 * caller must position the cursor first.
 */
package com.telnenix.android.school.data;

import com.telnenix.android.school.data.utils.CursorHelper;

/**
 * A person who can be sent a message. Only an ordered contact (order status 1, the contact has
 * the service) can be chosen.
 */
public class SmsContact extends BaseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this status counts as ordered; any other value, including the default 0 of a contact
	 * built by hand, makes isOrdered false.
	 */
	private static final int ORDER_STATUS_ORDERED = 1;

	private long id;
	private String name;
	private String province;
	private String telphone;
	private int orderStatus;
	private String orderDes;
	private boolean selected;

	/** A contact from a row of the sms_contact table. */
	public static SmsContact fromCursorHelper(CursorHelper helper) {
		// selected is not read from a column, so every contact built from a row starts unselected.
		SmsContact c = new SmsContact();
		c.id = helper.getLong("id");
		c.name = helper.getString("name");
		c.province = helper.getString("province");
		c.telphone = helper.getString("telphone");
		// The column names differ from the fields: order_state fills orderStatus and order_desc
		// fills orderDes. CursorHelper throws if a named column is absent from the query.
		c.orderStatus = helper.getInt("order_state");
		c.orderDes = helper.getString("order_desc");
		return c;
	}

	public boolean isOrdered() {
		return orderStatus == ORDER_STATUS_ORDERED;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderDes() {
		return orderDes;
	}

	public void setOrderDes(String orderDes) {
		this.orderDes = orderDes;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
