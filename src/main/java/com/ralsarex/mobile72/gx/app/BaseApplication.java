package com.ralsarex.mobile72.gx.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.parent.data.http.Attendance;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;

/**
 * The gx screens' view of the application. SchoolApp extends it, so getInstance() is the one
 * Application and the gx account is the account logged in through SchoolApp's AccountManager.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** The record the leave screen edits, handed over by NewAttenParentActivity. */
    public static Attendance mAttendance;

    public ImageLoader imageLoader;
    public DisplayImageOptions defaultOptions;

    private RequestQueue mRequestQueue;

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /** The logged-in account, or null when nobody is logged in. */
    public AccountData getDefaultAccount() {
        Account account = ((SchoolApp) this).getAccountManager().getAccount();
        return account == null ? null : new AccountData(account);
    }

    public String getAccessToken() {
        return ((SchoolApp) this).getXxtAccessToken();
    }
}
