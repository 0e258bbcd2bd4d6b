/*
 * Shows a flat list of contacts, each with buttons to text or dial them. On first display it asks
 * the task manager for contacts from the server, unless a last-sync time is recorded. In that case
 * it reads the cached groups from the local data source instead. A successful reply is written
 * locally by SaveTask and the sync time is stamped. The saved groups are then read back by
 * LoadTask and flattened into mContacts, which the adapter displays. Pulling down repeats the
 * server request.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.fragment.SchoolListFragment;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFragment extends SchoolListFragment {

	/**
	 * The adapter reads this list, and LoadTask replaces its contents on the main thread in
	 * onPostExecute.
	 */
	private List<SmsContact> mContacts = new ArrayList<SmsContact>();
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			syncContact();
		}

		// Pull-up does nothing; only pull-down starts a fetch.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

	};
	private ItemsAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mList is supplied by the parent list fragment and must already exist when this runs.
		mList.setOnRefreshListener(mOnRefreshListener);
		mAdapter = new ItemsAdapter();
		mList.setAdapter(mAdapter);
		load();
	}

	private void load() {
		// A recorded last-sync time of 0 means contacts were never fetched, so the server is asked
		// rather than the empty local store.
		if(!isEverSynced()) {
			syncContact();
		}else {
			loadLocal();
		}
		
	}

	private void loadLocal() {
		new LoadTask().execute();
	
	}

	private boolean isEverSynced() {
		return getAccount().getLastSyncHomeSmsContact() != 0;
	}

	private void syncContact() {
		getTaskManager().getSmsContact(2,0,0);
	}
	
	private void saveToLocal(List<SmsContactGroup> groups) {
		new SaveTask(groups).execute();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only reply code 11 is handled here. The refresh indicator stops whether the request
		// succeeded or failed.
		if (what == 11) {
			mList.onRefreshComplete();
			if(!successed){
				onRequestFail(data);
			}else {
				onScucced(data);
			}
		}
	}

	/**
	 * The sync time is stamped right away, before SaveTask has written anything. A successful save
	 * then triggers LoadTask to redisplay the list.
	 */
	private void onScucced(BaseData data) {
		ListSmsContact result = (ListSmsContact)data;
		saveToLocal(result.getSmsContact());
		getDataSource().updateAccountSyncHSContactTime(getAccountName(),System.currentTimeMillis());
		getAccountManager().sync(false);
	}

	private class ItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public SmsContact getItem(int position) {
			return mContacts.get(position);
		}

		/**
		 * Every row reports id 0, so nothing can rely on row ids.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Child views are looked up again on each call, and both click
			// listeners are replaced so they capture this row's number.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.address_book_contact_item, parent, false);
			}
			SmsContact contact = getItem(position);
			
			TextView nameView = (TextView) convertView.findViewById(R.id.sms_contact_name);
			nameView.setText(contact.getName());
			
			TextView type_telephone = (TextView) convertView.findViewById(R.id.sms_contact_type);
			// Every row gets the same teacher label, whatever the contact is.
			type_telephone.setText(R.string.teacher);
			
			ImageButton writeSmsBtn = (ImageButton) convertView.findViewById(R.id.write_sms_btn);
			ImageButton callPhoneBtn = (ImageButton) convertView.findViewById(R.id.call_photo_btn);
			final String phoneNumber = contact.getTelphone();
			writeSmsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty or null number and the literal text "null" all count as missing,
					// and a toast is shown instead of opening the messaging app.
					if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)){
						Uri uri = Uri.parse("smsto:" + phoneNumber );
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					
					}
					else {
						UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);
					}
				}
			});
			callPhoneBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The same missing-number rule as the text button, but this one opens the
					// dialer with the number filled in rather than placing the call.
					if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)){
						Uri uri = Uri.parse("tel:" + phoneNumber);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		                startActivity(intent); 
					}
					else {
						UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Concatenates each group's contacts in group order. For example, a group of two followed by a
	 * group of three gives a five-item list. A null result, or a null contact list in any group,
	 * throws.
	 */
	public List<SmsContact> toSmsContact(List<SmsContactGroup> result) {
		List<SmsContact> list = new ArrayList<SmsContact>();
		for(int i=0;i<result.size();i++) {
			list.addAll(result.get(i).getContact());
		}
		return list;
	}

	private class LoadTask extends AsyncTask<Void, Void, List<SmsContactGroup>> {
		@Override
		protected List<SmsContactGroup> doInBackground(Void... params) {
			// Runs off the main thread. Only onPostExecute touches mContacts and the adapter.
			return getDataSource().getHomeSmsContactGroups(getAccountName(), false,true);
		}

		@Override
		protected void onPostExecute(List<SmsContactGroup> result) {
			mContacts.clear();
			mContacts.addAll(toSmsContact(result));
			mAdapter.notifyDataSetChanged();
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {

		private List<SmsContactGroup> mGroupList;

		public SaveTask(List<SmsContactGroup> groups) {
			super();
			mGroupList = groups;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getDataSource().insertHomeSmsContact(getAccountName(),
					mGroupList);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a true result reloads the list; on false the list keeps its old contents.
			if (result) {
				loadLocal();
			}
		}
	}
}
