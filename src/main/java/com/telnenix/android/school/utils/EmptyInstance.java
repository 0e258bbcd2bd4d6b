/*
 * Shared zero-length String and Object arrays, exposed as interface constants.
 */
package com.telnenix.android.school.utils;

public interface EmptyInstance {
	String[] EMPTY_STRINGS = new String[] {};
	Object[] EMPTY_ARRAY = new Object[] {};
}
