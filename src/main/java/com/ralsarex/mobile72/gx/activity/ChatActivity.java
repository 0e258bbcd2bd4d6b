/*
 * One static Refresher is registered with IMClient and NotificationCenter, and it reaches the open
 * screen through activityInstance. onCreate reads the bundle, adds the group prefix to a bare
 * temporary-group id, then clears and reloads the conversation. onResume tells BaseApplication
 * which chat is in front and redraws the list. onPause resets that. refresh rebuilds the list from
 * the conversation's messages each time.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.Contact;
import com.ralsarex.mobile72.gx.data.Group;

import java.sql.SQLException;

import info.emm.messenger.ChatManager;
import info.emm.messenger.IMClient;
import info.emm.messenger.MQ;
import info.emm.messenger.NotificationCenter;
import info.emm.messenger.VYConversation;
import info.emm.messenger.VYEventListener;

/**
 * One chat over MQTT: the "data" extra names the peer ("chatid", a user id or a bare group id for
 * a temporary group), "chattype" (1 group) and "name". Shows the conversation's text messages and
 * sends the typed text.
 */
public class ChatActivity extends BaseActivity {

	/**
	 * This is the chat screen created last and not yet destroyed. REFRESHER reaches a screen only
	 * through it.
	 */
	public static ChatActivity activityInstance;

	/** Refreshes the open chat when a message arrives, a send is answered or history loads. */
	private static final Refresher REFRESHER = new Refresher();

	/**
	 * It is static and holds no state, so one instance serves every chat screen. Message arrival
	 * and send responses both go through didReceivedNotification with id 0, and that method
	 * ignores its arguments.
	 */
	private static class Refresher implements VYEventListener, NotificationCenter.NotificationCenterDelegate {
		@Override
		public void onMessageArrival(MQ.VYMessage message) {
			didReceivedNotification(0);
		}

		@Override
		public void onSendMessageResponse(MQ.VYMessage message) {
			didReceivedNotification(0);
		}

		@Override
		public void didReceivedNotification(int id, Object... args) {
			// This is null when no chat screen exists, so events that arrive then are dropped.
			if (activityInstance != null) {
				activityInstance.refresh();
			}
		}
	}

	private String mChatId;
	private MQ.VYMessage.ChatType mChatType;
	private boolean mNeedSetTitle;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		setContentView(R.layout.activity_chat);
		Bundle data = getIntent().getBundleExtra("data");
		// Any chattype other than 1 is treated as a single chat.
		mChatType = data.getInt("chattype") == 1 ? MQ.VYMessage.ChatType.CHATTYPE_GROUP
				: MQ.VYMessage.ChatType.CHATTYPE_SINGLE;
		mChatId = data.getString("chatid");
		// A temporary group's id may arrive bare. The prefix makes it match the id used for
		// sending and for the conversation lookup, so 15 becomes g72_15. An id that is already
		// prefixed is left as it is.
		if (data.getBoolean("isTempGroup") && !mChatId.startsWith(Consts.APP_ID0)) {
			mChatId = Consts.APP_ID0 + mChatId;
		}
		setTitle(data.getString("name"));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText input = (EditText) findViewById(R.id.edt_input);
				if (input.getText().length() > 0) {
					MQ.VYMessage message = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
					message.addBody(new MQ.textMessageBody(input.getText().toString()));
					message.setChatType(mChatType);
					message.setTo(mChatId);
					// The text box is cleared as soon as the message is handed over. The list only
					// shows the message after REFRESHER is called for the send response or an
					// arrival.
					IMClient.getInstance().SendMessage(message);
					input.setText("");
				}
			}
		});
		// The listeners are registered before the load below, so the notification of the loaded
		// history can reach refresh.
		IMClient.getInstance().registerEventListener(REFRESHER);
		NotificationCenter.getInstance().addObserver(REFRESHER, 1003);
		VYConversation chat = ChatManager.getInstance().getConversation(mChatId, mChatType);
		// Clearing the cached messages first means the screen starts from what loadMessages(20)
		// fetches, not from messages the conversation held before.
		chat.getMessages().clear();
		chat.loadMessages(20);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setNeedSetTitle sets this flag. The group name is read from the database once, and then
		// the flag is cleared.
		if (mNeedSetTitle) {
			mNeedSetTitle = false;
			try {
				// This expects a group chat id: the g72_ prefix is cut off and the rest is parsed,
				// so g72_15 queries groupId 15.
				Group group = getDBHelper().getGroupDao().queryBuilder().where()
						.eq("groupId", Long.parseLong(mChatId.substring(Consts.APP_ID0.length()))).queryForFirst();
				if (group != null) {
					setTitle(group.getName());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Tells the application which chat is in front: 2 and the id for a group, 1 and the id for
		// a single chat. onPause resets this to 0 and an empty id.
		BaseApplication.getInstance().setInChat(mChatType == MQ.VYMessage.ChatType.CHATTYPE_GROUP ? 2 : 1, mChatId);
		// Refreshing on each resume shows messages that arrived while the screen was paused.
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseApplication.getInstance().setInChat(0, "");
	}

	/** Shows the conversation's text messages, oldest first. */
	public void refresh() {
		VYConversation chat = ChatManager.getInstance().getConversation(mChatId, mChatType);
		// The list is rebuilt from scratch each time, so the rows never hold duplicates. Messages
		// whose body is not text are skipped.
		mAdapter.clear();
		for (MQ.VYMessage m : chat.getMessages()) {
			if (m.getBody() instanceof MQ.textMessageBody) {
				mAdapter.add(sender(m.getFrom()) + ": " + ((MQ.textMessageBody) m.getBody()).getMessage());
			}
		}
	}

	/** The sender's name where the account has that contact, else its chat id. */
	private String sender(String from) {
		try {
			// Only u72_ ids name users; for u72_42 the code looks up contact id 42 under the
			// current account. Other ids, unknown contacts and failed queries fall back to the raw
			// id.
			if (from.startsWith(Consts.APP_ID)) {
				Contact contact = getDBHelper().getContactData().queryBuilder().where().eq("loginName", getAccountName())
						.and().eq("id", Long.parseLong(from.substring(Consts.APP_ID.length()))).queryForFirst();
				if (contact != null) {
					return contact.getName();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return from;
	}

	/** Set when the group was renamed while the chat stayed open. */
	public void setNeedSetTitle(boolean needSetTitle) {
		mNeedSetTitle = needSetTitle;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat screen may already have replaced the static instance, so the field is
		// cleared only while it still points at this one.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}
}
