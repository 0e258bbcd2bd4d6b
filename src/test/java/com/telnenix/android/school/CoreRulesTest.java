/*
 * Tests the core request layer: TaskManager calls and the SheQu tasks against the in-process stub
 * server. The rules covered are refusals and token expiry, the login token being used for later
 * requests, stopTask, and transport errors. TaskManager answers reach the listener registered
 * before each test, which stores them in results under the request type. await polls the main
 * looper until that type appears. Locally defined task subclasses write their outcome into a
 * one-element array or into results under type 0, so the same polling serves them.
 */
package com.telnenix.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListTeacherClass;
import com.telnenix.android.school.data.ListVideoResult;
import com.telnenix.android.school.data.LoginResult;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.exceptions.NetworkNotAvaiableException;
import com.telnenix.android.school.exceptions.SchoolException;
import com.telnenix.android.school.exceptions.ServerException;
import com.telnenix.android.school.exceptions.TokenExpiresException;
import com.telnenix.android.school.exceptions.shequ.OAuthException;
import com.telnenix.android.school.data.shequ.AccessToken;
import com.telnenix.android.school.data.shequ.User;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.task.shequ.BaseSheQuApiRequestTask;
import com.telnenix.android.school.task.shequ.GetUserInfoTask;
import com.telnenix.android.school.task.shequ.OAuthTask;
import com.telnenix.android.school.task.shequ.SheQuRequestUtils;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.task.network.GetVideoListTask;
import com.telnenix.android.school.task.network.LoginTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The core's request rules, through TaskManager and the tasks against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Keyed by request type. The tests wait on 1 after login, 2 after getTeacherClass and 84 after
     * getSummary. The Probe task puts its own answers under 0. A value can be null, so presence is
     * tested by key.
     */
    private final Map<Integer, BaseData> results = new HashMap<>();
    private SchoolApp app;
    private TaskManager tm;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.startOnce();
    }

    @Before
    public void listen() {
        app = SchoolApp.getInstance();
        tm = app.getTaskManager();
        tm.registerDataListener((type, data, ok) -> results.put(type, data));
    }

    /**
     * Gives up after at most 500 rounds, each idling the main looper so callbacks posted to it
     * run, then sleeping 20 ms. That is about 10 s plus idle time before "no answer" fails the
     * test.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * Returns as soon as the key exists, even with a null value, which the Probe relies on after a
     * failure.
     */
    private BaseData await(int type) throws InterruptedException {
        until(() -> results.containsKey(type));
        return results.get(type);
    }

    /** Runs a SheQu task and returns what reached onSucceed or onFailed. */
    private static Object sheQu(BaseSheQuApiRequestTask<?> task, Object[] out) throws InterruptedException {
        task.execute();
        until(() -> out[0] != null);
        return out[0];
    }

    private Exception error(int type) throws InterruptedException {
        // The cast fails with ClassCastException if the request succeeded, so use this only where
        // an error is expected.
        return ((RemoteErrorData) await(type)).getException();
    }

    private void login(String user, String password) {
        tm.login(user, password, 0, "model", "35", "imei", "20260101", "0");
    }

    @Test
    public void terminalEnvelope_refusalCarriesDesc_unknownTokenExpires() throws Exception {
        login("teacher", "wrong");
        // The refusal arrives as RemoteErrorData wrapping a SchoolException, whose desc carries
        // the server's message.
        assertEquals("密码错误", ((SchoolException) error(1)).getDesc());

        tm.getTeacherClass(); // nobody logged in: extend carries no token
        assertTrue(error(2) instanceof TokenExpiresException);
    }

    @Test
    public void loginToken_travelsEncryptedInExtend_andClassesAreStored() throws Exception {
        // After a successful login, the returned id, type and token are saved as the default
        // account. sync(false) then loads that account before the class request, unlike the first
        // test, where no account gave TokenExpiresException.
        login("teacher", "123456");
        LoginResult login = (LoginResult) await(1);
        ContentValues cv = new ContentValues();
        cv.put("account_name", "teacher");
        cv.put("user_id", login.getId());
        cv.put("user_type", login.getType());
        cv.put("xxt_access_token", login.getAccessToken());
        cv.put("flag_is_default", 1);
        app.getDataSource().addAccount(cv);
        app.getAccountManager().sync(false);

        tm.getTeacherClass();
        ListTeacherClass classes = (ListTeacherClass) await(2);
        // The classes are saved and synced again; the account then reports both, with the first
        // one named 一年级(1)班.
        app.getDataSource().insertTeacherClass("teacher", classes.getTeacherClass());
        app.getAccountManager().sync(false);
        assertEquals(2, app.getAccountManager().getAccount().getTeacherClass().length);
        assertEquals("一年级(1)班", app.getAccountManager().getAccount().getTeacherClass()[0].getName());
    }

    @Test
    public void stopTask_dropsOnlyThatKindOfTask() throws Exception {
        login("teacher", "123456");
        tm.getSummary();
        // Only LoginTask is stopped, so the summary still answers. Its arrival under 84 is the
        // point at which the login result under 1 is checked to be absent.
        tm.stopTask(LoginTask.class);
        await(84);
        assertTrue(!results.containsKey(1));
    }

    @Test
    public void sheQuEnvelope_deniedOrExpiredByErrorCode_tokenFromOAuth() throws Exception {
        // Shared by both local task classes, which each write either their exception or their
        // result into slot 0.
        final Object[] out = new Object[1];
        class OAuth extends OAuthTask {
            OAuth(String password) {
                super(SheQuRequestUtils.createOAuthParams("teacher", password, 1));
            }

            @Override
            protected void onFailed(Exception e) {
                out[0] = e;
            }

            @Override
            protected void onSucceed(AccessToken token) {
                out[0] = token;
            }
        }
        class UserInfo extends GetUserInfoTask {
            UserInfo() {
                super(true, RequestMethod.GET, RequestUtils.getUserInfo(""));
            }

            @Override
            protected void onFailed(Exception e) {
                out[0] = e;
            }

            @Override
            protected void onSucceed(User user) {
                out[0] = user;
            }
        }
        // A wrong password ends in OAuthException. User info with no stored account ends in
        // TokenExpiresException.
        assertTrue(sheQu(new OAuth("wrong"), out) instanceof OAuthException);
        out[0] = null;
        assertTrue(sheQu(new UserInfo(), out) instanceof TokenExpiresException); // nobody logged in

        out[0] = null;
        // The OAuth token is stored on a default account and synced, after which the same user
        // info request succeeds with the seeded name.
        AccessToken token = (AccessToken) sheQu(new OAuth("123456"), out);
        ContentValues cv = new ContentValues();
        cv.put("account_name", "teacher");
        cv.put("flag_is_default", 1);
        app.getDataSource().addAccount(cv);
        app.getDataSource().updateAccountSheQuAccessToken("teacher", token.getAccessToken());
        app.getAccountManager().sync(false);
        out[0] = null;
        assertEquals("王老师", ((User) sheQu(new UserInfo(), out)).name);
    }

    @Test
    public void transportErrors_httpStatusAndNoNetwork() throws Exception {
        // Holds the latest failure. onFailed also puts null under 0 so that await(0) returns on
        // failure as well as on success.
        final Exception[] failed = new Exception[1];
        class Probe extends GetVideoListTask {
            Probe(String url) {
                super(url);
            }

            @Override
            protected void onFailed(Exception e) {
                failed[0] = e;
                results.put(0, null);
            }

            @Override
            protected void onSucceed(ListVideoResult r) {
                results.put(0, r);
            }
        }
        // An unknown path on the server's port ends in ServerException.
        new Probe("http://" + Consts.host() + ":4885/xyt/no/such/list").execute();
        await(0);
        assertTrue(failed[0] instanceof ServerException);

        // Clearing results makes await(0) wait for the second Probe instead of returning the first
        // answer.
        results.clear();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the task fails with NetworkNotAvaiableException, even for a path
        // that exists.
        shadowOf(cm).setActiveNetworkInfo(null);
        new Probe("http://" + Consts.host() + ":4885/xyt/resource/video/list").execute();
        await(0);
        assertTrue(failed[0] instanceof NetworkNotAvaiableException);
    }
}
