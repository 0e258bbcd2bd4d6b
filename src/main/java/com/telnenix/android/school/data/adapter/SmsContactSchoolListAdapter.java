/*
 * Backs a one-level expandable list in which each SchoolInfo is itself the selectable item and no
 * group has children. Callers load schools with setSmsContactGroups. Group checkbox clicks flip
 * the school's own selected flag, recount selected schools into the external select-all checkbox
 * label, and refresh the rows. ChooseMode controls whether the checkboxes show and whether
 * getSelectedContactIds returns the selected school ids as a comma-separated string.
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
import com.telnenix.android.school.data.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class SmsContactSchoolListAdapter extends BaseExpandableListAdapter {

	/**
	 * MULTI shows checkboxes and lets getSelectedContactIds collect ids; RADIO hides them and
	 * yields an empty id string.
	 */
	public static enum ChooseMode {
		RADIO, MULTI
	};

	/**
	 * getChildrenCount returns 0 whatever this is set to.
	 */
	public static enum ShowMode {
		ONLY_GROUP, All
	}

	/**
	 * Called on a checkbox click before the flag changes, with the value the school is about to
	 * take.
	 */
	public static interface OnContactSelectedChangedListener {
		public void onContactGroupSelectedChanged(boolean isChecked,
				int groupPosition);

	}

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Only the list is owned; the SchoolInfo objects are the caller's, so selection flags show on
	 * them.
	 */
	private List<SchoolInfo> mGroups = new ArrayList<SchoolInfo>();
	private ChooseMode mChooseMode;
	private ShowMode mShowMode;
	private boolean mCanChooseGroup;
	/**
	 * Must be non-null, since every recount writes its label.
	 */
	private CheckBox mCheckBoxAll;
	private boolean checkAll;
	private OnContactSelectedChangedListener mListener;

	public SmsContactSchoolListAdapter(Context context, ShowMode showType, // 构造函数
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
	 * Sets every school's flag; with four schools, checking all makes the label count 4.
	 */
	public void selecteAllContact(boolean isChecked) {
		int groupNum = mGroups.size();
		int i;
		for (i = 0; i < groupNum; i++) {
			SchoolInfo smsg = mGroups.get(i);
			smsg.setSelected(isChecked);
		}
		isSelectedAllNum(); // 判断全选
		checkAll = isChecked;
		notifyDataSetChanged();
	}

	/**
	 * Counts selected schools, not classes; an empty list gives 0.
	 */
	private void isSelectedAllNum() { // 判断全选
		int i = 0;
		for (SchoolInfo data : mGroups) {
			if (data.isSelected()) {
				i++;
			}
		}
		mCheckBoxAll.setText("  全选（ " + i + "人 ）");
		;
	}

	/** 单个选中 */
	public void selecteGroupContact(boolean isChecked, int count) {
		// The index must be within the list; only this school's flag changes before the label and
		// rows refresh.
		SchoolInfo smsg = mGroups.get(count);
		smsg.setSelected(isChecked);
		isSelectedAllNum();
		notifyDataSetChanged();
	}

	public String getSelectedContactIds() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		// In MULTI mode only, appends selected school ids in list order with commas between them;
		// schools 2 and 7 give "2,7", and nothing selected gives "".
		if (mChooseMode == ChooseMode.MULTI) {
			for (SchoolInfo info : mGroups) {
				if (info.isSelected()) {
					if (isFirst) {
						isFirst = false;
					} else {
						sb.append(",");
					}
					sb.append(info.getId());
				}
			}
		}
		return sb.toString();
	}

	public int getSendMode() {
		return 2;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// No school has child rows, so getChild and getChildView return null.
		return 0;
	}

	@Override
	public SchoolInfo getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Recycled rows are re-bound in full, including a new click listener for the current
		// position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_group_item,
					parent, false);
		}
		final SchoolInfo item = getGroup(groupPosition);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.group_name);
		TextView choose_number = (TextView) convertView
				.findViewById(R.id.choose_number);
		choose_number.setVisibility(android.view.View.GONE);
		nameView.setText(item.getName());
		final CheckBox ck = (CheckBox) convertView
				.findViewById(R.id.check_box);
		if (mChooseMode == ChooseMode.MULTI) {
			ck.setVisibility(View.VISIBLE);
			ck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener hears the negated current flag before selecteGroupContact
					// applies it.
					if (mListener != null) {
						mListener.onContactGroupSelectedChanged(
								!item.isSelected(), groupPosition);
					}
					selecteGroupContact(!item.isSelected(), groupPosition);
					isSelectedAllNum();
				}
			});
			// setChecked does not trigger the OnClickListener, so restoring the box from the model
			// causes no toggle.
			if (item.isSelected()) {
				ck.setChecked(true);
			} else {
				ck.setChecked(false);

			}
		} else if (mChooseMode == ChooseMode.RADIO) {
			// In RADIO mode the checkbox is hidden and the row offers no selection.
			ck.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void chooseGroup(int groupPosition, boolean isChecked) {
		SchoolInfo group = getGroup(groupPosition);
		group.setSelected(isChecked);
	}

	private void onGroupCheckBoxClick(int position, SchoolInfo group) {
		chooseGroup(position, !group.isSelected());
		notifyDataSetChanged();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only reached for child rows, and getChildrenCount reports none.
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
