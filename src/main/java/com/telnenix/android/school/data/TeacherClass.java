/*
 * Id and name of a class, set through setters. toString prints both; for example, id 5 and name A
 * give "id:5 name:A".
 */
package com.telnenix.android.school.data;

/**
 * A class a teacher teaches.
 */
public class TeacherClass extends BaseData {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;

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

	@Override
	public String toString() {
		return "id:" + id + " name:" + name;
	}
}
