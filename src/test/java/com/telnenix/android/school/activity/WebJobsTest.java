/*
 * Robolectric tests for several app features that sit behind web requests or system services.
 * These are the nearby-activities list and its distances, sharing a page and logging the share,
 * downloading and offering to install the guide's partner app, and the alarm that schedules the
 * new-message pull. The nearby screen is built directly and waited on until the server's three
 * rows arrive. Downloads are run by starting DownloadService by hand with the intent the app
 * queued. The static location in OtherAppUtils is cleared before each test, so a fix set by one
 * test never leaks into the next.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.utils.ShareUtils;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.ext.Config;
import com.telnenix.android.school.ext.SchoolApiExt;
import com.telnenix.android.school.task.PullService;
import com.telnenix.android.school.utils.AppNewMsgAlarm;
import com.telnenix.android.school.utils.DownloadService;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.ServerRows;
import stubserver.StubServer;

/** Nearby activities, sharing a page, the download of a partner app, the new-message reminder. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
        // These are static fields, so they outlive a single test. Clearing them here makes "no
        // location fix" the starting state of every test.
        OtherAppUtils.mLocalLatitude = null;
        OtherAppUtils.mLocalLongitude = null;
    }

    /** Opens the nearby activities (nothing in the app opens them) and waits for the server's list. */
    private static ListView nearby() {
        // setup() runs create, start and resume, so the screen sends its list request just as an
        // opened screen would.
        NewNearActivitiesActivity near = Robolectric.buildActivity(NewNearActivitiesActivity.class).setup().get();
        ListView list = near.getList().getRefreshableView();
        // The server holds three nearby activities, so a count of 3 means the response has been
        // bound to the adapter.
        waitFor("the nearby activities", () -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static String row(ListView list, int position, int id) {
        // Passing a null convertView makes the adapter inflate and bind a fresh row for that
        // position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyActivitiesShowTheirDistanceFromTheLocationAndOpenTheirPage() {
        // the main screen's location listener stores the Baidu stand-in's fix (the location setting)
        OtherAppUtils.mLocalLatitude = string(R.string.location_latitude);
        // The location is set before the screen is built, because the distances are worked out
        // when rows are bound.
        OtherAppUtils.mLocalLongitude = string(R.string.location_longitude);
        ListView list = nearby();
        assertEquals("科技馆亲子日", row(list, 0, R.id.title));
        assertEquals("距离：4823.0米以内", row(list, 0, R.id.juli));
        assertEquals("距离：3092.0米以内", row(list, 1, R.id.juli));
        assertEquals("距离：8114.0米以内", row(list, 2, R.id.juli));

        // Clicking position 1 opens the detail screen for the second activity, and its WebView
        // loads that activity's page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WebView page = (WebView) next(NewActivitiesDetailActivity.class).findViewById(R.id.webView1);
        assertEquals("http://127.0.0.1/xxt/gx/news/2.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutALocationFixNoDistanceIsShown() {
        // With both coordinates null, the distance text view is left empty.
        assertEquals("", row(nearby(), 0, R.id.juli));
    }

    @Test
    public void aRefreshWhoseRequestFailsEndsAndKeepsTheList() throws Exception {
        ListView list = nearby();
        Context app = RuntimeEnvironment.getApplication();
        // The network is cleared only after the list has loaded, so the first fetch succeeds and
        // the refresh is the call that fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the ext client is made at the app's start: as at a start without a network
        SchoolApp.mXxtApisExt = new SchoolApiExt(app, new Config("http://" + string(R.string.server_host) + "/ext/"));
        // The list's context is the nearby screen, which owns the pull-to-refresh wrapper around
        // the list.
        PullToRefreshListView pull = ((NewNearActivitiesActivity) list.getContext()).getList();
        pull.setRefreshing();
        // The refresh must end even though its request failed, and the three rows already shown
        // must stay.
        waitFor("the refresh to end", () -> !pull.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void sharingAPageHandsItToTheShareSdkAndTheSmsEntryLogsTheShare() {
        logIn(startToLogin(), "teacher", "123456");
        AdvertiseActivity screen = next(AdvertiseActivity.class);
        // Shares opened by earlier tests are counted first, so the index below picks the share
        // opened by this test.
        int shown = OnekeyShare.getShown().size();
        new ShareUtils(screen).showShareTypeDialog("7", "班级圈", "http://127.0.0.1/xxt/gx/circle/index.html",
                "今天的班级活动", "http://127.0.0.1/xxt/gx/banner/1.png");
        // The first argument passed to showShareTypeDialog, "7", comes back later as shareTypeId
        // in the server's log row.
        OnekeyShare share = OnekeyShare.getShown().get(shown);
        assertEquals("班级圈", share.getTitle());
        assertEquals("今天的班级活动", share.getText());
        assertEquals("http://127.0.0.1/xxt/gx/circle/index.html", share.getUrl());

        // This invokes the custom SMS entry's click handler. It opens an SMSTO intent whose body
        // is the page URL.
        share.getCustomerLogoListener().onClick(null);
        Intent sms = nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("http://127.0.0.1/xxt/gx/circle/index.html", sms.getStringExtra("sms_body"));
        // The share is logged by a request that runs after the SMS screen opens, so the test waits
        // for the server to hold exactly one row.
        waitFor("the share log", () -> ServerRows.of("sharelogs").size() == 1);
        JsonObject log = ServerRows.of("sharelogs").get(0);
        // The userId of 1 is the logged-in teacher's id on the server.
        assertEquals("1", log.get("userId").getAsString());
        assertEquals("7", log.get("shareTypeId").getAsString());
        assertEquals("短信", log.get("shareToName").getAsString());
    }

    /** Runs the download service on the intent the app sent, as the system would. */
    private static void runService(Intent intent) {
        // Flags 0 and start id 1 drive onStartCommand once, the way the system would deliver the
        // started intent.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theGuidesPartnerAppIsFetchedFromTheServerAndItsInstallOffered() throws Exception {
        AppHost.launch();
        GuideActivity guide = next(GuideActivity.class);
        View pages = guide.findViewById(R.id.ScrollLayout);
        AppHost.swipeLeft(pages);
        AppHost.swipeLeft(pages);
        AppHost.tap(guide, R.id.startBtnJiaXiaoYuan);
        // Taking the queued service intent from the application both removes it and runs the
        // download the guide asked for.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        next(LoginActivity.class);

        // After a successful download, the service starts an install view whose file is in the apk
        // package type.
        Intent install = nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("xiaoyuan_xxtgxGuide.apk", apk.getName());
        // The downloaded file must match the server's copy byte for byte, so a truncated or
        // re-encoded download fails here.
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource(
                "/stubserver/www/xxt/gx/activity/xy/xiaoyuan_xxtgxGuide.apk").toURI()).toPath()), Files.readAllBytes(apk.toPath()));
        toast("下载完成");
    }

    @Test
    public void aFileTheServerLacksFailsAndNoInstallIsOffered() {
        // Toasts from earlier work are cleared, so the error toast checked below can only come
        // from this download.
        ShadowToast.reset();
        // The server has no file at this URL, so the download fails.
        DownloadService.luanch(RuntimeEnvironment.getApplication(), "乐福通", "http://127.0.0.1/xxt/gx/none.apk", R.drawable.xy_launcher);
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        toast("下载错误，请重新下载");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The failed download must not leave a partial file in the app's download folder.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/none.apk").exists());
    }

    @Test
    public void theReminderRateRepeatsThePullOrCancelsIt() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The reminder rates 0, 1 and 2 map in that order to 5, 30 and 10 minutes. For example,
        // rate 1 expects an interval of 30 × 60000 = 1800000 ms.
        long[] minutes = {5, 30, 10};
        for (int rate = 0; rate < 3; rate++) {
            SmsCountUtils.getinstance(app).setRateType("teacher", rate);
            AppNewMsgAlarm.updateAlarm(app, "teacher");
            // ShadowAlarmManager.getNextScheduledAlarm removes the alarm it returns, so each pass
            // checks only the alarm scheduled by that pass.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(minutes[rate] * 60000, alarm.getIntervalMs());
            // The alarm's PendingIntent targets PullService, so each repeat runs the message pull.
            assertEquals(PullService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        SmsCountUtils.getinstance(app).setRateType("teacher", 3);
        AppNewMsgAlarm.updateAlarm(app, "teacher");
        // Rate 3 schedules no repeating alarm, so no alarm is left to return.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
