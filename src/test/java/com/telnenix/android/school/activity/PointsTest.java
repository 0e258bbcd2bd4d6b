/*
 * Drives the points screen end to end against the stub server: each test logs in, builds the
 * points screen directly and reads the balance from its text view. Exchanges go through one helper
 * that clears toasts, picks a pack, types a code and taps exchange. Outcomes are checked by the
 * toast shown, by whether the screen finishes and by the balance a freshly built screen loads. A
 * parent first requests a code for a typed phone number, while the teacher's bound phone needs no
 * code.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.type;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Points: the balance from the server, an exchange with a code, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * The server starts on first use only and is reset before every test, so the parent's starting
     * balance of 100 is not lowered by an earlier test's exchange.
     */
    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    /** Logs in from the start and opens the points screen (nothing in the app opens it). */
    private static MyPointActivity points(String user) {
        logIn(startToLogin(), user, "123456");
        next(AdvertiseActivity.class);
        return openPoints();
    }

    private static MyPointActivity openPoints() {
        MyPointActivity points = Robolectric.buildActivity(MyPointActivity.class,
                MyPointActivity.getIntent(RuntimeEnvironment.getApplication(), "", 1)).setup().get();
        // The balance arrives after the screen is built; reading it before the text view is
        // non-empty would give an empty string.
        waitFor("the balance", () -> balance(points).length() > 0);
        return points;
    }

    private static String balance(MyPointActivity points) {
        return ((TextView) points.findViewById(R.id.user_name_tv)).getText().toString();
    }

    private static void exchange(MyPointActivity points, int pack, String code) {
        // Clearing earlier toasts means the toast check after this exchange can only match a toast
        // that the exchange itself shows.
        ShadowToast.reset();
        tap(points, pack);
        type(points, R.id.input_dentify, code);
        tap(points, R.id.exchange);
    }

    @Test
    public void parentExchangesPointsWithACodeAndTheBalanceFalls() {
        MyPointActivity points = points("parent");
        assertEquals("100", balance(points));
        type(points, R.id.input_point_tel, "13800000002");
        tap(points, R.id.txtGetDentify);
        toast("获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
        // Reads the code the stub server issued for that phone; null means the code request never
        // reached it.
        String code = StubServer.lastCode("13800000002");
        assertNotNull(code);

        // The 30 pack takes 100 down to 70. The screen finishes on success, so the new balance is
        // read from a freshly built screen.
        exchange(points, R.id.radio_30m, code);
        toast(string(R.string.use_point_success));
        assertTrue(points.isFinishing());
        assertEquals("70", balance(openPoints()));
    }

    @Test
    public void tooFewPointsAndAWrongCodeAreRefusedAndTheBalanceStays() {
        MyPointActivity points = points("parent");
        type(points, R.id.input_point_tel, "13800000002");
        tap(points, R.id.txtGetDentify);
        toast("获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
        String code = StubServer.lastCode("13800000002");

        // The 150 pack exceeds the balance of 100 and is refused. The wrong code is refused next,
        // and neither refusal may change the balance or close the screen.
        exchange(points, R.id.radio_150m, code);
        toast("积分不足");
        exchange(points, R.id.radio_30m, "000000");
        toast("验证码错误");
        assertFalse(points.isFinishing());
        assertEquals("100", balance(openPoints()));
    }

    @Test
    public void aBoundPhoneExchangesWithoutACode() {
        // The teacher's phone is bound, so the field is prefilled and disabled and the exchange
        // goes out with an empty code; the 280 pack must leave a balance of 0.
        MyPointActivity points = points("teacher");
        assertEquals("13800000001", ((TextView) points.findViewById(R.id.input_point_tel)).getText().toString());
        assertFalse(points.findViewById(R.id.input_point_tel).isEnabled());
        exchange(points, R.id.radio_280m, "");
        toast(string(R.string.use_point_success));
        assertEquals("0", balance(openPoints()));
    }
}
