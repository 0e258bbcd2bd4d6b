/*
 * Stores one device's school-app data in SQLite: accounts, parent and teacher classes, SMS
 * messages and contact groups, class discussions, albums, school news, class-work contacts, notice
 * counts and news read state. Nearly every table is keyed by account_name. List writers first
 * remove the account's rows (unless told to append), then bulk insert with a compiled statement
 * inside a transaction; readers walk a cursor into model objects. Discussions, albums and school
 * news are stored as serialized byte blobs. All reads and writes share one cached connection, and
 * any schema version change drops every table and recreates it empty.
 */
package com.telnenix.android.school.datasource.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.Album;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.data.JiaXiaoYuanNews;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.ParentClass;
import com.telnenix.android.school.data.SchoolNews;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.data.TeacherClass;
import com.telnenix.android.school.data.UserNoticeCount;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.utils.CursorHelper;
import com.telnenix.android.school.utils.SerializableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DATABASE_NAME and DATABASE_VERSION are used unqualified and reach this class through DataSchema.
 * Most public methods are self-contained calls that open and close their own cursors and
 * transactions, so callers need no setup beyond constructing the helper.
 */
public class SchoolDB extends SQLiteOpenHelper implements DataSchema {

	public SchoolDB(Context context) {
		// The file name and the version number together decide the stored data. Changing the name
		// string in any way opens a different, empty file. Changing DATABASE_VERSION runs onUpgrade, which wipes
		// everything.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Holds the one connection returned for both reads and writes. It is volatile so that a
	 * connection opened on one thread is seen by others without taking a lock.
	 */
	private volatile SQLiteDatabase mDatabase;

	/**
	 * SQLiteOpenHelper opens the database under this object's lock, which the synchronized contact
	 * methods hold while they wait for the connection; once open, it is handed out without it.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The field is read once into a local, so the open check and the returned value refer to
		// the same object even if another thread replaces the field in between.
		SQLiteDatabase db = mDatabase;
		// A null or closed cached connection is replaced by a fresh one from the superclass, which
		// also runs onCreate or onUpgrade the first time. The new connection is cached for later
		// calls.
		return db != null && db.isOpen() ? db : (mDatabase = super.getWritableDatabase());
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// No separate read-only handle is ever opened; every query runs on the cached writable
		// connection.
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// account_name is unique, so there is one row per account. An insert that repeats a name
		// fails unless it uses a replace-style conflict policy. The column order defined here is
		// what Account.fromCursor reads from a full-row query.
		db.execSQL("create table account("
				+ "_id integer primary key autoincrement," + "account_name text not null,"
				+ "account_password text," + "xxt_access_token text," + "sq_access_token text," + "user_id integer," + "user_name text," + "user_type integer," + "flag_is_default integer," + "last_login_date integer," + "current_class_id integer," + "current_class_name text,"
				+ "current_school_type integer," + "current_mobile_id integer,"
				+ "last_sync_teacher_class_date integer," + "last_sync_home_sms_contact integer,"
				+ "last_sync_job_sms_contact integer," + "shequ_id integer,"
				+ "remember integer,im_token text,im_id text,tel text,pointsdn text,isfirstlogin integer,isconvertfirst integer,unique (account_name));");

		// a newly inserted account clears the default flag of all others
		db.execSQL("create trigger account_insert before insert on account begin "
				+ "update account set flag_is_default = 0 where flag_is_default = 1; end;");

		// parent_class has no unique key. Duplicate rows for an account are avoided only because
		// insertParentClass deletes the account's rows before inserting.
		db.execSQL("create table parent_class("
				+ "_id integer primary key autoincrement,account_name text,"
				+ "id integer,name text," + "class_id integer," + "school_type integer,"
				+ "mobile_id integer,class_name text" + ");");

		db.execSQL("create table teacher_class("
				+ "_id integer primary key autoincrement," + "account_name text not null,"
				+ "class_id integer not null," + "class_name text not null" + ");");

		db.execSQL("create table sms("
				+ "_id integer primary key autoincrement,account_name text not null," + "sms_id integer,"
				+ "sms_type integer,sms_box_type integer," + "sms_content text,"
				+ "sms_timestamp text," + "sms_receiver_name text," + "sms_sender_id integer,"
				+ "sms_sender_name text," + "sms_student_id integer," + "sms_flag_read INTEGER,"
				+ "sms_flag_favorite INTEGER," + "sms_month text," + "sms_tips text,"
				+ "sms_tips_score INTEGER,fav_type text,send_class text" + ");");

		// contact_type separates the two contact books. The value 1 is written and read by the
		// home variants and 2 by the job variants of the methods below.
		db.execSQL("create table sms_contact_group("
				+ "_id integer primary key autoincrement," + "account_name TEXT NOT NULL,"
				+ "id INTEGER," + "name TEXT," + "member_count INTEGER,"
				+ "contact_type integer" + ");");

		db.execSQL("CREATE TABLE sms_contact("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
				+ "group_id INTEGER," + "id INTEGER," + "name TEXT," + "province TEXT,"
				+ "telphone TEXT," + "order_state INTEGER," + "order_desc TEXT" + ");");

		// The trigger matches on group_id alone. Deleting a group row therefore removes every
		// sms_contact row carrying that group id, under any account. The insert methods rely on
		// this to clear contacts without deleting from sms_contact themselves.
		db.execSQL("create trigger group_delete after delete on sms_contact_group begin "
				+ " delete from sms_contact where group_id=old.id; end;");

		// discuss holds each discussion as a serialized blob. The discussion it forwards is
		// serialized separately into forwarded_discuss.
		db.execSQL("create TABLE discuss("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
				+ "class_id INTEGER," + "discuss BLOB," + "forwarded_discuss BLOB" + ");");

		db.execSQL("create table album("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
				+ "class_id INTEGER," + "album BLOB" + ");");

		db.execSQL("create table schoolnews("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
				+ "school_news BLOB" + ");");
		
		
		// insertContacts fills only account_name, id, name and member_count, so type, desc and
		// role stay null for the rows it writes.
		db.execSQL("create table clazzwork_contact_group("
				+ "_id integer primary key autoincrement," + "account_name TEXT NOT NULL,"
				+ "id INTEGER," + "name TEXT," + "type TEXT," + "desc TEXT," + "role INTEGER," + "member_count INTEGER"+ ");");
		
		
		db.execSQL("CREATE TABLE clazzwork_contact("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "account_name TEXT,"
				+ "group_id INTEGER," + "id INTEGER," + "remote_id INTEGER," + "name TEXT,"
				+ "head_image TEXT," + "type INTEGER" + ");");
		
		// Same group-id cascade as group_delete, applied to class-work contacts.
		db.execSQL("create trigger clgroup_delete after delete on clazzwork_contact_group begin "
				+ " delete from clazzwork_contact where group_id=old.id; end;");
		
		//notice_count
		db.execSQL("create table yn_notice_count("
				+ "_id integer primary key autoincrement," + "account_name text not null,"
				+ "msg_notice_bgdx_count INTEGER," + "msg_notice_jxhd_count INTEGER,"
				+ "msg_content text," + "msg_type text" + ");");
		
		//jiaxiaoyuan news
		db.execSQL("create table jia_xiao_yuan_news("
				+ "_id integer primary key autoincrement," + "account_name text not null,"
				+ "last_news_id text," + "is_read INTEGER"+ ");");
	}

	/**
	 * Every version change is handled by dropping all tables, account included, and recreating
	 * them. Local logins, tokens and cached content are lost on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("lyao", oldVersion + "," + newVersion);
		db.execSQL("DROP TABLE IF EXISTS account");
		// Drops the account table first, then every other table through the helper, so onCreate
		// afterwards finds no table left over.
		deleteAllTableExceptAccount(db);
		onCreate(db);
	}

	/**
	 * Drops every non-account table by name. The IF EXISTS clause makes the drops of the child and
	 * position tables, which onCreate never creates, harmless when those tables are absent.
	 */
	private void deleteAllTableExceptAccount(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS parent_class");
		db.execSQL("DROP TABLE IF EXISTS teacher_class");
		db.execSQL("DROP TABLE IF EXISTS sms");
		db.execSQL("DROP TABLE IF EXISTS sms_contact_group");
		db.execSQL("DROP TABLE IF EXISTS sms_contact");
		db.execSQL("DROP TABLE IF EXISTS discuss");
		db.execSQL("DROP TABLE IF EXISTS album");
		db.execSQL("DROP TABLE IF EXISTS schoolnews");
		db.execSQL("DROP TABLE IF EXISTS clazzwork_contact_group");
		db.execSQL("DROP TABLE IF EXISTS clazzwork_contact");
		db.execSQL("DROP TABLE IF EXISTS child");
		db.execSQL("DROP TABLE IF EXISTS position");
		db.execSQL("DROP TABLE IF EXISTS yn_notice_count");
		db.execSQL("DROP TABLE IF EXISTS jia_xiao_yuan_news");
	}

	/**
	 * These wrappers always reach the cached connection, so begin, mark and end apply to the same
	 * handle. Each begin must be paired with an end in a finally block. Changes commit only if
	 * setTransactionSuccessful ran before the end; otherwise they roll back.
	 */
	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	/**
	 * Returns the number of rows changed. Any exception is printed and swallowed, leaving the
	 * result at 0, so a failure looks the same to the caller as a where clause that matched
	 * nothing.
	 */
	protected int update(String table, ContentValues values, String where, String[] whereArgs) {
		int u = 0;
		try {
			beginTransaction();
			u = getWritableDatabase().update(table, values, where, whereArgs);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return u;
	}

	/**
	 * Returns the new row id. SQLiteDatabase.insert itself reports a constraint failure as -1,
	 * while an exception caught here leaves 0.
	 */
	protected long insert(String table, ContentValues values) {
		long id = 0;
		try {
			beginTransaction();
			id = getWritableDatabase().insert(table, null, values);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return id;
	}

	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
	protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit);
	}

	/**
	 * Returns the count of deleted rows, or 0 if the delete threw.
	 */
	protected int delete(String table, String where, String[] whereArgs) {
		int r = 0;
		try {
			beginTransaction();
			r = getWritableDatabase().delete(table, where, whereArgs);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
		return r;
	}

	public long replaceAccount(ContentValues cv) {
		return DBUtils.replaceValues(getWritableDatabase(),
				"account", cv);
	}

	/**
	 * Only the named account's flag changes. Other rows keep theirs, so calling
	 * clearDefaultAccount first keeps getDefaultAccount finding exactly one flagged row.
	 */
	public int setDefaultAccount(String accountName, boolean isDefault) {
		int f = isDefault ? AccountTable.FLAG_IS_DEFAULT_ACCOUNT : AccountTable.FLAG_NOT_DEFAULT_ACCOUNT;
		ContentValues cv = new ContentValues();
		cv.put("flag_is_default", f);
	
		return update("account", cv, "account_name=?",
				new String[] { accountName });
	}

	/**
	 * Goes straight to the connection instead of through update, so no transaction wraps it and
	 * any exception reaches the caller.
	 */
	public void updateSheQuAccessToken(String accountName, String sqToken) {
		ContentValues cv = new ContentValues();
		cv.put("sq_access_token", sqToken);
		getWritableDatabase().update("account", cv,
				"account_name=?", new String[] { accountName });
	}

	/**
	 * Removes every account row but leaves all other per-account tables untouched.
	 */
	public void clearAccountTable() {
		try {
			beginTransaction();
			getWritableDatabase().delete("account", null, null);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
	}

	public int updateAccountSyncTeacherClassTime(String accountName, long time) {
		return updateAccountSyncTime(accountName, "last_sync_teacher_class_date",
				time);
	}

	public int updateAccountSyncHSContactTime(String accountName, long time) {
		return updateAccountSyncTime(accountName,
				"last_sync_home_sms_contact", time);
	}

	public int updateAccountSyncJSContactTime(String accountName, long time) {
		return updateAccountSyncTime(accountName, "last_sync_job_sms_contact",
				time);
	}

	/**
	 * syncWhat is used as the column name in the ContentValues. It must be one of the account
	 * table's sync columns; an unknown name makes the update fail, which update turns into a
	 * return of 0.
	 */
	private int updateAccountSyncTime(String accountName, String syncWhat, long time) {
		ContentValues values = new ContentValues();
		values.put(syncWhat, time);
		return update("account", values,
				"account_name=?", new String[] { accountName });
	}

	/**
	 * Removes only the account row. The account's classes, messages and contacts stay until the
	 * matching delete methods run.
	 */
	public int deleteAccount(String accountName) {
		return delete("account", "account_name=?",
				new String[] { accountName });
	}

	/**
	 * Column 0 is the name and column 1 the password, in projection order. An empty table yields a
	 * zero-length array.
	 */
	public Account[] getAccounts() {
		Cursor cursor = getReadableDatabase().query("account",
				new String[] { "account_name", "account_password" }, null,
				null, null, null, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		Account[] accounts = new Account[numRows];
		for (int i = 0; i < numRows; i++) {
			accounts[i] = new Account();
			accounts[i].setAccountName(cursor.getString(0));
			accounts[i].setAccountPassword(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return accounts;
	}

	/**
	 * Succeeds only when exactly one row carries the default flag. With zero rows, or with two
	 * flagged rows (numRows is 2), the result is null. When found, the account's teacher and
	 * parent classes are loaded and attached before it is returned.
	 */
	public Account getDefaultAccount() {
		Cursor cursor = getReadableDatabase().query("account", null,
				"flag_is_default = ?",
				new String[] { String.valueOf(AccountTable.FLAG_IS_DEFAULT_ACCOUNT) }, null, null, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		Account a;
		if (numRows == 1) {
			a = Account.fromCursor(cursor);
			String accountName = a.getAccountName();
			a.setTeacherClass(getTeacherClass(accountName));
			a.setParentClass(getParentClass(accountName));
			cursor.close();
		} else {
			a = null;
			cursor.close();
		}
		return a;
	}

	/**
	 * Cursor indices follow the projection order: id becomes the child id, name the child name,
	 * then class id, class name, school type and mobile id.
	 */
	public ParentClass[] getParentClass(String accountName) {
		Cursor cursor = getReadableDatabase()
				.query("parent_class",
						new String[] { "id",
								"name",
								"class_id",
								"class_name",
								"school_type",
								"mobile_id" }, "account_name = ?", new String[] { accountName }, null,
						null, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		ParentClass[] pcs = new ParentClass[numRows];
		for (int i = 0; i < numRows; i++) {
			pcs[i] = new ParentClass();
			pcs[i].setChildId(cursor.getLong(0));
			pcs[i].setChildName(cursor.getString(1));
			pcs[i].setClassId(cursor.getLong(2));
			pcs[i].setClassName(cursor.getString(3));
			pcs[i].setSchooltype(cursor.getInt(4));
			pcs[i].setMobileid(cursor.getInt(5));
			cursor.moveToNext();
		}
		cursor.close();
		return pcs;
	}

	public TeacherClass[] getTeacherClass(String accountName) {
		Cursor cursor = getReadableDatabase().query("teacher_class",
				new String[] { "class_id",
						"class_name" },
				"account_name = ?", new String[] { accountName }, null,
				null, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		TeacherClass[] tcs = new TeacherClass[numRows];
		for (int i = 0; i < numRows; i++) {
			tcs[i] = new TeacherClass();
			tcs[i].setId(cursor.getLong(0));
			tcs[i].setName(cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
		return tcs;
	}

	/**
	 * Replaces the account's parent-class rows with the given list; an empty list leaves none. The
	 * old rows are deleted before the transaction starts. bindString rejects null, so every child
	 * name and class name must be non-null.
	 */
	public void insertParentClass(String accountName, List<ParentClass> clsses) {
		getWritableDatabase().delete("parent_class",
				"account_name=?", new String[] { accountName });
		try {
			beginTransaction();
			String sql = "insert into parent_class(account_name,id,name,class_id,class_name,school_type,mobile_id) values (?,?,?,?,?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			int size = clsses.size();
			for (int i = 0; i < size; i++) {
				ParentClass item = clsses.get(i);
				insert.bindString(1, accountName);
				insert.bindLong(2, item.getChildId());
				insert.bindString(3, item.getChildName());
				insert.bindLong(4, item.getClassId());
				insert.bindString(5, item.getClassName());
				insert.bindLong(6, item.getSchooltype());
				insert.bindLong(7, item.getMobileid());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Same replace pattern as insertParentClass. Returns false only when an SQLException is caught
	 * during the inserts.
	 */
	public boolean insertTeacherClass(String accountName, List<TeacherClass> clsses) {
		getWritableDatabase().delete("teacher_class",
				"account_name=?", new String[] { accountName });
		try {
			beginTransaction();
			String sql = "insert into teacher_class(account_name,class_id,class_name) values (?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sql);
			int size = clsses.size();
			for (int i = 0; i < size; i++) {
				// The bind position restarts at 1 for every row because the compiled statement is
				// reused and each bind overwrites the previous row's value.
				int index = 1;
				TeacherClass item = clsses.get(i);
				insert.bindString(index++, accountName);
				insert.bindLong(index++, item.getId());
				insert.bindString(index++, item.getName());

				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public boolean insertHomeSmsContact(String accountName, List<SmsContactGroup> groups) {
		return insertSmsContact(accountName, 1, groups);
	}

	public boolean insertJobSmsContact(String accountName, List<SmsContactGroup> groups) {
		return insertSmsContact(accountName, 2, groups);
	}

	/**
	 * Deleting the account's groups of this type fires the group_delete trigger, which also clears
	 * their contacts. That is why only groups are deleted here before both tables are refilled.
	 */
	private boolean insertSmsContact(String accountName, int type, List<SmsContactGroup> groups) {
		getWritableDatabase().delete("sms_contact_group",
				"account_name=? and contact_type = ?",
				new String[] { accountName, String.valueOf(type) });

		String sqlFormatGroup = "insert into sms_contact_group(account_name,id,name,member_count,contact_type) values (?,?,?,?,?)";
		String sqlFormatContact = "insert into sms_contact(account_name,group_id,id,name,province,telphone,order_state,order_desc) values (?,?,?,?,?,?,?,?)";
		try {
			beginTransaction();
			// Both statements are compiled once and reused for every group and contact. Each
			// execute uses whatever was bound last at each position.
			SQLiteStatement insertGroup = getWritableDatabase().compileStatement(sqlFormatGroup);
			SQLiteStatement insertContact = getWritableDatabase().compileStatement(
					sqlFormatContact);
			int groupNum = groups.size();
			for (int i = 0; i < groupNum; i++) {
				SmsContactGroup g = groups.get(i);
				// floor counts bind positions and is reset to 1 before each group row and each
				// contact row.
				int floor = 1;
				insertGroup.bindString(floor++, accountName);// 1
				insertGroup.bindLong(floor++, g.getId());
				insertGroup.bindString(floor++, g.getName());
				insertGroup.bindLong(floor++, g.getMemberNum());
				insertGroup.bindLong(floor++, type);
				insertGroup.execute();

				List<SmsContact> contacts = g.getContact();
				int cNum = contacts.size();
				for (int j = 0; j < cNum; j++) {
					SmsContact c = contacts.get(j);
					floor = 1;
					insertContact.bindString(floor++, accountName);
					// The contact's group_id is the group's own id. That value links the contact
					// to getSmsContactsByGroup and to the delete trigger.
					insertContact.bindLong(floor++, g.getId());
					insertContact.bindLong(floor++, c.getId());// 3
					insertContact.bindString(floor++, c.getName());
					insertContact.bindString(floor++, c.getProvince());
					insertContact.bindString(floor++, c.getTelphone());
					insertContact.bindLong(floor++, c.getOrderStatus());
					insertContact.bindString(floor++, c.getOrderDes());
					insertContact.execute();
				}
			}
			insertGroup.close();
			insertContact.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean withoutContact) {
		return getSmsContactGroups(accountName, 1, withoutContact);
	}

	public List<SmsContactGroup> getJobSmsContactGroups(String accountName, boolean withoutContact) {
		return getSmsContactGroups(accountName, 2, withoutContact);
	}

	/**
	 * When withoutContact is false, a further query per group loads its contacts. Three groups
	 * therefore cost four queries in all.
	 */
	private List<SmsContactGroup> getSmsContactGroups(String accountName, int type,
			boolean withoutContact) {
		Cursor cursor = query("sms_contact_group", null,
				"account_name=? and contact_type = ?", new String[] { accountName, String.valueOf(type) }, null,
				null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContactGroup> groups = new ArrayList<SmsContactGroup>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			SmsContactGroup item = SmsContactGroup.fromCursorHelper(new CursorHelper(cursor));
			if (!withoutContact) {
				item.setContact(getSmsContactsByGroup(accountName, item.getId()));
			}
			groups.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}

	private List<SmsContact> getSmsContactsByGroup(String accountName, long groupId) {
		Cursor cursor = query("sms_contact", null,
				"account_name=? and group_id=?",
				new String[] { accountName, String.valueOf(groupId) }, null, null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContact> list = new ArrayList<SmsContact>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			list.add(SmsContact.fromCursorHelper(new CursorHelper(cursor)));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public List<SmsContactGroup> getHomeSmsContactGroupsWithTel(String accountName,
			boolean withoutContact) {
		return getSmsContactGroupsWithTel(accountName, 1,
				withoutContact);
	}

	public List<SmsContactGroup> getJobSmsContactGroupsWithTel(String accountName,
			boolean withoutContact) {
		return getSmsContactGroupsWithTel(accountName, 2,
				withoutContact);
	}

	/**
	 * The contacts of every group are always queried, because a group with no contact that has a
	 * phone number is left out even when withoutContact is true. Contacts are attached only when
	 * withoutContact is false.
	 */
	private List<SmsContactGroup> getSmsContactGroupsWithTel(String accountName, int type,
			boolean withoutContact) {
		Cursor cursor = query("sms_contact_group", null,
				"account_name=? and contact_type = ?", new String[] { accountName, String.valueOf(type) }, null,
				null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContactGroup> groups = new ArrayList<SmsContactGroup>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			SmsContactGroup item = SmsContactGroup.fromCursorHelper(new CursorHelper(cursor));
			List<SmsContact> list = getSmsContactsWithTelByGroup(accountName, item.getId());
			if (list.size() > 0) {
				if (!withoutContact) {
					item.setContact(list);
				}
				groups.add(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}

	/**
	 * Excludes contacts whose phone is SQL NULL and those stored as the literal text "null". An
	 * empty string passes both tests and is kept.
	 */
	private List<SmsContact> getSmsContactsWithTelByGroup(String accountName, long groupId) {
		Cursor cursor = query("sms_contact", null,
				"account_name=? and group_id=?"
						+ " and telphone!=? and telphone is not null",
				new String[] { accountName, String.valueOf(groupId), "null" }, null, null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<SmsContact> list = new ArrayList<SmsContact>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			list.add(SmsContact.fromCursorHelper(new CursorHelper(cursor)));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * All four keys must match. The delete runs on the connection directly, so inside insertSms it
	 * belongs to that method's transaction.
	 */
	public int clearSms(String accountName, int smsBox, String monthString, int type) {
		return getWritableDatabase().delete(
				"sms",
				"account_name=? AND sms_month=? AND sms_type=? AND sms_box_type=?",
				new String[] { accountName, monthString, String.valueOf(type),
						String.valueOf(smsBox) });
	}

	/**
	 * When append is false, the old rows for this account, box, month and type are cleared inside
	 * the same transaction, so a failed insert rolls the clear back too. The box type, month and
	 * type arguments apply to every row. Any exception makes the method return false.
	 */
	public boolean insertSms(String accountName, int boxType, int type, String monthString,
			List<Sms> list, boolean append) {
		String sqlFormat = "insert into sms(account_name,sms_box_type,sms_month,sms_id,sms_content,sms_type,sms_timestamp,sms_student_id,sms_receiver_name,sms_sender_id,sms_sender_name,sms_tips,sms_tips_score,fav_type,send_class) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			beginTransaction();
			if (!append) {
				clearSms(accountName, boxType, monthString, type);
			}
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				int index = 1;
				Sms item = list.get(i);
				insert.bindString(index++, accountName);
				insert.bindLong(index++, boxType);
				insert.bindString(index++, monthString);
				insert.bindLong(index++, item.getId());
				insert.bindString(index++, item.getContent());
				insert.bindLong(index++, type);
				insert.bindString(index++, item.getTimestamp());
				insert.bindLong(index++, item.getStudentId());
				// A null receiver or sender is stored as an empty string, because bindString
				// rejects null. The other string fields bound in this loop must be non-null.
				insert.bindString(index++, item.getReceiver() == null ? "" : item.getReceiver());
				insert.bindLong(index++, item.getSenderId());
				insert.bindString(index++, item.getSender() == null ? "" : item.getSender());
				insert.bindString(index++, item.getTips());
				insert.bindString(index++, item.getTipsScore());
				// fav_type receives the item's own type, while sms_type above received the
				// method's type argument.
				insert.bindLong(index++, item.getType());
				insert.bindString(index++, item.getSend_class());
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public List<LocalSmsMeta> getSms(String accountName, int boxType, String monthString, int type) {
		StringBuilder selection = new StringBuilder();
		String[] selectionArgs = new String[] { accountName, monthString, String.valueOf(boxType) };
		selection.append("account_name=?");
		selection.append(" AND sms_month=?");
		selection.append(" AND sms_box_type=?");
		// -1 means sms of every type
		if (type != -1) {
			selection.append(" AND sms_type=?");
			// The arguments array grows by one slot so the type fills the added placeholder. For
			// example, the three arguments (name, month, box) become (name, month, box, type),
			// matching the order of the placeholders in the selection.
			String[] a = new String[selectionArgs.length + 1];
			System.arraycopy(selectionArgs, 0, a, 0, selectionArgs.length);
			a[selectionArgs.length] = String.valueOf(type);
			selectionArgs = a;
		}
		Cursor cursor = query("sms", null, selection.toString(), selectionArgs,
				null, null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<LocalSmsMeta> smsList = new ArrayList<LocalSmsMeta>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			LocalSmsMeta item = LocalSmsMeta.fromCursorHelper(new CursorHelper(cursor));
			smsList.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return smsList;
	}

	public List<LocalSmsMeta> getPAInboxSms(String accountName, String monthString, int type) {
		// Fixes the box type at 7 and otherwise behaves like getSms, including -1 for every type.
		return getSms(accountName, 7, monthString, type);
	}

	/**
	 * Replaces or extends the discussions cached for one account and class. Each discussion and
	 * its forwarded discussion are serialized into separate blobs. Any exception, serialization
	 * included, makes it return false.
	 */
	public boolean insertDiscusses(String accountName, long classId, List<Discuss> list,
			boolean append) {
		try {
			beginTransaction();

			if (!append) {
				getWritableDatabase().delete("discuss",
						"account_name=? AND class_id=?",
						new String[] { accountName, String.valueOf(classId) });
			}

			String sqlFormat = "insert into discuss(account_name,class_id,discuss,forwarded_discuss) values (?,?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			for (int i = 0; i < list.size(); i++) {
				int index = 1;
				Discuss item = list.get(i);

				insert.bindString(index++, accountName);
				insert.bindLong(index++, classId);
				insert.bindBlob(index++, SerializableUtils.toByteArray(item));
				insert.bindBlob(index++,
						SerializableUtils.toByteArray(item.getForwardedDiscuss()));
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * Rows for which Discuss.fromCursor returns null are skipped, so the list can be shorter than
	 * the row count.
	 */
	public List<Discuss> getDiscusses(String accountName, long classId) {
		Cursor cursor = query("discuss", null,
				"account_name=? AND class_id=?", new String[] { accountName, String.valueOf(classId) }, null, null,
				null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<Discuss> list = new ArrayList<Discuss>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			Discuss item = Discuss.fromCursor(cursor);
			if (item != null) {
				list.add(item);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * Same pattern as insertDiscusses, with one serialized album per row keyed by account and
	 * class.
	 */
	public boolean insertAlbumes(String accountName, long classId, List<Album> alubmes,
			boolean append) {
		try {
			beginTransaction();
			if (!append) {
				getWritableDatabase().delete("album",
						"account_name=? AND class_id=?",
						new String[] { accountName, String.valueOf(classId) });

			}
			String sqlFormat = "insert into album(account_name,class_id,album) values (?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			for (int i = 0; i < alubmes.size(); i++) {
				int index = 1;
				Album item = alubmes.get(i);
				insert.bindString(index++, accountName);
				insert.bindLong(index++, classId);
				insert.bindBlob(index++, SerializableUtils.toByteArray(item));
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public List<Album> getAlbumes(String accountName, long classId) {
		Cursor cursor = getWritableDatabase().query(
				"album",
				null,
				"account_name=? AND class_id=?", new String[] { accountName, String.valueOf(classId) }, null, null,
				null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<Album> list = new ArrayList<Album>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			list.add(Album.fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	/**
	 * School news is keyed by account only, with no class. When append is false, the clear happens
	 * inside the transaction. Only SQLException produces false.
	 */
	public boolean insertSchoolNews(String accountName, List<SchoolNews> schoolNews, boolean append) {
		try {
			beginTransaction();
			if (!append) {
				getWritableDatabase().delete("schoolnews",
						"account_name=?", new String[] { accountName });
			}
			String sqlFormat = "insert into schoolnews(account_name,school_news) values (?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			for (int i = 0; i < schoolNews.size(); i++) {
				int index = 1;
				insert.bindString(index++, accountName);
				insert.bindBlob(index++, SerializableUtils.toByteArray(schoolNews.get(i)));
				insert.execute();
			}
			insert.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public List<SchoolNews> getSchoolNews(String accountName) {
		Cursor cursor = getReadableDatabase()
				.query("schoolnews", null, "account_name=?", new String[] { accountName }, null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<SchoolNews> list = new ArrayList<SchoolNews>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			list.add(SchoolNews.fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * Each delete method below clears one table for an account through delete and returns the row
	 * count, or 0 on failure.
	 */
	public int deleteParentClass(String accountName) {
		return delete("parent_class", "account_name=?", new String[] { accountName });
	}

	public int deleteTeacherClass(String accountName) {
		return delete("teacher_class",
				"account_name=?", new String[] { accountName });
	}

	public int deleteSms(String accountName) {
		return delete("sms", "account_name=?",
				new String[] { accountName });
	}

	/**
	 * Deleting the groups fires group_delete, so contacts with those group ids are removed as
	 * well.
	 */
	public int deleteSmsContactGroup(String accountName) {
		return delete("sms_contact_group",
				"account_name=?", new String[] { accountName });
	}

	public int deleteSmsContact(String accountName) {
		return delete("sms_contact", "account_name=?",
				new String[] { accountName });
	}

	public int deleteDiscuss(String accountName) {
		return delete("discuss", "account_name=?",
				new String[] { accountName });
	}

	public int deleteAlbum(String accountName) {
		return delete("album", "account_name=?",
				new String[] { accountName });
	}

	public int deleteSchoolNews(String accountName) {
		return delete("schoolnews", "account_name=?",
				new String[] { accountName });
	}

	/**
	 * The IM token and IM id are written together in a single update of the account row.
	 */
	public void updateIMAccessToken(String accountName, String token,String im_id) {
		ContentValues cv = new ContentValues();
		cv.put("im_token", token);
		cv.put("im_id", im_id);
		getWritableDatabase().update("account", cv, "account_name=?", new String[] { accountName });
	}

	public int clearDefaultAccount() {
		ContentValues cv = new ContentValues();
		cv.put("flag_is_default", AccountTable.FLAG_NOT_DEFAULT_ACCOUNT);
		// A null where clause clears the default flag on every account row.
		return this.update("account", cv, null, null);
	}
	
	//clazz work 
	public synchronized boolean insertContacts(String accountName,List<ClazzWorkContactGroup> groups){
		getWritableDatabase().delete("clazzwork_contact_group",
		"account_name=?", new String[] { accountName });
		
		String sqlFormatGroup = "insert into clazzwork_contact_group(account_name,id,name,member_count) values (?,?,?,?)";
		String sqlFormatContact = "insert into clazzwork_contact(account_name,group_id,id,remote_id,name,head_image,type) values (?,?,?,?,?,?,?)";
		try {
			beginTransaction();
			SQLiteStatement insertGroup = getWritableDatabase().compileStatement(sqlFormatGroup);
			SQLiteStatement insertContact = getWritableDatabase().compileStatement(
					sqlFormatContact);
			int groupNum = groups.size();
			for (int i = 0; i < groupNum; i++) {
				ClazzWorkContactGroup g = groups.get(i);
				int floor = 1;
				insertGroup.bindString(floor++, accountName);// 1
				insertGroup.bindLong(floor++, g.group_id);
				insertGroup.bindString(floor++, g.group_name);
				insertGroup.bindLong(floor++, g.group_members_count);
				insertGroup.execute();

				List<ClazzWorkContact> contacts = g.group_members;
				int cNum = contacts.size();
				for (int j = 0; j < cNum; j++) {
					ClazzWorkContact c = contacts.get(j);
					floor = 1;
					insertContact.bindString(floor++, accountName);
					insertContact.bindLong(floor++, g.group_id);
					// Both the local contact id and the remote id are kept. getContactById looks
					// rows up by the local id column.
					insertContact.bindLong(floor++, c.id);// 3
					insertContact.bindLong(floor++, c.remoteId);
					insertContact.bindString(floor++, c.name);
					insertContact.bindString(floor++, c.head_image);
					insertContact.bindLong(floor++, c.type);
					insertContact.execute();
				}
			}
			insertGroup.close();
			insertContact.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}
	
	/**
	 * get contact group by id
	 * @param accountName account name
	 * @param groupId contact group id
	 * @param withoutContact if true, the group is returned without its contacts
	 * @return contact group
	 */
	public synchronized ClazzWorkContactGroup getContactGroupById(String accountName, long groupId, Boolean withoutContact){
		Cursor cursor = null;
		ClazzWorkContactGroup group = null;
		try {
			cursor = query("clazzwork_contact_group", null,
					"account_name=? and id=?", new String[] { accountName, String.valueOf(groupId) }, null,
					null, null, null);
			cursor.moveToFirst();
			group = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
				if (!withoutContact) {
					List<ClazzWorkContact> temp = getContactsByGroup(accountName,group.group_id);
					group.group_members = temp;
				}
			return group;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return group;
	}
	
	/**
	 * get all contact groups
	 * @param accountName account name
	 * @param withoutContact if true, the groups are returned without their contacts
	 * @return contact groups
	 */
	public List<ClazzWorkContactGroup> getContactGroups(String accountName,boolean withoutContact){
		Cursor cursor = query("clazzwork_contact_group", null,
				"account_name=?",
				new String[] { accountName}, null, null, null,
				null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			ClazzWorkContactGroup item = ClazzWorkContactGroup.fromCursorHelper(new CursorHelper(cursor));
			if (!withoutContact) {
				
				item.group_members = getContactsByGroup(accountName,item.group_id);
			}
			groups.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return groups;
	}
	
	/**
	 * get contact by contact id
	 * @param accountName account name
	 * @param contactid contact user id
	 * @return contact 
	 */
	public synchronized ClazzWorkContact getContactById(String accountName, long contactid){
		Cursor cursor = null;
		ClazzWorkContact contact = null;
		try {
			cursor = query("clazzwork_contact", null, "account_name=? and id=?", new String[] { accountName, String.valueOf(contactid) }, null,
					null, null, null);
			cursor.moveToFirst();
			contact= ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			return contact;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contact;
	}
	
	
	/**
	 * Returns the contacts stored under the group id for the account. A group with no contacts
	 * yields an empty list.
	 */
	public List<ClazzWorkContact> getContactsByGroup(String accoutName,long groupId) {
		Cursor cursor = query("clazzwork_contact", null,
				"account_name=? and group_id=?",
				new String[] { accoutName,String.valueOf(groupId) }, null, null, null, null);
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		List<ClazzWorkContact> contacts = new ArrayList<ClazzWorkContact>(rowNums);
		for (int i = 0; i < rowNums; i++) {
			ClazzWorkContact user = ClazzWorkContact.fromCursorHelper(new CursorHelper(cursor));
			contacts.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return contacts;
	}
	
	/**
	 * Only the first row is read; insertUserNoticeCount keeps at most one per account. The counts
	 * are read as strings even though their columns are INTEGER. Returns null when the account has
	 * no row.
	 */
	public UserNoticeCount getUserNoticeCount(String accoutName){
		UserNoticeCount obj = null;
    	Cursor cursor = getReadableDatabase().query("yn_notice_count", null, "account_name=?", new String[]{accoutName}, null, null, null);
    	if (cursor.getCount() != 0){
    		cursor.moveToFirst();
    		obj = new UserNoticeCount();
    		cursor.moveToFirst();
    		obj.setAccountname(cursor.getString(1));
    		obj.setMsg_notice_bgdx_count(cursor.getString(2));
    		obj.setMsg_notice_jshd_count(cursor.getString(3));
    		obj.setMsg_content(cursor.getString(4));
    		obj.setMsg_type(cursor.getString(5));
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return obj;
	}
	
	
	/**
	 * Keeps one row per account by deleting the old row before inserting. The delete runs outside
	 * the transaction. Every getter bound here must return non-null, because bindString rejects
	 * null.
	 */
	public boolean insertUserNoticeCount(UserNoticeCount obj){
		getWritableDatabase().delete("yn_notice_count","account_name=?",new String[] { obj.getAccountname() });
		try {
			beginTransaction();
			String sqlFormat = "insert into yn_notice_count(account_name,msg_notice_bgdx_count,msg_notice_jxhd_count,msg_content,msg_type) values (?,?,?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			int index = 1;
			insert.bindString(index++, obj.getAccountname());
			insert.bindString(index++, obj.getMsg_notice_bgdx_count());
			insert.bindString(index++, obj.getMsg_notice_jshd_count());
			insert.bindString(index++, obj.getMsg_content());
			insert.bindString(index++, obj.getMsg_type());
			insert.execute();
			insert.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}
	
	//JiaXiaoYuan
	public boolean insertJiaXiaoYuanNews(JiaXiaoYuanNews obj){
		getWritableDatabase().delete("jia_xiao_yuan_news","account_name=?",new String[] { obj.getAccountname() });
		try {
			beginTransaction();
			String sqlFormat = "insert into jia_xiao_yuan_news(account_name,last_news_id,is_read) values (?,?,?)";
			SQLiteStatement insert = getWritableDatabase().compileStatement(sqlFormat);
			int index = 1;
			insert.bindString(index++, obj.getAccountname());
			insert.bindString(index++, obj.getLast_news_id());
			insert.bindString(index++, String.valueOf(obj.getIs_read()));
			insert.execute();
			insert.close();
			setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}
	
	/**
	 * Reads the single row by position: 1 is the account name, 2 the last news id and 3 the read
	 * flag. Returns null when the account has no row.
	 */
	public JiaXiaoYuanNews getJiaXiaoYuanNews(String accoutName){
		JiaXiaoYuanNews obj = null;
    	Cursor cursor = getReadableDatabase().query("jia_xiao_yuan_news", null, "account_name=?", new String[]{accoutName}, null, null, null);
    	if (cursor.getCount() != 0){
    		cursor.moveToFirst();
    		obj = new JiaXiaoYuanNews();
    		cursor.moveToFirst();
    		obj.setAccountname(cursor.getString(1));
    		obj.setLast_news_id(cursor.getString(2));
    		obj.setIs_read(cursor.getInt(3));
    		cursor.moveToNext();
    	}
    	cursor.close();
    	return obj;
	}
}
