/*
 * Drives the app from launch through login and the ad screen to the first-login HTML page, then
 * calls that page's JavaScript interface directly, as the page's script would. Each test starts
 * against a reset stub server. firstLoginPage hands back the bridge, and the activity through a
 * one-element array, so a test can also check whether the page finishes. The tests cover fetching
 * and spending a verification code, the check for the other app, and how the page's WebViewClient
 * routes links.
 */
package com.telnenix.android.school.topic;

import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.utils.OtherAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The first-login page's JS bridge: the page asks for a code, uses the points gift, asks for an app. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Before
    public void server() throws Exception {
        // startOnce leaves an already running server in place, and reset runs before every test so
        // each test starts from the same server state.
        StubServer.startOnce();
        StubServer.reset();
    }

    /** From the start to the first-login page the main screen opens; returns its bridge. */
    private static Html5Activity.JsInteration firstLoginPage(Html5Activity[] page) {
        logIn(startToLogin(), "parent", "123456");
        // Skipping the ad screen leads to the main screen, which opens the first-login page by
        // itself; each next call expects the screens in exactly this order.
        tap(next(AdvertiseActivity.class), R.id.tiaoguo);
        next(NewMainActivity.class);
        // Java returns one value, so the activity goes back to the caller through page[0].
        page[0] = next(Html5Activity.class);
        WebView web = (WebView) page[0].findViewById(R.id.webView);
        // Checking the URL first makes sure the bridge fetched below belongs to the first-login
        // page and not to some other Html5Activity.
        assertEquals("http://127.0.0.1/xxt/gx/activity/firstlogin/index.html", shadowOf(web).getLastLoadedUrl());
        // androidMethod is the name under which the page's script reaches the bridge.
        return (Html5Activity.JsInteration) shadowOf(web).getJavascriptInterface("androidMethod");
    }

    @Test
    public void thePageAsksForACodeAndUsesThePointsGift() {
        Html5Activity[] page = new Html5Activity[1];
        Html5Activity.JsInteration bridge = firstLoginPage(page);
        assertEquals("13800000002", bridge.getTel());
        // getApkIsInstalled answers with the strings 0 and 1; it turns to 1 only after a launcher
        // activity for OtherAppUtils.PACKAGESTR is registered with the package manager below.
        assertEquals("0", bridge.getApkIsInstalled());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = OtherAppUtils.PACKAGESTR;
        shadowOf(page[0].getPackageManager()).addResolveInfoForIntent(launcher, app);
        assertEquals("1", bridge.getApkIsInstalled());
        bridge.getDentify("13800000002");
        toast("获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
        // lastCode gives back the code the stub server issued for that number, so the test can
        // send the right one back.
        String code = StubServer.lastCode("13800000002");
        assertNotNull(code);
        bridge.firstLoginUsePoint("13800000002", code);
        toast(string(R.string.use_point_success));
        // A correct code ends with the success toast and the page finishing.
        assertTrue(page[0].isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedAndThePageStays() {
        Html5Activity[] page = new Html5Activity[1];
        Html5Activity.JsInteration bridge = firstLoginPage(page);
        bridge.getDentify("13800000002");
        toast("获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
        // 000000 is not the code the server issued here, so it is refused and the page stays open
        // for another try.
        bridge.firstLoginUsePoint("13800000002", "000000");
        toast("验证码错误");
        assertFalse(page[0].isFinishing());
    }

    @Test
    public void aLinkToTheSameSiteStaysWithTheBridgeAndOneToAnotherSiteOpensOutside() {
        Html5Activity[] page = new Html5Activity[1];
        firstLoginPage(page);
        WebView web = (WebView) page[0].findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/xxt/gx/activity/rules.html");
        assertEquals("http://127.0.0.1/xxt/gx/activity/rules.html", shadowOf(web).getLastLoadedUrl());

        // A link to another host leaves the WebView's last URL unchanged; instead an ACTION_VIEW
        // intent for it is started, so it opens in an outside app.
        client.shouldOverrideUrlLoading(web, "http://example.org/news.html");
        assertEquals("http://127.0.0.1/xxt/gx/activity/rules.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/news.html", browser.getDataString());
    }
}
