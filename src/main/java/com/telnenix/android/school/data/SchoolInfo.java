/*
 * Holds a school with its id, name, class count and classes as contact groups, plus a selected
 * flag for callers to toggle. Every field is filled through setters, so a new instance has id 0
 * and a null name and list until it is set.
 */
package com.telnenix.android.school.data;

import java.util.List;

/**
 * A school that messages can be sent to, with its classes.
 */
public class SchoolInfo extends BaseData {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int clazz_count;
	/**
	 * Stays null until setShcoolclass is called, so callers must check it before iterating.
	 */
	private List<SmsContactGroup> shcoolclass;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setClazz_count(int clazz_count) {
		this.clazz_count = clazz_count;
	}

	public List<SmsContactGroup> getShcoolclass() {
		return shcoolclass;
	}

	public void setShcoolclass(List<SmsContactGroup> shcoolclass) {
		this.shcoolclass = shcoolclass;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
