/*
 * Runs the forgotten-password flow: request a verification code for a username, then submit that
 * code with a new password and a teacher or parent role. Both requests go through the inherited
 * task manager, each behind its own progress dialog, and their results come back to onUpdate,
 * where what 12 is the code request and 13 is the reset. A successful code request disables the
 * code button for about 30 seconds using a self-reposting Runnable on mHander. A successful reset
 * finishes the activity, and failures show a toast.
 */
package com.telnenix.android.school.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.ResetPasswordTask;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.CustomDialog;

public class ResetPasswordActivity extends SchoolActivity {

	private static final int DISABLE_TIME = 30;
	private EditText mUsernameEdit;
	private Button mGetVCodeBtn;
	private EditText mVCodeEdit;
	private EditText mFirstPwdEdit;
	private EditText mSecondPwdEdit;
	private RadioButton mTeacherRadio;
	private RadioButton mParentRadio;
	private TextView verCodeDescribe;

	/**
	 * Seconds left in the countdown, changed only by delayedEnableBtn and mDelayedBtnEnable.
	 */
	private int mTime;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.reset_password);
		setTitle("忘记密码");

		mUsernameEdit = (EditText) findViewById(R.id.input_username);
		verCodeDescribe = (TextView)findViewById(R.id.ver_code_describe);
		mGetVCodeBtn = (Button) findViewById(R.id.get_verification_code_btn);
		
		mGetVCodeBtn.setOnClickListener(mGetVCodeClickListener);
		mVCodeEdit = (EditText) findViewById(R.id.input_varification_code);
		mFirstPwdEdit = (EditText) findViewById(R.id.input_new_password);
		mSecondPwdEdit = (EditText) findViewById(R.id.input_conform_new_password);
		mTeacherRadio = (RadioButton)findViewById(R.id.radio_teacher);
		mParentRadio = (RadioButton)findViewById(R.id.radio_parent);
		mTeacherRadio.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The clicked role gets the user_off drawable with white text and the other gets
				// user_on with black; setBackground needs API 16, and the annotation only silences
				// lint.
				mTeacherRadio.setBackground(getResources().getDrawable(R.drawable.user_off));
				mTeacherRadio.setTextColor(0xffffffff);
				mParentRadio.setBackground(getResources().getDrawable(R.drawable.user_on));
				mParentRadio.setTextColor(0xff000000);
			}
		});
		mParentRadio.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				mParentRadio.setBackground(getResources().getDrawable(R.drawable.user_off));
				mParentRadio.setTextColor(0xffffffff);
				mTeacherRadio.setBackground(getResources().getDrawable(R.drawable.user_on));
			    mTeacherRadio.setTextColor(0xff000000);
			}
		});
		
		Button submit = (Button) findViewById(R.id.reset);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending countdown so the Runnable does not run after destroy.
		mHander.removeCallbacks(mDelayedBtnEnable);
	}

	private View.OnClickListener mGetVCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doGetVCode();
		}

	};

	private View.OnClickListener mBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};

	private void doGetVCode() {
		String username = mUsernameEdit.getEditableText().toString();
		// An empty username stops here with a toast, and no dialog or request follows.
		if (TextUtils.isEmpty(username)) {
			UIUtilities.showToast(this, R.string.username_null);
		} else {
			showDialog(LoadingDialogFragment.class);
			getTaskManager().getVCode(username, 0);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Each branch dismisses the dialog that its own request showed before handing the result
		// on.
		if (what == 12) {
			dismissDialog(LoadingDialogFragment.class);
			if (successed) {
				verCodeDescribe.setText("获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
				onGetVCodeSucced(data);
			} else {
				onGetVCodeFail(data);
			}
		} else if (what == 13) {
			dismissDialog(SubmitingDialogFragment.class);
			if (successed) {
				onResetPassowrdSucced(data);
			} else {
				onResetPasswordFail(data);
			}
		}
	}
  
	private void onGetVCodeSucced(BaseData data)
	{
		delayedEnableBtn();
		CustomDialog dialog = new CustomDialog(this);
    	dialog.setTitle(R.string.notice)
    	      .setMessage(R.string.get_vcode_succed_notice)
    	      .setPositiveButton(R.string.ok, null)
    	      .show();
	}
	
	private void onGetVCodeFail(BaseData data)
	{
		onRequestFail(data);
	}

	private Handler mHander = new Handler();
	private Runnable mDelayedBtnEnable = new Runnable() {

		@Override
		public void run() {
			// Runs once immediately and then every 1000 ms; starting from 30 it counts down 30
			// times, so the button is enabled about 30 s after the code was sent.
			if (mTime == 0) {
				mGetVCodeBtn.setEnabled(true);
			} else {
				mTime--;
				mHander.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 延迟重新可用按钮
	 */
	private void delayedEnableBtn() {
		// Disabled first so the button cannot be tapped again before the countdown ends.
		mGetVCodeBtn.setEnabled(false);
		mTime = DISABLE_TIME;
		mHander.post(mDelayedBtnEnable);
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Checks run in the order username, code, both passwords, then equality; the first failure
		// shows its toast and nothing is sent.
		String username = mUsernameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(username)) {
			UIUtilities.showToast(this, R.string.username_null);
			return;
		}

		String vcode = mVCodeEdit.getEditableText().toString();
		if (TextUtils.isEmpty(vcode)) {
			UIUtilities.showToast(this, R.string.vcode_null);
			return;
		}

		String newPwd = mFirstPwdEdit.getEditableText().toString();
		String conformPwd = mSecondPwdEdit.getEditableText().toString();
		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(conformPwd)) {
			UIUtilities.showToast(this, R.string.password_null);
			return;
		}
		if (!newPwd.equals(conformPwd)) {
			UIUtilities.showToast(this, R.string.password_not_equal);
			return;
		}

		int type;
		// Teacher maps to type 1; anything else, including neither radio being checked, sends 3.
		if (mTeacherRadio.isChecked()) {
			type = 1;
		} else {
			type = 3;
		}
		showDialog(SubmitingDialogFragment.class);
		getTaskManager().resetPassword(username, type, vcode, newPwd, 0);
	}

	private void onResetPassowrdSucced(BaseData data) {
		UIUtilities.showToast(this, R.string.reset_password_succed);
		finish();
	}

	private void onResetPasswordFail(BaseData data) {
		// The cast requires failure data to be a RemoteErrorData; the exception message is shown
		// in preference to the generic string.
		RemoteErrorData d = (RemoteErrorData) data;
		Exception e = d.getException();
		if (e != null) {
			UIUtilities.showToast(this, e.getMessage());
		} else {
			UIUtilities.showToast(this, R.string.reset_password_fail);
		}
	}

	public static class LoadingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.geting_vcode);
		}

		@Override
		protected void onCancel() {
			// Cancelling the code dialog stops every task in the task manager.
			mTaskManager.stopAll();
		}
	}

	public static class SubmitingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {
			// Cancelling the submit dialog stops only ResetPasswordTask.
			mTaskManager.stopTask(ResetPasswordTask.class);
		}
	}
}
