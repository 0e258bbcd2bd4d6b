/*
 * Lets the user pick SMS recipients from an expandable contact list and hands the choice back to
 * the calling activity as a result. onCreate builds the views, then handleIntent reads the
 * receiver type and binds one of three adapters to the list. Contacts come either from a request
 * through mTaskManager, whose answer for code 11 is handled in onUpdate and saved to local storage
 * by a background task before a second task reloads it, or straight from that storage. Five
 * category rows set mSmsType, which chooses the contact group requested and is returned in the
 * result. The right button runs preSendSms to read the send mode and selection, then
 * sendToNewWriteActivity packs them into the result and finishes.
 */
package com.telnenix.android.school.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.data.adapter.SmsContactListAdapter;
import com.telnenix.android.school.data.adapter.SmsContactSchoolClassListAdapter;
import com.telnenix.android.school.data.adapter.SmsContactSchoolListAdapter;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.Collections;
import java.util.List;

/**
 * Depends on the base activity for mTaskManager, mDataSource, mAccountManager, the role checks and
 * onRequestFail; the view and adapter fields are usable only after init and handleIntent have run
 * in onCreate.
 */
public class NewSmsContactsActivity extends SchoolActivity {

	/**
	 * Bundle keys for the selected receiver ids and names in the result Intent; class ids, send
	 * mode and SMS type use literal keys instead.
	 */
	public static final String RECEIVER_ID_RESULT = "receiver_id_result";
	public static final String RECEIVER_NAME_RESULT = "receiver_name_result";

	private CheckBox mCheckBoxAll; /* 全选复选 */
	private SmsContactListAdapter mAdapter; /* 联系人适配器 */
	private SmsContactSchoolListAdapter mSchoolAdapter; /* 联系人适配器 */
	private SmsContactSchoolClassListAdapter mSchoolClassListAdapter; /* 联系人适配器 */
	private ExpandableListView mExpandListView; /* 联系人列表 */
	private View mCheckAllView; /* 全选项 */
	private View mSyncView; /* 同步联系人 */
	private View mSyncProgress; /* 同步进度 */
	private TextView mSyncTextView; /* 同步描述 */

	/**
	 * Filled by preSendSms and sent back by sendToNewWriteActivity; mReceiverIds is set only in
	 * send mode 0 and mReceivedClassIds only in modes 1 and 2, so each stays null until its own
	 * mode has been checked.
	 */
	private String mReceiverIds;
	/**
	 * Read from the extra "extras_receiver_type", default 0; 2 picks the school adapter, 1 the
	 * class adapter and any other value mAdapter, both when binding the list and when reading the
	 * send mode.
	 */
	private int mReceiveType;
	/**
	 * Set to 2 at the end of handleIntent, then replaced by the bound adapter's getSendMode in
	 * preSendSms; 0, 1 and 2 decide which selection is checked, and any other value passes with no
	 * check.
	 */
	private int mSendMode;
	private String mReceiverNames;
	private String mReceivedClassIds;

	/**
	 * Overwritten by the "mSmsType" extra (default 2) and by the five category rows;
	 * syncSmsContact asks for group 1 only when this is 1 and group 2 otherwise, and the value is
	 * returned in the result.
	 */
	private int mSmsType = 2;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.new_sms_contacts_activity);
		setTitle("选择收件人");
		// The right button finishes the screen only when preSendSms accepts the current selection.
		setRightButton(R.string.complete, sendLisListener);
		// init must come before handleIntent, because handleIntent installs listeners on
		// mCheckAllView and binds mExpandListView, both of which init looks up.
		init(); // 初始化
		handleIntent(); // 解析参数
		// Admins always request fresh contacts; other roles request them only when
		// getLastSyncHomeSmsContact is 0 and the network is up, and otherwise read stored
		// contacts. onResume also calls syncSmsContact, so a request follows on the first resume
		// as well.
		if (isAgentAdmin() || isSchoolAdmin()) {
			syncSmsContact(); // 同步联系人
		} else {
			if (getAccount().getLastSyncHomeSmsContact() == 0 && isNetworkAvailable()) {
				syncSmsContact(); // 同步联系人
			} else {
				loadLocalContacts();
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		mExpandListView = (ExpandableListView) findViewById(R.id.sms_contact_list);
		mCheckBoxAll = (CheckBox) findViewById(R.id.sms_choose_all_contact);
		mCheckAllView = findViewById(R.id.sms_choose_all_layout);
		// 全选按钮初始化
		mCheckBoxAll.setText("  全选（0人）");

		mSyncView = findViewById(R.id.sms_sync_contact_view);
		mSyncProgress = findViewById(R.id.sync_progress_bar);
		mSyncTextView = (TextView) findViewById(R.id.sms_sync_text);
		// Tapping the sync row requests contacts again for the current mSmsType and resets the
		// select-all box to unchecked with a count of 0.
		mSyncView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncSmsContact();
				mCheckBoxAll.setChecked(false);
				mCheckBoxAll.setText("  全选（0人）");
			}
		});
		
		// The five rows act as a single-choice bar: each handler paints its own row with huise_bg
		// and the other four white, sets mSmsType, and requests contacts again.
		sendHomeWorkLayout = (LinearLayout) findViewById(R.id.send_homework_layout);
		sendNoticeLayout = (LinearLayout) findViewById(R.id.send_notice_layout);
		sendScoreLayout = (LinearLayout) findViewById(R.id.send_score_layout);
		sendCommentLayout = (LinearLayout) findViewById(R.id.send_comment_layout);
		sendJobLayout = (LinearLayout) findViewById(R.id.send_job_layout);
		
		sendHomeWorkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHomeWorkLayout.setBackgroundColor(getResources().getColor(R.color.huise_bg));
				sendNoticeLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendScoreLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendCommentLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendJobLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				
				// The request goes out before the dialog opens, so contacts load while the user
				// chooses; syncSmsContact treats 10 like any value other than 1 and asks for group
				// 2.
				mSmsType = 10;
				syncSmsContact();
				 
				if(mSmsType == 10) {
					View layout = getLayoutInflater().inflate(R.layout.send_sms_type,null);
					// The dialog is shown first and its window content is then set to the inflated
					// layout, which holds the text and voice choices.
					final Dialog dialog = new AlertDialog.Builder(NewSmsContactsActivity.this).create();
					dialog.show(); 
					dialog.getWindow().setContentView(layout);
 					
					LinearLayout txtType = (LinearLayout) layout.findViewById(R.id.layout_send_txt);
					LinearLayout voiceType = (LinearLayout) layout.findViewById(R.id.layout_send_voice);
					
					// The text choice only closes the dialog and stays on this screen; the voice
					// choice also opens NewMicroChatActivity with argument 1, leaving this
					// activity on the back stack.
					txtType.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					voiceType.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startActivity(NewMicroChatActivity.geIntent(NewSmsContactsActivity.this, 1));
						}
					});
					
				}
			}
		});
		
		sendNoticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHomeWorkLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendNoticeLayout.setBackgroundColor(getResources().getColor(R.color.huise_bg));
				sendScoreLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendCommentLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendJobLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				
				mSmsType = 2;
				syncSmsContact();
			}
		});
		
		sendScoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHomeWorkLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendNoticeLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendScoreLayout.setBackgroundColor(getResources().getColor(R.color.huise_bg));
				sendCommentLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendJobLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				
				mSmsType = 4;
				syncSmsContact();
			}
		});
		
		sendCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHomeWorkLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendNoticeLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendScoreLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendCommentLayout.setBackgroundColor(getResources().getColor(R.color.huise_bg));
				sendJobLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				
				mSmsType = 3;
				syncSmsContact();
			}
		});
		
		sendJobLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHomeWorkLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendNoticeLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendScoreLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendCommentLayout.setBackgroundColor(getResources().getColor(com.ralsarex.ui.R.color.white));
				sendJobLayout.setBackgroundColor(getResources().getColor(R.color.huise_bg));
				
				mSmsType = 1;
				syncSmsContact();
			}
		});
	}

	/**
	 * Assigned in init and used only by the category row click handlers.
	 */
	private LinearLayout sendHomeWorkLayout;
	private LinearLayout sendNoticeLayout;
	private LinearLayout sendScoreLayout;
	private LinearLayout sendCommentLayout;
	private LinearLayout sendJobLayout;
 
	
	/**
	 * 解析参数
	 */
	private void handleIntent() {

		// Exactly one adapter is built, chosen by role and receiver type: teachers and school
		// admins get mAdapter, agent admins get the school adapter for type 2, the class adapter
		// for type 1, or mAdapter for type 0.
		Intent intent = getIntent();
		mReceiveType = intent.getIntExtra("extras_receiver_type", 0);
		mSmsType = intent.getIntExtra("mSmsType", 2);

		if (isTeacher()) {
			// Teachers use the shorter constructor, with no choose mode or flag, unlike the admin
			// branches.
			mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All, mCheckBoxAll);
			mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {
				// Selecting or clearing a whole group expands or collapses that group so its
				// members are shown or hidden.
				@Override
				public void onContactGroupSelectedChanged(boolean selecteAll, int gruop) {
					if (selecteAll) {
						mExpandListView.expandGroup(gruop);
					} else {
						mExpandListView.collapseGroup(gruop);
					}
				}
			});
			mCheckAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box is toggled first and its new state is passed on, so the adapter gets
					// the value the user now sees.
					mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
					mAdapter.selecteAllContact(mCheckBoxAll.isChecked());
				}
			});
		} else if (isAgentAdmin()) {
			if (mReceiveType == 2) {
				mSchoolAdapter = new SmsContactSchoolListAdapter(this, SmsContactSchoolListAdapter.ShowMode.All, SmsContactSchoolListAdapter.ChooseMode.MULTI, true, mCheckBoxAll);
				mSchoolAdapter.setOnContactSelectedChangedListener(new SmsContactSchoolListAdapter.OnContactSelectedChangedListener() {
					@Override
					public void onContactGroupSelectedChanged(boolean selecteAll, int gruop) {
						if (selecteAll) {
							mExpandListView.expandGroup(gruop);
						} else {
							mExpandListView.collapseGroup(gruop);
						}
					}
				});
				mCheckAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
						mSchoolAdapter.selecteAllContact(mCheckBoxAll.isChecked());
					}
				});
			} else if (mReceiveType == 1) {
				mSchoolClassListAdapter = new SmsContactSchoolClassListAdapter(this, SmsContactSchoolClassListAdapter.ShowMode.All, SmsContactSchoolClassListAdapter.ChooseMode.MULTI, true, mCheckBoxAll);
				mSchoolClassListAdapter.setOnContactSelectedChangedListener(new SmsContactSchoolClassListAdapter.OnContactSelectedChangedListener() {
					@Override
					public void onContactGroupSelectedChanged(boolean selecteAll, int gruop) {
						if (selecteAll) {
							mExpandListView.expandGroup(gruop);
						} else {
							mExpandListView.collapseGroup(gruop);
						}
					}
				});
				mCheckAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
						mSchoolClassListAdapter.selecteAllContact(mCheckBoxAll.isChecked());
					}
				});
			} else if (mReceiveType == 0) { 
				mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All, SmsContactListAdapter.ChooseMode.MULTI,false, mCheckBoxAll);
				mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {
					@Override
					public void onContactGroupSelectedChanged(boolean selecteAll, int gruop) {
						if (selecteAll) {
							mExpandListView.expandGroup(gruop);
						} else {
							mExpandListView.collapseGroup(gruop);
						}
					}
				});
				mCheckAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
						mAdapter.selecteAllContact(mCheckBoxAll.isChecked());
					}
				});
			}
		} else if (isSchoolAdmin()) { 
			mAdapter = new SmsContactListAdapter(this, SmsContactListAdapter.ShowMode.All, SmsContactListAdapter.ChooseMode.MULTI,false, mCheckBoxAll);
			mAdapter.setOnContactSelectedChangedListener(new SmsContactListAdapter.OnContactSelectedChangedListener() {
				@Override
				public void onContactGroupSelectedChanged(boolean selecteAll, int gruop) {
					if (selecteAll) {
						mExpandListView.expandGroup(gruop);
					} else {
						mExpandListView.collapseGroup(gruop);
					}
				}
			});
			mCheckAllView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
					mAdapter.selecteAllContact(mCheckBoxAll.isChecked());
				}
			});
		}
 
		// Binding follows the same type-to-adapter rule that preSendSms uses, so both address the
		// same adapter.
		if (mReceiveType == 2) {
			mExpandListView.setAdapter(mSchoolAdapter); 
		} else if (mReceiveType == 1) {
			mExpandListView.setAdapter(mSchoolClassListAdapter); 
		} else {
			mExpandListView.setAdapter(mAdapter); 
		}
 
		// Default mode, kept only until preSendSms reads the bound adapter's own mode.
		mSendMode = 2;
	}
	
	/**
	 * 点击完成时返回选中的联系人
	 */
	private View.OnClickListener sendLisListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (preSendSms()) {
				sendToNewWriteActivity();
			}
		}
	};

	/**
	 * 发送短信之前做一些检查
	 */
	private boolean preSendSms() {

		// The mode comes from whichever adapter mReceiveType selects.
		if (mReceiveType == 2)
			mSendMode = mSchoolAdapter.getSendMode();
		else if (mReceiveType == 1)
			mSendMode = mSchoolClassListAdapter.getSendMode();
		else
			mSendMode = mAdapter.getSendMode();

		// Mode 0 takes ids and names from mAdapter; a null or empty id string shows a toast and
		// keeps the screen open.
		if (mSendMode == 0) {// 发送给选中的联系人
			mReceiverIds = mAdapter.getSelectedContactIds();
			mReceiverNames = mAdapter.getSelectedContactNames();

			if (TextUtils.isEmpty(mReceiverIds)) {
				UIUtilities.showToast(this, R.string.please_choose_contact);
				return false;
			}
		}
		else if (mSendMode == 1) {// 发送给某个班级或某些班级
			// Mode 1 reads class ids from the class adapter when the receiver type is 1, and from
			// mAdapter otherwise.
			if (mReceiveType == 1)
				mReceivedClassIds = mSchoolClassListAdapter.getSelectedContactIds();
			else
				mReceivedClassIds = mAdapter.getSelectedContactIds();

			if (TextUtils.isEmpty(mReceivedClassIds)) {
				UIUtilities.showToast(this, R.string.please_choose_contact);
				return false;
			}
		}
		else if (mSendMode == 2) {// 发送给某些园所
			// Mode 2 reads from the school adapter in every case.
			mReceivedClassIds = mSchoolAdapter.getSelectedContactIds();

			if (TextUtils.isEmpty(mReceivedClassIds)) {
				UIUtilities.showToast(this, R.string.please_choose_contact);
				return false;
			}
		}

		// A mode other than 0, 1 or 2 reaches here without reading any selection.
		return true;
	}

	/**
	 * 返回选中的联系人
	 */
	private void sendToNewWriteActivity() {

		int smsType = mSendMode;
		if (mReceiveType == 0) { // 家长
			
		} else if (mReceiveType == 1) { // 班级
			
		} else if (mReceiveType == 2) { // 园信
			
		} 

		// Nulls become empty strings, so the caller gets "" for whichever selection this mode did
		// not fill; mReceiverNames is passed as it is and may be null.
		if (mReceiverIds == null) {
			mReceiverIds = "";
		}

		if (mReceivedClassIds == null) {
			mReceivedClassIds = "";
		} 

		Intent it = new Intent();
		Bundle b = new Bundle();
		// Ids and names travel in a Bundle under the public keys, while class ids, send mode and
		// mSmsType are plain extras; the caller reads both from the same Intent.
		b.putSerializable(RECEIVER_ID_RESULT, mReceiverIds);
		b.putSerializable(RECEIVER_NAME_RESULT, mReceiverNames);
		it.putExtras(b);
		it.putExtra("receiver_class_id_result", mReceivedClassIds);
		it.putExtra("sendMode", mSendMode);
		it.putExtra("mSmsType", mSmsType);
		// The result is set before finish so that it is delivered to the caller.
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * 同步联系人
	 */
	private void syncSmsContact() {
		// Shows the syncing label and spinner and clears select-all because the list is about to
		// be replaced; onUpdate hides the spinner again.
		mSyncTextView.setText(R.string.syncing_contact);
		mSyncProgress.setVisibility(View.VISIBLE);
		mCheckBoxAll.setChecked(false);
		mCheckBoxAll.setText("  全选（0人）");

		// Type 1 requests group 1 and every other type, 10 included, requests group 2, both with 0
		// and 0L for the other arguments.
		if (mSmsType != 1) {
			mTaskManager.getSmsContact(2, 0, 0L);
		}else if (mSmsType == 1) {
			mTaskManager.getSmsContact(1, 0, 0L);
		}
	}

	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		// Only code 11 is handled; the label and spinner are reset whether or not the request
		// succeeded.
		if (what == 11) {
			mSyncTextView.setText(R.string.sync_contact);
			mSyncProgress.setVisibility(View.GONE);

			if (!successed) {
				L.e(this, "sync sms contact fail");
				onRequestFail(result);
			} else {
				// The list is shown at once, while the contacts appear only after the background
				// save and reload finish.
				syncHomeSmsContactsSucced(result);
				mExpandListView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void syncHomeSmsContactsSucced(BaseData result) {
		L.d(this, "syncHomeSmsContactsSucced");
		// The cast assumes a successful code 11 result is a ListSmsContact.
		ListSmsContact contacts = (ListSmsContact) result;
		new SaveHomeSmsContactTask(contacts.getSmsContact()).execute();
	}

	private void loadLocalContacts() {
		L.d(this, "loadLocalContacts");
		// 2 is the only argument LoadContacts reads from storage; any other value yields an empty
		// list.
		new LoadContacts().execute(2);
	}

	private class SaveHomeSmsContactTask extends AsyncTask<Void, Void, Boolean> {

		private List<SmsContactGroup> groups;

		SaveHomeSmsContactTask(List<SmsContactGroup> groups) {
			super();
			this.groups = groups;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread; the sync time is stored and the account synced only when
			// the insert succeeds, so a failed save leaves the stored time as it was.
			boolean saveSucced = mDataSource.insertHomeSmsContact(getAccountManager().getAccount().getAccountName(), groups);
			if (saveSucced) {
				mDataSource.updateAccountSyncHSContactTime(getAccountManager().getAccount().getAccountName(), System.currentTimeMillis());
				mAccountManager.sync(true);
			}
			return saveSucced;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reloading follows only a successful save, so after a failure the list keeps what it
			// showed before.
			if (result) {
				loadLocalContacts();
			}
		}
	}

	private class LoadContacts extends AsyncTask<Integer, Void, List<SmsContactGroup>> {
		@Override
		protected List<SmsContactGroup> doInBackground(Integer... params) {
			List<SmsContactGroup> result;
			// Only group 2 is read from storage here, with both flags false.
			switch (params[0]) {
			case 2:
				result = mDataSource.getHomeSmsContactGroups(getAccountManager().getAccount().getAccountName(), false, false);
				break;
			default:
				result = Collections.emptyList();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<SmsContactGroup> result) {
			// The list becomes visible even when the result is empty.
			mExpandListView.setVisibility(View.VISIBLE);
			// Results go only to mAdapter, which is not built when the list is bound to a school
			// or class adapter.
			if (mAdapter != null) {
				mAdapter.setSmsContactGroups(result);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume sends a fresh request for the current mSmsType, for instance when coming
		// back from the voice screen.
		syncSmsContact();
	}

}
