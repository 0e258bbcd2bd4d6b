/*
 * Fills the shared three-column grid with three box entries and opens the SMS box screen for the
 * one tapped.
 */
package com.telnenix.android.school.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.BgSmsBoxActivity;

/**
 * The teacher's office (job) SMS tab: inbox, outbox and favourites, the boxes 4, 5 and 6 of type 1.
 */
public class JobSmsFragment extends MainBaseFragment {

	private static final int[][] ITEMS = {
			{ R.string.job_sms_inbox, R.drawable.ic_notice },
			{ R.string.job_sms_outbox, R.drawable.ic_parent_reply },
			{ R.string.favbox, R.drawable.ic_favbox } };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, which creates the adapter that getAdapter returns, so the
		// adapter exists by this point.
		getAdapter().loadItems(toList(ITEMS));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position picks the box in the row order of ITEMS: position 0 opens box 4, 1
		// opens box 5 and 2 opens box 6.
		startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 1, 4 + position, 1));
	}
}
