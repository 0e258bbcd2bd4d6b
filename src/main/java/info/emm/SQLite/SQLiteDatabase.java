package info.emm.SQLite;

import android.content.Context;

/** The messaging layer's database, over android.database.sqlite; used from one thread. */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(String fileName, Context context) throws SQLiteException {
        try {
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(fileName, null);
        } catch (RuntimeException e) {
            throw new SQLiteException(e);
        }
    }

    /** A statement to bind and step; SQL given here is not run until then. */
    public SQLitePreparedStatement executeFast(String sql) throws SQLiteException {
        return new SQLitePreparedStatement(db, sql);
    }

    public SQLiteCursor queryFinalized(String sql) throws SQLiteException {
        try {
            return new SQLiteCursor(db.rawQuery(sql, null));
        } catch (RuntimeException e) {
            throw new SQLiteException(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    /** Commits what the transaction did so far. */
    public void commitTransaction() {
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void close() {
        db.close();
    }
}
