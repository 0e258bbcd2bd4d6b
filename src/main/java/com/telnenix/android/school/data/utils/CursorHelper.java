/*
 * Reads typed values from the current row of a wrapped cursor, looking each column up by name.
 * getColumnIndexOrThrow makes an unknown name throw instead of reading a wrong column. Moving the
 * cursor is left to the caller.
 */
package com.telnenix.android.school.data.utils;

import android.database.Cursor;

/**
 * Reads the columns of a cursor's current row by name.
 */
public class CursorHelper {

	private final Cursor mCursor;

	public CursorHelper(Cursor cursor) {
		mCursor = cursor;
	}

	public String getString(String column) {
		return mCursor.getString(mCursor.getColumnIndexOrThrow(column));
	}

	public int getInt(String column) {
		return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
	}

	public long getLong(String column) {
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(column));
	}
}
