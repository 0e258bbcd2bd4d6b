/*
 * Shows the account's SMS contacts as an expandable, pull-to-refresh list of groups with their
 * contacts, and gives each contact buttons to text or dial its number. After the view is built,
 * onActivityCreated attaches ContactListAdapter and calls syncSmsContact, which asks mTaskManager
 * for the contacts; the answer comes back through onUpdate, replaces mGroups and ends in
 * onSyncEnd. A second path, load(), either syncs or reads stored groups through LoadContacts, and
 * the Save tasks write downloaded groups to mDataSource before reloading them from there. mGroups
 * is the adapter's only data, and every path that changes it then calls notifyDataSetChanged.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragment extends SchoolFragment {

    private PullToRefreshExpandableListView mListView;
    ContactListAdapter mAdapter;
    protected TextView mEmpty;
    protected View mProgressBar;
    /**
     * Backing list for ContactListAdapter: setSmsContactGroups refills this same instance, so the
     * adapter never needs a new reference.
     */
    private List<SmsContactGroup> mGroups = new ArrayList<SmsContactGroup>();
    /**
     * Stays 3 only when no arguments are set; a type other than 1 or 2 makes LoadContacts return
     * an empty list and shouldSyncSmsContact return false.
     */
    private int mContactType = 3;

    /**
     * The type is stored under the "type" key, which onCreate reads back into mContactType.
     */
    public static ContactsFragment newInstance(int type) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, so a non-null bundle without "type"
            // gives 0, not the default 3.
            mContactType = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_pull_load_expandablelist_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmpty = (TextView) findViewById(android.R.id.empty);
        mListView = (PullToRefreshExpandableListView) findViewById(R.id.base_pull_list);
        mProgressBar = findViewById(R.id.progress_container);

        // The platform arrow is hidden because getGroupView draws its own expand/collapse image.
        mListView.getRefreshableView().setGroupIndicator(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before syncSmsContact runs, because showProgressIfNeed calls
        // mAdapter.isEmpty().
        mAdapter = new ContactListAdapter();
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setShowIndicator(false);
        mListView.getRefreshableView().setGroupIndicator(null);
        // Each time the activity is created, the first fill comes from the network request, not
        // from stored contacts.
        syncSmsContact();
    }

    /**
     * A pull gesture sends the same request; onSyncEnd later calls onRefreshComplete to release
     * the pull header.
     */
    private PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            syncSmsContact();
        }
    };

    public PullToRefreshExpandableListView getList() {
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

    /**
     * The list is hidden behind the spinner only when there is nothing to show, so during a
     * refresh existing rows stay visible.
     */
    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            showList(false);
            showProgressBar(true);
            showEmpty(false);
        }
    }

    /**
     * The empty label depends on group count only: one group with no contacts still counts as
     * non-empty and hides the label.
     */
    private void onSyncEnd() {
        showList(true);
        showProgressBar(false);
        showEmpty(mAdapter.isEmpty());
        mListView.onRefreshComplete();
    }

    private int getSmsContactType() {
        return mContactType;
    }

    /**
     * Takes the network path only when shouldSyncSmsContact finds no recorded sync for the current
     * type; otherwise it reads stored groups.
     */
    private void load() {
        showProgressIfNeed();
        if (shouldSyncSmsContact()) {
            syncSmsContact();
        } else {
            loadLocalContacts();
        }
    }

    private void syncSmsContact() {
        showProgressIfNeed();
        // The request runs asynchronously; its result arrives in onUpdate with what == 11.
        mTaskManager.getSmsContact(getSmsContactType(), 0, 0L);
    }

    /**
     * For example, type 2 with getLastSyncHomeSmsContact() returning 0 gives true, and any
     * non-zero value gives false. Type 1 checks the job timestamp the same way, and every other
     * type gives false.
     */
    private boolean shouldSyncSmsContact() {
        boolean needSync = true;
        int type = getSmsContactType();
        if (type == 2) {
            if (getAccount().getLastSyncHomeSmsContact() != 0) {
                needSync = false;
            }
        } else if (type == 1) {
            if (getAccount().getLastSyncJobSmsContact() != 0) {
                needSync = false;
            }
        } else {
            needSync = false;
        }
        return needSync;
    }

    @Override
    public void onUpdate(int what, BaseData date, boolean successed) {
        // Other what codes are ignored. Both branches end in onSyncEnd, so the spinner and the
        // pull header stop even when the request fails.
        if (what == 11) {
            if (!successed) {
                L.e(this, "sync sms contact fail");
                // On failure mGroups is left as it was, so rows already shown stay on screen.
                onRequestFail(date);
                onSyncEnd();
            } else {
                ListSmsContact contacts = (ListSmsContact) date;
                // Server groups are shown directly here without being written to mDataSource.
                setSmsContactGroups(contacts.getSmsContact());
                onSyncEnd();
            }
        }
    }

    /**
     * The groups are saved off the main thread, and the list is reloaded from storage only if the
     * save succeeds.
     */
    private void syncHomeSmsContactsSucced(BaseData result) {
        L.d(this, "syncHomeSmsContactsSucced");
        ListSmsContact contacts = (ListSmsContact) result;
        new SaveHomeSmsContactTask(contacts.getSmsContact()).execute();
    }

    private void syncJobSmsContactsSucced(BaseData result) {
        L.d(this, "syncJobSmsContactsSucced");
        ListSmsContact contacts = (ListSmsContact) result;
        new SaveJobSmsContactTask(contacts.getSmsContact()).execute();
    }

    private void loadLocalContacts() {
        L.d(this, "loadLocalContacts");
        new LoadContacts().execute(getSmsContactType());
    }

    /**
     * Clearing and refilling keeps the instance the adapter reads. notifyDataSetChanged must
     * follow so the list asks for group and child counts again.
     */
    private void setSmsContactGroups(List<SmsContactGroup> groups) {
        mGroups.clear();
        mGroups.addAll(groups);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * doInBackground reads from mDataSource off the main thread, with params[0] as the contact
     * type. onPostExecute applies the result on the main thread and ends the sync state.
     */
    private class LoadContacts extends AsyncTask<Integer, Void, List<SmsContactGroup>> {
        @Override
        protected List<SmsContactGroup> doInBackground(Integer... params) {
            switch (params[0]) {
                case 1:
                    return mDataSource.getJobSmsContactGroups(getAccount().getAccountName(), false, true);
                case 2:
                    return mDataSource.getHomeSmsContactGroups(getAccount().getAccountName(), false, true);
                default:
                    return Collections.emptyList();
            }
        }

        @Override
        protected void onPostExecute(List<SmsContactGroup> result) {
            setSmsContactGroups(result);
            onSyncEnd();
        }
    }

    private class SaveHomeSmsContactTask extends AsyncTask<Void, Void, Boolean> {

        private List<SmsContactGroup> groups;

        SaveHomeSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The sync time is written and mAccountManager.sync(true) is called only after a
            // successful insert; a failed save leaves the stored timestamp as it was.
            boolean saveSucced = mDataSource.insertHomeSmsContact(getAccount().getAccountName(), groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncHSContactTime(getAccount().getAccountName(), System.currentTimeMillis());
                mAccountManager.sync(true);
            }
            return saveSucced;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result ends here without reloading, so the list keeps what it showed before.
            if (result) {
                loadLocalContacts();
            }
        }
    }

    private class SaveJobSmsContactTask extends AsyncTask<Void, Void, Boolean> {

        private List<SmsContactGroup> groups;

        SaveJobSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Same steps as the home task, using the job insert and the job sync-time field.
            boolean saveSucced = mDataSource.insertJobSmsContact(getAccount().getAccountName(), groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncJSContactTime(getAccount().getAccountName(), System.currentTimeMillis());
                mAccountManager.sync(true);
            }
            return saveSucced;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                loadLocalContacts();
            }
        }
    }

    /**
     * Groups are the entries of mGroups, and each group's children are the entries of its
     * getContact() list.
     */
    protected class ContactListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A null contact list counts as zero children, so that group shows no rows.
            return mGroups.get(groupPosition).getContact() != null ? mGroups.get(groupPosition).getContact().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Callers pass only childPosition values below getChildrenCount, so a group with a
            // null list never reaches this lookup.
            return mGroups.get(groupPosition).getContact().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds reports false.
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
            // A recycled row is reused; a new one is inflated only when convertView is null.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.chat_contact_list_person_group_item, parent, false);
            }
            CircularImage mgroupimage = ((CircularImage) convertView.findViewById(R.id.group_indicator));
            // The arrow is set on every bind because a recycled row may still show the image of
            // another group's state.
            if (isExpanded == false) {
                mgroupimage.setBackgroundResource(R.drawable.contact_group_down);
            } else {
                mgroupimage.setBackgroundResource(R.drawable.contact_group_up);
            }
            SmsContactGroup item = (SmsContactGroup) getGroup(groupPosition);
            TextView nameView = (TextView) convertView.findViewById(R.id.group_name);
            nameView.setText(item.getName());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.address_book_contact_item, parent, false);
            }

            SmsContact contact = (SmsContact) getChild(groupPosition, childPosition);

            TextView nameView = (TextView) convertView.findViewById(R.id.sms_contact_name);
            nameView.setText(contact.getName());
            TextView view = (TextView) convertView.findViewById(R.id.sms_contact_type);

            TextView telView = (TextView) convertView.findViewById(R.id.sms_contact_tel);

            ImageButton writeSmsBtn = (ImageButton) convertView.findViewById(R.id.write_sms_btn);

            ImageButton callPhoneBtn = (ImageButton) convertView.findViewById(R.id.call_photo_btn);

            // Held in a final local so both click listeners capture it. An empty value, null and
            // the literal text "null" are all treated as no number.
            final String phoneNumber = contact.getTelphone();
            if (TextUtils.isEmpty(phoneNumber) || "null".equals(phoneNumber)) {
                // A fixed placeholder text replaces the number when none is present.
                telView.setText("暂无号码");
            } else {
                telView.setText(phoneNumber);
            }

            // Listeners are set again on every bind so that a recycled row's buttons act on the
            // current contact's number.
            writeSmsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
                        // An smsto: URI with ACTION_SENDTO opens an SMS composer addressed to the
                        // number.
                        Uri uri = Uri.parse("smsto:" + phoneNumber);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(intent);
                    } else {
                        UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);

                    }
                }
            });

            callPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
                        // A tel: URI with ACTION_DIAL opens the dialer with the number filled in;
                        // the user still places the call.
                        Uri uri = Uri.parse("tel:" + phoneNumber);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } else {
                        UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Based on group count only, which onSyncEnd and showProgressIfNeed rely on.
         */
        @Override
        public boolean isEmpty() {
            return getGroupCount() == 0;
        }
    }

}
