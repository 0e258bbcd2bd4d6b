/*
 * Checks login under Robolectric against the reset stub server: the account a teacher or parent
 * login stores, the ad screen that follows, the refusals that leave no account, and the
 * remembered-account list on the next login screen. Each test starts from the login screen via
 * startToLogin and reads the stored account from the app's account manager, which stays null while
 * no login has succeeded.
 */
package com.telnenix.android.school.activity;

import static com.telnenix.android.school.activity.AppHost.logIn;
import static com.telnenix.android.school.activity.AppHost.next;
import static com.telnenix.android.school.activity.AppHost.nextIntent;
import static com.telnenix.android.school.activity.AppHost.startToLogin;
import static com.telnenix.android.school.activity.AppHost.string;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.toast;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.ParentClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Logging in as each kind of user, the refusals, and the ad screen that follows. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    private static Account account() {
        // Null until a login succeeds, which the refusal tests assert.
        return SchoolApp.getInstance().getAccountManager().getAccount();
    }

    /** Waits until the login's progress dialog has closed. */
    private static void loginEnded(LoginActivity login) {
        // The progress dialog is a fragment tagged with its class's simple name; its removal marks
        // the end of the login request, whatever the outcome.
        waitFor("the progress dialog to close", () -> login.getSupportFragmentManager()
                .findFragmentByTag(LoginActivity.LoginingDialog.class.getSimpleName()) == null);
    }

    @Test
    public void teacherLogsInThroughTheAdToTheMainScreen() {
        logIn(startToLogin(), "teacher", "123456");
        AdvertiseActivity ad = next(AdvertiseActivity.class);
        Account teacher = account();
        assertEquals("teacher", teacher.getAccountName());
        // The teacher is user type 1 and the parent, below, type 3; both are stored with class
        // 101.
        assertEquals(1, teacher.getUserType());
        assertEquals(101, teacher.getClassId());

        boolean[] answered = new boolean[1];
        // Records whether any callback with what 101 arrives, whatever its ok flag.
        SchoolApp.getInstance().getTaskManager().registerDataListener((what, data, ok) -> answered[0] |= what == 101);
        // The first tap only asks the server for the ad page address; once it has arrived the
        // second tap opens the page in Html5DetailActivity.
        tap(ad, R.id.checkdetail);
        waitFor("the ad page address", () -> answered[0]);
        tap(ad, R.id.checkdetail);
        WebView page = (WebView) next(Html5DetailActivity.class).findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/xxt/gx/activity/ad/index.html", shadowOf(page).getLastLoadedUrl());

        tap(ad, R.id.tiaoguo);
        assertEquals(NewMainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void parentLogsInWithTheChildsClassStored() {
        logIn(startToLogin(), "parent", "123456");
        next(AdvertiseActivity.class);
        Account parent = account();
        assertEquals(3, parent.getUserType());
        assertEquals(101, parent.getClassId());
        // The parent's first class entry holds the child's id and name.
        ParentClass child = parent.getParentClass()[0];
        assertEquals(1001, child.getChildId());
        assertEquals("李小明", child.getChildName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = startToLogin();
        logIn(login, "teacher", "654321");
        // The toast shows the server's own refusal text.
        toast("密码错误");
        loginEnded(login);
        assertNull(account());
    }

    @Test
    public void emptyFieldsAndUsersWithoutClassOrChildAreRefused() {
        LoginActivity login = startToLogin();
        logIn(login, "teacher", "");
        toast(string(R.string.empty_username_password));
        // Empty fields are refused before any request, so no dialog appears; the literal tag
        // equals the simple name loginEnded uses.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("LoginingDialog"));

        logIn(login, "teacher2", "123456");
        // The account without a class and the one without a child are each refused after the
        // server answers, so the test waits for the dialog to close before the next try.
        toast(string(R.string.teahcer_has_no_class));
        loginEnded(login);
        logIn(login, "parent2", "123456");
        toast(string(R.string.parent_has_no_child));
        loginEnded(login);
        assertNull(account());
        // None of the refusals started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountIsOfferedAfterLogOutAndCanBeDeleted() {
        LoginActivity login = startToLogin();
        // Remember-password is ticked before logging in, so the account is kept for the history
        // list.
        tap(login, R.id.remeber_password_checkbox);
        logIn(login, "parent", "123456");
        AdvertiseActivity ad = next(AdvertiseActivity.class);
        AppHost.signedIn(); // the community log-in that follows comes before the user can log out
        SchoolApp.getInstance().logout(ad);
        LoginActivity again = next(LoginActivity.class);
        tap(again, R.id.show_history_accounts);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing the first stored account fills in both the name and the password.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("parent", ((TextView) again.findViewById(R.id.input_username)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.input_password)).getText().toString());

        tap(again, R.id.show_history_accounts);
        // The row's delete button removes the account from the local data source, which then holds
        // none.
        list.getChildAt(0).findViewById(R.id.delete_account).performClick();
        assertEquals(0, SchoolApp.getInstance().getDataSource().getAccounts().length);
    }
}
