/*
 * Base fragment that takes the task manager, account manager and data source from the SchoolApp
 * singleton when it is constructed. It registers itself as a data listener at that point and
 * unregisters in onDestroy. Most helpers forward to the hosting SchoolActivity and so need the
 * fragment attached; among those that forward, only getSupportFragmentManager tolerates a missing
 * activity. Activities are started through the activity with REQUEST_FIRST_USER, so their results
 * reach the activity. startActivity_sq first makes sure a community access token and a cached user
 * file exist, running OAuthTask and then GetUserInfoTask before it launches. Role checks map the
 * account's userType codes.
 */
package com.telnenix.android.school.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.AccountManager;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.ISchoolComponent;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.data.shequ.AccessToken;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.exceptions.NetworkNotAvaiableException;
import com.telnenix.android.school.exceptions.SchoolException;
import com.telnenix.android.school.exceptions.ServerException;
import com.telnenix.android.school.fragment.dialog.SchoolDialogFragment;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.shequ.GetUserInfoTask;
import com.telnenix.android.school.task.shequ.OAuthTask;
import com.telnenix.android.school.task.shequ.SheQuRequestUtils;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

/**
 * 所有Fragment的父类
 * 
 */
public class SchoolFragment extends Fragment implements ISchoolComponent, TaskManager.DataUpdateListener, Consts.DATA_TYPE {

    /**
     * These are filled in the constructor, so they are usable before any lifecycle callback runs.
     */
    protected SchoolApp mSchoolApp;
    protected TaskManager mTaskManager;
    protected AccountManager mAccountManager;
    protected DataSource mDataSource;
    /**
     * Kept so that a new login can cancel a previous one that has not finished.
     */
    private OAuthTask mOAuthTask;
    private GetUserInfoTask getUserInfo;
    protected int theme = -1;

    /**
     * Registration happens at construction and is undone only in onDestroy. Until then the task
     * manager keeps a reference to this fragment and calls onUpdate on it.
     */
    public SchoolFragment() {
        mSchoolApp = SchoolApp.getInstance();
        mTaskManager = mSchoolApp.getTaskManager();
        mAccountManager = mSchoolApp.getAccountManager();
        mDataSource = mSchoolApp.getDataSource();

        mTaskManager.registerDataListener(this);
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public TaskManager getTaskManager() {
        return this.mTaskManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.d(this, "onActivityCreated() called");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(this, "onCreate() called");
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d(this, "onResume() called");
    }

    @Override
    public void onPause() {
        super.onPause();
        L.d(this, "onPause() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(this, "onDestroy() called");

        mTaskManager.unregisterDataListener(this);
    }

    /**
     * Request code used for every launch made through startActivity, startActivity_sq and the
     * login flow.
     */
    public static final int REQUEST_FIRST_USER = 1;
    public static final int RESULT_TOKEN_EXPIRES = 2;

    @Override
    public void startActivity(Intent intent) {
        // Goes through the activity's startActivityForResult, so the result is delivered to the
        // activity rather than only to this fragment.
        getSchoolActivity().startActivityForResult(intent, REQUEST_FIRST_USER);
    }

    /**
     * 判断是否掉用户token，是否登陆。
     * 
     * @param intent
     */
    public void startActivity_sq(Intent intent) {
        com.telnenix.android.school.data.shequ.User mUser = null;
        // The cached user is read from the app files directory. GetUserInfoTask writes to this
        // same path after a successful login, so later calls skip the login.
        String paths = getSchoolActivity().getFilesDir() + "/user";
        mUser = FileUtil.loadUser(paths);
        // Login runs when either the access token or the cached user is missing. The launch
        // happens directly only when both are present.
        if (SchoolApp.getInstance().getSQAccessToken() == null || mUser == null) {
            doLogin(intent);
        } else {
            getSchoolActivity().startActivityForResult(intent, REQUEST_FIRST_USER);
        }
    }

    /**
     * 获取token，和个人信息并调转跳页面，如果再reslut中操作请改activity，和写onActivityResult()方法。
     * 
     * @param intent
     */
    private void doLogin(final Intent intent) {
        // Cancels an unfinished earlier login so that only one OAuth task runs at a time.
        if (mOAuthTask != null && mOAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
            mOAuthTask.cancel(true);
        }

        // getAccount throws IllegalStateException when there is no account, so this flow needs a
        // signed-in account.
        Account account = getAccount();

        String name = account.getAccountName();
        String password = account.getAccountPassword();
        int userType = account.getUserType();

        mOAuthTask = new OAuthTask(SheQuRequestUtils.createOAuthParams(name, password, userType)) {
            @Override
            protected void onFailed(Exception e) {
                L.e(this, "chat service login is fail");
                L.e(this, e);

                // The task can finish after the fragment has been detached. Without this check the
                // toast would be given a null context.
                if (getSchoolActivity() == null) return;
                Toast.makeText(getSchoolActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSucceed(AccessToken result) {
                L.e(this, "chat service login is success");

                onLoginSucced(result, intent);
            }
        };

        mOAuthTask.execute();
    }

    private void onLoginSucced(AccessToken result, final Intent intent) {
        // The account is read after a sync. The new token is then stored against its account name
        // through the data source, and the manager is synced again after that write.
        mAccountManager.sync(false);

        Account account = mAccountManager.getAccount();
        mDataSource.updateAccountSheQuAccessToken(account.getAccountName(), result.getAccessToken());

        mAccountManager.sync(false);

        // 个人信息
        getUserInfo = new GetUserInfoTask(true, AbstractAsyncRequestTask.RequestMethod.GET, RequestUtils.getUserInfo("")) {
            @Override
            protected void onSucceed(com.telnenix.android.school.data.shequ.User result) {
                L.e(this, "GetUserInfoTask is success");
                // The user is saved before the detach check, so the cache is written even if the
                // fragment is gone and the launch is skipped.
                FileUtil.saveUser(result, mSchoolApp.getFilesDir() + "/user");
                if (getSchoolActivity() == null) return;
                getSchoolActivity().startActivityForResult(intent, REQUEST_FIRST_USER);
            }

            @Override
            protected void onFailed(Exception e) {
                L.e(this, "GetUserInfoTask is fail");
                L.e(this, e);
                if (getSchoolActivity() == null) return;
                Toast.makeText(getSchoolActivity(), "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        };

        getUserInfo.execute();

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getSchoolActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Expects data to be a RemoteErrorData; any other type fails at the cast. The exception types
     * are tested in the order shown. An exception matching none of them produces no feedback.
     */
    protected void onRequestFail(BaseData data) {
        RemoteErrorData errorData = (RemoteErrorData) data;
        Exception exception = errorData.getException();
        if (exception instanceof NetworkNotAvaiableException) {
            UIUtilities.showToast(getSchoolActivity(), R.string.network_not_avaiable);
        } else if (exception instanceof ServerException) {
            onServerException((ServerException) exception);
        } else if (exception instanceof SchoolException) {
            onSchoolException((SchoolException) exception);
        }
    }


    protected void onServerException(ServerException e) {
        L.e(this, e);
        UIUtilities.showToast(getSchoolActivity(), R.string.server_error);
    }

    protected void onSchoolException(SchoolException e) {
        UIUtilities.showToast(getSchoolActivity(), e.getDesc());
    }

    /**
     * No-op by default. Subclasses override it to react to task results delivered through the
     * listener registered in the constructor.
     */
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {

    }

    protected <T extends SchoolDialogFragment> void dismissDialog(Class<T> clss) {
        getSchoolActivity().dismissDialog(clss);
    }

    /**
     * Uses getView, so it only works once onCreateView has returned a view.
     */
    protected View findViewById(int id) {
        return getView().findViewById(id);
    }

    protected View findViewByIdWithActivity(int id) {
        return getSchoolActivity().findViewById(id);
    }

    protected void finish() {
        getSchoolActivity().finish();
    }

    public Context getApplicationContext() {
        return getSchoolActivity().getApplicationContext();
    }

    protected ComponentName getComponentName() {
        return getSchoolActivity().getComponentName();
    }

    protected ContentResolver getContentResolver() {
        return getSchoolActivity().getContentResolver();
    }

    protected Intent getIntent() {
        return getSchoolActivity().getIntent();
    }

    public LayoutInflater getLayoutInflater() {
        return getSchoolActivity().getLayoutInflater();
    }

    protected PackageManager getPackageManager() {
        return mSchoolApp.getPackageManager();
    }

    public FragmentManager getSupportFragmentManager() {
        return getSchoolActivity() == null ? null : getSchoolActivity().getSupportFragmentManager();
    }

    protected Object getSystemService(String name) {
        return getSchoolActivity().getSystemService(name);
    }

    protected SchoolActivity getSchoolActivity() {
        return (SchoolActivity) getActivity();
    }

    protected void setIntent(Intent newIntent) {
        getSchoolActivity().setIntent(newIntent);
    }

    protected void setResult(int resultCode) {
        getSchoolActivity().setResult(resultCode);
    }

    protected <T extends DialogFragment> T showDialog(Class<T> clss) {
        return getSchoolActivity().showDialog(clss);
    }

    protected <T extends DialogFragment> T showDialog(Class<T> clss, Bundle args) {
        return getSchoolActivity().showDialog(clss, args);
    }

    /**
     * Delegates to the activity and always returns null.
     */
    protected Dialog showDialog(int id) {
        getSchoolActivity().showDialog(id);
        return null;
    }

    protected void showDialog(int id, Bundle args) {
        getSchoolActivity().showDialog(id, args);
    }

    public void showToast(int resId) {
        UIUtilities.showToast(getSchoolActivity(), resId);
    }

    public void showToast(String text) {
        UIUtilities.showToast(getSchoolActivity(), text);
    }

    public void startManagingCursor(Cursor c) {
        getSchoolActivity().startManagingCursor(c);
    }

    protected <T extends DialogFragment> T showDialogAllowingStateLoss(Class<T> clss) {
        return getSchoolActivity().showDialogAllowingStateLoss(clss,null);
    }

    /**
     * Throws instead of returning null, so every role check below also throws when no account is
     * loaded.
     */
    @Override
    public Account getAccount() {
        Account account = mAccountManager.getAccount();
        if (account == null) throw new IllegalStateException("account is null");
        return account;
    }

    /**
     * userType codes used here: 0 guest, 1 teacher, 3 parent, 4 school admin, 5 agent admin.
     */
    @Override
    public boolean isTeacher() {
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
    public void onTokenExpires() {
        getSchoolActivity().onTokenExpires();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the fragment's default handling, the result is also passed to the activity's own
        // handler.
        getSchoolActivity().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSchoolAdmin() {
        return getAccount().getUserType() == 4;
    }

    @Override
    public boolean isAgentAdmin() {
        return getAccount().getUserType() == 5;
    }

    @Override
    public boolean isGuest() {
        return getAccount().getUserType() == 0;
    }

}
