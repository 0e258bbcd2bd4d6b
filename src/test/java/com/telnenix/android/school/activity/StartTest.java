/*
 * Robolectric tests of the app's start, each one launching the splash screen and following it to
 * the dialog or screen it leads to. The in-process server is started once and reset before every
 * test, and a test can set the version it reports. A test can also clear the active network to
 * make the server unreachable. Each test uses one of the app's real instances and relaunches it,
 * so a later launch inside a test sees the settings an earlier launch left. That is how the tests
 * check that the guide appears only on a version's first run and that a warning someone has turned
 * off stays off.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.dialog;
import static com.telnenix.android.school.activity.AppHost.launch;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.utils.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The start: the fade, the version check and its dialogs, the guide on a version's first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        // The server is started once for the whole run and then reset before each test, so rows
        // and the version set by an earlier test do not carry over.
        StubServer.startOnce();
        StubServer.reset();
    }

    private static void networkOff() {
        // Clearing the shadow ConnectivityManager's active network makes the app see no connection
        // at all, so its version check cannot reach the server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageLeadsToLoginAndTheNextStartSkipsIt() {
        // Nothing is set on the server here, so the version check raises no dialog and the first
        // run goes to the guide.
        launch();
        GuideActivity guide = next(GuideActivity.class);
        TextView count = guide.findViewById(R.id.guide_bottom_text);
        // The summary is filled in after the guide's request returns, so the test waits until the
        // text becomes visible before reading it.
        waitFor("the summary", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("已开通 3 班级", count.getText().toString());
        View pages = guide.findViewById(R.id.ScrollLayout);
        // Each swipe moves one page. Two swipes reach the last page, and only that page has the
        // start button tapped below.
        AppHost.swipeLeft(pages);
        assertEquals("已有 2 老师加入", count.getText().toString());
        AppHost.swipeLeft(pages);
        tap(guide, R.id.startBtnJiaXiaoYuan);
        // Tapping the start button starts a DownloadService for the partner app's apk, and only
        // then opens login.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1/xxt/gx/activity/xy/xiaoyuan_xxtgxGuide.apk", download.getStringExtra("apk_path"));
        next(LoginActivity.class);

        // Relaunching the same version skips the guide and goes straight to login.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void optionalUpdateOffersTheDownloadOrGoesOnAfterTheWarningThatCanBeTurnedOff() {
        // The server reports a newer version without forcing it, so the update dialog offers both
        // choices.
        StubServer.setVersion("9.0", false);
        SplashActivity splash = launch();
        Dialog update = dialog("the update dialog");
        assertEquals(string(R.string.verisonupdate), text(update, R.id.dialog_title));
        assertTrue(text(update, R.id.dialog_message).startsWith(string(R.string.verisonupdate_wanted)));
        // Accepting the update opens the apk's URL in a viewer. The splash screen stays open, and
        // no other screen is started.
        tap(update, R.id.dialog_positive);
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/xxt/gx/activity/xxt/school.apk", view.getDataString());
        assertFalse(splash.isFinishing());

        launch();
        // The second launch declines the update, which brings up a warning dialog instead of
        // moving on.
        tap(dialog("the update dialog"), R.id.dialog_negative);
        Dialog warning = dialog("the warning");
        assertEquals(string(R.string.warm_tip), text(warning, R.id.dialog_title));
        ((CheckBox) warning.findViewById(R.id.no_warning_checkbox)).setChecked(true);
        // The "no warning" box is checked before confirming, so this warning should not come back.
        tap(warning, R.id.dialog_positive);
        next(GuideActivity.class);

        // On the third start there is no network. The test expects login with no warning, because
        // the warning was turned off and the guide was already shown on the second start.
        networkOff();
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void forcedUpdateCanOnlyBeTakenOrEndTheApp() {
        // The second argument marks this update as forced.
        StubServer.setVersion("9.0", true);
        SplashActivity splash = launch();
        Dialog update = dialog("the update dialog");
        assertTrue(text(update, R.id.dialog_message).startsWith(string(R.string.verisonupdate_force)));
        // A forced update dialog cannot be dismissed by cancelling it, so its two buttons are the
        // only way out.
        assertFalse(shadowOf(update).isCancelable());
        assertEquals(string(R.string.verisonupdate_exit),
                ((TextView) update.findViewById(R.id.dialog_negative)).getText().toString());
        // The negative button reads as exit. Tapping it finishes the splash screen without opening
        // any other screen.
        tap(update, R.id.dialog_negative);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreachableServerWarnsAgainOnTheNextStartWhenNotTurnedOff() {
        // With no network the version check fails, and the app shows the warning instead of the
        // update dialog.
        networkOff();
        launch();
        tap(dialog("the warning"), R.id.dialog_positive);
        next(GuideActivity.class);

        // The box was left unchecked on the first start, so the warning appears again. Because the
        // guide was already shown, confirming it this time leads to login.
        launch();
        Dialog again = dialog("the warning again");
        assertFalse(((CheckBox) again.findViewById(R.id.no_warning_checkbox)).isChecked());
        tap(again, R.id.dialog_positive);
        next(LoginActivity.class);
    }
}
