/*
 * Adds account checks and token-expiry handling on top of the title-bar activity. Every
 * startActivity call becomes startActivityForResult with REQUEST_FIRST_USER. When a started
 * activity finishes with RESULT_TOKEN_EXPIRES, that result climbs back one activity at a time
 * until it reaches the task root. The root shows a dialog whose only way out is logging out.
 * Request failures that carry a TokenExpiresException enter the same path, and the role checks
 * read the user type of the signed-in account.
 */
package com.telnenix.android.school.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.ISchoolComponent;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.exceptions.TokenExpiresException;
import com.telnenix.android.school.skin.SkinListener;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.CustomDialog;

public class SchoolActivity extends DecorTitleActivity implements SkinListener,
		ISchoolComponent {
	/**
	 * Request code put on every activity started here, and the result code that carries a token
	 * expiry upward.
	 */
	public static final int REQUEST_FIRST_USER = 1;
	public static final int RESULT_TOKEN_EXPIRES = 2;
	private static final int REQ_TAKE_PHOTO = 1010;
	protected static final int PIC_TAKEPHOTO = 1004;
	protected static final int REQ_EDIT_PHOTO = 1009;
	/**
	 * startPhotoCrop uses PIC_OK as its request code.
	 */
	protected static final int PIC_OK = 1006;

	@Override
	public void startActivity(Intent intent) {
		// Always asks for a result, so this activity hears RESULT_TOKEN_EXPIRES from any activity
		// it starts.
		super.startActivityForResult(intent, REQUEST_FIRST_USER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// hands a fragment's own requests to that fragment
		super.onActivityResult(requestCode, resultCode, data);
		L.d(this, "onActivityResult:" + requestCode + " result:" + resultCode
				+ " data:" + data);
		// Example: with A (the task root) starting B and B starting C, C finishing with
		// RESULT_TOKEN_EXPIRES makes B finish with the same result. A, being the root, then shows
		// the relogin dialog.
		if (requestCode == REQUEST_FIRST_USER) {
			if (resultCode == RESULT_TOKEN_EXPIRES) {
				// 1.判断是否是第一个 TASK_ROOT
				if (!isTaskRoot()) {
					// The isFinishing check keeps an activity that is already closing from setting
					// the result again.
					if (!isFinishing()) {
						setResult(RESULT_TOKEN_EXPIRES);
						finish();
					}
				} else {
					onTokenExpires();
				}
			}
		}
	}

	@Override
	public void onTokenExpires() {
		Lw("TokenExpiresException");
		if (!isTaskRoot()) {
			setResult(RESULT_TOKEN_EXPIRES);
			finish();
		} else {
			new CustomDialog(this)
					.setTitle(R.string.user_token_expires)
					.setMessage(R.string.user_token_expires_please_relogin)
					// Cannot dismiss
					.setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton(R.string.relogin,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mApp.logout(SchoolActivity.this);
								}
							}).show();
		}
	}

	@Override
	protected void onRequestFail(BaseData data) {
		// The generic cases are handled in super first. The token check runs afterwards, whatever
		// super did.
		super.onRequestFail(data);
		RemoteErrorData error = (RemoteErrorData) data;
		Exception exception = error.getException();
		if (exception instanceof TokenExpiresException) {
			onTokenExpires();
		}
	}

	/**
	 * @return Account 当前已经登录的用户帐户对象
	 * @throws IllegalStateException
	 *             调用此方法进入的界面，应要求已经登录了用户，如果用户帐号为空，抛出此异常
	 */
	@Override
	public Account getAccount() {
		// The role methods below all go through this method, so they throw too when no account is
		// signed in.
		Account account = getAccountManager().getAccount();
		if (account == null) {
			throw new IllegalStateException("account is null");
		}
		return account;
	}

	/**
	 * @return true 教师 <br>
	 *         false 不是教师
	 */
	@Override
	public boolean isTeacher() {
		// User type codes as checked in this class: 0 guest, 1 teacher, 3 parent, 4 school admin,
		// 5 agent admin.
		return getAccount().getUserType() == 1;
	}

	@Override
	public boolean isParent() {
		return getAccount().getUserType() == 3;
	}

	@Override
	public String getAccountName() {
		return getAccount().getAccountName();
	}

	@Override
	public boolean isSchoolAdmin() {
		return getAccount().getUserType() == 4;
	}

	@Override
	public boolean isAgentAdmin() {
		return getAccount().getUserType() == 5;
	}

	public String getUserOrChildId() {
		String temp = "";
		// Teachers get their own user id. Every other type gets the child id of the first
		// getParentClass() entry, so that array must not be empty.
		if (isTeacher()) {
			temp = String.valueOf(getAccount().getUserId());
		} else {
			temp = String.valueOf(getAccount().getParentClass()[0].getChildId());
		}
		return temp;
	}

	public void startPhotoCrop(Uri uri) {
		// Asks an external crop activity for a 1:1 crop scaled to 300 by 300 pixels. Because
		// return-data is true, the image comes back inside the result intent, under request code
		// PIC_OK.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PIC_OK);
	}

	/**
	 * 是否是游客登陆
	 */
	@Override
	public boolean isGuest() {

		return getAccount().getUserType() == 0;
	}
}
