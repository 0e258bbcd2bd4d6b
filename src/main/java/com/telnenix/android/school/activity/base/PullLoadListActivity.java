/*
 * Sets the pull-to-refresh list layout in onCreate; through DecorTitleActivity's setContentView
 * this also binds the title bar. onContentChanged only passes the call to its parent.
 */
package com.telnenix.android.school.activity.base;

import android.os.Bundle;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.widget.PullToRefreshListView;

public class PullLoadListActivity extends SchoolActivity {

	private PullToRefreshListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pull_load_list);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
}
