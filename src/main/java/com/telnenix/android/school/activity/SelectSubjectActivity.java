/*
 * Lets the user pick one subject from a list loaded over the network and hands it back to the
 * calling screen. onCreate builds the views and starts the request. onUpdate receives the reply
 * and refills the adapter. A tap marks the subject as checked, puts it in the result Intent and
 * closes the activity. MyAdapter reads the activity's mData field directly for its count, items
 * and rows, so that field is the list the screen shows.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Subject;
import com.telnenix.android.school.data.SubjectResult;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SelectSubjectActivity extends SchoolActivity implements
		View.OnClickListener {

	public static final String TAG = "SelectSubjectActivity";
	/**
	 * Extra key under which the chosen Subject goes back to the caller in the result Intent.
	 */
	public final static String SUBJECT_RESULT = "subject_result";
	
	private MyAdapter mAdapter;
	private View mProgressBar;
	private TextView mEmpty;
	private SubjectResult mResult;
	private PullToRefreshListView mList;
	/**
	 * Backing data for the rows; MyAdapter's getters read this field, not their own mList.
	 */
	private ArrayList<Subject> mData = new ArrayList<Subject>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_listview);

		initView();
		// The reply arrives later through onUpdate, which ends the progress state started here.
		syncFromNetwork();
	}

	private void initView() {
		setTitle("选择科目");
		
		mProgressBar = findViewById(R.id.progress_container);

		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mAdapter = new MyAdapter(mData);
		mList.getRefreshableView().setAdapter(mAdapter);
		mEmpty = (TextView) findViewById(android.R.id.empty);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				
				Intent mIntent = new Intent(SelectSubjectActivity.this, NewWriteHomeWorkActivity.class);

				// position counts the list's header views
				position -= mList.getRefreshableView().getHeaderViewsCount();
				// The subject is marked checked before it is placed in the result, so the caller
				// receives it with the flag set.
				mData.get(position).setChecked(true);
				mIntent.putExtra(SUBJECT_RESULT, mData.get(position));
				// The caller gets RESULT_OK only from a tap; leaving any other way gives it no
				// subject.
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	private void syncFromNetwork() {
		showProgressIfNeed();
		getTaskManager().GetSubject();
	}

	private void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showProgressIfNeed() {
		// Progress replaces the list only while nothing is loaded; a later sync with rows present
		// keeps the list on screen.
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
	}

	private void onSyncEnd() {
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
		// The list is shown and its refresh state ended whether or not the request succeeded.
		mList.onRefreshComplete();

		if (mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
		if (mList.getVisibility() != View.VISIBLE) {
			mList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// Only this request code is handled; any other value passed to onUpdate is ignored.
		case 91:
			onSyncEnd();
			if (!successed) {
				// The empty text is turned on only after a failure with no rows; a success leaves
				// its visibility as it was.
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				onSucced(data);
			}
			break;
		}
	}

	private void onSucced(BaseData data) {
		
		L.d(this, "onSucced");
		mResult = (SubjectResult)data;
		// From here mData is the result's list, which getCount, getItem and getView read; the
		// adapter's mList still holds the list created with the activity.
		mData = (ArrayList<Subject>) mResult.getMlist();
		
		mAdapter.setLists(mResult.getMlist());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/*****************************************************************************************************
	 * inner class	
	 ****************************************************************************************************/
	
	class MyAdapter extends BaseAdapter{
		
		private List<Subject> mList;
		
		public MyAdapter(List<Subject> list){
			mList = list;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position); 
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A row view is inflated only when none is offered for reuse; its ViewHolder tag
			// spares the findViewById lookup on recycled rows.
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_list_single_text, null);
				
				holder.textView = (TextView) convertView.findViewById(R.id.list_textshow);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.textView.setText(mData.get(pos).getName());
			
			return convertView;
		}
		
		public void setLists(List<Subject> lists){
			
			// Clears and refills the list the adapter was built with, then notifyDataSetChanged
			// makes the ListView call getCount and getView again.
			mList.clear();
			mList.addAll(lists);
			notifyDataSetChanged();
		}
	}

	class ViewHolder
	{
		public TextView textView;
	}

}
