/*
 * Lists the chat threads of the current account from a content provider, newest received message
 * first, and opens a chat when a suitable thread is tapped. The isvoice argument chooses the
 * provider table (ThreadTable2 when it is 1, ThreadTable otherwise) and the ChatListItem init
 * variant used per row. onCreateView runs the query, binds the cursor through ThreadAdapter, and
 * registers a ContentObserver that keeps the empty label in step with the row count. onDestroyView
 * unregisters the observer and closes the cursor. A button either opens the confirmation list
 * (teachers) or asks the task manager to confirm homework, whose result comes back through
 * onUpdate as a toast.
 */
package com.telnenix.android.school.fragment.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.AffrimInfoListActivity;
import com.telnenix.android.school.activity.NewChatActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.ChatListItem;

public class ChatsFragment extends SchoolFragment  {
	private static final String EXTRAS_NOTIFY = "extras_notify";

	/**
	 * Both projections name the same twelve columns in the same order. Only the URI queried
	 * differs between the modes.
	 */
	private static final String[] THREAD_PORJECTION = new String[] {
			"_id", "buddy_id", "msg_body",
			"msg_id", "msg_is_inbound",
			"msg_outbound_status", "msg_receive_time",
			"msg_sent_time", "msg_type",
			"unread_count", "user_id", "chat_type" };
	private static final String[] THREAD_PORJECTION2 = new String[] {
			"_id", "buddy_id", "msg_body",
			"msg_id", "msg_is_inbound",
			"msg_outbound_status", "msg_receive_time",
			"msg_sent_time", "msg_type",
			"unread_count", "user_id",
			"chat_type" };
	/**
	 * This field is set in queryHistory, so anything that uses it must run after that call.
	 */
	private ContentResolver cr;

	private ListView mListView;
	private TextView empty;
	private Cursor mThreadsCursor;
	private ThreadAdapter mAdapter;
	private View mArrowDownView;
	private ContentObserver mObserver;

	public static ChatsFragment newInstance(int isvoice) {
		ChatsFragment fragment = new ChatsFragment();
		Bundle args = new Bundle();
		args.putInt("isvoice", isvoice);
		fragment.setArguments(args);
		return fragment;
	}

	public ChatsFragment() {
	}

	Button box, box1;

	private int mIsVoice;

	private View view;

	private RelativeLayout title_name_layout;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mIsVoice = getArguments().getInt("isvoice", 0);
		}
		// The instance is kept across configuration changes. onCreateView still runs again on the
		// new view, so it queries and registers again, which is why onDestroyView releases both.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	int itemnum;

	private TextView tips;

	private Button mBtnAffrim;

	public static int pos;

    private float startX;

    private float endX;

    private Animation mRotateDownAnima;

    private Animation mRotateUpAnima;

    float startY,endY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chat_history_list, container, false);
		mListView = (ListView) view.findViewById(R.id.list);

		empty = (TextView) view.findViewById(R.id.empty);
		tips=(TextView) view.findViewById(R.id.tips);
		mBtnAffrim = (Button) view.findViewById(R.id.affrim_today);
		if (mIsVoice == 1) {
			tips.setVisibility(View.VISIBLE);
			mBtnAffrim.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.GONE);
			mBtnAffrim.setVisibility(View.GONE);
		}

		// Teachers get a relabelled button. For everyone else the tips are hidden whatever the
		// mode, so tips show only for a teacher in voice mode, while the button shows in voice
		// mode for any role.
		if (isTeacher()) {
			mBtnAffrim.setText("作业接收详情");
		}else{
			tips.setVisibility(View.GONE);
		}

		// This must run before the observer is registered below, because it creates mAdapter and
		// assigns cr, which would otherwise still be null on first creation.
		queryHistory();
		mListView.setOnItemClickListener(mOnItemClickListener);
		// The observer watches the same table that was queried. On a change it only updates the
		// empty label from the adapter's current count.
		if (mIsVoice == 1) {
			cr.registerContentObserver(Ws.ThreadTable2.CONTENT_URI, true,
					mObserver = new ContentObserver(new Handler()) {
						public void onChange(boolean selfChange) {
							showempty();
						}
					});
		} else {
			cr.registerContentObserver(Ws.ThreadTable.CONTENT_URI, true,
					mObserver = new ContentObserver(new Handler()) {
						public void onChange(boolean selfChange) {
							showempty();
						}

					});
		}
		mBtnAffrim.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Teachers open the confirmation list screen. Other users start the homework
				// confirmation task, whose result is handled in onUpdate.
				if(isTeacher()){
					startActivity(new Intent(getActivity(),AffrimInfoListActivity.class));
				}else{
					getTaskManager().affirmHomeWork(getAccountName());
				}
			}
		});
		return view;
	}
	/**
	 * Opens the chat screen for one thread. Empty strings are passed for the two text arguments,
	 * and the current mode is forwarded.
	 */
	void browerHistoryChat(long buddyId, int chattype) {
		startActivity(NewChatActivity.getIntent(getActivity(), buddyId, "",
				chattype, "", mIsVoice));
	}

	@Override
	public void onResume() {
		super.onResume();
		showempty();
	}

	@Override
	public void onDestroyView() {
		// The observer is released and the cursor closed together with the view, and both fields
		// are set to null. A retained instance then starts clean when onCreateView runs again.
		if (mObserver != null) {
			cr.unregisterContentObserver(mObserver);
			mObserver = null;
		}
		if (mThreadsCursor != null) {
			mThreadsCursor.close();
			mThreadsCursor = null;
		}
		super.onDestroyView();
	}

	private void queryHistory() {
		cr = getActivity().getContentResolver();
		// Only rows whose account_name equals the current account name are returned, sorted by
		// msg_receive_time descending.
		if (mIsVoice == 1) {
			mThreadsCursor = cr.query(Ws.ThreadTable2.CONTENT_URI,
					THREAD_PORJECTION2, "account_name=?",
					new String[] { String.valueOf(getAccountName()) },
					"msg_receive_time desc");
		} else {
			mThreadsCursor = cr.query(Ws.ThreadTable.CONTENT_URI,
					THREAD_PORJECTION, "account_name=?",
					new String[] { String.valueOf(getAccountName()) },
					"msg_receive_time desc");
		}
		mAdapter = new ThreadAdapter(getActivity(), mThreadsCursor);
		mListView.setAdapter(mAdapter);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped list position is used directly as the cursor row, so rows and positions
			// must stay one to one.
			mThreadsCursor.moveToPosition(position);
			int msgtype;
			if (mIsVoice == 1) {
				msgtype = mThreadsCursor.getInt(mThreadsCursor
						.getColumnIndexOrThrow("msg_type"));
			} else {
				msgtype = mThreadsCursor.getInt(mThreadsCursor
						.getColumnIndexOrThrow("msg_type"));
			}
			// Only message types 1, 2, 3, 6, 7, 8 and 9 open a chat. For example, a thread whose
			// type is 4 or 5 does nothing when tapped.
			if (msgtype == 1 || msgtype == 2 || msgtype == 3
					|| msgtype == 6 || msgtype == 7
					|| msgtype == 8 || msgtype == 9) {
				Log.d("TYPE_MSG_MSG", "TYPE_MSG_MSG:");
				long buddyId;
				int chattype;
				if (mIsVoice == 1) {
					buddyId = mThreadsCursor.getLong(mThreadsCursor
							.getColumnIndexOrThrow("buddy_id"));
					chattype = mThreadsCursor.getInt(mThreadsCursor
							.getColumnIndexOrThrow("chat_type"));
				} else {
					buddyId = mThreadsCursor.getLong(mThreadsCursor
							.getColumnIndexOrThrow("buddy_id"));
					chattype = mThreadsCursor.getInt(mThreadsCursor
							.getColumnIndexOrThrow("chat_type"));
				}
				browerHistoryChat(buddyId, chattype);
			}
		}
	};

	/**
	 * Each row is a ChatListItem. newView prepares it once for the current mode, and bindView
	 * fills it from the cursor row and hides its delete button.
	 */
	private final class ThreadAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;

		public ThreadAdapter(Context context, Cursor c) {
			super(context, c);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((ChatListItem) view).bindView(cursor, mIsVoice);
			Button delBtn=(Button) view.findViewById(R.id.chat_delete);
			delBtn.setVisibility(View.GONE);
			cursor.getPosition();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ChatListItem listItem = (ChatListItem) mLayoutInflater.inflate(
					R.layout.chat_history_list_item, parent, false);
			// Voice mode uses init2 and other modes use init, matching the table that was queried.
			if (mIsVoice == 1) {
				listItem.init2(cursor);
			} else {
				listItem.init(cursor);
			}
			return listItem;
		}
	}

	/**
	 * The empty label shows exactly when the adapter has no rows. It relies on mAdapter having
	 * been created in onCreateView.
	 */
	private void showempty() {
		if (mAdapter.getCount() > 0) {
			empty.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		// 87: result of the homework confirmation task
		if(what==87){
			// Assumes task 87 always delivers a Result; its summary text is shown as a toast.
			Result affrimResult=(Result) result;
			UIUtilities.showToast(getActivity(), affrimResult.getSummary());
		}
	}
}
