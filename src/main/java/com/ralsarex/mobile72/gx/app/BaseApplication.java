package com.ralsarex.mobile72.gx.app;

import android.app.ActivityManager;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.data.Person;
import com.ralsarex.mobile72.gx.data.PushMessageContentWrapper;
import com.ralsarex.mobile72.gx.parent.data.http.Attendance;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;

import java.io.File;
import java.util.ArrayList;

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

    /** A push message waiting to be shown; the page it opens clears it. */
    public PushMessageContentWrapper tmpPushMsg;

    private RequestQueue mRequestQueue;
    private ArrayList<Person> tempSelectPersons;
    private int inChat;
    private String incomeChatId = "";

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

    /** This account's id on the chat server. */
    public String getChatUserId() {
        return Consts.APP_ID + ((SchoolApp) this).getAccountManager().getAccount().getUserId();
    }

    /** Whether the app's screens are in front (then arriving chat messages raise no notice). */
    public boolean isRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.processName.equals(getPackageName())) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** The chat screen showing now: 0 none, 1 a single chat with getImcomeChatId(), 2 a group. */
    public int getInChat() {
        return inChat;
    }

    public String getImcomeChatId() {
        return incomeChatId;
    }

    public void setInChat(int inChat, String chatId) {
        this.inChat = inChat;
        this.incomeChatId = chatId;
    }

    /** The persons a chooser hands back to the screen that opened it. */
    public ArrayList<Person> getTempSelectPersons() {
        return tempSelectPersons;
    }

    public void setTempSelectPersons(ArrayList<Person> persons) {
        tempSelectPersons = persons;
    }

    /** A folder of the app's own storage. */
    protected File workspace(String name) {
        File base = getExternalFilesDir(null);
        File dir = new File(base != null ? base : getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public File getWorkspaceImage() {
        return workspace("image");
    }

    /** Where the camera writes a photo to upload. */
    public File getUploadImageOutputFile() {
        return new File(getWorkspaceImage(), "upload.jpg");
    }
}
