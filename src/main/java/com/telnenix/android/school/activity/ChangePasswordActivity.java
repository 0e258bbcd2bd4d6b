/*
 * Collects the old password and the new one typed twice. It checks locally that neither password
 * is empty and that the two new entries match, then asks the task manager to change the password.
 * The result arrives in onUpdate under code 14, which closes the screen on success or hands the
 * failure to onRequestFail.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.utils.UIUtilities;

/**
 * 修改密码: the old password and the new one twice; the server checks the old one.
 */
public class ChangePasswordActivity extends SchoolActivity {

	private EditText mOldPwd, mNewPwd, mNewPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		setTitle(R.string.change_password);
		mOldPwd = (EditText) findViewById(R.id.old_pwd);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mNewPwdAgain = (EditText) findViewById(R.id.new_pwd_again);
		findViewById(R.id.change_pwd_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = mOldPwd.getText().toString();
				String newPwd = mNewPwd.getText().toString();
				// The repeat field is not checked for emptiness itself: when the new password is
				// non-empty, an empty repeat fails the equality test below.
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
					UIUtilities.showToast(ChangePasswordActivity.this, R.string.empty_password);
				} else if (!newPwd.equals(mNewPwdAgain.getText().toString())) {
					UIUtilities.showToast(ChangePasswordActivity.this, R.string.password_not_same);
				} else {
					getTaskManager().updatePassword(oldPwd, newPwd);
				}
			}
		});
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 14) {
			if (successed) {
				UIUtilities.showToast(this, R.string.change_password_done);
				finish();
			} else {
				onRequestFail(data);
			}
		}
	}
}
