/*
 * Exercises NewMainActivity, the main screen reached after a login and a skipped ad, under
 * Robolectric against the reset stub server. Tests log in through login or enter, which also keep
 * the activity's controller in a static field for lifecycle checks, then reach tab pages through
 * the pager adapter and check the intents their taps start. Started intents queue up in the
 * application's shadow, so tests read them in order with next and drain the queue before actions
 * whose intent must be read first. Some checks compare screen values with the stub server's seeded
 * or recorded rows.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.fragment.main.NewActivityFragment;
import com.telnenix.android.school.fragment.main.NewApplicationFragment;
import com.telnenix.android.school.fragment.main.NewCircleFragment;
import com.telnenix.android.school.fragment.main.NewMineFragment;
import com.telnenix.android.school.fragment.main.NewNewsFragment;
import com.telnenix.android.school.skin.SkinManager;
import com.telnenix.android.school.task.PullService;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.utils.DESPlus72;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.utils.SmsCountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import stubserver.ServerRows;
import stubserver.StubServer;

/** The main screen: its tabs, the home and apps tabs, the joined tabs, the start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by enter on each login to the latest main screen's controller; the skin test pauses and
     * resumes it.
     */
    static ActivityController<NewMainActivity> controller;

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    static Intent next() {
        // Takes the oldest started activity intent not yet read, or null once none is left; loops
        // call it until null to drain the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    /** From the app's start: the guide, the login as the user, the ad skipped, the main screen. */
    static NewMainActivity login(String user) {
        return enter(AppHost.startToLogin(), user);
    }

    /** Logs in on the login screen as the user, skips the ad and opens the main screen. */
    static NewMainActivity enter(LoginActivity login, String user) {
        AppHost.logIn(login, user, "123456");
        AdvertiseActivity ad = AppHost.next(AdvertiseActivity.class);
        AppHost.tap(ad, R.id.tiaoguo);
        Intent main = AppHost.nextIntent();
        assertEquals(NewMainActivity.class.getName(), target(main));
        // The main screen is built from the exact intent the ad screen started, with its extras.
        controller = Robolectric.buildActivity(NewMainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static Fragment page(NewMainActivity main, int i) {
        ViewPager pager = main.findViewById(R.id.pager);
        // instantiateItem hands back the pager's fragment for position i; tests use its view to
        // reach a tab's content.
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    @Test
    public void loginOpensTheMainScreenWithFiveTabsThePointsPageAndThePolling() throws Exception {
        NewMainActivity main = login("teacher");
        // first login: the points page; the polling service
        Intent first = next();
        // The first intent after login is the points page, opened as Html5Activity with its title
        // and article.
        assertEquals(Html5Activity.class.getName(), target(first));
        assertEquals("兑换积分", first.getStringExtra("showtitle"));
        assertTrue(((Article) first.getSerializableExtra("article")).getContent()
                .endsWith("127.0.0.1/xxt/gx/activity/firstlogin/index.html"));
        // The login also starts PullService, read from the started-service queue.
        assertEquals(PullService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        ViewPager pager = main.findViewById(R.id.pager);
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        assertEquals(5, tabs.getChildCount());
        Class<?>[] pages = {NewNewsFragment.class, NewCircleFragment.class,
                NewApplicationFragment.class, NewActivityFragment.class, NewMineFragment.class};
        // Walks the tabs from last to first: the pager starts on page 0, so clicking tab 4 first
        // makes every click a real page change, and tab 0 is checked last by returning to it.
        for (int i = pages.length - 1; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(tabs.getChildAt(i).isSelected());
            Fragment f = page(main, i);
            assertEquals(pages[i], f.getClass());
            // isShown is true only when the page's view and all its parents are visible.
            assertTrue(f.getView().isShown());
        }
    }

    @Test
    public void homeTabShowsServerCountsBannerAndMessagesAndOpensEachShortcutForTheRole() throws Exception {
        // The counts cache is keyed by user and this month's value, computed once before the
        // logins.
        String month = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
        NewMainActivity first = login("parent");
        // The same checks run for the parent and then the teacher, with the role-specific checks
        // at the end of the loop body.
        for (String user : new String[] {"parent", "teacher"}) {
            if (user.equals("teacher")) {
                // log out (as the settings do) and in again as the teacher
                while (next() != null) {
                    // the screens the parent opened
                }
                SchoolApp.getInstance().logout(first);
                first = enter(AppHost.next(LoginActivity.class), user);
            }
            final NewMainActivity main = first;
            // Once discarded, the first-login page cannot be mistaken for an intent from the home
            // tab's taps.
            next(); // the first-login page
            final View home = page(main, 0).getView();
            SmsCountUtils counts = SmsCountUtils.getinstance(main);
            // The wait ends once the server's counts for this user and month are cached.
            AppHost.waitFor("the counts", () -> counts.getCountLasted(user, month) != null);
            SmsCount count = counts.getCountLasted(user, month);
            // banner from the server's nearby activities; the newest other-app message
            AppHost.waitFor("the messages", () -> text(home, R.id.otherapp_title_a).equals("亲子阅读"));
            assertEquals(View.VISIBLE, home.findViewById(R.id.otherapp_unread).getVisibility());
            ViewPager banner = home.findViewById(R.id.viewpager);
            // the server's activities in place of the loading pictures
            AppHost.waitFor("the banner", () -> banner.getChildCount() > 0 && banner.getChildAt(0).getBackground() == null);
            banner.getChildAt(0).performClick();
            Intent detail = next();
            assertEquals("活动详情", detail.getStringExtra("showtitle"));
            assertTrue(((Article) detail.getSerializableExtra("article")).getContent().contains("/xxt/gx/news/"));

            home.findViewById(R.id.otherapp_layout).performClick();
            assertEquals("热门话题", next().getStringExtra("showtitle"));
            home.findViewById(R.id.homework_layout).performClick();
            Intent homework = next();
            assertEquals(JxHomeworkListActivity.class.getName(), target(homework));
            home.findViewById(R.id.attendance_layout).performClick();
            Intent attendance = next();
            // the chat opens once the chat server has taken the login
            final Intent[] chat = new Intent[1];
            // The chat cell is tapped again on every poll, since a tap starts the chat screen only
            // after its login; the assignment keeps the intent it started.
            AppHost.waitFor("the chat log-in", () -> {
                home.findViewById(R.id.micro_chat_layout).performClick();
                return (chat[0] = next()) != null;
            });
            assertEquals(NewMicroChatActivity.class.getName(), target(chat[0]));
            // This month's yyyy-MM prefix, which seeded compares against each message time.
            String ym = new SimpleDateFormat("yyyy-MM").format(new Date());
            if (user.equals("parent")) {
                assertEquals(1, homework.getIntExtra("type", 0));
                assertEquals(NewCardRecordActivity.class.getName(), target(attendance));
                assertEquals(View.GONE, home.findViewById(R.id.sms_job_layout).getVisibility());
                // The parent's homework and notice counts must equal the seeded messages of types
                // 10 and 2 sent this month.
                assertEquals(seeded("10", ym), count.getHomework_count());
                assertEquals(seeded("2", ym), count.getNotice_count());
            } else {
                // The teacher gets homework type 2, the attendance query screen and a job-SMS cell
                // that opens the SMS box.
                assertEquals(2, homework.getIntExtra("type", 0));
                assertEquals(GetAttendanceActivity.class.getName(), target(attendance));
                home.findViewById(R.id.sms_job_layout).performClick();
                assertEquals(BgSmsBoxActivity.class.getName(), target(next()));
                assertEquals(seeded("1", ym), count.getJobmsg_count());
            }
        }
    }

    /** The seeded messages of a type sent this month (each reaches the seeded parent or teacher once). */
    static int seeded(String msgtype, String yearMonth) {
        int n = 0;
        for (JsonObject m : ServerRows.of("messages")) {
            // A row counts only when its msgtype matches and its time starts with the prefix, so a
            // row of the right type from another month is left out.
            if (m.get("msgtype").getAsString().equals(msgtype) && m.get("time").getAsString().startsWith(yearMonth)) n++;
        }
        return n;
    }

    @Test
    public void appsTabOpensADetailThatOpensThePartnerAppAndTheServerCountsTheVisits() throws Exception {
        NewMainActivity main = login("parent");
        next();
        View apps = page(main, 2).getView();
        // Page 2 is the apps tab.
        assertEquals("应用", text(apps, R.id.title_name));
        apps.findViewById(R.id.yry_layout).performClick();
        Intent detail = next();
        assertEquals(OtherAppDetailActivity.class.getName(), target(detail));
        // The detail gets app_type 3, and opening it records a visit with appid 4 on the server.
        assertEquals(3, detail.getIntExtra("app_type", 0));
        AppHost.waitFor("the visit", () -> ServerRows.of("visits").toString().contains("\"appid\":\"4\""));

        // not installed: download offered; installed: opened with the user id and a DES token
        OtherAppDetailActivity d = Robolectric.buildActivity(OtherAppDetailActivity.class, detail).setup().get();
        // With the package absent the button offers the download.
        assertEquals("下载", ((Button) d.findViewById(R.id.yry_start_btn)).getText().toString());
        PackageInfo p = new PackageInfo();
        p.packageName = "net.bhyf.babytrain";
        // Registering the package with the package manager shadow makes it count as installed for
        // the next screen.
        shadowOf(d.getPackageManager()).installPackage(p);
        // A second screen is built from the same intent to see the installed case.
        d = Robolectric.buildActivity(OtherAppDetailActivity.class, detail).setup().get();
        Button open = d.findViewById(R.id.yry_start_btn);
        assertEquals("打开", open.getText().toString());
        open.performClick();
        Intent app = next();
        // Opening starts the partner app's login screen, passing the user id 2.
        assertEquals("net.youjiaoyun.mobile.ui.protal.LoginActivity_", target(app));
        assertEquals("2", app.getStringExtra("xxt_userid"));
        // The token decrypts with the same helper to text that begins with the user id and a bar.
        assertTrue(new DESPlus72("YOUR_KEY").decrypt(app.getStringExtra("xxt_token")).startsWith("2|"));
        // Opening the partner app records a second visit.
        AppHost.waitFor("the second visit", () -> ServerRows.of("visits").size() == 2);
    }

    @Test
    public void circleActivitiesAndMineTabsShowTheirContent() throws Exception {
        final NewMainActivity main = login("teacher");
        next();
        // Page 1, the circle tab, is a web view that loads a circle page from the server.
        final WebView circle = (WebView) page(main, 1).getView().findViewById(R.id.pb_webview);
        AppHost.waitFor("the circle page", () -> shadowOf(circle).getLastLoadedUrl() != null);
        assertTrue(shadowOf(circle).getLastLoadedUrl().contains("/xxt/gx/circle/"));
        final View activities = page(main, 3).getView();
        // Page 3 lists the activities once the server's rows arrive.
        AppHost.waitFor("the activities", () -> ((ListView) activities.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        View mine = page(main, 4).getView();
        // Page 4 shows the teacher's name and class.
        assertEquals("王老师", text(mine, R.id.user_name));
        assertEquals("一年级(1)班", text(mine, R.id.user_classes));
    }

    @Test
    public void aStartWhenLoggedInOpensTheMainScreen() throws Exception {
        final NewMainActivity main = login("parent");
        // The relaunch is only made once the login has written the user file in the app's files
        // directory.
        AppHost.waitFor("the user file", () -> new File(main.getFilesDir(), "user").exists());
        while (next() != null) {
            // the screens opened so far
        }
        // A new start of the app now goes straight to the main screen instead of the login.
        AppHost.launch();
        assertEquals(NewMainActivity.class.getName(), target(AppHost.nextIntent()));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        NewMainActivity main = login("parent");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it shows the press-again toast and leaves the screen
        // open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.hit_again_to_exit), ShadowToast.getTextOfLatestToast());
        // Moving the looper clock 3.1 seconds ahead puts the next press outside the three-second
        // window, so it counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A press right after the previous one falls inside the window and finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLocationFixLandsInOtherAppUtilsForFiveSeconds() throws Exception {
        NewMainActivity main = login("parent");
        // Right after login the static location fields hold the latitude and longitude from the
        // app's string resources.
        assertEquals(Double.parseDouble(main.getString(R.string.location_latitude)),
                Double.parseDouble(OtherAppUtils.mLocalLatitude), 1e-9);
        assertEquals(Double.parseDouble(main.getString(R.string.location_longitude)),
                Double.parseDouble(OtherAppUtils.mLocalLongitude), 1e-9);
        // Real time passes here, not only the looper clock, to get past the five seconds.
        Thread.sleep(5200);
        OtherAppUtils.mLocalLatitude = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After clearing, two more seconds of looper time leave the field unset, so nothing writes
        // it again once the five seconds are over.
        assertNull(OtherAppUtils.mLocalLatitude);
    }

    @Test
    public void theChosenSkinIsAppliedOnResume() throws Exception {
        SkinManager.setCurrentTheme(0);
        NewMainActivity main = login("parent");
        View pager = main.findViewById(R.id.pager);
        // Theme 0 gives the pager its default background, read back as the resource it was created
        // from.
        assertEquals(R.drawable.app_page_bg, shadowOf(pager.getBackground()).getCreatedFromResId());
        SkinManager.setCurrentTheme(2);
        // A pause and resume is enough for the new theme to show.
        controller.pause().resume();
        assertEquals(R.drawable.app_page_bg_green, shadowOf(pager.getBackground()).getCreatedFromResId());
        // The theme is set through static calls, so theme 0 is put back for the tests that follow.
        SkinManager.setCurrentTheme(0);
    }
}
