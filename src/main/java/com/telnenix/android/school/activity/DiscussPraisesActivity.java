/*
 * Lists the praises of one discussion, chosen by the id in the starting intent, in a
 * pull-to-refresh list with a button that adds a praise from the current account. Creation,
 * pulling down and a successful praise all request the list again. Results return through onUpdate
 * keyed by code: 80 for the list, 81 for a further page and 82 for an added praise. The list
 * switches to both pull directions after a first load of exactly 25 entries, and back to
 * pull-from-start when a further page adds fewer than 25.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListPraiseResult;
import com.telnenix.android.school.data.adapter.PraiseListAdapter;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.AddDiscussCommentTask;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshBase.Mode;
import com.telnenix.android.school.widget.PullToRefreshBase.OnRefreshListener2;

public class DiscussPraisesActivity extends SchoolListActivity {
	/**
	 * Intent key for the discussion id; getIntent writes it and onCreate reads it, getting 0 if
	 * the key is absent.
	 */
	private static final String EXTRAS_ID = "extras_id";

	private long mDiscussId;

	private PraiseListAdapter mAdapter;

	private Button mSendBtn;
	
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
	
	public static Intent getIntent(Context from, long id) {
		Intent intent = new Intent(from, DiscussPraisesActivity.class);
		intent.putExtra(EXTRAS_ID, id);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.discuss_praises);
		
		Bundle extras = getIntent().getExtras();
		// No extras means no id, so the activity closes before building any views.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
			return;
		}
		mDiscussId = extras.getLong(EXTRAS_ID);		
		
		mAdapter = new PraiseListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);

		setEmpty(R.string.no_praises);
		setTitle(R.string.praise_list);		
		mSendBtn = (Button)findViewById(R.id.praise_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				doSend();
			}
		});	
		
		doGet();		
	}

	private void doGet() {
		getTaskManager().getDiscussPraises(mDiscussId);		
	}
	
	private void doGetMore() {		
		
	}
		
	private void doSend() {
		showDialog(SendingDialogFragment.class);
		// Sends the account's user-or-child id together with its name and class; the dialog shown
		// first is dismissed when code 82 arrives.
		getTaskManager().addDiscussPraise(mDiscussId, getUserOrChildId(), getAccount().getUserName(), getAccount().getClassId());			
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// The list codes end the pull animation on both success and failure, so the list does not
		// stay in its refreshing state.
		if (what == 80) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}			
		} else if (what == 81) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		} else if (what == 82) {
			dismissDialog(SendingDialogFragment.class);
			if (!successed) {
				onRequestFail(data);
			} else {
				onPraiseSucced();
			}
		}
	}

	
	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		ListPraiseResult result = (ListPraiseResult)data;
		mAdapter.add(result.getmPraises(), false);
		if (mAdapter.isEmpty()) {
			showEmpty(true);
		}
		// A first load of exactly 25 praises enables pull-up.
		if (mAdapter.getCount() == 25) {
			mList.setMode(Mode.BOTH);
		}
	}
	
	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");
		ListPraiseResult result = (ListPraiseResult)data;
		int before = mAdapter.getCount();
		mAdapter.add(result.getmPraises(), true);
		// Growth is measured as a count difference: 25 before and 40 after is 15 new entries,
		// under 25, so pull-up is turned off.
		if (mAdapter.getCount() - before < 25) {
			mList.setMode(Mode.PULL_FROM_START); // 不让往上拉了
		}
	}

	private void onPraiseSucced() {
		UIUtilities.showToast(this, R.string.praise_succed);
		// Reloads the list so the new praise shows.
		doGet();
	}
	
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
