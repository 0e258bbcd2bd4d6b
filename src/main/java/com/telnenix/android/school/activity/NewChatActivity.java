/*
 * Keeps a conversation screen in step with the chat service and the message provider. Each
 * outgoing text is first inserted into the message table as an outbound row, then a wire message
 * built by SendAction is handed to the service; pictures and voice clips go to the service as
 * local file paths instead. Every service call goes through withService, which waits for the app's
 * service connection. While resumed the screen registers this conversation as the active one and
 * zeroes its unread count; pausing sets the active buddy back to -1, -1.
 */
package com.telnenix.android.school.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.im.bean.SendAction;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.im.service.IChatService;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One conversation with a contact (chat type 0) or a group (1), in micro chat or voice homework
 * mode (isVoice 1: the messages go as the _h types). Sends text, a picture or a held-down voice
 * recording through the chat service; shows the conversation's messages from Ws.MessageTable.
 */
public class NewChatActivity extends SchoolActivity {
	private static final String EXTRA_BUDDY_ID = "buddy_id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_CHAT_TYPE = "chat_type";
	private static final String EXTRA_MSG = "sendmsg";
	private static final String EXTRA_ISVOICE = "extras_isvoice";
	/**
	 * Request code for the system content picker; onActivityResult ignores results carrying any
	 * other code.
	 */
	private static final int REQUEST_PICTURE = 2001;

	/**
	 * A contact id or a group id, depending on mChatType; -1 when the extra is missing.
	 */
	private long mBuddyId;
	private int mChatType;
	/**
	 * When 1, it selects the voice homework variants: ThreadTable2 for unread counts, message type
	 * 8 for texts, and the flag passed to SendAction and to the service.
	 */
	private int mIsVoice;
	private EditText mInput;
	/**
	 * Cursor over this conversation's rows ordered by sent_time; opened in onCreate and closed in
	 * onDestroy.
	 */
	private Cursor mCursor;
	private MediaRecorder mRecorder;
	/**
	 * Path of the current recording; set to null when setup or stop fails, so stopRecording then
	 * sends nothing.
	 */
	private String mVoicePath;
	private long mVoiceStart;

	/**
	 * An empty name makes title() look the name up in the data source; a non-empty msg is put into
	 * the input box as a draft.
	 */
	public static Intent getIntent(Activity from, long buddyId, String name, int chattype, String msg, int isVoice) {
		Intent i = new Intent(from, NewChatActivity.class);
		i.putExtra(EXTRA_BUDDY_ID, buddyId);
		i.putExtra(EXTRA_NAME, name);
		i.putExtra(EXTRA_CHAT_TYPE, chattype);
		i.putExtra(EXTRA_MSG, msg);
		i.putExtra(EXTRA_ISVOICE, isVoice);
		return i;
	}

	/**
	 * Group conversations use chat type 1.
	 */
	public static Intent getIntentGroup(Activity from, long groupId, String groupName, String msg, int isVoice) {
		return getIntent(from, groupId, groupName, 1, msg, isVoice);
	}

	/**
	 * Single conversations use chat type 0 and an empty name, so the title comes from the contact
	 * table.
	 */
	public static Intent getIntentSingle(Activity from, long id, String msg, int isVoice) {
		return getIntent(from, id, "", 0, msg, isVoice);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chat);
		Intent intent = getIntent();
		mBuddyId = intent.getLongExtra(EXTRA_BUDDY_ID, -1);
		mChatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 0);
		mIsVoice = intent.getIntExtra(EXTRA_ISVOICE, 0);
		setTitle(title(intent.getStringExtra(EXTRA_NAME)));
		mInput = (EditText) findViewById(R.id.chat_input);
		if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_MSG))) {
			mInput.setText(intent.getStringExtra(EXTRA_MSG));
		}
		// The same account, buddy and chat type filter is used by the unread reset in onResume, so
		// both address the same conversation.
		mCursor = getContentResolver().query(Ws.MessageTable.CONTENT_URI, null,
				"account_name=? and buddy_id=? and chat_type=?",
				new String[] { getAccountName(), String.valueOf(mBuddyId), String.valueOf(mChatType) }, "sent_time");
		((ListView) findViewById(R.id.chat_history)).setAdapter(new MessageAdapter(this, mCursor));
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.chat_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
			}
		});
		// Holding the voice button records, and release or cancel stops the recording and sends
		// it. Returning true consumes the gesture, so the later up event also reaches this
		// listener.
		findViewById(R.id.chat_voice).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecording();
				}
				return true;
			}
		});
	}

	/** The group's or the contact's name when the caller gave none. */
	private String title(String name) {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		// Group chats look the name up among the contact groups and other chats among the
		// contacts; an unknown id gives an empty title.
		if (mChatType == 1) {
			ClazzWorkContactGroup group = getDataSource().getContactGroupById(getAccountName(), mBuddyId);
			return group == null ? "" : group.group_name;
		}
		ClazzWorkContact contact = getDataSource().getContactById(getAccountName(), mBuddyId);
		return contact == null ? "" : contact.name;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the service which conversation is on screen; onPause resets it with -1, -1.
		setActive(mBuddyId, mChatType);
		// the conversation is read: its unread count goes
		ContentValues cv = new ContentValues();
		cv.put("unread_count", 0);
		// Voice homework threads are kept in ThreadTable2, so the unread reset must target the
		// table that matches mIsVoice.
		getContentResolver().update(mIsVoice == 1 ? Ws.ThreadTable2.CONTENT_URI : Ws.ThreadTable.CONTENT_URI, cv,
				"account_name=? and buddy_id=? and chat_type=?",
				new String[] { getAccountName(), String.valueOf(mBuddyId), String.valueOf(mChatType) });
	}

	@Override
	protected void onPause() {
		super.onPause();
		setActive(-1, -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/** Runs the call on the chat service, once it is bound. */
	private void withService(final ServiceCall call) {
		// callWhenServiceConnected defers the runnable until the app's chat service is connected,
		// so callers may use this at any point; a RemoteException is only logged and the call is
		// dropped.
		mApp.callWhenServiceConnected(new Runnable() {
			@Override
			public void run() {
				try {
					call.run(mApp.getChatService());
				} catch (RemoteException e) {
					L.e(NewChatActivity.this, "chat service: " + e);
				}
			}
		});
	}

	/**
	 * Lets each caller's body throw RemoteException, which withService catches in one place.
	 */
	private interface ServiceCall {
		void run(IChatService service) throws RemoteException;
	}

	private void setActive(final long buddyId, final int chatType) {
		withService(new ServiceCall() {
			@Override
			public void run(IChatService service) throws RemoteException {
				service.setActiveBuddyId(buddyId, chatType);
			}
		});
	}

	private void sendText() {
		String text = mInput.getText().toString();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// The input is cleared before the message is sent, so a second tap on send finds it empty
		// and returns early.
		mInput.setText("");
		ContentValues cv = new ContentValues();
		cv.put("account_name", getAccountName());
		cv.put("buddy_id", mBuddyId);
		cv.put("sender_id", mAccountManager.getAccount().getUserId());
		cv.put("body", text);
		cv.put("is_inbound", 0);
		cv.put("type", mIsVoice == 1 ? 8 : 1);
		cv.put("sent_time", System.currentTimeMillis());
		cv.put("chat_type", mChatType);
		cv.put("outbound_status", 1);
		// The row is written with is_inbound 0 and outbound_status 1 before the service is called;
		// the list's auto-requerying cursor picks it up from the provider.
		getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
		// Group conversations use the group builder; both builders receive mIsVoice.
		final String message = mChatType == 1 ? SendAction.sendTextToGroup(mBuddyId, text, mIsVoice)
				: SendAction.sendText(mBuddyId, text, mIsVoice);
		withService(new ServiceCall() {
			@Override
			public void run(IChatService service) throws RemoteException {
				service.send(message);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a URI are ignored.
		if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		final String path = localFile(data.getData());
		// A picture that could not be turned into a local file is dropped without a message to the
		// user.
		if (path == null) {
			return;
		}
		withService(new ServiceCall() {
			@Override
			public void run(IChatService service) throws RemoteException {
				service.sendPicFile(mBuddyId, path, mChatType, 0, mIsVoice);
			}
		});
	}

	/** The picked picture as a file: a file URI's own path, else a copy in the download folder. */
	private String localFile(Uri uri) {
		// A file URI already names a readable path, so no copy is made; any other URI is copied
		// because the service takes a file path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The copy is named after the current millisecond in the download workspace.
		// Try-with-resources closes both streams even when the copy fails, and any error returns
		// null.
		File file = new File(mApp.getWorkspaceDownload(), "pic_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(uri);
				FileOutputStream out = new FileOutputStream(file)) {
			FileUtil.copy(in, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			L.e(this, "picture: " + e);
			return null;
		}
	}

	private void startRecording() {
		// Each press writes a new .amr file named after the press time, recorded as AMR narrowband
		// from the microphone.
		mVoicePath = new File(mApp.getWorkspaceVoice(), System.currentTimeMillis() + ".amr").getAbsolutePath();
		mVoiceStart = System.currentTimeMillis();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mVoicePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			L.e(this, "record: " + e);
			// If setup fails, the recorder is released and both fields are set to null, so the
			// matching release sends nothing.
			if (mRecorder != null) {
				mRecorder.release();
			}
			mRecorder = null;
			mVoicePath = null;
		}
	}

	/** Sends the recording (at least one second, rounded up) when there is one. */
	private void stopRecording() {
		if (mRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
				// such as right after start; the path is then cleared so the partial file is not
				// sent.
				mRecorder.stop();
			} catch (RuntimeException e) {
				L.e(this, "record: " + e);
				mVoicePath = null;
			}
			mRecorder.release();
			mRecorder = null;
		}
		final String path = mVoicePath;
		// Rounds up to whole seconds: a 2300 ms hold gives (2300 + 999) / 1000 = 3, and a 200 ms
		// hold gives 1199 / 1000 = 1. The max keeps even a zero-length hold at 1.
		final int seconds = (int) Math.max(1, (System.currentTimeMillis() - mVoiceStart + 999) / 1000);
		// Also skips sending when the recorder never created the file.
		if (path == null || !new File(path).isFile()) {
			return;
		}
		withService(new ServiceCall() {
			@Override
			public void run(IChatService service) throws RemoteException {
				service.sendVoiceFile(mBuddyId, path, mChatType, seconds, 0, mIsVoice);
			}
		});
	}

	/** A message row: who said it and what (text, or a word for a picture or a voice message). */
	private class MessageAdapter extends CursorAdapter {
		MessageAdapter(Context context, Cursor c) {
			// autoRequery true makes the list refresh when the message table changes, including
			// rows that sendText inserts.
			super(context, c, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			boolean inbound = c.getInt(c.getColumnIndexOrThrow("is_inbound")) == 1;
			int type = c.getInt(c.getColumnIndexOrThrow("type"));
			String body = c.getString(c.getColumnIndexOrThrow("body"));
			String text;
			// For types 2 and 7 the first comma-separated field of the body is shown after the
			// audio or voice homework word, followed by a double quote.
			if (type == 2 || type == 7) {
				text = getString(type == 7 ? R.string.voicehomework : R.string.audio) + " " + body.split(",")[0] + "\"";
			} else if (type == 3 || type == 9) {
				text = getString(R.string.pic);
			} else {
				text = body;
			}
			String who = "";
			// Rows this user sent carry no name; incoming rows get the sender's contact name as a
			// prefix when that contact is known.
			if (inbound) {
				ClazzWorkContact sender = getDataSource().getContactById(getAccountName(),
						c.getLong(c.getColumnIndexOrThrow("sender_id")));
				who = sender == null ? "" : sender.name + ": ";
			}
			TextView tv = (TextView) view;
			tv.setText(who + text);
			// Incoming rows sit on the left on the incoming colour, and this user's rows sit on
			// the right on the outgoing colour.
			tv.setGravity(inbound ? Gravity.LEFT : Gravity.RIGHT);
			tv.setBackgroundResource(inbound ? R.color.im_in_bg : R.color.im_out_bg);
		}
	}
}
