/*
 * Backs a two-level expandable list: each group is a SchoolInfo, and its children are the
 * SmsContactGroup entries from getShcoolclass(). Selection flags live on those model objects.
 * Callers load data with setSmsContactGroups. Clicks on group checkboxes and child rows flip the
 * flags, recount the selected children into the external select-all checkbox label, and call
 * notifyDataSetChanged so every row redraws from the flags. ShowMode decides whether children are
 * exposed. ChooseMode decides whether group checkboxes appear, whether child taps toggle anything,
 * and whether getSelectedContactIds returns ids.
 */
package com.telnenix.android.school.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.SchoolInfo;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.ArrayList;
import java.util.List;

public class SmsContactSchoolClassListAdapter extends
		BaseExpandableListAdapter {

	/**
	 * MULTI shows group checkboxes, lets child taps toggle and lets getSelectedContactIds collect
	 * ids. RADIO hides group checkboxes, ignores child toggles and yields an empty id string.
	 */
	public static enum ChooseMode {
		RADIO, MULTI
	};

	/**
	 * ONLY_GROUP makes getChildrenCount return 0 so no school expands; any other value exposes
	 * each school's class list.
	 */
	public static enum ShowMode {
		ONLY_GROUP, All
	};

	/**
	 * Fired from a group checkbox click before the adapter changes any flag, carrying the value
	 * the group is about to take.
	 */
	public static interface OnContactSelectedChangedListener {
		public void onContactGroupSelectedChanged(boolean isChecked,
				int groupPosition);

	};

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Only the list is owned here; addAll keeps the caller's SchoolInfo references, so flags set
	 * by the adapter are visible on the caller's objects.
	 */
	private List<SchoolInfo> mGroups = new ArrayList<SchoolInfo>();
	private ChooseMode mChooseMode;
	private ShowMode mShowMode;
	private boolean mCanChooseGroup;
	/**
	 * Must be non-null, because isSelectedAllNum calls setText on it after every selection change.
	 */
	private CheckBox mCheckBoxAll;
	private boolean checkAll;
	private OnContactSelectedChangedListener mListener;
	private SmsContactGroup mCheckedContact;
	SchoolApp mSchoolApp;
	TaskManager mTaskManager;

	public SmsContactSchoolClassListAdapter(Context context, ShowMode showType,
			ChooseMode chooseMode, boolean canChooseGroup, CheckBox CheckBoxAll) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mShowMode = showType;
		this.mChooseMode = chooseMode;
		this.mCanChooseGroup = canChooseGroup;
		this.mCheckBoxAll = CheckBoxAll;
		checkAll = false;
	}

	/**
	 * Returns the live internal list rather than a copy, so caller edits change the adapter
	 * without a refresh.
	 */
	public List<SchoolInfo> getSmsContactGroups() {
		return mGroups;
	}

	public void setChooseMode(ChooseMode mode) {
		this.mChooseMode = mode;
		notifyDataSetChanged();
	}

	public boolean isEmpty() {
		return mGroups.isEmpty();
	}

	public void setShowMode(ShowMode showType) {
		this.mShowMode = showType;
		notifyDataSetChanged();
	}

	/**
	 * Clears first, so each call replaces the data instead of appending to it.
	 */
	public void setSmsContactGroups(List<SchoolInfo> data) {
		mGroups.clear();
		mGroups.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnContactSelectedChangedListener(
			OnContactSelectedChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Applies one flag to every school and every class under it; a school with a null class list
	 * only gets its own flag. With two schools holding 3 and 4 classes, checking all makes the
	 * label count 7.
	 */
	public void selecteAllContact(boolean isChecked) {
		int groupNum = mGroups.size();
		int i, num = 0;
		;
		for (i = 0; i < groupNum; i++) {
			SchoolInfo smsg = mGroups.get(i);
			smsg.setSelected(isChecked);
			if (mGroups.get(i).getShcoolclass() == null) {
				continue;
			}
			for (SmsContactGroup data : mGroups.get(i).getShcoolclass()) {
				num++;
				data.setSelected(isChecked);
			}
		}
		isSelectedAllNum();
		checkAll = isChecked;
		notifyDataSetChanged();

	}

	/**
	 * Counts only selected children across all schools and skips null class lists; school flags
	 * are not counted. With classes A and B selected in one school and C in another, the label
	 * shows 3.
	 */
	private void isSelectedAllNum() {
		int groupNum = mGroups.size();
		int i, num = 0;
		for (i = 0; i < groupNum; i++) {
			if (mGroups.get(i).getShcoolclass() == null) {
				continue;
			}
			for (SmsContactGroup data : mGroups.get(i).getShcoolclass()) {
				if (data.isSelected()) {
					num++;
				}
			}
		}
		mCheckBoxAll.setText("  全选（ " + num + "人 ）");
		;
	}

	/**
	 * Sets the school at index count and all of its classes to isChecked. The school must have a
	 * non-null class list, since that list is iterated directly.
	 */
	public void selecteGroupContact(boolean isChecked, int count) {

		SchoolInfo smsg = mGroups.get(count);
		smsg.setSelected(isChecked);
		for (SmsContactGroup data : mGroups.get(count).getShcoolclass()) {
			data.setSelected(isChecked);
		}
		isSelectedAllNum();
		notifyDataSetChanged();

	}

	/**
	 * Only in MULTI mode; walks schools and then their classes in order, appending ids of selected
	 * classes with commas only between entries. If ids 5 and 9 are selected the result is "5,9";
	 * with nothing selected, or in RADIO, it is "".
	 */
	public String getSelectedContactIds() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		if (mChooseMode == ChooseMode.MULTI) {
			for (SchoolInfo info : mGroups) {
				if (info.getShcoolclass() != null) {
					for (SmsContactGroup group : info.getShcoolclass()) {
						if (group.isSelected()) {
							if (isFirst) {
								isFirst = false;
							} else {
								sb.append(",");
							}
							sb.append(group.getId());
						}
					}
				}
			}
		}
		return sb.toString();
	}

	public int getSendMode() {
		return 1;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero in ONLY_GROUP mode or when the school's class list is null; otherwise it is that
		// list's size.
		return mShowMode == ShowMode.ONLY_GROUP ? 0
				: mGroups.get(groupPosition).getShcoolclass() != null ? mGroups
						.get(groupPosition).getShcoolclass().size() : 0;
	}

	@Override
	public SchoolInfo getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public SmsContactGroup getChild(int groupPosition, int childPosition) {
		// Indexes the class list directly; callers must stay within getChildrenCount for the
		// group.
		return mGroups.get(groupPosition).getShcoolclass().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child position, so the same position under different schools shares
		// an id; hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one. The click listener below is re-bound on every call
		// so the row acts on its current groupPosition.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_group_item,
					parent, false);
		}
		final SchoolInfo item = getGroup(groupPosition);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.group_name);
		final CheckBox ck = (CheckBox) convertView
				.findViewById(R.id.check_box);
		TextView choose_number = (TextView) convertView
				.findViewById(R.id.choose_number);
		// The count field in the group layout is hidden in this adapter.
		choose_number.setVisibility(android.view.View.GONE);
		nameView.setText(item.getName());
		if (mChooseMode == ChooseMode.MULTI) {
			ck.setVisibility(View.VISIBLE);
			ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The new state is computed as the negation of the flag at click time, so the
					// listener and the toggle see the same value.
					if (mListener != null) {
						mListener.onContactGroupSelectedChanged(
								!item.isSelected(), groupPosition);
					}

					// With a class list, the whole school and its classes are toggled. Without
					// one, an unselected school has its checkbox forced back off and a toast is
					// shown, so it cannot be checked this way.
					if (item.getShcoolclass() != null) {
						selecteGroupContact(!item.isSelected(), groupPosition);
						isSelectedAllNum();
					} else {
						if (item.isSelected() == false) {

							ck.setChecked(false);
							UIUtilities.showToast(mContext,
									R.string.getschoolclass);
						}
					}

				}
			});
			// Restores the box from the model after binding the listener; setChecked does not fire
			// an OnClickListener, so this causes no toggle.
			if (item.isSelected()) {
				ck.setChecked(true);
			} else {
				ck.setChecked(false);

			}
		} else if (mChooseMode == ChooseMode.RADIO) {
			ck.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Sets only the school's own flag and leaves its classes, the label and the list views
	 * untouched.
	 */
	public void chooseGroup(int groupPosition, boolean isChecked) {
		SchoolInfo group = getGroup(groupPosition);
		group.setSelected(isChecked);
	}

	private void onGroupCheckBoxClick(int position, SchoolInfo group) {
		chooseGroup(position, !group.isSelected());
		notifyDataSetChanged();
	}

	/**
	 * Toggles a single class only in MULTI mode; in RADIO mode it changes nothing.
	 */
	private void onChildCheckBoxClick(SmsContactGroup item) {
		if (mChooseMode == ChooseMode.MULTI) {
			item.setSelected(!item.isSelected());
			isSelectedAllNum();
			notifyDataSetChanged();
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_item, parent,
					false);
		}
		final SmsContactGroup item = getChild(groupPosition, childPosition);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.contact_name);
		nameView.setText(item.getName());

		TextView descView = (TextView) convertView
				.findViewById(R.id.contact_order_desc);
		descView.setVisibility(android.view.View.GONE);

		// The child checkbox only mirrors the flag; taps are handled by the row listener below.
		CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);
		ck.setChecked(item.isSelected());

		convertView.setBackgroundColor(mContext.getResources().getColor(
				R.color.sms_contact_order));
		// The extra recount makes the label refresh even in RADIO mode, where onChildCheckBoxClick
		// skips the toggle.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChildCheckBoxClick(item);
				isSelectedAllNum();
			}
		});
		return convertView;

	}

	/**
	 * Child taps reach the code through the row's own click listener, not through the list's
	 * child-click callback.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
