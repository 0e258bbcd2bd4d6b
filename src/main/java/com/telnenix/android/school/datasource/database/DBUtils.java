package com.telnenix.android.school.datasource.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database helpers shared by the tables.
 */
public class DBUtils {

	/**
	 * Inserts the row, replacing the row it conflicts with (same unique key); returns the row id,
	 * or -1 on failure.
	 */
	public static long replaceValues(SQLiteDatabase db, String table, ContentValues values) {
		return db.replace(table, null, values);
	}
}
