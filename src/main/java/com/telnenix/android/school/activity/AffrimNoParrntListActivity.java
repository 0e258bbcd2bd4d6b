/*
 * Lists the parents who did not confirm for one date, passed in as an intent extra, with an avatar
 * and a dial button per row. getIntent builds the launching intent. init reads the date into
 * mTime, and syncFromNetwork asks the task manager for the parents of mTime. onUpdate with code 88
 * ends the loading state and either replaces the adapter rows or shows the empty text. Pull
 * gestures, onCreate and onResume all trigger the same reload.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.AffirmNoParent;
import com.telnenix.android.school.data.AffirmNoParentResult;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.task.network.GetAffrimInfoListTask;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未接收家长列表
 * 
 */
public class AffrimNoParrntListActivity extends SchoolActivity{

	/**
	 * The adapter keeps this list instance and setLists refills it in place.
	 */
	private List<AffirmNoParent> mAffirms = new ArrayList<AffirmNoParent>();

	private AffrimNoParentListAdapter mAdapter;

	private PullToRefreshListView mList;
	private View mProgressBar;
	private TextView mEmpty;
	private View mPullView;

	private AffirmNoParentResult mResult;


	/**
	 * Date string taken from the row tapped in AffrimInfoListActivity; it is sent unchanged as the
	 * request key.
	 */
	private String mTime;

	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			syncFromNetwork();
		}
	};
	
	private static final String EXTRAS_TIME = "affirmtime";
	/**
	 * Builds the intent that opens this screen, storing time under EXTRAS_TIME for init to read
	 * back.
	 */
	public static Intent getIntent(Context from,String time) {
		Intent intent = new Intent(from, AffrimNoParrntListActivity.class);
		intent.putExtra(EXTRAS_TIME, time);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.affrim_no_parent_list);
		init();
		syncFromNetwork();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running task of that class when the screen is destroyed.
		getTaskManager().stopTask(GetAffrimInfoListTask.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private List<AffirmNoParent> createdata(){
		List<AffirmNoParent> list= new ArrayList<AffirmNoParent>();
		AffirmNoParent obj=new AffirmNoParent();
		obj.setParentid(1L);
		obj.setParentname("张三");
		obj.setTel("11111111");
		obj.setUserimage("http://p9.qhimg.com/dr/100_100_100/t01f720d8488e244fa3.jpg");
		list.add(obj);
		return list;
	}

	private void init() {
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mAdapter = new AffrimNoParentListAdapter(mAffirms);
		mList.setOnItemClickListener(mOnItemClick);
		mList.setOnRefreshListener(mOnRefreshListener);
		
		mList.getRefreshableView().setAdapter(mAdapter);
		
		
		
		// Both pull directions reload the full list for mTime.
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncFromNetwork();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncFromNetwork();
            }

        });

		mProgressBar = findViewById(R.id.progress_container);
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mEmpty.setText("无家长");
		mPullView = findViewById(R.id.base_pull_load_list_layout);
		setTitle("未接收家长");
		
		  Intent intent = getIntent();
	        Bundle extras = intent.getExtras();
	        // finish() does not return from init, so onCreate still calls syncFromNetwork, with
	        // mTime null in that case.
	        if(extras == null){
	            L.e(this,"intent extras is null");
	            finish();
	        }else{
	            mTime = extras.getString(EXTRAS_TIME);
	        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		syncFromNetwork();
	}

    /**
     * The full-screen progress view shows only while the list is empty; the reply is handled in
     * onUpdate.
     */
    private void syncFromNetwork() {
        L.d(this, "syncFromNetwork");
        showProgressIfNeed();
        getTaskManager().GetUnAffirmParent(mTime);
    }

	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the list, stops the pull animation and hides the progress view on every reply.
	 */
	private void onSyncEnd() {
		if (mList.getVisibility() != View.VISIBLE) {
            mList.setVisibility(View.VISIBLE);
		}
        mList.onRefreshComplete();
		if (mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
	}

	private void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Code 88 is this screen's reply. On failure the existing rows are kept, and the empty
		// text appears only if there are none.
		if (what == 88) {
			onSyncEnd();
			if (!successed) {
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		} 
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		mResult = (AffirmNoParentResult) data;
		mAdapter.setLists(mResult.getMlist());
		showEmpty(mAdapter.isEmpty());
	}


	class AffrimNoParentListAdapter  extends BaseAdapter{

		private List<AffirmNoParent> mAffrims;

		AffrimNoParentListAdapter(List<AffirmNoParent> list) {
			this.mAffrims = list;
		}

		@Override
		public int getCount() {
			return  mAffrims.size();
		}

		@Override
		public Object getItem(int position) {
			return mAffrims.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.address_book_noaffirm_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (CircularImage) convertView.findViewById(R.id.sms_contact_avatar);
				holder.sms_contact_name = (TextView) convertView.findViewById(R.id.sms_contact_name);
				holder.call_photo_btn = (ImageButton) convertView.findViewById(R.id.call_photo_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// final so the click listener below can capture this row's parent.
			final AffirmNoParent obj = (AffirmNoParent) getItem(position);
			holder.sms_contact_name.setText(obj.getParentname());
			ImageUtils.displayAvatar(obj.getUserimage(), holder.avatar);
			// A new listener is set on every bind, so a recycled row dials the parent it now
			// shows, not the one it showed before.
			holder.call_photo_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty number, or the literal text "null", counts as no phone number and
					// shows a toast instead of dialing.
					if (TextUtils.isEmpty(obj.getTel()) || "null".equals(obj.getTel())) {
						UIUtilities.showToast(AffrimNoParrntListActivity.this, R.string.no_phone_number);
					} else {
						Uri uri = Uri.parse("tel:" + obj.getTel());
						// ACTION_DIAL opens the dialer with the number filled in and places no
						// call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

		/**
		 * Clears and refills the shared list, then notifies, so the ListView redraws with the new
		 * parents.
		 */
		public void setLists(List<AffirmNoParent> lists) {
			this.mAffrims.clear();
			this.mAffrims.addAll(lists);
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		CircularImage avatar;
		TextView sms_contact_name;
		ImageButton call_photo_btn;
	}

}
