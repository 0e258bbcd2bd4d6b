/*
 * Runs the launch sequence: a 2.5-second fade-in of the splash layout, then a version check, then
 * routing to a guide, main or login screen. When the fade ends the task manager checks the client
 * version, and its result arrives in onUpdate under code 54. A successful check may show an
 * optional or forced update dialog; a failed check, or declining an optional update, shows a
 * warning dialog when the app's warning setting is on and otherwise goes on after one second.
 * Paths that continue into the app go through jump, which shows the guide once per versionCode,
 * then sends logged-in users to the main screen and others to login, diverting both to
 * LoopBoyActivity on or before the day in TIME2.
 */
package com.telnenix.android.school.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.activity.lottery.LoopBoyActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.VersionInfo;
import com.telnenix.android.school.data.shequ.User;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.Utilities;
import com.telnenix.android.school.widget.CustomDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {

    /**
     * Fetched in the constructor from the application singleton; used only to reach the chat
     * service when the user exits from a forced update.
     */
    protected final SchoolApp mSchoolApp;

    public SplashActivity() {
        mSchoolApp = SchoolApp.getInstance();
    }

    /**
     * Set from preferences inside jump; true means the guide has not yet been shown for the
     * running versionCode.
     */
    private Boolean guide_flag = true;

    private final static String TIME2 = "2014-10-28";

    /**
     * Formats the current moment as year-month-day so that, once parsed back, it becomes midnight
     * of today and comparisons ignore the time of day.
     */
    private String GetNowDate() {
        String temp_str = "";
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        temp_str = sdf.format(dt);
        return temp_str;
    }

    private boolean isLoopTime() {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dt2 = null;
        Date dt3 = null;
        try {
            dt2 = df.parse(TIME2);
            dt3 = df.parse(GetNowDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Compares whole days: true up to and including the TIME2 day, false from the next day on;
        // e.g. on the TIME2 day both strings parse to the same midnight, so the check is true.
        if (dt3.getTime() <= dt2.getTime()) {
            return true;
        } else {

            return false;
        }

    }

    /**
     * 跳转到首页
     */
    private void sendToMainActivity() {
        // Even a logged-in user is sent to LoopBoyActivity instead of the main screen while
        // isLoopTime is true.
        if (this.isLoopTime()) {
            startActivity(new Intent(this, LoopBoyActivity.class));
            this.finish();
        } else {
            startActivity(new Intent(this, NewMainActivity.class));
            finish();
        }

    }

    protected void removeSplashScreen() {
        finish();
    }

    /**
     * 验证用户信息是否存在
     * 
     * @return true：存在
     */
    private boolean isEverLogined() {
        // Both the saved user file in the app's files directory and the account manager's account
        // must exist; either being null counts as never logged in.
        User mUser = FileUtil.loadUser(getFilesDir() + "/user");
        Account account = getAccountManager().getAccount();
        return account == null || mUser == null ? false : true;
    }

    /**
     * 跳转到登录界面
     */
    private void sendToLoginActivity() {
        // Same date diversion as sendToMainActivity, with the login screen as the normal target.
        if (this.isLoopTime()) {
            startActivity(new Intent(this, LoopBoyActivity.class));
            this.finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        showSplashScreen();
    }

    /**
     * 显示splash页面
     */
    protected void showSplashScreen() {
        // requestWindowFeature must come before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.splash_screen, null);
        setContentView(view);
        // Fades from 10% to full opacity over 2500 ms; the version check starts only in
        // onAnimationEnd, so it cannot begin before the fade completes.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(2500);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                mTaskManager.checkVersionInfo(Utilities.getClientInfo(SplashActivity.this));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showWarningDialog() {

        // The dialog cannot be dismissed by back or by touching outside, so its button is the only
        // way forward; the button turns warnings off when the checkbox is ticked and then jumps
        // with no delay.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.warm_tip)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setCustomView(R.layout.warning_layout)
                .setPositiveButton(R.string.iknow,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                    int which) {
                                CheckBox checkBox = (CheckBox) dialog
                                        .findViewById(R.id.no_warning_checkbox);
                                if (checkBox.isChecked()) {
                                    mApp.setShowWarning(false);
                                }
                                jump(0);
                            }
                        }).show();
    }

    /**
     * 跳转到新版指导页面或者首页
     * 
     * @param delayed
     *            跳转时间
     */
    private void jump(long delayed) {
        // The Handler is created on the calling thread, so routing runs there after the given
        // delay; callers pass 0 or 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the package lookup fails, the guide step is skipped and routing falls through
                // to the login check.
                try {
                    // 获取当前版本号
                    PackageManager pm = getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(
                            getPackageName(), 0);
                    String version = String.valueOf(packageInfo.versionCode);

                    // The key is the versionCode as text, so a versionCode not yet stored reads
                    // the default true and shows the guide; e.g. versionCode 12 reads key "12",
                    // which holds false after its first run.
                    SharedPreferences userInfo = getSharedPreferences(
                            "xxt_gx", 0);
                    guide_flag = userInfo.getBoolean(version, true);

                    if (guide_flag) {// 首次启动，进入指导界面
                        SharedPreferences.Editor editor = userInfo.edit();
                        editor.putBoolean(version, false);
                        // commit stores the flag synchronously before the guide opens, so later
                        // launches of this versionCode skip the guide.
                        editor.commit();

                        GuideActivity.start(SplashActivity.this, "splash");
                        finish();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }

                // 登陆过才去首页
                if (isEverLogined()) {
                    sendToMainActivity();
                }
                // 没有登陆过则去登陆页面
                else {
                    sendToLoginActivity();
                }
            }
        }, delayed);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Code 54 carries the result consumed as VersionInfo; on failure the launch goes on
        // without an update prompt, through the warning dialog or a one-second delay.
        if (what == 54) {
            if (successed) {
                onCheckUpdateSuccessed(data);
            } else {
                if (this.mApp.isShowWarning()) {
                    showWarningDialog();
                } else {
                    jump(1000);
                }
            }
        }
    }

    private void onCheckUpdateSuccessed(BaseData data) {
        final VersionInfo info = (VersionInfo) data;
        // When no update is needed the app is entered at once; otherwise isForce picks between the
        // forced and the optional dialog.
        if (info.isUpdate()) {
            if (info.isForce()) { // 必须更新
                // The forced dialog cannot be dismissed; its only choices are opening the download
                // link or exiting.
                new CustomDialog(this)
                
                        .setTitle(R.string.verisonupdate)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMessage(
                                getResources().getString(
                                        R.string.verisonupdate_force)
                                        + "\n\t" + info.getDescription())
                        .setPositiveButton(R.string.verisonupdate_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // update returns 0 when the link opened, leaving the
                                        // splash in place behind it; any failure closes the
                                        // splash.
                                        if (update(info.getUrl()) != 0) {
                                            finish();
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.verisonupdate_exit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Logs out of the chat service when one exists; finally
                                        // closes the screen even if the remote call throws
                                        // RemoteException.
                                        try {
                                            if (mSchoolApp.getChatService() != null)
                                                mSchoolApp.getChatService().logout();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        } finally {
                                            finish();
                                        }
                                    }
                                }).show();
            } else {
                new CustomDialog(this)
                        .setTitle(R.string.verisonupdate)
                        .setMessage(
                                getResources().getString(
                                        R.string.verisonupdate_wanted)
                                        + "\n\t" + info.getDescription())
                        .setPositiveButton(R.string.verisonupdate_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // For an optional update, failing to open the link
                                        // continues into the app at once; opening it leaves the
                                        // splash as it is.
                                        if (update(info.getUrl()) != 0) {
                                            jump(0);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Declining follows the same path as a failed version
                                        // check: the warning dialog if enabled, otherwise a
                                        // one-second jump.
                                        if (mApp.isShowWarning()) {
                                            showWarningDialog();
                                        } else {
                                            jump(1000);
                                        }
                                    }
                                }).show();
            }
        } else {
            jump(0);
        }
    }

    /**
     * Returns 0 once the view intent has been started and -1 if parsing or starting throws, e.g.
     * when no app can handle the link.
     */
    private int update(String url) {
        int ret = -1;
        try {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
