/*
 * Shows one day's timetable for the account's current class. It starts at today and moves one day
 * per press of the previous or next button. mDay is the day cursor: each step moves it, clears the
 * table view and requests that date's courses. Reply 53 then fills the view, labelling sections
 * through mSections.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.SchoolTableResult;
import com.telnenix.android.school.widget.SchoolTimeTableView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The current class's courses of one day (53), grouped by their section tag; the day steps back
 * and forth from today.
 */
public class SchoolTimeTableActivity extends SchoolActivity {
	private final Calendar mDay = Calendar.getInstance();
	/**
	 * Section labels from R.array.course_sections keyed from 1: array item 0 goes under key 1,
	 * item 1 under key 2, and so on.
	 */
	private final Map<Integer, String> mSections = new HashMap<Integer, String>();
	private SchoolTimeTableView mTableView;
	private TextView mDateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_time_table);
		setTitle(R.string.school_time_table);
		String[] names = getResources().getStringArray(R.array.course_sections);
		for (int i = 0; i < names.length; i++) {
			mSections.put(i + 1, names[i]);
		}
		mTableView = (SchoolTimeTableView) findViewById(R.id.time_table);
		mDateView = (TextView) findViewById(R.id.date_text);
		findViewById(R.id.prev_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(-1);
			}
		});
		findViewById(R.id.next_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step(1);
			}
		});
		// step(0) leaves mDay on today but still draws and requests it, so the first load takes
		// the same path as a button press.
		step(0);
	}

	private void step(int days) {
		// Calendar.add rolls over month and year ends, so stepping forward from the last day of a
		// month lands on the first day of the next.
		mDay.add(Calendar.DAY_OF_MONTH, days);
		// The request uses a fixed yyyy-MM-dd pattern, while the label also has the weekday name,
		// spelled in Chinese because of Locale.CHINA.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(mDay.getTime());
		mDateView.setText(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(mDay.getTime()));
		// Clear the old day's courses while the new ones load, so a slow or failed reply does not
		// leave the previous day on screen.
		mTableView.setCourses(mSections, null);
		getTaskManager().getSchoolTimeTable(getAccount().getClassId(), date);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what != 53) {
			return;
		}
		if (!successed) {
			onRequestFail(data);
		} else {
			mTableView.setCourses(mSections, ((SchoolTableResult) data).getCourses());
			// The empty view shows only when setCourses added no child views for the day.
			findViewById(android.R.id.empty).setVisibility(mTableView.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
