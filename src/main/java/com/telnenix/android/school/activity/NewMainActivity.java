/*
 * Hosts the app's main five-tab screen and starts the services it relies on: the pull service, the
 * chat client login and a short location burst. onCreate builds the tabs, opens a first-login page
 * if needed, logs in to chat and runs the location client for five seconds before a timer stops
 * it. Location fixes are written to the shared OtherAppUtils latitude and longitude strings, where
 * other screens read them. Request results come back through onUpdate, which starts the SMS count
 * comparison task or saves chat contacts. A two-press back gesture, driven by a flag and a delayed
 * reset, closes the screen and clears caches.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.fragment.main.NewActivityFragment;
import com.telnenix.android.school.fragment.main.NewApplicationFragment;
import com.telnenix.android.school.fragment.main.NewCircleFragment;
import com.ralsarex.mobile72.gx.chat.MessageListener;
import info.emm.messenger.IMClient;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.fragment.main.NewMineFragment;
import com.telnenix.android.school.fragment.main.NewNewsFragment;
import com.telnenix.android.school.skin.SkinManager;
import com.telnenix.android.school.task.PullService;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.CustomDialog;
import com.telnenix.android.school.widget.SchoolTabPager;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NewMainActivity extends SchoolActivity {

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static NewMainActivity instance;
    /**
     * Length in milliseconds of the window after a first back press in which a second press exits.
     */
    private static final int EXIT_LIFECYCLE = 3000;
    /**
     * Shared handler that posts mExitTask to end the exit window.
     */
    private static Handler sHandler = new Handler();



    private SchoolTabPager mTabPager;
    private ViewPager mViewPager;
    private int mTabPageNum;
    /**
     * Theme last applied by onResume; it starts at -1, so the first resume applies the background
     * unless the current theme is itself -1.
     */
    private int theme=-1;
    private CustomDialog mDialog;
    /**
     * Latest SMS delta task, kept so updateSmsCountdelta can see whether one is still running.
     */
    private updateSmsCountdelta task;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
     final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_gx);
        instance = this;
        mTabPager = (SchoolTabPager) findViewById(R.id.tab_pager);
        mTabPager.addPage(NewNewsFragment.class, R.drawable.new_buttom_news_tab_bg);
        mTabPager.addPage(NewCircleFragment.class, R.drawable.new_buttom_circle_tab_bg);
        mTabPager.addPage(NewApplicationFragment.class, R.drawable.new_buttom_apply_tab_bg);

        mTabPager.addPage(NewActivityFragment.class,R.drawable.new_buttom_activity_tab_bg);
        mTabPager.addPage(NewMineFragment.class, R.drawable.new_buttom_mine_tab_bg);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabPageNum = 5;
        // A first-login value of 1 opens the HTML5 page over this screen; the tabs are still built
        // underneath it.
        if (getAccount().getIsfirstlogin() == 1) {
            // 首次登录
            Article mAr = new Article();
            mAr.setContent("http://" + Consts.host() + "/xxt/gx/activity/firstlogin/index.html");
            Html5Activity.start(this, mAr, "兑换积分");
        }
        // With 5 pages the limit is 4, so every tab besides the visible one stays alive when the
        // user swipes away.
        mViewPager.setOffscreenPageLimit(mTabPageNum - 1);
        // 轮询服务
        startService(new Intent(this, PullService.class));
        // The gx chat over MQTT: this account's id there and the session token as its password.
        IMClient.getInstance().init(this);
        MessageListener.getInstance().init(getApplication());
        // Logs in to chat with the user id and access token held by SchoolApp; the two init calls
        // above come first.
        IMClient.getInstance().login(SchoolApp.getInstance().getChatUserId(), SchoolApp.getInstance().getAccessToken());
        mLocClient= new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // GPS is enabled, coordinates use the bd09ll type and a fix is requested every 1000 ms;
        // each fix goes to myListener.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        
        // 5秒后停止定位
        mTimer = new Timer();
        // Runs on the Timer's own thread 5000 ms after scheduling; it stops the location client
        // and then cancels the timer so its thread ends. With a 1000 ms scan span this gives
        // roughly five fixes.
        mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				mLocClient.stop();
				mTimer.cancel();
			}
		};
		mTimer.schedule(mTimerTask, 5 * 1000);
    }
    @Override
    protected void onResume() {
        int currenttheme=SkinManager.getCurrentTheme();
        // The background is reapplied only when the skin manager reports a theme different from
        // the last one applied.
        if(currenttheme!=theme) {
            theme=currenttheme;
            SkinManager.SetBackground(this,R.id.pager);
        }
        super.onResume();
    }

    @Override
    public boolean isTaskRoot() {
        return true;
    }

    private boolean mInExitLifecycle = false;

    /**
     * Closes the exit window; sHandler runs it 3000 ms after the first back press.
     */
    private Runnable mExitTask = new Runnable() {
        @Override
        public void run() {
            mInExitLifecycle = false;
        }
    };

    /**
     * The first back press shows a toast and opens a 3000 ms window. A second press inside that
     * window finishes the screen and clears the SMS count cache and the image memory and disc
     * caches. Back presses return true; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mInExitLifecycle) {
                finish();
                // 清除缓存
                SmsCountUtils.getinstance(getApplicationContext()).clearCache(mAccountManager.getAccount().getAccountName());
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
            } else {
                UIUtilities.showToast(this, R.string.hit_again_to_exit);
                mInExitLifecycle = true;
                sHandler.postDelayed(mExitTask, EXIT_LIFECYCLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        // Only codes 60 and 66 are handled; any other code, or a failed 60 or 66, does nothing.
        switch (what) {
            case 60:
                if (successed) {
                    // A successful code 60 result starts the SMS count comparison in the
                    // background.
                    updateSmsCountdelta();
                }
                break;
            // the account's groups and contacts, which the home tab loads: the gx chat's contacts
            case 66:
                if (successed) {
                    // The unchecked cast relies on code 66 results being a CommonRet holding a
                    // list of contact groups; its list goes to the message listener.
                    MessageListener.getInstance().saveContacts(
                            ((CommonRet<List<ClazzWorkContactGroup>>) result).list);
                }
                break;
        }
    }

    void updateSmsCountdelta() {
        // A new task starts only when there is none yet or the last one is no longer RUNNING, so
        // rapid code 60 results never run two comparisons at once. execute sets the status to
        // RUNNING before it returns.
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new updateSmsCountdelta();
            task.execute();
        }
    }

    private class updateSmsCountdelta extends AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

        @Override
        protected SmsCount.SmsCountDelta doInBackground(Void... params) {
            // Stays null if either read or the comparison throws, since the catch below swallows
            // every exception.
            SmsCount.SmsCountDelta delta = null;
            try {
                // The stored and latest counts are both read for the signed-in account and the
                // current month, in the date format SmsCountUtils expects, then compared.
                SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(),
                        DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(),
                        DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
                delta = SmsCountUtils.compare(old, lasted);
            } catch (Exception e) {
            }
            return delta;
        }

        @Override
        protected void onPostExecute(SmsCount.SmsCountDelta result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Receives fixes while the location client runs and publishes them as strings for other
     * screens.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix leaves the last stored coordinates as they were.
            if (location != null) {
                OtherAppUtils.mLocalLatitude = String.valueOf(location.getLatitude());
                OtherAppUtils.mLocalLongitude = String.valueOf(location.getLongitude());
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("", "#### ssoHandler.authorizeCallBack11111");
        // Stays "null" unless the result carries at least one extra; for example, three extras
        // give "result size:3".
        String debugStr = "null";
        // A null intent, a null bundle or a null extra value throws here, and the empty catch
        // simply ends the logging.
        try {
            Bundle bundle = data.getExtras();
            Set<String> keys = bundle.keySet();
            if (keys.size() > 0) {
                debugStr = "result size:" + keys.size();
            }
            for (String key : keys) {
                Object v = bundle.get(key);
                Log.d("TestData", "Result:" + key + "   " + v.toString());
            }
        } catch (Exception e) {

        }
        Log.d("TestData", "onActivityResult   " + requestCode + "   " + resultCode + "   " + debugStr);
        // Umeng keeps an SSO handler per request code; when one matches, the result is forwarded
        // to it to finish the login.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("", "#### ssoHandler.authorizeCallBack");
        }
    }
}
