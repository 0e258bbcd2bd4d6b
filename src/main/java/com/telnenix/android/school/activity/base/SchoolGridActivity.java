/*
 * Looks up the pull-to-refresh grid, the empty-text view and the progress container after each
 * content change, and offers visibility toggles for them. onContentChanged requires the grid and
 * throws IllegalStateException without it. The empty view and progress container are looked up
 * without a check.
 */
package com.telnenix.android.school.activity.base;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.widget.PullToRefreshGridView;

public class SchoolGridActivity extends SchoolActivity {
	protected PullToRefreshGridView mList;
	protected TextView mEmpty;
	protected View mProgressBar;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// onContentChanged runs after each setContentView, so these lookups see the new layout.
		mList = (PullToRefreshGridView) findViewById(R.id.base_pull_grid);
		if (mList == null) {
			throw new IllegalStateException("PullToRefreshGridView is null");
		}
		mProgressBar = findViewById(R.id.progress_container);
		mEmpty = (TextView) findViewById(android.R.id.empty);
	}

	public PullToRefreshGridView getGrid() {
		return mList;
	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	public void setEmpty(String str) {
		mEmpty.setText(str);
	}

	public void showProgressBar(boolean show) {
		// GONE rather than INVISIBLE, so a hidden view takes up no layout space.
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showGrid(boolean show) {
		mList.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
