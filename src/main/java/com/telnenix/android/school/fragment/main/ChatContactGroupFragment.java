/*
 * Shows the contact groups stored for the current account in a pull-to-refresh list and opens a
 * group chat when a row is tapped. After the activity is created, an adapter is built over the
 * fragment's own group list, listeners are attached, and a LoadContacts task is started. The task
 * shows a progress view while the list is empty, fetches the groups from mDataSource and pushes
 * them into the adapter. It then either ends the loading state or, on a first load with no groups,
 * marks the list as refreshing. In voice mode (isvoice equal to 1) each row gets a checkbox, and
 * every checked group is copied into the static mGroupsIsSelectedList.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.NewChatActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.task.MyAsyncTask;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ChatContactGroupFragment extends SchoolFragment  {
	/**
	 * The adapter holds this same list object, and setIMContactGroups clears and refills it in
	 * place, so it always matches the rows on screen.
	 */
	private List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();
	/**
	 * Static, so it is shared by every instance of this fragment and keeps the groups last checked
	 * in voice mode after the fragment is gone.
	 */
	public  static List<ClazzWorkContactGroup> mGroupsIsSelectedList = new ArrayList<ClazzWorkContactGroup>();
	/**
	 * 1 turns on the per-row checkboxes. Any other value hides them, including the default 0 when
	 * no arguments were set.
	 */
	private int mIsVoice;
	private ChatContactGroupAdapter mAdapter;

	protected TextView mEmpty;
	protected View mProgressBar;

	private PullToRefreshListView mListView;

	/**
	 * The mode is stored under the key isvoice, which onCreate reads back. For example,
	 * newInstance(1) yields a fragment whose rows show checkboxes.
	 */
	public static ChatContactGroupFragment newInstance(int isvoice) {
		ChatContactGroupFragment fragment = new ChatContactGroupFragment();
		Bundle args = new Bundle();
		args.putInt("isvoice", isvoice);
		fragment.setArguments(args);
		return fragment;
	}

	public ChatContactGroupFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mIsVoice = getArguments().getInt("isvoice", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_pull_load_list_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmpty = (TextView) view.findViewById(android.R.id.empty);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.base_pull_list);
		mProgressBar = view.findViewById(R.id.progress_container);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ChatContactGroupAdapter(mGroups);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Loading starts only after the adapter and listeners are attached, because the task's
		// onPostExecute writes to mAdapter and mListView. Passing true allows the branch that
		// marks an empty first result as refreshing.
		loadLocalContacts(true);
		// User pulls are switched off right after the load is queued. The list can still be put
		// into the refreshing state from code by LoadContacts.
		mListView.setPullToRefreshEnabled(false);
	}

	public PullToRefreshListView getList() {
		return mListView;
	}

	public void setEmpty(int resId) {
		mEmpty.setText(resId);
	}

	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showList(boolean show) {
		mListView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	class EntityHolder {
		ImageView avatarView;
		TextView nameView;
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			syncSmsContact();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The host must be a NewMicroChatActivity, since its sendmsg text is forwarded to the
			// chat screen; any other host type throws ClassCastException here.
			String msg = ((NewMicroChatActivity) getActivity()).sendmsg;
			// List positions run one ahead of adapter indexes here. For example, tapping position
			// 1 opens adapter item 0.
			ClazzWorkContactGroup contact = (ClazzWorkContactGroup) mAdapter
					.getItem(position - 1);
			Intent intent = NewChatActivity.getIntentGroup(getActivity(),
					contact.group_id, contact.group_name, msg, mIsVoice);
			startActivity(intent);
		}
	};

	/**
	 * The view switches to the progress state only when there are no rows, so a reload of a filled
	 * list keeps the current rows visible.
	 */
	private void showProgressIfNeed() {
		if (mAdapter.isEmpty()) {
			showList(false);
			showProgressBar(true);
			showEmpty(false);
		}
	}

	/**
	 * This leaves the loading state: the list and progress views are reset, the empty text appears
	 * only when no groups were loaded, and the refresh indicator is stopped.
	 */
	private void onSyncEnd() {
		showList(true);
		showProgressBar(false);
		showEmpty(mAdapter.isEmpty());
		mListView.onRefreshComplete();
	}

	/**
	 * Its only effect is the progress state from showProgressIfNeed; no loading is started here.
	 */
	private void syncSmsContact() {
		showProgressIfNeed();
	}

	@Override
	public void onUpdate(int what, BaseData date, boolean successed) {
	}

	private void syncContactsSucced(BaseData result) {
		loadLocalContacts(false);
	}

	class LabelHolder {
		TextView nameView;
		TextView numView;
	}

	/**
	 * Serves the rows from the list it was given and, in voice mode, keeps each group's selected
	 * flag in step with its checkbox.
	 */
	class ChatContactGroupAdapter extends BaseAdapter {

		private List<ClazzWorkContactGroup> mGroups;

		ChatContactGroupAdapter(List<ClazzWorkContactGroup> groups) {
			mGroups = groups;
		}
		/**
		 * A new list is built on each call from the groups whose selected flag is set, in list
		 * order. With nothing selected it returns an empty list.
		 */
		public List<ClazzWorkContactGroup> getSelectedGroupItemList() {
			List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>();
			for (ClazzWorkContactGroup g : mGroups) {
				if (g.isSelected()) {
					groups.add(g);
				}
			}
			return groups;
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are group ids, so the id handed to click callbacks is a group id and not a
			// position.
			return mGroups.get(position).group_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.chat_contact_list_group_item, parent, false);
			}
			final  ClazzWorkContactGroup  group = (ClazzWorkContactGroup) getItem(position);
			CheckBox ck = (CheckBox) convertView.findViewById(R.id.check_box);
			// Checkboxes appear only in voice mode. In any other mode they are hidden and group
			// selection is never changed from this view.
			if (1 == mIsVoice) {
				ck.setVisibility(View.VISIBLE);
				// a recycled view still holds the listener of its previous group
				ck.setOnCheckedChangeListener(null);
				ck.setChecked(group.isSelected());
				ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						 // The group's flag is updated and the list redrawn. Then the old shared
						 // list object is emptied and the field is pointed at a freshly built
						 // list, so anyone still holding the old reference sees it empty.
						 group.setSelected(isChecked);
						 notifyDataSetChanged();
						 mGroupsIsSelectedList.clear();
						 mGroupsIsSelectedList=getSelectedGroupItemList();
					}
				});
			} else {
				ck.setVisibility(View.GONE);
			}
			CircularImage iv=(CircularImage) convertView.findViewById(R.id.avatar_image);
			iv.setImageResource(R.drawable.group_avatar);
			TextView name=(TextView) convertView.findViewById(R.id.group_name);
			// The member count is appended in full-width parentheses. For example, a group named A
			// with 12 members is shown as A（12人）.
			name.setText(group.group_name+"（"+group.group_members_count+"人）");
			TextView content=(TextView) convertView.findViewById(R.id.group_talk_content);
			// The last-message text and the time are fixed strings that are the same on every row;
			// nothing is read from the group for them.
			content.setText("聊天最后说的话。。。");
			TextView time=(TextView) convertView.findViewById(R.id.group_talk_time);
			time.setText("17:20");

			return convertView;
		}

		/**
		 * The shared list is replaced in place and a redraw is triggered. A null argument would
		 * make addAll throw NullPointerException.
		 */
		public void setIMContactGroups(List<ClazzWorkContactGroup> groups) {
			mGroups.clear();
			mGroups.addAll(groups);
			notifyDataSetChanged();
		}
	}

	private void loadLocalContacts(boolean firstload) {
		L.d(this, "loadLocalContacts");
		new LoadContacts(firstload).executeOnExecutor(
				MyAsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}

	/**
	 * One load of the stored groups. The firstload flag only decides how an empty result is
	 * handled in onPostExecute.
	 */
	private class LoadContacts extends
			MyAsyncTask<Integer, Void, List<ClazzWorkContactGroup>> {
		boolean firstload = true;

		public LoadContacts(boolean firstload) {
			this.firstload = firstload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressIfNeed();
		}

		@Override
		protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
			// Reads the groups stored under the current account name from mDataSource. The false
			// flag is passed through unchanged.
			return mDataSource.getContactGroups(getAccount().getAccountName(),
					false);
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContactGroup> result) {
			mAdapter.setIMContactGroups(result);
			// Trace: on the first load with zero groups, the list is marked refreshing and
			// syncSmsContact keeps the progress view. With a later load, or any groups, onSyncEnd
			// shows the list or the empty text.
			if (firstload && mAdapter.isEmpty()) {
				mListView.setRefreshing();
				syncSmsContact();
			} else {
				onSyncEnd();
			}
		}
	}

	/**
	 * Writes the given groups for the current account and then reloads them. doInBackground always
	 * returns true, so the reload always follows, and firstload=false means an empty result ends
	 * in onSyncEnd.
	 */
	private class SaveContactTask extends MyAsyncTask<Void, Void, Boolean> {
		private List<ClazzWorkContactGroup> groups;

		SaveContactTask(List<ClazzWorkContactGroup> groups) {
			this.groups = groups;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mDataSource.insertContact(getAccount().getAccountName(), groups);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				loadLocalContacts(false);
			}
		}
	}

}
