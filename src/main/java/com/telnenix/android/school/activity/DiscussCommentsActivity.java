/*
 * Shows the comments of one discussion, chosen by the id passed in the starting intent, in a
 * pull-to-refresh list with an input box for adding a comment. Creation, pulling down and a
 * successful send all request the first page. Pulling up requests more, using the adapter's
 * minimum id as the boundary. Every request is answered later through onUpdate, which tells
 * results apart by a numeric code, ends the pull animation or closes the sending dialog, and then
 * fills the adapter or reports the failure. Pull-up is switched on only after a first page of
 * exactly 25 comments.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListCommentResult;
import com.telnenix.android.school.data.adapter.CommentListAdapter;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.AddDiscussCommentTask;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshBase.Mode;
import com.telnenix.android.school.widget.PullToRefreshBase.OnRefreshListener2;

public class DiscussCommentsActivity extends SchoolListActivity {
	/**
	 * Key under which getIntent stores the discussion id and onCreate reads it back.
	 */
	private static final String EXTRAS_ID = "extras_id";

	private long mDiscussId;

	private CommentListAdapter mAdapter;

	private EditText mCommentEdit;

	private Button mSendBtn;
	
	/**
	 * Both pull gestures only start requests through the task manager; their results come back
	 * later through onUpdate, not here.
	 */
	private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			doGetMore();
		}

	};
	
	/**
	 * Packs the discussion id as a long extra; onCreate finishes the activity when the intent
	 * carries no extras at all.
	 */
	public static Intent getIntent(Context from, long id) {
		Intent intent = new Intent(from, DiscussCommentsActivity.class);
		intent.putExtra(EXTRAS_ID, id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.discuss_comments);
		
		Bundle extras = getIntent().getExtras();
		// Returning right after finish keeps the rest of setup from running with no id to load.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}
		// A bundle that lacks this key yields 0 here rather than failing.
		mDiscussId = extras.getLong(EXTRAS_ID);		
		
		mAdapter = new CommentListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);

		setEmpty(R.string.no_comments);
		setTitle(R.string.comment_list);
		mCommentEdit = (EditText)findViewById(R.id.input_comment);
		mSendBtn = (Button)findViewById(R.id.send_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doSend();
			}
		});	
		
		doGet();		
	}

	private void doGet() {
		getTaskManager().getDiscussComments(mDiscussId);		
	}
	
	private void doGetMore() {		
		// The adapter's minimum id is passed as the paging boundary, so the request asks for
		// entries beyond those already listed.
		getTaskManager().getDiscussCommentsMore(mDiscussId, mAdapter.getMinId());		
	}
		
	private void doSend() {
		String comment = mCommentEdit.getEditableText().toString();
		// Only an empty string is refused; text made of spaces is still sent.
		if (TextUtils.isEmpty(comment)) {
			UIUtilities.showToast(this, R.string.comment_content_null);			
		} else {
			// The dialog is shown before the request so the code 44 result in onUpdate has one to
			// dismiss; cancelling it stops the add task.
			showDialog(SendingDialogFragment.class);
			getTaskManager().addDiscussComment(mDiscussId, comment, getAccount().getUserName(), getAccount().getClassId(), 0);			
		}
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Codes 42 and 43 carry comment pages and must end the pull animation on both success and
		// failure; 44 answers a send.
		if (what == 42) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}			
		} else if (what == 43) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		} else if (what == 44) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				onCommentSucced();
			}
		}
	}

	
	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		ListCommentResult result = (ListCommentResult)data;
		mAdapter.add(result.getComments(), false);
		if (mAdapter.isEmpty()) {
			showEmpty(true);
		} else {
			showEmpty(false);
		}
		// Only a count of exactly 25 enables pull-up: 25 comments switch to BOTH, while 10 or 26
		// leave the mode as it was.
		if (mAdapter.getCount() == 25) {
			mList.setMode(Mode.BOTH);
		}
	}
	
	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");
		ListCommentResult result = (ListCommentResult)data;
		int countBefore = mAdapter.getCount();
		mAdapter.add(result.getComments(), true);
		// A page of fewer than 25 new entries turns pull-up off again.
		if (mAdapter.getCount() - countBefore < 25) {
			mList.setMode(Mode.PULL_FROM_START); // 不让往上拉了
		}
	}

	private void onCommentSucced() {
		UIUtilities.showToast(this, R.string.comment_succed);
		mCommentEdit.setText("");
		// Reloads the first page so the new comment appears in the list.
		doGet();
	}
	
	/**
	 * Progress dialog shown while a comment is being sent; cancelling it stops the
	 * AddDiscussCommentTask.
	 */
	public static class SendingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.sending_comment);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(AddDiscussCommentTask.class);	
		}		
	}
}
