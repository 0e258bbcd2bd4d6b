/*
 * Wraps an Android Cursor from a raw query. next advances one row, the value getters read columns
 * of the current row, and dispose closes the cursor.
 */
package info.emm.SQLite;

import android.database.Cursor;

/** Rows of a query; columns are counted from 0. */
public class SQLiteCursor {
    private final Cursor cursor;

    SQLiteCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * The cursor starts before the first row, so the first call moves to row one; false means
     * there are no more rows.
     */
    public boolean next() throws SQLiteException {
        try {
            return cursor.moveToNext();
        } catch (RuntimeException e) {
            throw new SQLiteException(e);
        }
    }

    public int intValue(int column) {
        return cursor.getInt(column);
    }

    public long longValue(int column) {
        return cursor.getLong(column);
    }

    public double doubleValue(int column) {
        return cursor.getDouble(column);
    }

    public String stringValue(int column) {
        return cursor.getString(column);
    }

    public byte[] byteArrayValue(int column) {
        return cursor.getBlob(column);
    }

    public void dispose() {
        cursor.close();
    }
}
