/*
 * Feeds an expandable list from a list of day records. Each CardRecord is a group that shows its
 * date. Each DayCardRecord in that day's item list is a child row showing the time and an in or
 * out label. Group and child ids are plain positions, and hasStableIds returns false to match. The
 * list is held by reference, so the caller's changes appear once the view refreshes.
 */
package com.telnenix.android.school.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.CardRecord;
import com.telnenix.android.school.data.DayCardRecord;

import java.util.List;

/**
 * A child's card swipes: one group a day, one row a swipe (flag 1 in, 2 out).
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final List<CardRecord> mDays;

	public StatusExpandAdapter(Activity activity, List<CardRecord> days) {
		mInflater = LayoutInflater.from(activity);
		mDays = days;
	}

	@Override
	public int getGroupCount() {
		// A null list shows no days. The other methods index mDays without this check, so they
		// rely on being called only while the count is above 0.
		return mDays == null ? 0 : mDays.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<DayCardRecord> swipes = mDays.get(groupPosition).getRecordItemlist();
		// A day whose item list is null has no children. getChild indexes that list directly and
		// is reached only for positions below this count.
		return swipes == null ? 0 : swipes.size();
	}

	@Override
	public CardRecord getGroup(int groupPosition) {
		return mDays.get(groupPosition);
	}

	@Override
	public DayCardRecord getChild(int groupPosition, int childPosition) {
		return mDays.get(groupPosition).getRecordItemlist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.card_record_day, parent, false);
		((TextView) view.findViewById(R.id.card_record_date)).setText(getGroup(groupPosition).getRecorddate());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: mInflater.inflate(R.layout.card_record_item, parent, false);
		// Only flag 1 selects the in label; any other value, not just 2, selects the out label.
		// setText is given a string resource id here.
		DayCardRecord swipe = getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.card_record_time)).setText(swipe.getRecordtime());
		((TextView) view.findViewById(R.id.card_record_flag)).setText(
				swipe.getFlag() == 1 ? R.string.card_in : R.string.card_out);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Swipe rows are display-only and cannot be selected.
		return false;
	}
}
