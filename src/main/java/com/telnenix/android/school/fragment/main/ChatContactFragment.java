/*
 * Shows contact groups in an expandable list and opens a chat with the tapped contact. The chat
 * receives the host activity's pending message and this instance's voice flag. Groups are read
 * from the local data source on a background task once the activity is created. The adapter then
 * copies them into the shared mGroups list and expands the first group. showProgressIfNeed and
 * onSyncEnd switch between the list, the progress bar and the empty text. Pull-to-refresh is
 * turned off, the refresh path only shows the progress state, and onUpdate ignores every reply.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.NewChatActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.task.MyAsyncTask;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ChatContactFragment extends SchoolFragment{

	protected TextView mEmpty;
	protected View mProgressBar;
	private ChatContactPersonAdapter mAdapter;
	private PullToRefreshExpandableListView mListView;
	private List<ClazzWorkContactGroup> mGroups = new ArrayList<ClazzWorkContactGroup>();
	private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			syncSmsContact();
		}
	};
	
	/**
	 * Voice flag of this instance, read from the fragment arguments set by newInstance.
	 */
	private int mIsVoice=0;
	/**
	 * The host must be a NewMicroChatActivity, because its sendmsg field is read at tap time and
	 * forwarded. Returning true marks the click as handled.
	 */
	private ExpandableListView.OnChildClickListener  mOnChildItemClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			String msg =((NewMicroChatActivity) getActivity()).sendmsg ;
			ClazzWorkContact contact = (ClazzWorkContact) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
			Intent intent = NewChatActivity.getIntentSingle(getActivity(), contact.id, msg, mIsVoice);
			
			startActivity(intent);
			return true;
		}
	};
	/**
	 * The flag is stored under "isvoice", which onCreate reads back with a default of 0.
	 */
	public static ChatContactFragment newInstance(int isvoice){
		ChatContactFragment fragment = new ChatContactFragment();
		Bundle args = new Bundle();
		args.putInt("isvoice", isvoice);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment created without arguments keeps the flag at 0.
		if (getArguments() != null) {
			mIsVoice = getArguments().getInt("isvoice", 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_pull_load_expandablelist_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmpty = (TextView) view.findViewById(android.R.id.empty);
		mListView = (PullToRefreshExpandableListView) view.findViewById(R.id.base_pull_list);
		mProgressBar = view.findViewById(R.id.progress_container);
		// Hides the built-in group arrow; getGroupView draws its own up or down image instead.
		mListView.getRefreshableView().setGroupIndicator(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new ChatContactPersonAdapter(mGroups);
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.getRefreshableView().setAdapter(mAdapter);
		mListView.getRefreshableView().setOnChildClickListener(mOnChildItemClickListener);
		mListView.getRefreshableView().setGroupIndicator(null);
		// Passing true lets an empty first result enter the refresh path in LoadContacts instead
		// of showing the empty text.
		loadLocalContacts(true);
		
		mListView.setPullToRefreshEnabled(false);
		
	}
	
	public PullToRefreshExpandableListView getList() {
		return mListView;
	}
	
	public void setEmpty(int resId){
		mEmpty.setText(resId);
	}
	
	public void showProgressBar(boolean show) {
		mProgressBar.setVisibility(show? View.VISIBLE : View.GONE);
	}

	public void showList(boolean show) {
		mListView.setVisibility(show? View.VISIBLE : View.GONE);
	}

	public void showEmpty(boolean show) {
		mEmpty.setVisibility(show? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The list is swapped for the progress bar only when the adapter has no groups. A populated
	 * list stays visible during a reload.
	 */
	private void showProgressIfNeed() {
		
		if (mAdapter.isEmpty()) {
			showList(false);
			showProgressBar(true);
			showEmpty(false);
		}
	}
	
	/**
	 * The empty text shows only when no groups loaded. Any refresh indicator on the list is also
	 * stopped.
	 */
	private void onSyncEnd() {
		showList(true);
		showProgressBar(false);
		showEmpty(mAdapter.isEmpty());
		mListView.onRefreshComplete();
	}
	
	private void syncSmsContact(){
		showProgressIfNeed();
	}


	@Override
	public void onUpdate(int what, BaseData date, boolean successed) {
	}
	
	private void syncContactsSucced(BaseData result) {
		loadLocalContacts(false);
	}
	
	private void loadLocalContacts(boolean firstload) {
		L.d(this, "loadLocalContacts");
		new LoadContacts(firstload).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	/**
	 * The adapter is constructed with the fragment's own mGroups list, so setIMContactGroups
	 * clears and refills that shared list. Group ids are all 0, and hasStableIds reports false.
	 */
	class ChatContactPersonAdapter extends BaseExpandableListAdapter{
		private List<ClazzWorkContactGroup> mGroups;
		ChatContactPersonAdapter(
				List<ClazzWorkContactGroup> groups) {
			mGroups = groups;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public int getGroupCount() {
			return mGroups.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose member list is null counts as having zero children.
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			return contacts != null ? contacts.size() : 0;
		}
		@Override
		public ClazzWorkContactGroup getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}
		@Override
		public ClazzWorkContact getChild(int groupPosition, int childPosition) {
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			// getChild returns null only for a null member list, and such a group reports no
			// children, so the list view never asks for one.
			return contacts != null ? contacts.get(childPosition) : null;
		}
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			List<ClazzWorkContact> contacts = mGroups.get(groupPosition).group_members;
			return contacts != null ? contacts.get(childPosition).id : 0;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.chat_contact_list_person_group_item, parent, false);
			}
			CircularImage mgroupimage = (CircularImage) convertView.findViewById(R.id.group_indicator);
			if(!isExpanded){
				mgroupimage.setBackgroundResource(R.drawable.contact_group_down);
			}else{
				mgroupimage.setBackgroundResource(R.drawable.contact_group_up);
			}
			ClazzWorkContactGroup group = getGroup(groupPosition);
			TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
			// The member count is appended inside the fixed full-width bracket text. For example,
			// 3 members shows the group name followed by that text with 3.
			nameView.setText(group.group_name+"（成员"+getChildrenCount(groupPosition)+"人）");
			return convertView;
		}
		@Override
		public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			EntityHolder holder;
			ClazzWorkContact contact = getChild(groupPosition, childPosition);
			// A row is reused only if its tag is an EntityHolder. Otherwise a new row is inflated
			// and its views are cached in a holder on the tag.
			if (convertView != null
					&& convertView.getTag() instanceof EntityHolder) {
				holder = (EntityHolder) convertView.getTag();
			} else {
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.chat_contact_list_person_child_item, parent, false);
				holder = new EntityHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.avatarView=(CircularImage)convertView.findViewById(R.id.avatar_image);
				convertView.setTag(holder);
			}

			holder.nameView.setText(contact.name);
			ImageUtils.displayAvatar(contact.getHead_image(), holder.avatarView, contact.type);
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		public void setIMContactGroups(List<ClazzWorkContactGroup> groups) {
			mGroups.clear();
			mGroups.addAll(groups);
			notifyDataSetChanged();
			int count = mListView.getRefreshableView().getCount();
			// Only index 0 is expanded, so just the first group opens. If the list has no visible
			// items, nothing is expanded.
			for(int i=0;i<count;i++){
				if(i==0)mListView.getRefreshableView().expandGroup(i);
			}
		}
		
	}
	
	class LabelHolder {
		TextView nameView;
		TextView numView;
	}
	
	class EntityHolder {
		TextView nameView;
		CircularImage avatarView;
	}
	
	private class LoadContacts extends MyAsyncTask<Integer, Void, List<ClazzWorkContactGroup>> {

		public LoadContacts(boolean firstload) {
			super();
			this.firstload = firstload;
		}

		/**
		 * The constructor always overwrites this default of true.
		 */
		boolean firstload = true;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the query, so an empty list shows the progress bar
			// while loading.
			showProgressIfNeed();
		}
		@Override
		protected List<ClazzWorkContactGroup> doInBackground(Integer... params) {
			return mDataSource.getContactGroups(getAccount().getAccountName(), false);
		}

		@Override
		protected void onPostExecute(List<ClazzWorkContactGroup> result) {
			mAdapter.setIMContactGroups(result);
			// Only a first load with no groups marks the list as refreshing and calls
			// syncSmsContact, which keeps the progress bar showing. Every other result goes to
			// onSyncEnd, which reveals the list or the empty text.
			if (firstload && mAdapter.isEmpty()) {
				mListView.setRefreshing();
				syncSmsContact();

			} else {
				onSyncEnd();
			}
		}
	}
	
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
		protected void onPostExecute(final Boolean result) {
			if (result) {
				loadLocalContacts(false);
			}
		}

	}

}
