/*
 * Logs a user in. The user picks one of three role checkboxes, which clear each other, and types a
 * name and password or picks a saved account from a popup. login() then sends the request through
 * the task manager. The reply arrives in onUpdate. On success, isAllowLogin checks role-specific
 * rules, and onLoginSucceed stores the account as the default row, syncs the account manager,
 * starts a background OAuth request followed by a user-info fetch, and opens AdvertiseActivity.
 * The isAdmin flag, set by the checkbox listeners, picks the user type sent with the request.
 */
package com.telnenix.android.school.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.DecorTitleActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ParentClass;
import com.telnenix.android.school.data.adapter.IGetView;
import com.telnenix.android.school.data.adapter.ListDataAdapter;
import com.telnenix.android.school.data.shequ.AccessToken;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.shequ.GetUserInfoTask;
import com.telnenix.android.school.task.shequ.OAuthTask;
import com.telnenix.android.school.task.shequ.SheQuRequestUtils;
import com.telnenix.android.school.utils.ArrayUtils;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.utils.Utilities;
import com.telnenix.android.school.widget.ListPopupWindow;

public class LoginActivity extends DecorTitleActivity {

	/**
	 * Progress dialog shown while the login request runs. Cancelling it stops all tasks of the
	 * task manager, including the pending login request.
	 */
	public static class LoginingDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.logining);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}
	}

	private EditText mUsernameEdit;
	private EditText mPasswordEdit;
	private Button mBtnRegister;
	private TextView txtVersion;

	private CheckBox mChkAgent; // 机构管理员
	private CheckBox mChkSchool; // 学校管理员
	private CheckBox mChkNormal; // 普通用户
	private ImageView mMain_info;// 机构介绍
	/**
	 * Role code sent with an admin login: 4 for school and 5 for agency. Other logins send 0 and
	 * never read this field.
	 */
	private int mUserType; // 用户类型
	private CheckBox mRemeberPwdCk; // 记住密码

	/**
	 * Reply of the last successful login request. onUpdate sets it before onLoginSucceed and
	 * isAllowLogin read it.
	 */
	private com.telnenix.android.school.data.LoginResult mLoginResult = null;
	/**
	 * Copied from the input fields when login() runs, so edits made while the request is pending
	 * do not change what is stored after the reply.
	 */
	private String mAccountName;
	private String mAccountPassword;

	private ListPopupWindow mPopWindow;
	/**
	 * Built from the saved accounts. The popup rows and the popup click handler index into it by
	 * position.
	 */
	private ListDataAdapter<Account> mAdapter;

	private boolean isAdmin = false; // 标志是否管理员

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SchoolApp.getInstance().startImServiceIfNeed(); // 启动Im
		setContentView(R.layout.login);

		mUsernameEdit = (EditText) findViewById(R.id.input_username);
		mPasswordEdit = (EditText) findViewById(R.id.input_password);
		mMain_info = (ImageView) findViewById(R.id.main_info);
		mChkNormal = (CheckBox) findViewById(R.id.checkbox_schoolnomal);
		mChkSchool = (CheckBox) findViewById(R.id.checkbox_schooladmin);
		mChkAgent = (CheckBox) findViewById(R.id.checkbox_agentadmin);

		// Each role listener reacts only to a check: it clears the other two boxes, so at most one
		// stays checked, and then sets isAdmin. Unchecking a box changes nothing, so isAdmin keeps
		// the last checked role until login() forces the normal box on.
		mChkNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {// 普通用户
				if (isChecked) {
					mChkSchool.setChecked(false);
					mChkAgent.setChecked(false);
					isAdmin = false;
				}

			}
		});

		mChkSchool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {// 学校管理员
				if (isChecked) {
					mChkAgent.setChecked(false);
					mChkNormal.setChecked(false);
					isAdmin = true;
				}

			}
		});

		mChkAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {// 机构管理员
				if (isChecked) {
					mChkSchool.setChecked(false);
					mChkNormal.setChecked(false);
					isAdmin = true;
				}
			}
		});

		// 机构管理员介绍
		mMain_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// The Enter key (IME_NULL) only hides the keyboard and is consumed; it does not start a
		// login.
		mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isConsumed = false;
				if (actionId == EditorInfo.IME_NULL) {
					hideKeyboard(mPasswordEdit.getWindowToken());
					isConsumed = true;
				}
				return isConsumed;
			}
		});

		final TextView forgetPwdLink = (TextView) findViewById(R.id.reset_password_link);
		forgetPwdLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendToForgetPasswordActivity();
			}
		});
		findViewById(R.id.show_history_accounts).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showHistoryAccounts();
					}
				});
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		mBtnRegister = (Button) findViewById(R.id.register);
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(LoginActivity.this,
						NewResgisterActivity.class));
			}
		});

		txtVersion = (TextView) findViewById(R.id.version_name);
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo;
		// If the package lookup fails, the version label keeps its layout text.
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			txtVersion.setText("程序版本:V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Must run after mUsernameEdit is found, because the popup anchors to that field.
		loadHistoryAccounts();

		mRemeberPwdCk = (CheckBox) findViewById(R.id.remeber_password_checkbox);
	}

	private void sendToForgetPasswordActivity() {
		startActivity(new Intent(this, ResetPasswordActivity.class));
	}

	/**
	 * Toggles the popup. It does nothing when no accounts are saved, because loadHistoryAccounts
	 * leaves mPopWindow null in that case.
	 */
	private void showHistoryAccounts() {
		if (mPopWindow != null) {
			if (!mPopWindow.isShowing()) {
				mPopWindow.show();
			} else {
				mPopWindow.dismiss();
			}
		}
	}

	/**
	 * Rebuilds the adapter from the data source on each call and reuses the popup if one already
	 * exists. With zero accounts the popup is dropped; for example, after the last saved account
	 * is deleted, the history button stops responding.
	 */
	private void loadHistoryAccounts() {
		Account[] accounts = mDataSource.getAccounts();
		if (accounts.length > 0) {
			mAdapter = ListDataAdapter.createAdapter(mDataSource.getAccounts(), mGetView);
			if (mPopWindow == null) {
				mPopWindow = new ListPopupWindow(this);
			}
			mPopWindow.setAnchorView(mUsernameEdit);
			mPopWindow.setAdapter(mAdapter);
			mPopWindow.setModal(true);

			mPopWindow
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							updateWidget((Account) mAdapter.getItem(position));
							mPopWindow.dismiss();
						}
					});
		} else {
			mPopWindow = null;
		}
	}

	/**
	 * The password is whatever the saved row holds. onLoginSucceed stores it only when "remember
	 * password" was checked.
	 */
	private void updateWidget(Account account) {
		mUsernameEdit.setText(account.getAccountName());
		mPasswordEdit.setText(account.getAccountPassword());
	}

	/**
	 * Reuses a recycled row view when one is passed in. The delete listener is set again on every
	 * call, so it always refers to the account now shown in that row.
	 */
	private IGetView mGetView = new IGetView() {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.account_item, parent, false);
			}

			final Account account = (Account) mAdapter.getItem(position);
			TextView nameView = (TextView) view.findViewById(R.id.account_name);
			nameView.setText(account.getAccountName());
			View delView = view.findViewById(R.id.delete_account);
			delView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAccount(account.getAccountName());
				}
			});

			return view;
		}
	};

	/**
	 * Dismisses the popup first, then reloads, so the popup no longer lists the deleted account,
	 * or is dropped if none remain.
	 */
	private void deleteAccount(String accountName) {
		mDataSource.deleteAccount(accountName);
		mPopWindow.dismiss();
		loadHistoryAccounts();
	}

	/**
	 * With an empty name or password, only a toast is shown. With no role chosen, it checks the
	 * normal-user box (whose listener sets isAdmin false), shows a toast and sends nothing, so the
	 * user must tap again. Otherwise it shows the progress dialog and sends the request.
	 */
	private void login() {
		mAccountName = mUsernameEdit.getEditableText().toString();
		mAccountPassword = mPasswordEdit.getEditableText().toString();
		// 判断是否输入了用户名和密码
		if (TextUtils.isEmpty(mAccountName)
				|| TextUtils.isEmpty(mAccountPassword)) {
			UIUtilities.showToast(this, R.string.empty_username_password);
		} else if (!mChkAgent.isChecked() && !mChkNormal.isChecked()
				&& !mChkSchool.isChecked()) {
			mChkNormal.setChecked(true);
			UIUtilities.showToast(this, R.string.empty_userlogin_notype);
		} else {
			showDialog(LoginingDialog.class);
			startLogin(mAccountName, mAccountPassword);// 调用用户登录接口
		}
	}

	private void startLogin(String username, String password) {
		if (mUsernameEdit.isFocused()) {
			hideKeyboard(mUsernameEdit.getWindowToken());
		}

		if (mPasswordEdit.isFocused()) {
			hideKeyboard(mPasswordEdit.getWindowToken());
		}

			// Trace: with school admin checked, isAdmin is true and mUserType becomes 4, sent as
			// "4". Agency admin sends "5", and a normal user sends "0".
			if (isAdmin) {// 管理员
				if (mChkSchool.isChecked()) { // 学校管理员
					mUserType = 4;
				} else {
					mUserType = 5; // 机构管理员

				}
				getTaskManager().login(username, password, 0, Utilities.model(),
						Utilities.sdk(), Utilities.getIMEI(this),
						Utilities.formatNow(null), String.valueOf(mUserType));
			} else {// 家长 老师
				getTaskManager().login(username, password, 0, Utilities.model(),
						Utilities.sdk(), Utilities.getIMEI(this),
						Utilities.formatNow(null), String.valueOf(0));
			}

	}

	/**
	 * Runs on a successful reply. If isAllowLogin refuses, whose toast explains why, only the
	 * dialog is closed: no account is stored and the screen stays open.
	 */
	private void onLoginSucceed() {
		// 返回成功
		L.d(this, "onLoginSucceed");
		// 检查用户是否属于异常情形
		if (!isAllowLogin()) {
			dismissDialog(LoginingDialog.class);
			return;
		}
		// 插入Account信息
		DataSource dataSource = getDataSource();
		ContentValues cv = new ContentValues();
		cv.put("account_name", mAccountName);
		boolean remeberPassword = mRemeberPwdCk.isChecked();
		// Without the check, the password column is left out, so a history entry cannot fill the
		// password field later.
		if (remeberPassword) {
			cv.put("account_password", mAccountPassword);
		}
		cv.put("user_id", mLoginResult.getId());
		cv.put("user_name", mLoginResult.getName());
		cv.put("user_type", mLoginResult.getType());
		cv.put("xxt_access_token", mLoginResult.getAccessToken());
		cv.put("flag_is_default", 1);
		cv.put("last_login_date", System.currentTimeMillis());
		cv.put("pointsdn", mLoginResult.getPointsdn());

		cv.put("isfirstlogin", mLoginResult.getIsfirstlogin());
		cv.put("isconvertfirst", mLoginResult.getIsconvertfirst());
		cv.put("tel", mLoginResult.getTel());

		// 0：访客
		if (mLoginResult.getType() == 0) {
			SchoolApp.getInstance().setIsGuest(true);
		} else {
			SchoolApp.getInstance().setIsGuest(false);
		}
		String accountName = mAccountName;
		// 3：家长
		if (mLoginResult.getType() == 3) {
			ParentClass pc = ArrayUtils.first(mLoginResult
					.getParentClassList());
			cv.put("current_class_id", pc.getClassId());
			cv.put("current_class_name", pc.getClassName());
			cv.put("current_school_type", pc.getSchooltype());
			cv.put("current_mobile_id", pc.getMobileid());

			dataSource.insertParentClass(mAccountName,
					mLoginResult.getParentClassList());
			accountName = mAccountName;
		} else if (mLoginResult.getType() == 1) { // 1：老师
			cv.put("current_class_id", mLoginResult.getClassId());
			cv.put("current_class_name", mLoginResult.getClassName());
			cv.put("current_school_type", mLoginResult.getSchooltype());
			cv.put("current_mobile_id", mLoginResult.getMobileid());
			accountName = String.valueOf(mLoginResult.getId());

		} else if (mLoginResult.getType() == 0) {
			cv.put("current_class_id", -9999);
			cv.put("current_class_name", "暂无班级");
			cv.put("current_school_type", 9999);
			cv.put("current_mobile_id", 9999);
			dataSource.insertParentClass(mAccountName,
					mLoginResult.getParentClassList());
		}
		// Existing default flags are cleared before the new row, which carries flag_is_default 1,
		// is added.
		dataSource.clearDefaultAccount();
		dataSource.addAccount(cv);

		// 刷新UI
		getAccountManager().sync(false);
		getAccountManager().getAccount();
		doLoginSheQu(mAccountName, mAccountPassword, mLoginResult.getType());

		// The OAuth and user-info requests keep running in the background; the screen moves on
		// without waiting for them.
		sendToMainActivity();
	}

	private void doLoginSheQu(String username, String password, int type) {
		// An earlier OAuth request that has not finished is cancelled before the new one starts.
		if (mOAuthTask != null
				&& mOAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
			mOAuthTask.cancel(true);
		}
		mOAuthTask = new OAuthTask(SheQuRequestUtils.createOAuthParams(
				username, password, type)) {
			// A failure is only logged; the app login has already succeeded and is not undone.
			@Override
			protected void onFailed(Exception e) {
				L.e(this, e);
			}

			@Override
			protected void onSucceed(AccessToken result) {
				onLoginSucced(result);
			}
		};
		mOAuthTask.execute();
	}

	private GetUserInfoTask getUserInfo;
	private OAuthTask mOAuthTask;

	/**
	 * Reads the default account after a sync, stores the returned token on it, and syncs again so
	 * the cached account carries the token before the user-info request runs. On success, the user
	 * is saved to the "user" file in the app's files directory.
	 */
	private void onLoginSucced(AccessToken result) {
		mAccountManager.sync(false);
		Account account = mAccountManager.getAccount();
		mDataSource.updateAccountSheQuAccessToken(account.getAccountName(),
				result.getAccessToken());
		mAccountManager.sync(false);
		getUserInfo = new GetUserInfoTask(true,
				AbstractAsyncRequestTask.RequestMethod.GET,
				RequestUtils.getUserInfo("")) {

			@Override
			protected void onFailed(Exception e) {
				L.e(this, "GetUserInfoTask is fail");
				L.e(this, e);
			}

			@Override
			protected void onSucceed(com.telnenix.android.school.data.shequ.User result) {
				L.e(this, "GetUserInfoTask is success");
				FileUtil.saveUser(result, getFilesDir() + "/user");
			}
		};
		getUserInfo.execute();

	}

	/**
	 * Finishing removes the login screen, so Back from the next screen does not return here.
	 */
	private void sendToMainActivity() {
		startActivity(new Intent(this, AdvertiseActivity.class));

		finish();
	}

	private void loginIm(final String iMName, final String iMPassword,
			final int userType) {

		SchoolApp.getInstance().callWhenServiceConnected(new Handler(),
				new Runnable() {

					@Override
					public void run() {
						try {
							SchoolApp
									.getInstance()
									.getChatService()
									.login(iMName, iMPassword, userType);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Closes the progress dialog before the shared failure handling shows the error.
	 */
	private void loginFailed(BaseData data) {
		L.e(this, "loginFailed");
		dismissDialog(LoginingDialog.class);
		onRequestFail(data);
	}

	/**
	 * Other update codes are ignored. The result is cast only when the request succeeded.
	 */
	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		// 1：登录任务
		if (what == 1) {
			if (successed) {
				mLoginResult = (com.telnenix.android.school.data.LoginResult) result;
				onLoginSucceed();
			} else {
				loginFailed(result);
			}
		}
	}

	/**
	 * Rules by type: 1 needs a non-zero class id, 3 needs at least one class-list entry, and 4, 5
	 * and 0 always pass. Any other type is refused. Each refusal shows its own toast; for example,
	 * a teacher reply with class id 0 returns false.
	 */
	private boolean isAllowLogin() {
		boolean allowLogin = true;
		int userType = mLoginResult.getType();
		if (userType == 1) {
			if (mLoginResult.getClassId() == 0) {
				UIUtilities.showToast(this, R.string.teahcer_has_no_class);
				allowLogin = false;
			}
		} else if (userType == 3) {
			if (mLoginResult.getParentClassList() == null
					|| mLoginResult.getParentClassList().size() == 0) {
				UIUtilities.showToast(this, R.string.parent_has_no_child);
				allowLogin = false;
			}
		} else if (userType == 4
				|| userType == 5
				|| userType == 0) {// 管理员及访客 Login OK
				allowLogin = true;
		} else {
			UIUtilities.showToast(this, R.string.user_has_no_type);
			allowLogin = false;
		}
		return allowLogin;
	}
}
