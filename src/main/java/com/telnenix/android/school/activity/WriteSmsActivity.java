/*
 * Lets a user compose and send a text message, either a new one to contacts, classes or schools
 * chosen from a sliding drawer, or a reply to a received message with fixed recipients. The static
 * intent factories set an action and extras. onCreate then runs init for the views, handleIntent
 * to pick the list adapter and starting send mode from the user's role and receiver type, and then
 * either a network sync or a load of cached contacts. Network answers return through onUpdate,
 * keyed by a request number. Synced contacts are saved to the local data source on background
 * tasks and then reloaded through LoadContacts. The send button runs preSendSms, which checks the
 * text and the selection, and then startSendSms, which builds the request and shows a progress
 * dialog until the result arrives.
 */
package com.telnenix.android.school.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSchoolInfoResult;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SchoolInfo;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.data.adapter.SmsContactListAdapter;
import com.telnenix.android.school.data.adapter.SmsContactSchoolClassListAdapter;
import com.telnenix.android.school.data.adapter.SmsContactSchoolListAdapter;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.network.SendSmsTask;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * handleIntent and preSendSms fill the mutable fields below, and startSendSms reads them, so what
 * gets sent depends on that order of calls.
 */
public class WriteSmsActivity extends SchoolActivity {

    /**
     * The intent factories and handleIntent share these extra keys; the sender id and name keys
     * carry the recipients of a reply.
     */
    private static final String EXTRAS_SMS_TYPE = "extras_sms_type";
    private static final String EXTRAS_SMS_CONTENT = "extras_sms_content";
    private static final String EXTRAS_RECEIVER_TYPE = "extras_receiver_type";
    /**
     * These two actions choose between the new-message and reply flows; handleIntent finishes the
     * activity for any other action.
     */
    private static final String ACTION_REPLY = "action_reply";
    private static final String ACTION_NEW = "action_new";
    private static final String EXTRAS_SMS_ID = "extras_sms_id";
    private static final String EXTRAS_SENDER_IDS = "extras_sender_id";
    private static final String EXTRAS_SENDER_NAMES = "extras_sender_name";

    /**
     * Displays mLimitNumber minus the current text length; mTextWatcher refreshes it after every
     * edit.
     */
    private TextView mLimitNumberView;
    private EditText mSmsEditText;

    private View mSmsReceiversLayout;
    private TextView mSmsReceiversNameView;
    private SlidingDrawer mDrawer;
    private CheckBox mCheckBoxAll;
    private SmsContactListAdapter mAdapter;
    private SmsContactSchoolListAdapter mSchoolAdapter;
    private SmsContactSchoolClassListAdapter mSchoolClassListAdapter;
    private View mCheckAllView;
    private ExpandableListView mExpandListView;

    private View mSyncView;
    private View mSyncProgress;
    private TextView mSyncTextView;

    /**
     * init reads this from an integer resource before any text is set, so the first count already
     * uses it.
     */
    private int mLimitNumber;

    /**
     * Set only in the reply flow; for new messages it stays 0 and is still passed to the request
     * builder.
     */
    private long mReplyedSmsId;

    /**
     * For a new message, preSendSms fills this from mAdapter only in send mode 0. startSendSms
     * turns null into an empty string.
     */
    private String mReceiverIds;// 回复短信或者新短信（成绩、短评、课件等） 接收者的Ids

    /**
     * For new messages this comes from the intent; replies use 7 for teachers and 6 for parents.
     * It drives the title, the contact type and the sync decision.
     */
    private int mSmsType;

    /**
     * handleIntent sets this to 2 for new messages and 0 for replies. preSendSms overwrites it
     * with the active adapter's mode, and that mode decides which selection is read. startSendSms
     * passes it on only when mReceiveType is not 0, 1 or 2.
     */
    private int mSendMode;
    /**
     * Filled in send modes 1 and 2 from the class or school selection. It is normalised to an
     * empty string before sending.
     */
    private String mReceivedClassIds;// 使用班级模式发送短信，接收者的ClassId
    private int mSelectSchoolId;
    /**
     * Bundle.getInt yields 0 when the extra is absent, and the reply flow never sets this field,
     * so 0 is the common value. A value of 1 selects the school-with-class list and 2 the school
     * list.
     */
    private int mReceiveType;
    /**
     * onActivityResult matches this code and reads the tips text from the "saved_tips_content"
     * extra.
     */
    private final static int REQUEST_HOMEWORK_TIPS = 1001;
    private String tempHomeWorkTips;

    /**
     * Without a receiver type extra, handleIntent reads 0 and uses the plain contact adapter.
     */
    public static Intent getNewSmsIntent(Context from, int smsType, String smsContent) {
        Intent i = new Intent(from, WriteSmsActivity.class);
        i.setAction(ACTION_NEW);
        i.putExtra(EXTRAS_SMS_TYPE, smsType);
        i.putExtra(EXTRAS_SMS_CONTENT, smsContent);
        return i;
    }

    // 指定接收者类型
    public static Intent getNewSmsIntent(Context from, int smsType, String smsContent,int receiver_type) {
        // The receiver type decides which adapter handleIntent binds, which sync request runs, and
        // the send mode forced in startSendSms.
        Intent i = new Intent(from, WriteSmsActivity.class);
        i.setAction(ACTION_NEW);
        i.putExtra(EXTRAS_SMS_TYPE, smsType);
        i.putExtra(EXTRAS_SMS_CONTENT, smsContent);
        i.putExtra(EXTRAS_RECEIVER_TYPE, receiver_type);
        return i;
    }

    /**
     * The ids string is kept as given and becomes mReceiverIds. The names string is only shown in
     * the receivers text view.
     */
    public static Intent getReplySmsIntent(Context from, long smsId,
            String smsSenderIds, String smsSenderNames) {
        Intent i = new Intent(from, WriteSmsActivity.class);
        i.setAction(ACTION_REPLY);
        i.putExtra(EXTRAS_SMS_ID, smsId);
        i.putExtra(EXTRAS_SENDER_IDS, smsSenderIds);
        i.putExtra(EXTRAS_SENDER_NAMES, smsSenderNames);
        return i;
    }

    /**
     * init must run before handleIntent, because handleIntent writes into mSmsEditText and
     * mExpandListView. handleIntent must run before the sync choice, because isNeedSmsContact and
     * shouldSyncSmsContact read mSmsType.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.write_sms);
        init();
        handleIntent();
        setRightButton(R.string.send, mOnClickListener);
        // Admins always fetch fresh data from the network. Other users sync only if their contact
        // list has never been synced and the network is up, and otherwise read the local copy.
        // Reply types 6 and 7 skip contact loading, since their recipients are fixed.
        if (isAgentAdmin() || isSchoolAdmin())  {
            syncSmsContact();
        } else if (isNeedSmsContact()) {
            if (shouldSyncSmsContact() && isNetworkAvailable()) {
                syncSmsContact();
            } else {
                loadLocalContacts();
            }
        }

    }

    /**
     * Only looks up views and wires listeners; the adapters are created later in handleIntent.
     */
    private void init() {
        mLimitNumber = getResources().getInteger(R.integer.sms_content_limit_number);
        mLimitNumberView = (TextView) findViewById(R.id.textView_limit_number);
        mSmsReceiversLayout = findViewById(R.id.sms_receivers_layout);
        mSmsReceiversNameView = (TextView) findViewById(R.id.sms_receivers);
        mDrawer = (SlidingDrawer) findViewById(R.id.drawer);
        mExpandListView = (ExpandableListView) mDrawer.findViewById(R.id.sms_contact_list);
        mCheckBoxAll = (CheckBox) findViewById(R.id.sms_choose_all_contact);
        mCheckAllView = findViewById(R.id.sms_choose_all_layout);
        // Starts the select-all label at a count of zero before any contacts load.
        mCheckBoxAll.setText("  全选（0人）");
        mSmsEditText = (EditText) findViewById(R.id.editText_sms_content);
        // The watcher is attached before handleIntent puts the initial content into the field, so
        // prefilled text already lowers the remaining count.
        mSmsEditText.addTextChangedListener(mTextWatcher);
        mSyncView = findViewById(R.id.sms_sync_contact_view);
        mSyncProgress = findViewById(R.id.sync_progress_bar);
        mSyncTextView = (TextView) findViewById(R.id.sms_sync_text);
        // Tapping the sync area reruns syncSmsContact and resets the select-all checkbox and its
        // zero-count label, because the list is about to be replaced.
        mSyncView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncSmsContact();
                mCheckBoxAll.setChecked(false);
                mCheckBoxAll.setText("  全选（0人）");
            }
        });
    }

    private void handleIntent() {
    	/*
    	 * tempHomeWorkTips是记录要发送的短信的具体内容，方便修改时重新得到要发送的内容
    	 */
    	tempHomeWorkTips = null;
        String action = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        // New message: read the type, initial text and receiver type, then build the contact
        // adapter that fits the role.
        if (ACTION_NEW.equals(action)) {
            mSmsType = bundle.getInt(EXTRAS_SMS_TYPE);
            String initContent = bundle.getString(EXTRAS_SMS_CONTENT);
            mReceiveType = bundle.getInt(EXTRAS_RECEIVER_TYPE);
            mSmsEditText.setText(initContent);
            // Teachers get an adapter chosen by contact type. Type 2 uses the shorter constructor
            // and type 1 uses multi-choice. For both, a group expands when the callback flag is
            // true and collapses otherwise.
            if (isTeacher()) {
                // getSmsContactType throws for any type outside 1, 2, 3, 4 and 10 when the user is
                // not a parent. A teacher's new-message intent must therefore carry one of those
                // types.
                int type = getSmsContactType();
                if (type == 2) {
                    mAdapter = new SmsContactListAdapter(WriteSmsActivity.this, SmsContactListAdapter.ShowMode.All,
                            mCheckBoxAll);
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
                } else if (type == 1) {
                    mAdapter = new SmsContactListAdapter(WriteSmsActivity.this, SmsContactListAdapter.ShowMode.All,
                            SmsContactListAdapter.ChooseMode.MULTI, false, mCheckBoxAll);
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
                }
                // The checkbox is toggled first, and the adapter is then told its new state, so
                // the adapter and the box stay in step.
                mCheckAllView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCheckBoxAll.setChecked(!mCheckBoxAll.isChecked());
                        mAdapter.selecteAllContact(mCheckBoxAll.isChecked());
                    }
                });
            } else if (isParent()) {
                // Parents pick exactly one contact (RADIO mode), so the select-all row is hidden.
                mAdapter = new SmsContactListAdapter(WriteSmsActivity.this, SmsContactListAdapter.ShowMode.All,
                        SmsContactListAdapter.ChooseMode.RADIO, false, mCheckBoxAll);
                mCheckAllView.setVisibility(View.GONE);
            } else if(isAgentAdmin()) {
                // Agent admins get one of three adapters according to mReceiveType: 2 builds the
                // school list, 1 the school-with-class list, and 0 the plain multi-choice contact
                // list.
                if (mReceiveType == 2) {
                    mSchoolAdapter = new SmsContactSchoolListAdapter(
                            WriteSmsActivity.this, SmsContactSchoolListAdapter.ShowMode.All,
                            SmsContactSchoolListAdapter.ChooseMode.MULTI, true, mCheckBoxAll);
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
                    mSchoolClassListAdapter = new SmsContactSchoolClassListAdapter(
                            WriteSmsActivity.this, SmsContactSchoolClassListAdapter.ShowMode.All,
                            SmsContactSchoolClassListAdapter.ChooseMode.MULTI, true, mCheckBoxAll);
                    mSchoolClassListAdapter
                            .setOnContactSelectedChangedListener(new SmsContactSchoolClassListAdapter.OnContactSelectedChangedListener() {

                                @Override
                                public void onContactGroupSelectedChanged(boolean selecteAll,
                                        int gruop) {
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
                    mAdapter = new SmsContactListAdapter(WriteSmsActivity.this, SmsContactListAdapter.ShowMode.All,
                            SmsContactListAdapter.ChooseMode.MULTI, false, mCheckBoxAll);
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
            } else if(isSchoolAdmin()) {
                // School admins always use the multi-choice contact list, whatever the receiver
                // type.
                mAdapter = new SmsContactListAdapter(WriteSmsActivity.this, SmsContactListAdapter.ShowMode.All,
                        SmsContactListAdapter.ChooseMode.MULTI, false, mCheckBoxAll);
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
            // The bound adapter follows mReceiveType alone: 2 binds the school list, 1 the
            // school-with-class list, and any other value binds mAdapter.
            if (mReceiveType == 2) {
                mExpandListView.setAdapter(mSchoolAdapter);
            } else if (mReceiveType == 1) {
                mExpandListView.setAdapter(mSchoolClassListAdapter);
            } else {
                mExpandListView.setAdapter(mAdapter);
            }
            // This starting mode is replaced in preSendSms by the adapter's own getSendMode before
            // anything is sent.
            mSendMode = 2;
        } else if (ACTION_REPLY.equals(action)) {
            // Reply: the recipients come fixed from the intent, so the names are shown and the
            // contact drawer is hidden.
            mReceiverIds = bundle.getString(EXTRAS_SENDER_IDS);
            mReplyedSmsId = bundle.getLong(EXTRAS_SMS_ID);
            String senderNames = bundle.getString(EXTRAS_SENDER_NAMES);
            mSmsReceiversLayout.setVisibility(View.VISIBLE);
            mSmsReceiversNameView.setText(senderNames);
            mDrawer.setVisibility(View.GONE);
            if (isTeacher()) {
                mSmsType = 7;
            } else if (isParent()) {
                mSmsType = 6;
            }
            mSendMode = 0;
        } else {
            // The method logs and finishes the activity, then returns before setTitle, so no title
            // lookup runs for an unknown action.
            L.e(this, "unknow action" + action);
            finish();
            return;
        }
        setTitle(getTitleText());
    }

    /**
     * Maps mSmsType to a title resource; types 6 and 7 share the reply title. Any other type, for
     * example 5 or 9, throws IllegalStateException.
     */
    private String getTitleText() {
        String title;
        switch (mSmsType) {
            case 1:
                title = getString(R.string.job_sms);
                break;
            case 2:
                title = getString(R.string.notice);
                break;
            case 3:
                title = getString(R.string.student_comment);
                break;
            case 4:
                title = getString(R.string.exam_scores);
                break;
            case 6:
            case 7:
                title = getString(R.string.reply);
                break;
            case 8:
                title = getString(R.string.contact_teacher);
                break;
            case 10:
                title = getString(R.string.homework);
                break;
            default:
                throw new IllegalStateException("unknow sms type:" + mSmsType);
        }
        return title;
    }

    /**
     * Returns 1 (job contacts) for type 1. It returns 2 (home contacts) for types 2, 3, 4 and 10,
     * or for any parent. Any other case throws. For example, a teacher's reply with type 7 would
     * throw, but isNeedSmsContact keeps reply types away from this call in onCreate.
     */
    private int getSmsContactType() {
        int type;
        if (mSmsType == 1) {
            type = 1;
        } else if (mSmsType == 3
                || mSmsType == 4
                || mSmsType == 10
                || mSmsType == 2 || isParent()) {
            type = 2;
        } else {
            throw new IllegalStateException("unknow sms type");
        }
        return type;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dismissDialog(SendingDialogFragment.class);
        String content;
        if(requestCode ==REQUEST_HOMEWORK_TIPS && data!=null)
        {        	
        	content = data.getStringExtra("saved_tips_content");
        	// RESULT_OK sends the current text now, with the returned tips as msgTips. This
        	// happens only if the text is not empty and the tips are not null.
        	if(resultCode == RESULT_OK)
        	{
        		String smsContent = mSmsEditText.getEditableText().toString();
                if (TextUtils.isEmpty(smsContent)) {
                    UIUtilities.showToast(this, R.string.sms_content_null);
                    return;
                } else {
                    if (null != content) {
                        tempHomeWorkTips = content;
                        startSendSms(smsContent, content);
                    }
                }
        	}
        	else if(resultCode == 8)
        	{
        		if(null != content){
        			tempHomeWorkTips = content;
        		}else{
        			return;
        		}
        	}
        }
    }

    /**
     * True for every type except the two reply types, whose recipients are already known.
     */
    private boolean isNeedSmsContact() {
        return mSmsType != 6
                && mSmsType != 7;
    }

    /**
     * Returns true only when the last-sync timestamp for this contact type is 0, meaning it was
     * never synced. Type 2 checks the home timestamp and type 1 checks the job timestamp.
     */
    private boolean shouldSyncSmsContact() {
        boolean shouldSync = false;
        int type = getSmsContactType();
        if (type == 2) {
            long lastSyncTime = getAccount().getLastSyncHomeSmsContact();
            if (lastSyncTime == 0) {
                shouldSync = true;
            }
        } else if (type == 1) {
            long lastSyncTime = getAccount().getLastSyncJobSmsContact();
            if (lastSyncTime == 0) {
                shouldSync = true;
            }
        }
        return shouldSync;
    }

    /**
     * Shows the syncing state and then starts the request matching the role. onUpdate hides the
     * progress again when the answer arrives (request 11, 61 or 63).
     */
    private void syncSmsContact() {
        mSyncTextView.setText(R.string.syncing_contact);
        mSyncProgress.setVisibility(View.VISIBLE);
        // For agent admins, receiver types 0 and 2 fetch the school list and type 1 fetches
        // schools with their classes.
        if (isAgentAdmin()) {
            if (mReceiveType == 2) {
                mTaskManager.getSmsSchool();
            } else if (mReceiveType == 1) {
                mTaskManager.getSmsSchoolWithClass();
            } else if (mReceiveType == 0) {
                mTaskManager.getSmsSchool();
            }
        } else if (isSchoolAdmin()) {
            mTaskManager.getSmsSchool();
        } else {
            // Non-admins fetch contacts of their contact type directly; the result returns as
            // request 11.
            mTaskManager.getSmsContact(getSmsContactType(), 0, 0L);
        }
    }

    /**
     * Reads cached contact groups for the current account off the UI thread. Parameter 1 reads job
     * groups, 2 reads home groups, and any other value yields an empty list.
     */
    private class LoadContacts extends AsyncTask<Integer, Void, List<SmsContactGroup>> {

        @Override
        protected List<SmsContactGroup> doInBackground(Integer... params) {
            int type = params[0];
            List<SmsContactGroup> groups;
            switch (type) {
                case 1:
                    groups = mDataSource.getJobSmsContactGroups(
                            getAccount().getAccountName(), false, false);
                    break;
                case 2:
                    groups = mDataSource.getHomeSmsContactGroups(
                            getAccount().getAccountName(), false, false);
                    break;
                default:
                    groups = Collections.emptyList();
                    break;
            }
            return groups;

        }

        @Override
        protected void onPostExecute(List<SmsContactGroup> result) {
            // Runs on the UI thread, so it can show the list and hand the groups to mAdapter.
            mExpandListView.setVisibility(View.VISIBLE);
            mAdapter.setSmsContactGroups(result);
        }

    }

    /**
     * Checks the message before sending and stops with a toast at the first problem. The checks
     * are: empty text, a reply with no receiver ids, or a new message with an empty selection for
     * the current send mode.
     */
    private void preSendSms() {
        String smsContent = mSmsEditText.getEditableText().toString();
        if (TextUtils.isEmpty(smsContent)) {
            UIUtilities.showToast(this, R.string.sms_content_null);
            return;
        } else {
            String action = getIntent().getAction();
            if (ACTION_REPLY.equals(action)) {
                if (TextUtils.isEmpty(mReceiverIds)) {
                    UIUtilities.showToast(this, R.string.receiver_is_null);
                    return;
                }
            } else if (ACTION_NEW.equals(action)) {
                // The mode is taken from whichever adapter handleIntent bound for this receiver
                // type.
                if (mReceiveType == 2) {
                    mSendMode = mSchoolAdapter.getSendMode();
                } else if (mReceiveType == 1) {
                    mSendMode = mSchoolClassListAdapter.getSendMode();
                } else {
                    mSendMode = mAdapter.getSendMode();
                }
                // Mode 0 sends to individual contacts. Mode 1 sends to classes, from the class
                // adapter when the receiver type is 1 and from mAdapter otherwise. Mode 2 sends to
                // schools from the school adapter.
                if (mSendMode == 0) {
                    mReceiverIds = mAdapter.getSelectedContactIds();
                    if (TextUtils.isEmpty(mReceiverIds)) {
                        UIUtilities.showToast(this, R.string.please_choose_contact);
                        return;
                    }
                } else if (mSendMode == 1) {
                    if (mReceiveType == 1) {
                        mReceivedClassIds = mSchoolClassListAdapter.getSelectedContactIds();
                    } else {
                        mReceivedClassIds = mAdapter.getSelectedContactIds();
                    }

                    if (TextUtils.isEmpty(mReceivedClassIds)) {
                        UIUtilities.showToast(this, R.string.please_choose_contact);
                        return;
                    }
                } else if (mSendMode == 2) {
                    mReceivedClassIds = mSchoolAdapter.getSelectedContactIds();
                    if (TextUtils.isEmpty(mReceivedClassIds)) {
                        UIUtilities.showToast(this, R.string.please_choose_contact);
                        return;
                    }
                }
            }
            // A send started here carries no homework tips; only onActivityResult passes tips.
            startSendSms(smsContent, null);
        }
    }

    /**
     * Builds the send request from the activity's state and starts it. Null id fields are replaced
     * by empty strings and stored back, so later sends see "" as well.
     */
    private void startSendSms(String content, String msgTips) {
        RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
        builder.setSmsType(mSmsType);
        // 接收者类型决定发送模式
        if(mReceiveType == 0)
        {
            builder.setSendMode(0);
        }else if (mReceiveType == 1) {
            builder.setSendMode(1);
        }else if (mReceiveType == 2) {
            builder.setSendMode(2);
        }else {
            builder.setSendMode(mSendMode);      
        }
        builder.setSenderId(getAccount().getUserId());
        if (mReceiverIds == null) {
            mReceiverIds = "";
        }
        builder.setReceiverIds(mReceiverIds);
        if (mReceivedClassIds == null) {
            mReceivedClassIds = "";
        }
        builder.setReceivedClassIds(mReceivedClassIds);
        builder.setReplyedSmsId(mReplyedSmsId);
        builder.setContent(content);
        // The send time is taken at the moment the request is built, in the format DateUtils
        // defines for sending.
        builder.setSendTime(DateUtils.nowToString(DateUtils.FORMAT_SEND_SMS));
        builder.setMsgTips(msgTips);
        // The dialog appears before the task starts. It is dismissed when onUpdate receives
        // request 10, and canceling it stops SendSmsTask.
        showDialog(SendingDialogFragment.class);
        mTaskManager.sendSms(builder.build());
    }

    /**
     * Holds a school id as a string in key and its name in value. toString returns the name so the
     * list adapter displays names.
     */
    private class School {
        public School(String k, String v) {
            key = k;
            value = v;
        }

        public String key;
        public String value;

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Shows the schools in a dialog that cannot be canceled, so the user must choose one. The
     * chosen school's key is sent with argument 3 to fetch its contacts, and the answer arrives as
     * request 11.
     */
    private void showSchoolDialog(final List<School> schools) {
        ArrayAdapter<School> adapter = new ArrayAdapter<School>(this,
                android.R.layout.simple_list_item_1, schools);
        new AlertDialog.Builder(this)
                .setTitle("选择学校")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        School r = schools.get(which);
                        mTaskManager.getSmsContact(getSmsContactType(), 3, r.key);

                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Dispatches task results by number: 10 is the send result, 11 a contact list, 61 a school
     * list and 63 schools with classes. Each sync branch resets the sync label and progress before
     * checking success.
     */
    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        // The dialog is closed whether the send succeeded or failed.
        if (what == 10) {
            dismissDialog(SendingDialogFragment.class);
            if (!successed) {
                L.e(this, "send sms fail");
                onRequestFail(result);
            } else {
                sendSmsSucced(result);
            }
        } else if (what == 11) {
            mSyncTextView.setText(R.string.sync_contact);
            mSyncProgress.setVisibility(View.GONE);
            if (!successed) {
                L.e(this, "sync sms contact fail");
                onRequestFail(result);
            } else {
                if (getSmsContactType() == 2) {
                    syncHomeSmsContactsSucced(result);
                } else if (getSmsContactType() == 1) {
                    ListSmsContact listContact = (ListSmsContact) result;
                    if (mReceiveType == 0) {
                        if (null != mAdapter) {
                            mAdapter.setSmsContactGroups(listContact.getSmsContact());
                        }
                        mExpandListView.setVisibility(View.VISIBLE);
                    } else {
                        syncJobSmsContactsSucced(result);
                    }
                }
            }
        } else if (what == 61) {
            mSyncTextView.setText(R.string.sync_contact);
            mSyncProgress.setVisibility(View.GONE);
            if (!successed) {
                L.e(this, "sync sms contact fail");
                onRequestFail(result);
                return;
            }
            ListSchoolInfoResult schoolResult = (ListSchoolInfoResult) result;
            if (mReceiveType == 2) {
                mSchoolAdapter.setSmsContactGroups(schoolResult.getSchoolInfos());
            } else if (mReceiveType == 1) {
                mSchoolClassListAdapter.setSmsContactGroups(schoolResult.getSchoolInfos());
            } else if (mReceiveType == 0) {
                // Agent admins pick a school in a dialog. School admins automatically use the
                // first school returned, and an empty or null list leads to no contact request.
                if (isAgentAdmin()) {
                    // 总校长
                    List<School> schools = new ArrayList<WriteSmsActivity.School>();
                    for (SchoolInfo info : schoolResult.getSchoolInfos()) {
                        School r = new School(String.valueOf(info.getId()), info.getName());
                        schools.add(r);
                    }
                    showSchoolDialog(schools);
                } else if (isSchoolAdmin() && schoolResult.getSchoolInfos() != null
                        && schoolResult.getSchoolInfos().size() > 0) {
                    // 校长
                    mTaskManager.getSmsContact(getSmsContactType(), 3,
                            String.valueOf(schoolResult.getSchoolInfos().get(0).getId()));
                }
            }
            mExpandListView.setVisibility(View.VISIBLE);
        } else if (what == 63) {
            mSyncTextView.setText(R.string.sync_contact);
            mSyncProgress.setVisibility(View.GONE);
            if (!successed) {
                L.e(this, "sync sms contact fail");
                onRequestFail(result);
            } else {
                ListSchoolInfoResult schoolResult = (ListSchoolInfoResult) result;
                mSchoolClassListAdapter.setSmsContactGroups(schoolResult.getSchoolInfos());
                mExpandListView.setAdapter(mSchoolClassListAdapter);
                mExpandListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The network call succeeded, but the server's Result flag decides the outcome. On success the
     * screen closes; otherwise it stays open with the text intact, so the user can send again.
     */
    private void sendSmsSucced(BaseData result) {
        L.d(this, "sendSmsSucced");
        com.telnenix.android.school.data.Result r = (com.telnenix.android.school.data.Result) result;
        dismissDialog(SendingDialogFragment.class);
        if (r.isSucced()) {
            UIUtilities.showToast(this, R.string.sms_send_succed);
            finish();
        } else {
            UIUtilities.showToast(this, R.string.sms_send_failed);
        }
    }

    private void sendSmsFailed() {
        dismissDialog(SendingDialogFragment.class);
        UIUtilities.showToast(this, R.string.sms_send_failed);
    }

    /**
     * The save runs on a background task; the list refreshes only after the data is written.
     */
    private void syncHomeSmsContactsSucced(BaseData result) {
        L.d(this, "syncHomeSmsContactsSucced");
        ListSmsContact listContact = (ListSmsContact) result;
        new SaveHomeSmsContactTask(listContact.getSmsContact()).execute();
    }

    /**
     * Writes home contact groups for the account. On success it records the sync time, which makes
     * shouldSyncSmsContact return false next time, and asks the account manager to sync.
     */
    private class SaveHomeSmsContactTask extends AsyncTask<Void, Void, Boolean> {
        private List<SmsContactGroup> groups;

        SaveHomeSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean saveSucced = mDataSource.insertHomeSmsContact(
                    getAccount().getAccountName(), groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncHSContactTime(getAccount().getAccountName(),
                        System.currentTimeMillis());
                mAccountManager.sync(true);
            }
            return saveSucced;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is reloaded from the local store only after a successful save; after a
            // failure the list is left as it was.
            if (result) {
                loadLocalContacts();
            }
        }

    }

    /**
     * The job-contact counterpart of syncHomeSmsContactsSucced, using the job table and job sync
     * time.
     */
    private void syncJobSmsContactsSucced(BaseData result) {
        L.d(this, "syncJobSmsContactsSucced");
        ListSmsContact listContact = (ListSmsContact) result;
        new SaveJobSmsContactTask(listContact.getSmsContact()).execute();
    }

    private class SaveJobSmsContactTask extends AsyncTask<Void, Void, Boolean> {
        private List<SmsContactGroup> groups;

        SaveJobSmsContactTask(List<SmsContactGroup> groups) {
            this.groups = groups;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // On success the job sync timestamp is set, so later opens of this screen read the
            // local copy instead of syncing.
            boolean saveSucced = mDataSource.insertJobSmsContact(
                    getAccount().getAccountName(), groups);
            if (saveSucced) {
                mDataSource.updateAccountSyncJSContactTime(getAccount().getAccountName(),
                        System.currentTimeMillis());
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
     * Passes the current contact type to LoadContacts, so 1 reads job groups and 2 reads home
     * groups.
     */
    private void loadLocalContacts() {
        L.d(this, "loadLocalContacts");
        new LoadContacts().execute(getSmsContactType());
    }

    /** 显示剩余可输入字数 */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows the limit minus the length, after each edit. For example, a limit of 70 with 12
        // characters typed shows 58.
        @Override
        public void afterTextChanged(Editable s) {
            mLimitNumberView.setText(String.valueOf(mLimitNumber - s.toString().length()));
        }
    };
    /** 发送短信 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // onCreate registers this as the title bar's right-hand send button.
        @Override
        public void onClick(View v) {
            preSendSms();
        }
    };

    /**
     * Static and public, as Android requires, so the framework can recreate the fragment. Its
     * message comes from the sending string resource.
     */
    public static class SendingDialogFragment extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.sending);
        }

        @Override
        protected void onCancel() {
            // Canceling the dialog stops the running SendSmsTask, so no send result is delivered
            // for that request.
            mTaskManager.stopTask(SendSmsTask.class);
        }
    }
}
