/*
 * Exercises the forgotten-password flow from the login screen against the stub server. One helper
 * opens the reset screen, requests a code for the parent, and checks the notice dialog and the
 * disabled code button. A second helper fills in the code and both password fields, then submits.
 * One test completes the reset and proves it by logging in with the new password; the other checks
 * two refusals and the code button becoming usable again.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.dialog;
import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsarex.mobile72.gx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

/** Forgotten password: a verification code from the server, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Before
    public void server() throws Exception {
        // A reset before each test matters here: the first test changes the parent's password,
        // while other tests log in as parent with 123456.
        StubServer.startOnce();
        StubServer.reset();
    }

    /** From the login screen's link, asks for the parent's code; returns the reset screen. */
    private static ResetPasswordActivity askCode(LoginActivity login) {
        tap(login, R.id.reset_password_link);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        type(reset, R.id.input_username, "parent");
        tap(reset, R.id.get_verification_code_btn);
        assertEquals(string(R.string.get_vcode_succed_notice), text(dialog("the code notice"), R.id.dialog_message));
        // Requesting a code disables the button; the second test relies on it becoming enabled
        // again after time passes.
        assertFalse(reset.findViewById(R.id.get_verification_code_btn).isEnabled());
        tap(reset, R.id.radio_parent);
        return reset;
    }

    private static void submit(ResetPasswordActivity reset, String code, String pwd, String again) {
        type(reset, R.id.input_varification_code, code);
        type(reset, R.id.input_new_password, pwd);
        type(reset, R.id.input_conform_new_password, again);
        tap(reset, R.id.reset);
    }

    @Test
    public void resetWithTheCodeThenLogInWithTheNewPassword() {
        LoginActivity login = startToLogin();
        ResetPasswordActivity reset = askCode(login);
        // The code is read back from the stub server by username, so the submit uses exactly what
        // the server will accept.
        String code = StubServer.lastCode("parent");
        assertNotNull(code);
        submit(reset, code, "654321", "654321");
        toast(string(R.string.reset_password_succed));
        assertTrue(reset.isFinishing());

        // The login screen from the start is still open, so the new password is tried there
        // directly; reaching the advert screen proves it was accepted.
        logIn(login, "parent", "654321");
        next(AdvertiseActivity.class);
    }

    @Test
    public void wrongCodeAndEmptyNewPasswordAreRefusedAndTheCodeButtonComesBack() {
        ResetPasswordActivity reset = askCode(startToLogin());
        // A valid code with an empty new password is refused with the empty-password message.
        // After that, a wrong code with matching passwords is refused with the server's code
        // error.
        submit(reset, StubServer.lastCode("parent"), "", "654321");
        toast(string(R.string.password_null));
        submit(reset, "000000", "654321", "654321");
        toast("验证码错误");
        assertFalse(reset.isFinishing());
        // Advancing the main looper by 31 seconds runs delayed main-thread work due in that time,
        // after which the code button must be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(reset.findViewById(R.id.get_verification_code_btn).isEnabled());
    }
}
