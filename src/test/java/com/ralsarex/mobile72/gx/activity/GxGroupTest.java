/*
 * Drives the class invitation screen and the create and settings modes of the group screen under
 * Robolectric against the stub server. Before every test the server is reset and the teacher logs
 * in; a test needing another user logs in again on top of that. A screen started for a result is
 * built by next from the recorded intent, and result hands its outcome back to the opener the way
 * the system returns results. Group changes are checked by opening the group screen again with a
 * fixed group id.
 */
package com.ralsarex.mobile72.gx.activity;

import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.type;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.activity.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;
import stubserver.StubServer;

/** The gx class invitation and temporary group jobs, through the real screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class GxGroupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Called for the class, while reset and login below run before each test.
        StubServer.startOnce();
    }

    @Before
    public void resetServer() {
        StubServer.reset();
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        waitFor("login", () -> SchoolApp.getInstance().getAccountManager().getAccount() != null);
    }

    /** Starts the screen the activity asked for and hands its result back as the system does. */
    private static <A extends Activity> A next(Activity from, Class<A> type) {
        // Takes the latest start-for-result, fails if it targets another screen, and returns that
        // screen fully set up.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void result(Activity from, Activity screen) {
        // The screen must already have finished itself; its result code and data then reach the
        // opener's result handler with the original request intent.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void teacherChoosesClassSeesItsQrCodeAndSharesTheLink() {
        ClassInvitateActivity invite = Robolectric.buildActivity(ClassInvitateActivity.class).setup().get();
        // The share-link view becomes visible once the class's code has loaded.
        waitFor("QR code", () -> invite.findViewById(R.id.fxlj).getVisibility() == View.VISIBLE);
        String first = text(invite, R.id.bjmc);
        assertTrue(first, first.contains("-"));
        invite.findViewById(R.id.bjqh).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView classes = chooser.getListView();
        assertTrue(classes.getCount() >= 1);
        // Confirming the chooser without picking a row keeps the first class, so the label must
        // not change.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("QR code again", () -> invite.findViewById(R.id.fxewm).getVisibility() == View.VISIBLE);
        assertEquals(first, text(invite, R.id.bjmc));
        tap(invite, R.id.fxlj);
        List<OnekeyShare> shown = OnekeyShare.getShown();
        // The last share shown must start with the class label, the invite text and a link on the
        // loopback server.
        assertTrue(shown.get(shown.size() - 1).getText().startsWith(first + "邀请您加入 http://127.0.0.1"));
    }

    @Test
    public void anAccountWithoutClassesConfirmsTheEmptyClassChooser() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_schooladmin)).setChecked(true);
        AppHost.logIn(login, "admin", "123456");
        // Waits for user id 3 and not for any account, because the teacher from the setup is
        // already logged in.
        waitFor("admin login", () -> SchoolApp.getInstance().getAccountManager().getAccount().getUserId() == 3);
        ClassInvitateActivity invite = Robolectric.buildActivity(ClassInvitateActivity.class).setup().get();
        // The chooser button is clicked only once it has a listener, after the class list has
        // loaded.
        waitFor("class list", () -> invite.findViewById(R.id.bjqh).hasOnClickListeners());
        invite.findViewById(R.id.bjqh).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, chooser.getListView().getCount());
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive button posted before the label is read;
        // with no classes it stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(invite, R.id.bjmc));
    }

    @Test
    public void teacherCreatesGroupRenamesItEditsItsIntroductionAndLeavesIt() {
        // isCreate opens the screen in create mode.
        Intent create = new Intent(SchoolApp.getInstance(), CreateAndShowGroupActivity.class).putExtra("isCreate", true);
        CreateAndShowGroupActivity group = Robolectric.buildActivity(CreateAndShowGroupActivity.class, create).setup().get();
        tap(group, R.id.linear_group_name);
        GroupEditActivity edit = next(group, GroupEditActivity.class);
        type(edit, R.id.edt_input, "春游小组");
        tap(edit, R.id.set);
        // In create mode the edit screen's result is handed back here, while the rename in
        // settings mode below only waits for the edit screen to finish.
        result(group, edit);
        tap(group, R.id.linear_mng_member);
        GroupMemberListActivity members = next(group, GroupMemberListActivity.class);
        ListView list = members.findViewById(R.id.listview);
        waitFor("contacts", () -> list.getCount() > 0);
        // One contact is checked, so the member count reads one person.
        list.setItemChecked(0, true);
        tap(members, R.id.btn_ok);
        result(group, members);
        assertEquals("1人", text(group, R.id.number));
        tap(group, R.id.config_button);
        waitFor("group created", group::isFinishing);

        // the group as the server holds it, opened in settings mode
        Intent show = new Intent(SchoolApp.getInstance(), CreateAndShowGroupActivity.class).putExtra("groupId", 9002L);
        // Opened with groupId instead of isCreate, the screen shows settings mode: two members and
        // a dissolve button.
        CreateAndShowGroupActivity settings = Robolectric.buildActivity(CreateAndShowGroupActivity.class, show).setup().get();
        waitFor("detail", () -> text(settings, R.id.group_name).equals("春游小组"));
        assertEquals("2人", text(settings, R.id.number));
        assertEquals("解散群组", text(settings, R.id.config_button));
        tap(settings, R.id.linear_group_name);
        GroupEditActivity rename = next(settings, GroupEditActivity.class);
        type(rename, R.id.edt_input, "秋游小组");
        tap(rename, R.id.set);
        waitFor("renamed", rename::isFinishing);
        tap(settings, R.id.linear_group_intro);
        GroupEditActivity intro = next(settings, GroupEditActivity.class);
        type(intro, R.id.edt_input, "周五出发");
        tap(intro, R.id.set);
        waitFor("introduction", intro::isFinishing);
        // Only the introduction's result is delivered, and the screen must then show both the new
        // introduction and the new name.
        result(settings, intro);
        waitFor("synced", () -> text(settings, R.id.group_intro).equals("周五出发"));
        assertEquals("秋游小组", text(settings, R.id.group_name));
        tap(settings, R.id.config_button);
        // The config button dissolves the group and closes the screen; opened again with the same
        // id, it stays open with an empty name.
        waitFor("dissolved", settings::isFinishing);
        CreateAndShowGroupActivity gone = Robolectric.buildActivity(CreateAndShowGroupActivity.class, show).setup().get();
        waitFor("no group", () -> !gone.isFinishing() && text(gone, R.id.group_name).isEmpty());
    }
}
