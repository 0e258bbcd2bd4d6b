/*
 * Compiles SQL once so it can be bound and run many times: bind values, step, requery to clear the
 * bindings for the next row, then dispose when done. Runtime database errors from compiling and
 * stepping come out as SQLiteException.
 */
package info.emm.SQLite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** A statement with arguments bound from 1; a PRAGMA, which answers with a row, runs as a query. */
public class SQLitePreparedStatement {
    private final android.database.sqlite.SQLiteDatabase db;
    private final String sql;
    private SQLiteStatement statement;

    SQLitePreparedStatement(android.database.sqlite.SQLiteDatabase db, String sql) throws SQLiteException {
        this.db = db;
        this.sql = sql;
        try {
            if (DatabaseUtils.getSqlStatementType(sql) != DatabaseUtils.STATEMENT_PRAGMA) {
                statement = db.compileStatement(sql);
            }
        } catch (RuntimeException e) {
            throw new SQLiteException(e);
        }
    }

    /**
     * Resets every bound value to null before the next bindings; when there is no compiled
     * statement it does nothing.
     */
    public void requery() {
        if (statement != null) {
            statement.clearBindings();
        }
    }

    public void bindInteger(int index, int value) {
        statement.bindLong(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    /** Binds the bytes from the start of the buffer up to its limit. */
    public void bindByteBuffer(int index, ByteBuffer buffer) {
        // Copies from index 0 up to the limit and ignores position, so a buffer with limit 12
        // binds 12 bytes. The buffer must have an accessible backing array.
        statement.bindBlob(index, Arrays.copyOf(buffer.array(), buffer.limit()));
    }

    public void step() throws SQLiteException {
        try {
            if (statement == null) {
                Cursor rows = db.rawQuery(sql, null);
                // rawQuery only prepares the cursor; getCount makes it actually run the statement.
                rows.getCount();
                rows.close();
            } else {
                statement.execute();
            }
        } catch (RuntimeException e) {
            throw new SQLiteException(e);
        }
    }

    /**
     * Returns this for chaining, as in executeFast(sql).stepThis().dispose().
     */
    public SQLitePreparedStatement stepThis() throws SQLiteException {
        step();
        return this;
    }

    public void dispose() {
        if (statement != null) {
            statement.close();
        }
    }
}
