/*
 * Opens the gx chat SQLite database through ORMLite and hands out DAOs for its three tables.
 * getHelper keeps one instance for the whole process, built on the application context, so passing
 * an activity does not tie the helper to that activity. onCreate creates the Group, ClassRoom and
 * Contact tables, in TABLES order, when the database file is first made.
 */
package com.ralsarex.mobile72.gx.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsarex.mobile72.gx.data.ClassRoom;
import com.ralsarex.mobile72.gx.data.Contact;
import com.ralsarex.mobile72.gx.data.Group;

import java.sql.SQLException;

/** The gx chat database (ORMLite): groups, classes and contacts of each login. */
public class DataHelper extends OrmLiteSqliteOpenHelper {

    private static final Class<?>[] TABLES = {Group.class, ClassRoom.class, Contact.class};
    private static DataHelper instance;

    private DataHelper(Context context) {
        super(context, "gx_chat.db", null, 1);
    }

    public static synchronized DataHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DataHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(source, table);
            }
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so the error is wrapped as an unchecked
            // IllegalStateException and the open that triggered creation fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
    }

    public Dao<Group, Integer> getGroupDao() throws SQLException {
        return getDao(Group.class);
    }

    public Dao<ClassRoom, Integer> getClassRoomData() throws SQLException {
        return getDao(ClassRoom.class);
    }

    public Dao<Contact, Integer> getContactData() throws SQLException {
        return getDao(Contact.class);
    }
}
