/*
 * Drives an expandable list of SMS contact groups whose children are contacts, with either
 * multi-choice or single-choice selection. The selection flags live on the SmsContact and
 * SmsContactGroup objects; in RADIO mode the adapter also remembers the one checked contact. Only
 * contacts reporting isOrdered can be toggled: bulk selection skips the rest, and only their rows
 * get click listeners. After selection changes, isSelectedAllNum rewrites the label of the
 * caller's select-all checkbox with the selected count, and notifyDataSetChanged redraws the rows.
 * getSelectedContactNames and getSelectedContactIds turn the current selection into comma-joined
 * strings.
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
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;

import java.util.ArrayList;
import java.util.List;

public class SmsContactListAdapter extends BaseExpandableListAdapter {

	/**
	 * With ONLY_GROUP, getChildrenCount returns 0, so groups show no contacts.
	 */
	public enum ShowMode {
		ONLY_GROUP, // 只显示分组，不显示联系人
		All; // 显示分组和联系人
	}

	/**
	 * Decides whether group checkboxes appear and how a child click changes the selection.
	 */
	public enum ChooseMode {
		RADIO, // 单选模式
		MULTI; // 多选模式
	}

	/**
	 * Called from the group checkbox with the group's new state, before the adapter applies that
	 * state.
	 */
	public interface OnContactSelectedChangedListener {
		void onContactGroupSelectedChanged(boolean selected, int position);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ShowMode mShowMode;
	private ChooseMode mChooseMode;
	/**
	 * Set only in RADIO mode by onChildCheckBoxClick, and holds the single selected contact.
	 */
	private SmsContact mCheckedContact;
	private List<SmsContactGroup> mGroups;
	private OnContactSelectedChangedListener mListener;
	private boolean mCanChooseGroup;
	private boolean checkAll;
	/**
	 * Its label is rewritten by isSelectedAllNum without a null check, so a non-null checkbox must
	 * be supplied.
	 */
	private CheckBox mCheckBoxAll;

	public SmsContactListAdapter(Context context, ShowMode mode,
			ChooseMode chooseMode, boolean canChooseGroup, CheckBox CheckBoxAll) {
		mGroups = new ArrayList<SmsContactGroup>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mShowMode = mode;
		mChooseMode = chooseMode;
		mCanChooseGroup = canChooseGroup;
		mCheckBoxAll = CheckBoxAll;
		checkAll = false;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境
	 * @param mode
	 *            显示类型
	 * @param CheckBoxAll
	 *            全选
	 */
	public SmsContactListAdapter(Context context, ShowMode mode,
			CheckBox CheckBoxAll) {
		// Defaults to MULTI choice with group choosing enabled.
		this(context, mode, ChooseMode.MULTI, true, CheckBoxAll);
	}

	public List<SmsContactGroup> getSmsContactGroups() {
		// Returns the live backing list itself, so changes made by a caller show up without a
		// notifyDataSetChanged.
		return mGroups;
	}

	public void setShowMode(ShowMode mode) {
		this.mShowMode = mode;
		notifyDataSetChanged();
	}

	public void setChooseMode(ChooseMode mode) {
		this.mChooseMode = mode;
		notifyDataSetChanged();
	}

	public int getSendMode() {
		return 0;
	}

	public boolean isEmpty() {
		// Emptiness counts groups only, so a group with no contacts still makes the adapter
		// non-empty.
		return mGroups.isEmpty();
	}

	public String getSelectedContactNames() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// RADIO gives only the remembered contact's name. MULTI walks every group in order and
		// joins the names of ordered, selected contacts with commas and no trailing separator,
		// e.g. "A,B". No selection yields "".
		if (mChooseMode == ChooseMode.RADIO) {
			if (mCheckedContact != null) {
				sb.append(mCheckedContact.getName());
			}
		} else if (mChooseMode == ChooseMode.MULTI) {
			for (SmsContactGroup group : mGroups) {
				for (SmsContact contact : group.getContact()) {
					if (contact.isOrdered() && contact.isSelected()) {
						if (first) {
							first = false;
						} else {
							sb.append(",");
						}
						sb.append(contact.getName());
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 获取选择联系人的id
	 * 
	 * @return ids
	 */
	public String getSelectedContactIds() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Follows the same rules as getSelectedContactNames but appends ids.
		if (mChooseMode == ChooseMode.RADIO) {
			if (mCheckedContact != null) {
				sb.append(mCheckedContact.getId());
			}
		} else if (mChooseMode == ChooseMode.MULTI) {
			for (SmsContactGroup group : mGroups) {
				for (SmsContact contact : group.getContact()) {
					if (contact.isOrdered() && contact.isSelected()) {
						if (first) {
							first = false;
						} else {
							sb.append(",");
						}
						sb.append(contact.getId());
					}
				}
			}
		}
		return sb.toString();
	}
	public void setSmsContactGroups(List<SmsContactGroup> groups) {
		// Copies the given groups into the adapter's own list, replacing what was there.
		mGroups.clear();
		mGroups.addAll(groups);
		notifyDataSetChanged();
	}

	public void setOnContactSelectedChangedListener(
			OnContactSelectedChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 全选
	 * 
	 * @param selecte
	 */
	public void selecteAllContact(boolean selecte) {
		// Sets every group's flag and the flag of every ordered contact; unordered contacts keep
		// their state. The select-all label is refreshed afterwards.
		int groupNum = mGroups.size();
		int num = 0;
		for (int i = 0; i < groupNum; i++) {
			SmsContactGroup group = mGroups.get(i);
			group.setSelected(selecte);
			for (SmsContact item : mGroups.get(i).getContact()) {
				if (item.isOrdered()) {
					num++;
					item.setSelected(selecte);
				}
			}
		}
		isSelectedAllNum();
		checkAll = selecte;
		notifyDataSetChanged();
	}

	public void selecteGroupContact(boolean selecte, int count) {
		// Does the same as selecteAllContact for the single group at index count; an index out of
		// range makes List.get throw.
		SmsContactGroup group = mGroups.get(count);
		group.setSelected(selecte);
		for (SmsContact item : mGroups.get(count).getContact()) {

			if (item.isOrdered()) {
				item.setSelected(selecte);
			}
		}
		isSelectedAllNum();
		notifyDataSetChanged();
	}

	/**
	 * Returns true when no ordered contact is unselected, including when there are no groups at
	 * all.
	 */
	private boolean isSelectedAll() {
		int groupNum = mGroups.size();
		for (int i = 0; i < groupNum; i++) {
			List<SmsContact> contactList = mGroups.get(i).getContact();
			for (int j = 0; j < contactList.size(); j++) {
				SmsContact item = contactList.get(j);
				if (item.isOrdered() && !item.isSelected()) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Counts every selected contact in all groups, ordered or not, and writes that number into the
	 * select-all label; it returns nothing.
	 */
	private void isSelectedAllNum() {
		int groupNum = mGroups.size();
		int num = 0;
		for (int i = 0; i < groupNum; i++) {
			for (SmsContact item : mGroups.get(i).getContact()) {
				if (item.isSelected()) {
					num++;
				}
			}
		}
		mCheckBoxAll.setText("  全选（ " + num + "人 ）");
	}

	/**
	 * 分类列表选中人数
	 * 
	 * @param groupNum
	 *            分类的position
	 * @return
	 */
	private String isSelectedGroupNum(int groupNum) {
		// Counts the selected contacts of one group against its size, e.g. 2 of 5 gives "2/5".
		int num = 0;
		for (SmsContact item : mGroups.get(groupNum).getContact()) {
			if (item.isSelected()) {
				num++;
			}
		}
		return num + "/" + mGroups.get(groupNum).getContact().size();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 in ONLY_GROUP mode; otherwise a null contact list is treated as empty.
		return mShowMode == ShowMode.ONLY_GROUP ? 0 : (mGroups.get(
				groupPosition).getContact() != null ? mGroups.get(
				groupPosition).getContact().size() : 0);
	}

	@Override
	public SmsContactGroup getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public SmsContact getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getContact().get(childPosition);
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

	public boolean isGroupSelectedAll(int groupPosition) {
		// Goes through getChildrenCount, so in ONLY_GROUP mode it returns true without checking
		// any contact.
		int childCount = getChildrenCount(groupPosition);
		for (int i = 0; i < childCount; i++) {
			SmsContact item = getChild(groupPosition, i);
			if (item.isOrdered() && !item.isSelected()) {
				return false;
			}
		}
		return true;
	}

	public boolean isAllNoOrder(int groupPosition) {
		// Also returns true for an empty group and in ONLY_GROUP mode.
		int childCount = getChildrenCount(groupPosition);
		for (int i = 0; i < childCount; i++) {
			SmsContact item = getChild(groupPosition, i);
			if (item.isOrdered()) {
				return false;
			}
		}
		return true;
	}

	private void chooseGroup(int groupPosition, boolean choose) {
		// Applies the choice to ordered children only. It changes neither the group's own flag nor
		// triggers a redraw.
		int childCount = getChildrenCount(groupPosition);
		for (int i = 0; i < childCount; i++) {
			SmsContact item = getChild(groupPosition, i);
			if (item.isOrdered()) {
				item.setSelected(choose);
			}
		}
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_group_item,
					parent, false);
		}
		final SmsContactGroup item = getGroup(groupPosition);
		TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
		TextView choose_number = (TextView) convertView
				.findViewById(R.id.choose_number);
		nameView.setText(item.getName());
		CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);
		String num = isSelectedGroupNum(groupPosition);
		// Shows the group's count, e.g. "(2/5 人)".
		choose_number.setText("(" + num + " 人)");
		if (mChooseMode == ChooseMode.MULTI) {
			ck.setVisibility(View.VISIBLE);
			// The listener is rebuilt on each bind, so it captures this row's group and position.
			// The new state is the inverse of the group's flag; the listener is told first, then
			// selecteGroupContact applies the state.
			ck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onContactGroupSelectedChanged(
								!item.isSelected(), groupPosition);

					}
					selecteGroupContact(!item.isSelected(), groupPosition);
					isSelectedAllNum();
				}
			});
			// The checkbox follows the group's flag, not its children, and is set in both branches
			// because recycled views keep their old state.
			if (item.isSelected()) {
				ck.setChecked(true);
			} else {
				ck.setChecked(false);
			}
		} else if (mChooseMode == ChooseMode.RADIO) {
			// In RADIO mode groups cannot be chosen, so the box is hidden.
			ck.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void onGroupCheckBoxClick(int groupPosition, SmsContactGroup group) {
		// Sets the children to the inverse of the group's flag but leaves the flag itself
		// unchanged.
		chooseGroup(groupPosition, !group.isSelected());
		notifyDataSetChanged();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_contact_item, parent,
					false);
		}
		final SmsContact item = getChild(groupPosition, childPosition);
		TextView nameView = (TextView) convertView
				.findViewById(R.id.contact_name);
		nameView.setText(item.getName());
		TextView orderDescView = (TextView) convertView
				.findViewById(R.id.contact_order_desc);
		orderDescView.setText(item.getOrderDes());
		CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);
		// Only ordered contacts get a click listener. Otherwise the listener is cleared and the
		// box unchecked, so a recycled row does not keep the previous contact's behaviour.
		if (item.isOrdered()) {
			ck.setChecked(item.isSelected());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onChildCheckBoxClick(item);
					isSelectedAllNum();
				}
			});
		} else {
			convertView.setOnClickListener(null);
			ck.setChecked(false);
		}

		return convertView;
	}

	private void onChildCheckBoxClick(SmsContact item) {
		// MULTI flips the clicked contact. In RADIO, clicking the selected contact clears the
		// selection. Clicking another one deselects the remembered contact first: with A selected,
		// a click on B leaves A false, B true and mCheckedContact set to B.
		if (mChooseMode == ChooseMode.MULTI) {
			item.setSelected(!item.isSelected());
			isSelectedAllNum();
			notifyDataSetChanged();
		} else if (mChooseMode == ChooseMode.RADIO) {
			if (item.isSelected()) {
				item.setSelected(false);
				mCheckedContact = null;
				notifyDataSetChanged();
			} else {
				if (mCheckedContact != null) {
					mCheckedContact.setSelected(false);
				}
				item.setSelected(true);
				mCheckedContact = item;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself selectable; whether a click changes anything depends on the
		// listener set in getChildView.
		return true;
	}

}
