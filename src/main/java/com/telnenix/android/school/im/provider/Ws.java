/*
 * A content provider over one SQLite database with four tables, reached through URIs that the
 * matcher maps to a table and, for some URIs, a row or buddy filter. Every query, insert, update
 * and delete goes through table(), which throws on an unknown URI, and through where() for the
 * single-message and by-buddy URIs. Thread inserts merge rows by account and buddy. Message
 * inserts also merge a summary row into a thread table keyed by account, buddy and chat type. Each
 * change notifies its URI, and a change on a messages URI also notifies the message list and both
 * thread lists.
 */
package com.telnenix.android.school.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat store: contacts, messages and the conversations (threads) the chat screens list.
 * Inserting a message updates its conversation: threads for chat, threads2 for voice homework
 * (message types 7, 8, 9); an inbound message adds one to its unread_count.
 */
public class Ws extends ContentProvider {
	public static final String AUTHORITY = "com.telnenix.android.school.im.provider.Ws";
	private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

	public static final class ContactTable {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "contacts");
	}

	public static final class MessageTable {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "messages");
		/** Append a buddy id: that conversation's messages. */
		public static final Uri CONTENT_URI_MESSAGES_BY_BUDDY_ID = Uri.withAppendedPath(BASE, "messages_by_buddy");
	}

	public static final class ThreadTable {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "threads");
	}

	public static final class ThreadTable2 {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "threads2");
	}

	/**
	 * Match codes returned by MATCHER; MESSAGE and BY_BUDDY end in a numeric id segment (#), which
	 * where() reads back.
	 */
	private static final int CONTACTS = 1, MESSAGES = 2, MESSAGE = 3, BY_BUDDY = 4, THREADS = 5, THREADS2 = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "messages", MESSAGES);
		MATCHER.addURI(AUTHORITY, "messages/#", MESSAGE);
		MATCHER.addURI(AUTHORITY, "messages_by_buddy/#", BY_BUDDY);
		MATCHER.addURI(AUTHORITY, "threads", THREADS);
		MATCHER.addURI(AUTHORITY, "threads2", THREADS2);
	}
	/**
	 * Shared by threads and threads2 so both tables have identical columns and updateThread can
	 * write either with the same values.
	 */
	private static final String THREAD_COLUMNS = "_id integer primary key autoincrement, account_name text,"
			+ " buddy_id integer, chat_type integer, user_id integer, msg_id integer, msg_body text,"
			+ " msg_is_inbound integer, msg_outbound_status integer, msg_receive_time integer,"
			+ " msg_sent_time integer, msg_type integer, unread_count integer default 0,"
			+ " buddy_name text, thread_type integer";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// onCreate below runs only when ws.db does not exist yet; the file is opened lazily on the
		// first getReadableDatabase or getWritableDatabase call.
		mHelper = new SQLiteOpenHelper(getContext(), "ws.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Contact.fromCursor reads eight of these columns by name; account_name lets
				// contacts of several accounts share the table.
				db.execSQL("create table contacts (_id integer primary key autoincrement, id integer,"
						+ " name text, type integer, status integer, group_id integer, group_name text,"
						+ " avatar_url text, account_name text, contact_type integer)");
				db.execSQL("create table messages (_id integer primary key autoincrement, account_name text,"
						+ " buddy_id integer, sender_id integer, body text, is_inbound integer, type integer,"
						+ " sent_time integer, received_time integer, outbound_status integer, chat_type integer)");
				db.execSQL("create table threads (" + THREAD_COLUMNS + ")");
				db.execSQL("create table threads2 (" + THREAD_COLUMNS + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return "contacts";
		case MESSAGES:
		case MESSAGE:
		case BY_BUDDY:
			return "messages";
		case THREADS:
			return "threads";
		case THREADS2:
			return "threads2";
		}
		// Reached for any URI outside the six patterns, such as messages/abc, whose last segment
		// is not a number.
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** Narrows the selection to the row or buddy the URI names. */
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		// Only a single message (by _id) or a buddy's messages (by buddy_id) get a key; every
		// other URI passes its selection through unchanged.
		String key = match == MESSAGE ? "_id" : match == BY_BUDDY ? "buddy_id" : null;
		if (key == null) return selection;
		String w = key + "=" + ContentUris.parseId(uri);
		// Example: messages_by_buddy/42 with selection "type=1" gives "buddy_id=42 and (type=1)";
		// the parentheses keep an "or" in the caller's selection from widening the id filter.
		return selection == null || selection.length() == 0 ? w : w + " and (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		// Registers the cursor for change notices on this URI, so the notifyChange calls in
		// notifyAll make open lists reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = insertRow(mHelper.getWritableDatabase(), table(uri), values);
		notifyAll(uri);
		// For a thread insert that merged into an existing row, the appended id is that existing
		// row's _id.
		return ContentUris.withAppendedId(uri, id);
	}

	/** A thread row is put in place of its conversation's; a message row also updates its thread. */
	private static long insertRow(SQLiteDatabase db, String table, ContentValues values) {
		// The message row is inserted first so that its new _id can be stored in the thread's
		// msg_id.
		long id = table.startsWith("threads") ? putThread(db, table, values) : db.insert(table, null, values);
		if ("messages".equals(table)) updateThread(db, id, values);
		return id;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// One transaction for the whole batch: if anything throws before setTransactionSuccessful,
		// endTransaction rolls back every row, including the thread updates.
		db.beginTransaction();
		try {
			for (ContentValues v : values) insertRow(db, table(uri), v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Notifies once for the whole batch, after the commit.
		notifyAll(uri);
		// Returns the number of values given, not the number of rows actually written.
		return values.length;
	}

	/** A conversation has one thread row per account and buddy: a later insert updates it. */
	private static synchronized long putThread(SQLiteDatabase db, String table, ContentValues values) {
		// Synchronized on the class so that two callers cannot interleave the look-up and the
		// insert into duplicate rows. A missing value becomes the bind text "null", which never
		// equals a stored SQL NULL, so such rows are not merged.
		String[] key = { String.valueOf(values.getAsString("account_name")), String.valueOf(values.getAsString("buddy_id")) };
		Cursor c = db.query(table, new String[] { "_id" }, "account_name=? and buddy_id=?", key, null, null, null);
		try {
			if (c.moveToFirst()) {
				// Writes only the incoming columns, so any column the values omit, unread_count
				// included, keeps its stored value.
				db.update(table, values, "_id=?", new String[] { c.getString(0) });
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		return db.insert(table, null, values);
	}

	/** The message becomes its conversation's last message. */
	private static void updateThread(SQLiteDatabase db, long msgId, ContentValues m) {
		Integer type = m.getAsInteger("type");
		// Types 7 to 9 go to threads2; a missing type or any other value goes to threads.
		String table = type != null && type >= 7 && type <= 9 ? "threads2" : "threads";
		// chat_type is part of the key, so a user chat and a group chat with the same id keep
		// separate thread rows.
		String[] key = { String.valueOf(m.getAsString("account_name")), String.valueOf(m.getAsLong("buddy_id")),
				String.valueOf(m.getAsInteger("chat_type")) };
		Long received = m.getAsLong("received_time");
		boolean inbound = Integer.valueOf(1).equals(m.getAsInteger("is_inbound"));
		ContentValues t = new ContentValues();
		t.put("user_id", m.getAsLong("sender_id"));
		t.put("msg_id", msgId);
		t.put("msg_body", m.getAsString("body"));
		t.put("msg_is_inbound", m.getAsInteger("is_inbound"));
		t.put("msg_outbound_status", m.getAsInteger("outbound_status"));
		// Falls back to sent_time when received_time is missing or not positive; an outbound
		// message with received_time 0 shows its sent time.
		t.put("msg_receive_time", received != null && received > 0 ? received : m.getAsLong("sent_time"));
		t.put("msg_sent_time", m.getAsLong("sent_time"));
		t.put("msg_type", type);
		String w = "account_name=? and buddy_id=? and chat_type=?";
		// Tries the update first; if a row matched, only the unread count may change afterwards,
		// and otherwise a new row with the key columns is inserted below.
		if (db.update(table, t, w, key) > 0) {
			// The increment runs in SQL so the count builds up on the existing row; an outbound
			// message leaves it as it was.
			if (inbound) db.execSQL("update " + table + " set unread_count=unread_count+1 where " + w, key);
			return;
		}
		t.put("account_name", key[0]);
		t.put("buddy_id", m.getAsLong("buddy_id"));
		t.put("chat_type", m.getAsInteger("chat_type"));
		// A new conversation starts at 1 unread for an inbound message and 0 otherwise.
		t.put("unread_count", inbound ? 1 : 0);
		db.insert(table, null, t);
	}

	private void notifyAll(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		// Any URI containing "messages", messages_by_buddy included, also notifies the full
		// message list and both thread lists, since updateThread may have changed a thread row.
		if (uri.toString().contains("messages")) {
			getContext().getContentResolver().notifyChange(MessageTable.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(ThreadTable.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(ThreadTable2.CONTENT_URI, null);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike insert, a direct update of message rows does not touch the thread tables.
		int n = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
		notifyAll(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting messages leaves their thread rows, with the last message text and unread count,
		// as they were.
		int n = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		notifyAll(uri);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
