/*
 * Looks up the pull-to-refresh list, the empty-text view and the progress container after each
 * content change, and toggles their visibility. Unlike the grid version, there is no check that
 * the list exists.
 */
package com.telnenix.android.school.activity.base;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.widget.PullToRefreshListView;

public class SchoolListActivity extends SchoolActivity {
	protected PullToRefreshListView mList;
	protected TextView mEmpty;
	protected View mProgressBar;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Found under the platform's empty id.
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
		mProgressBar = findViewById(R.id.progress_container);
	}

	public PullToRefreshListView getList() {
		return mList;
	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean show) {
		// GONE removes the list from layout, so the empty view or progress container can take its
		// place.
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
