/*
 * Robolectric tests of the chat and voice-homework screens, driven through the real activities. A
 * login helper goes through the login screen and waits until the account manager holds that user.
 * A second helper also runs the chat log-in and stores the chat token and the contact groups the
 * screens read. Voice-homework tests switch accounts inside one test, with the parent confirming
 * and the teacher reading the results. The conversation test writes message rows straight into the
 * chat content provider and checks how the chat and homework tabs group and count them. Some
 * helpers are shared with ChatServiceJobsTest.
 */
package com.telnenix.android.school.im;

import static com.telnenix.android.school.activity.AppHost.text;
import static org.junit.Assert.assertEquals;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.AffrimInfoListActivity;
import com.telnenix.android.school.activity.AffrimNoParrntListActivity;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.activity.LoginActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;
import com.telnenix.android.school.data.clazzwork.LoginResult;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** The chat and voice homework jobs, driven through the real screens against the in-process server. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ChatJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once for the whole class, and each test resets it below, so accounts
        // and rows do not carry over.
        StubServer.startOnce();
    }

    @Before
    public void resetServer() {
        StubServer.reset();
    }

    /** Logs in on the login screen, as the app reaches it at its start or on a change of account. */
    static void login(String user) {
        // The login screen's work finishes asynchronously, so the helper waits for the result
        // instead of trusting that the call returned.
        AppHost.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, "123456");
        waitFor("login of " + user, () -> {
            Account a = SchoolApp.getInstance().getAccountManager().getAccount();
            // This checks the account name as well as the account's presence, so the helper can
            // switch from one user to another without returning on the previous account.
            return a != null && user.equals(a.getAccountName());
        });
    }

    /**
     * What the home tab (NewNewsFragment) does before it opens micro chat: the chat
     * log-in (64), whose token it stores on the account, then the chat groups (66) it stores.
     */
    static void chatLogin(String user) {
        SchoolApp app = SchoolApp.getInstance();
        // This holder lets the listener lambda pass results out. Slot 0 holds the type-64 result
        // and slot 1 holds the type-66 result.
        Object[] result = new Object[2];
        // The listener is registered before any request is sent, so neither result can arrive
        // before there is a listener to catch it.
        app.getTaskManager().registerDataListener((type, data, ok) -> {
            if ((type == 64 || type == 66) && ok) result[type == 64 ? 0 : 1] = data;
        });
        login(user);
        Account account = app.getAccountManager().getAccount();
        // An account of user type 1 logs in to chat by its numeric id, and any other type logs in
        // by its name.
        app.getTaskManager().loginIClass(account.getUserType() == 1 ? String.valueOf(account.getUserId()) : user);
        waitFor("chat login of " + user, () -> result[0] != null);
        LoginResult chat = (LoginResult) result[0];
        // The chat token and chat user id are stored on the account, and sync(false) reloads the
        // account so later chat calls use them.
        app.getDataSource().updateIMAccessToken(user, chat.token, String.valueOf(chat.shequUser.id));
        app.getAccountManager().sync(false);
        app.getTaskManager().getGroupList("", "0", "");
        waitFor("chat groups of " + user, () -> result[1] != null);
        // The group list is stored as the user's contacts, and the contacts tab and the homework
        // tab list those groups.
        app.getDataSource().insertContact(user, ((CommonRet<List<ClazzWorkContactGroup>>) result[1]).list);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's row (headers left out) as its adapter makes it. */
    static View row(ListView list, int position) {
        // Adapter positions count the header views, so for example row 0 with one header is
        // adapter position 1.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Taps a tab of the micro chat screen; the tab's fragment comes in. */
    static void tab(NewMicroChatActivity a, int id) {
        ((RadioGroup) a.findViewById(R.id.chat_radio)).check(id);
        // Checking a radio button only queues the fragment swap. Idling the main looper runs it,
        // so the new fragment is in place when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A parent confirms the homework; the teacher sees per day who did and opens who did not. */
    @Test
    public void voiceHomework_parentConfirms_teacherSeesWhoDidAndWhoDidNot() {
        SchoolApp app = SchoolApp.getInstance();
        login("parent");
        // Tab 1 is the voice-homework view.
        NewMicroChatActivity p = open(NewMicroChatActivity.class, NewMicroChatActivity.geIntent(app, 1));
        // For a parent the tab bar is hidden, so only homework is shown.
        assertEquals(View.GONE, p.findViewById(R.id.chat_radio).getVisibility());
        // The parent confirms today's homework, and a toast acknowledges it.
        p.findViewById(R.id.affrim_today).performClick();
        AppHost.toast("已确认收到作业");

        login("teacher");
        NewMicroChatActivity t = open(NewMicroChatActivity.class, NewMicroChatActivity.geIntent(app, 1));
        Button details = t.findViewById(R.id.affrim_today);
        // For a teacher the same button opens the receipt details instead of confirming.
        assertEquals("作业接收详情", details.getText().toString());
        details.performClick();
        // The details screen is built from the intent the micro chat screen queued, as if the
        // system had started it.
        AffrimInfoListActivity days = open(AffrimInfoListActivity.class, shadowOf(t).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) days.findViewById(R.id.base_pull_list)).getRefreshableView();
        // The list is ready once it holds a row besides its header and footer views.
        waitFor("days", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // days come oldest first: today, the day of the homework and the receipt, is the last
        int last = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1;
        // The count of data rows excludes headers and footers, and last is that count minus one.
        // For example, 9 adapter items with one header and one footer leave 7 days, so last is 6.
        View today = row(list, last);
        // On the last day one parent confirmed and one did not.
        assertEquals("1人", text(today, R.id.affrim_yes_num));
        assertEquals("1人", text(today, R.id.affrim_no_num));

        // The click position adds the header count back, because performItemClick takes adapter
        // positions.
        list.performItemClick(today, list.getHeaderViewsCount() + last, 0);
        AffrimNoParrntListActivity missing = open(AffrimNoParrntListActivity.class, shadowOf(days).getNextStartedActivity());
        ListView parents = ((PullToRefreshListView) missing.findViewById(R.id.base_pull_list)).getRefreshableView();
        waitFor("parents", () -> parents.getAdapter().getCount() > parents.getHeaderViewsCount() + parents.getFooterViewsCount());
        // The parent who did not confirm is listed first.
        assertEquals("刘家长", text(row(parents, 0), R.id.sms_contact_name));
    }

    /** A message row as the chat service stores it. */
    private static void store(String account, long buddy, int chatType, long sender, int inbound, int type, String body) {
        // These are the columns a stored message row carries. account_name keeps one user's
        // messages apart from another's.
        ContentValues cv = new ContentValues();
        cv.put("account_name", account);
        cv.put("buddy_id", buddy);
        cv.put("chat_type", chatType);
        cv.put("sender_id", sender);
        cv.put("is_inbound", inbound);
        cv.put("type", type);
        cv.put("body", body);
        cv.put("sent_time", System.currentTimeMillis());
        // An outgoing message gets a received time of 0, because only inbound messages are
        // received.
        cv.put("received_time", inbound == 1 ? System.currentTimeMillis() : 0);
        SchoolApp.getInstance().getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }

    /** The chats tab: one row a conversation, unread counting received messages only; voice homework listed apart. */
    @Test
    public void conversations_unreadCountsReceivedOnly_voiceHomeworkListedApart() {
        // The chat log-in stores the parent's contact groups, so the homework tab can name the
        // class group.
        chatLogin("parent");
        // The first two rows are one conversation with buddy 1, one received and one sent. The
        // group row is voice homework, and the teacher's row belongs to another account.
        store("parent", 1, 0, 1, 1, 1, "明天考试");
        store("parent", 1, 0, 2, 0, 1, "知道了");
        store("parent", 101, 1, 1, 1, 7, "3,http://127.0.0.1:6200/a.amr");
        store("teacher", 2, 0, 2, 1, 1, "别的账号");
        SchoolApp app = SchoolApp.getInstance();

        ListView chats = (ListView) open(NewMicroChatActivity.class, NewMicroChatActivity.geIntent(app, 0)).findViewById(R.id.list);
        // Only the conversation with buddy 1 is listed. The group's voice homework and the
        // teacher's row are left out.
        assertEquals(1, chats.getAdapter().getCount());
        // The row shows the most recent message stored for the conversation.
        assertEquals("知道了", text(row(chats, 0), R.id.msg_text));
        // The sent reply is not counted, so only the received message makes the unread count 1.
        assertEquals("1", text(row(chats, 0), R.id.unread_count));

        ListView homework = (ListView) open(NewMicroChatActivity.class, NewMicroChatActivity.geIntent(app, 1)).findViewById(R.id.list);
        assertEquals(1, homework.getAdapter().getCount());
        // The homework tab lists group 101 under the class name and member count from the stored
        // contact groups.
        assertEquals("一年级(1)班（3人）", text(row(homework, 0), R.id.buddy_name));
        assertEquals("王老师:[语音作业]", text(row(homework, 0), R.id.msg_text));
    }
}
