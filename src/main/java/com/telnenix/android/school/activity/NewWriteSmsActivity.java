/*
 * Lets the user write a message of one of several types, pick its receivers in
 * NewSmsContactsActivity and send it through the task manager. onCreate reads the type and send
 * mode from the launching intent and wires the views. The receiver button round-trips ids and
 * names through startActivityForResult, and onActivityResult stores what comes back and shows the
 * names. The send button checks the text and the shown receivers, builds a SendSmsBuilder request
 * and shows a progress dialog. onUpdate later closes the dialog and either reports the failure or
 * checks the server Result, finishing with result code 100 on success.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.network.SendSmsTask;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

/**
 * 写短信界面
 */
public class NewWriteSmsActivity extends SchoolActivity{

	/**
	 * Request code that links the contacts picker launch to its branch in onActivityResult.
	 */
	private static final int REQUEST_RECEIVER = 1;

	private TextView titleBtnLeft;
	private Button receiver_plus;
	private TextView txtReceivers;
	
	/**
	 * Message type, taken from the launching intent and possibly replaced by the picker; it picks
	 * the title and goes into the send request.
	 */
	private int mSmsType;
	private int mSendMode;
	private int mLimitNumber;
	private EditText mSmsEditText;
	private TextView mLimitNumberView;
	private long mReplyedSmsId;
    private int mReceiveType;
    /**
     * Receiver ids, names and class ids as plain strings from the picker; all stay null until the
     * picker returns data.
     */
    private String mReceiverIds;
    private String mReceiverNames;
    private String mReceivedClassIds;

	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Shows the characters left as limit minus current length, so with a limit of 70 and
			// 12 characters typed it shows 58; past the limit it goes negative and typing is not
			// blocked.
			mLimitNumberView.setText(String.valueOf(mLimitNumber - s.toString().length()));
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startSendSms();
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.new_write_sms);
		init();
		setRightButton(R.string.send, mOnClickListener);
	}
	
	private void init(){
		// The limit comes from an integer resource and feeds only the counter; startSendSms does
		// not check it.
		mLimitNumber = getResources().getInteger(R.integer.sms_content_limit_number);
		mLimitNumberView = (TextView)findViewById(R.id.textView_limit_number);
		mSmsEditText = (EditText)findViewById(R.id.editText_sms_content);
		mSmsEditText.addTextChangedListener(mTextWatcher);

		titleBtnLeft = (TextView) findViewById(R.id.title_btn_left);
		titleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		receiver_plus = (Button) findViewById(R.id.receiver_plus);
		txtReceivers = (TextView) findViewById(R.id.receiver);
		receiver_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the current selection to the picker so it can show it, plus the current
				// type; the fields are read at click time, so the type read later in init is the
				// one passed.
				Intent receiverIntent = new Intent(NewWriteSmsActivity.this, NewSmsContactsActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("receiver_id_result", mReceiverIds);
				b.putSerializable("receiver_name_result", mReceiverNames);
				receiverIntent.putExtra("mSmsType", mSmsType);
				receiverIntent.putExtras(b);
				startActivityForResult(receiverIntent, REQUEST_RECEIVER);
			}
		});
		
		Intent intent = getIntent();
		// Without these extras the type falls back to 2 and the send mode to 0.
		mSmsType = intent.getIntExtra("mSmsType", 2);
		mSendMode = intent.getIntExtra("sendMode", 0);

		// The type picks the title: 1 SMS, 2 notice, 3 comment, 4 scores, 10 homework; any other
		// value gets the SMS title.
		switch (mSmsType) {
			case 1:
				setTitle("发短信");
				break;
			case 2:
				setTitle("发通知");
				break;
			case 3:
				setTitle("发评语");
				break;
			case 4:
				setTitle("发成绩");
				break;
			case 10:
				setTitle("发作业");
				break;
			default:
				setTitle("发短信");
				break;
		}
	}
	
	private void startSendSms() {
		
		String smsContent = mSmsEditText.getEditableText().toString();
		String smsRecString = txtReceivers.getText().toString();

		// Checks the text, then the shown receiver names rather than the ids; if either is empty a
		// toast appears and nothing is sent.
		if (TextUtils.isEmpty(smsContent)) {
			UIUtilities.showToast(NewWriteSmsActivity.this, R.string.sms_content_null);
			return ;
		}
		if (TextUtils.isEmpty(smsRecString)) {
			UIUtilities.showToast(NewWriteSmsActivity.this, R.string.please_choose_contact);
			return;
		}

		RequestUtils.SendSmsBuilder probuilder = new RequestUtils.SendSmsBuilder();
		probuilder.setSmsType(mSmsType);
		probuilder.setSendMode(mSendMode);
		probuilder.setSenderId(getAccount().getUserId());

		// Null ids and class ids become empty strings, so the builder never receives null for
		// them.
		if(mReceiverIds == null){
			mReceiverIds = "";
		}
		probuilder.setReceiverIds(mReceiverIds);
		
		if(mReceivedClassIds ==null){
			mReceivedClassIds = "";
		}
		probuilder.setReceivedClassIds(mReceivedClassIds);
		
		probuilder.setReplyedSmsId(mReplyedSmsId);
		probuilder.setContent(smsContent);
		// The send time is the device's current time in FORMAT_SEND_SMS.
		probuilder.setSendTime(DateUtils.nowToString(DateUtils.FORMAT_SEND_SMS));
		probuilder.setMsgTips(null);
		
		// The dialog opens before the task starts, so onUpdate always has one to dismiss;
		// cancelling it stops SendSmsTask.
		showDialog(SendingDialogFragment.class);
		mTaskManager.sendSms(probuilder.build());
	}

	@Override
	public void onUpdate(int taskId, BaseData result, boolean successed) {
		// Only task id 10 is handled; other ids are ignored. On failure onRequestFail gets the
		// result and the activity stays open with the text intact.
		switch (taskId) {
			case 10:
				dismissDialog(SendingDialogFragment.class);
				if (!successed) {
					L.e(this, "send sms fail");
					onRequestFail(result);
					return ;
				}
				sendSmsSucced(result);
				break;
			default:
				break;
		}
	}
	
	/**
	 * A successful task only means a response arrived; the Result decides. On success a toast
	 * shows, code 100 goes to the caller and the activity finishes; otherwise a toast shows and
	 * the user can retry. The cast assumes task 10 delivers a Result.
	 */
	private void sendSmsSucced(BaseData data){
		L.d(this, "sendSmsSucced");
		Result result = (Result)data;
		dismissDialog(SendingDialogFragment.class);
		if(result.isSucced()){
			UIUtilities.showToast(this, R.string.sms_send_succed);
			setResult(100);
			this.finish();
		}else{
			UIUtilities.showToast(this, R.string.sms_send_failed);
		}
	}
	
	private void sendSmsFailed() {
		dismissDialog(SendingDialogFragment.class);
		UIUtilities.showToast(this, R.string.sms_send_failed);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode) {
        case REQUEST_RECEIVER:
            // Null data, as when the picker closes without a result, keeps the previous selection.
            if(data!=null){
                // Ids and names come back through the same serializable keys used at launch; class
                // ids are a plain string extra.
                mReceiverIds = (String)data.getExtras().getSerializable("receiver_id_result");
                mReceiverNames = (String)data.getExtras().getSerializable("receiver_name_result");
                mReceivedClassIds = data.getStringExtra("receiver_class_id_result");
                // The picker may change the send mode and type; each keeps its current value when
                // the extra is missing.
                mSendMode = data.getIntExtra("sendMode", mSendMode);
                mSmsType = data.getIntExtra("mSmsType", mSmsType);
                txtReceivers.setText(mReceiverNames);
            }
            break;
        }
    }
    
    /**
     * Progress dialog shown while sending; cancelling it stops any SendSmsTask through the task
     * manager.
     */
    public static class SendingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.sending);
        }

        @Override
        protected void onCancel() {
            mTaskManager.stopTask(SendSmsTask.class);
        }
    }

}
