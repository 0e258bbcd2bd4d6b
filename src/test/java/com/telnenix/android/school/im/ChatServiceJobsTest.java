/*
 * Robolectric tests of the chat service with two accounts. One account is logged in inside the app
 * from its start, and the other is a Peer, a WebSocket client that logs in over the server's HTTP
 * and socket endpoints. The app side goes through the start, the ad screen and the main screen,
 * then waits until the service has stored the user's friends. Messages travel in both directions,
 * and the test watches the app's provider tables, its notifications and the screens' lists. The
 * peer waits by polling its queue while idling the main looper, so the app's main-thread work
 * keeps running. Each peer is closed after its test so its socket does not outlive the test.
 */
package com.telnenix.android.school.im;

import static com.telnenix.android.school.im.ChatJobsTest.row;
import static com.telnenix.android.school.im.ChatJobsTest.tab;
import static com.telnenix.android.school.activity.AppHost.text;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.activity.NewChatActivity;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.fragment.main.ChatContactFragment;
import com.telnenix.android.school.fragment.main.ChatContactGroupFragment;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.im.service.IChatService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.ServerRows;
import stubserver.StubServer;

/**
 * The chat jobs with two accounts: one in the app from its start, with the chat service the main
 * screen logs in, the other a plain WebSocket client speaking the chat protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceJobsTest {
    /**
     * The peer made by the current test, if any. It is closed in stop().
     */
    private Peer peer;

    @Before
    public void resetServer() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
    }

    @After
    public void stop() {
        // Tests that fail before creating a peer leave this field null, so it is checked before
        // closing.
        if (peer != null) peer.close();
    }

    /** The other account: logs in over HTTP and the socket, and keeps what it receives. */
    static final class Peer extends WebSocketClient {
        /**
         * onMessage runs on the socket's own thread, and this blocking queue hands each parsed
         * message to the test thread.
         */
        final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();

        Peer(String user) throws Exception {
            super(new URI("ws://127.0.0.1:6201/im"));
            String login;
            // The HTTP login returns JSON with the peer's chat token. The \A delimiter makes
            // Scanner read the whole response body as one token.
            try (InputStream s = new URL("http://127.0.0.1:6200/api/login?userid=" + user).openStream()) {
                login = new Scanner(s, "UTF-8").useDelimiter("\\A").next();
            }
            // The socket must be open before send() is called, so the login waits for the
            // connection to complete.
            connectBlocking();
            send("{\"action\":\"login\",\"token\":\"" + JsonParser.parseString(login).getAsJsonObject().get("token").getAsString() + "\"}");
            // The constructor returns only once the server has accepted the token, so the peer is
            // logged in when a test starts using it.
            next("auth-success");
        }

        JsonObject next(String type) throws InterruptedException {
            // Each call waits up to 15 seconds.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                JsonObject m = in.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                // The main looper is idled on every poll, so the app's main-thread handlers keep
                // running while the test waits on the peer.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // Messages of any other type are discarded, so the next call cannot see them.
                if (m != null && type.equals(m.get("type").getAsString())) return m;
            }
            throw new AssertionError("no " + type);
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String message) {
            in.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }

    /**
     * From the app's start, with the chat service the app binds, to the main screen as the user.
     * Its home tab logs in to chat, stores the chat groups and has the service log in, which then
     * receives the friends.
     */
    static NewMainActivity mainScreen(String user) {
        // The chat service is set up before the app starts, so the main screen can log in through
        // it.
        AppHost.chatService();
        AppHost.logIn(AppHost.startToLogin(), user, "123456");
        // The skip button leaves the ad screen at once, and the main screen opens next.
        AppHost.tap(AppHost.next(AdvertiseActivity.class), R.id.tiaoguo);
        NewMainActivity main = AppHost.next(NewMainActivity.class);
        // The service stores the friends list only after its login, so rows for this user show
        // that the chat login finished.
        waitFor("the chat friends of " + user, () -> count(Ws.ContactTable.CONTENT_URI, "account_name=?", user) > 0);
        return main;
    }

    /** Taps micro chat on the home tab and opens the screen it starts. */
    static NewMicroChatActivity microChat(NewMainActivity main) {
        // Screens the main screen opened on its own are drained from the queue, so the next
        // started activity is the micro chat screen opened by the tap.
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // screens the main screen opened on its own
        }
        AppHost.tap(main, R.id.micro_chat_layout);
        return AppHost.next(NewMicroChatActivity.class);
    }

    static int count(Uri uri, String where, String... args) {
        // try-with-resources closes the cursor after its count is read.
        try (Cursor c = SchoolApp.getInstance().getContentResolver().query(uri, null, where, args, null)) {
            return c.getCount();
        }
    }

    private static boolean ready(IChatService chat) {
        try {
            return chat != null && chat.ready();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** The contacts tab's contact (group 0, child n) opened as the user taps it. */
    private static ActivityController<NewChatActivity> openContact(NewMicroChatActivity micro, int child) {
        // The middle tab holds the contacts, and tab() idles the looper so the fragment is in the
        // container.
        tab(micro, R.id.radio_mid_btn);
        ChatContactFragment contacts = (ChatContactFragment) micro.getSupportFragmentManager().findFragmentById(R.id.container);
        ExpandableListView people = contacts.getList().getRefreshableView();
        waitFor("contacts", () -> people.getExpandableListAdapter().getGroupCount() > 0);
        // The flat position skips any header views and then group 0's own row, for the 1. With no
        // headers, child 1 is position 2.
        people.performItemClick(null, people.getHeaderViewsCount() + 1 + child, 0);
        // The controller is returned instead of the activity, so a test can pause and resume the
        // chat screen.
        return Robolectric.buildActivity(NewChatActivity.class, shadowOf(micro).getNextStartedActivity()).setup();
    }

    /** The service logs in and receives the contact list; a text goes there and back. */
    @Test
    public void text_teacherToParentAndBack_unreadMarkNotificationAndHistory() throws Exception {
        NewMicroChatActivity micro = microChat(mainScreen("teacher"));
        // The teacher's contacts include the parent as id 2, with contact type 1.
        assertEquals(1, count(Ws.ContactTable.CONTENT_URI, "account_name='teacher' and id=2 and contact_type=1"));
        peer = new Peer("parent");
        SchoolApp app = SchoolApp.getInstance();
        ActivityController<NewChatActivity> chat = openContact(micro, 1);
        // Child 1 of group 0 is the parent that the peer logs in as.
        assertEquals("李家长", text(chat.get(), R.id.title_name));
        ((EditText) chat.get().findViewById(R.id.chat_input)).setText("明天带尺子");
        chat.get().findViewById(R.id.chat_send).performClick();
        JsonObject got = peer.next("message");
        // On the peer's side, the sender is the teacher's chat id, 1.
        assertEquals(1, got.getAsJsonObject("from").get("id").getAsLong());
        assertEquals("明天带尺子", got.get("content").getAsString());

        // The chat screen is paused, so the reply arrives while it is in the background, unread
        // and notified.
        chat.pause();
        // The peer replies to user 1, the teacher, in a one-to-one chat.
        peer.send("{\"action\":\"send\",\"to\":1,\"chatType\":0,\"contentType\":\"txt\",\"content\":\"好的\"}");
        tab(micro, R.id.radio_left_btn);
        // The reply lands in the thread with buddy 2 and raises its unread count to 1.
        waitFor("reply stored", () -> count(Ws.ThreadTable.CONTENT_URI, "buddy_id=2 and unread_count=1") == 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the reply.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        ListView list = micro.findViewById(R.id.list);
        waitFor("history row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("好的", text(row(list, 0), R.id.msg_text));
        assertEquals("1", text(row(list, 0), R.id.unread_count));

        // Resuming the chat screen shows both messages and clears the thread's unread count.
        chat.resume();
        ListView history = chat.get().findViewById(R.id.chat_history);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(0, count(Ws.ThreadTable.CONTENT_URI, "buddy_id=2 and unread_count>0"));

        // A message to group 101 with chatType 1 makes its own group thread, separate from the
        // one-to-one chat.
        peer.send("{\"action\":\"send\",\"to\":101,\"chatType\":1,\"contentType\":\"txt\",\"content\":\"大家好\"}");
        waitFor("group message", () -> count(Ws.ThreadTable.CONTENT_URI, "buddy_id=101 and chat_type=1 and msg_body='大家好'") == 1);
    }

    /** A picture is uploaded; the parent gets its URL, which serves the picture. */
    @Test
    public void picture_uploadedAndTheParentGetsItsUrl() throws Exception {
        NewMicroChatActivity micro = microChat(mainScreen("teacher"));
        peer = new Peer("parent");
        SchoolApp app = SchoolApp.getInstance();
        NewChatActivity chat = openContact(micro, 1).get();
        File pic = new File(app.getCacheDir(), "board.jpg");
        Files.write(pic.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        chat.findViewById(R.id.chat_picture).performClick();
        // The picker's result is delivered to the chat screen with the file's URI, as if the user
        // had picked it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pic)));
        JsonObject got = peer.next("message");
        assertEquals("picture", got.get("contentType").getAsString());
        // The URL the peer received serves the same bytes that were written to the file.
        try (InputStream s = new URL(got.get("content").getAsString()).openStream()) {
            assertEquals("picture bytes", new String(s.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The sent picture is stored locally as type 3 with outbound status 1.
        waitFor("sent", () -> count(Ws.MessageTable.CONTENT_URI, "type=3 and outbound_status=1") == 1);
    }

    /** A voice homework recorded for the class group reaches its parents as audio_h. */
    @Test
    public void voiceHomework_toTheClassGroup_reachesItsParents() throws Exception {
        mainScreen("teacher");
        peer = new Peer("parent");
        SchoolApp app = SchoolApp.getInstance();
        // Tab 1 of micro chat opens the homework side, and its right tab lists the class groups.
        NewMicroChatActivity micro = Robolectric.buildActivity(NewMicroChatActivity.class,
                NewMicroChatActivity.geIntent(app, 1)).setup().get();
        tab(micro, R.id.radio_right_btn);
        ListView groups = ((ChatContactGroupFragment) micro.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getList().getRefreshableView();
        // The group rows come from a request, so the test waits until a data row is bound.
        waitFor("group rows", () -> groups.getAdapter().getCount() > groups.getHeaderViewsCount() + groups.getFooterViewsCount());
        ((android.widget.CheckBox) row(groups, 0).findViewById(R.id.check_box)).setChecked(true);
        // Sending to the checked group opens a chat screen addressed to that group.
        micro.findViewById(R.id.send_tv).performClick();
        NewChatActivity chat = Robolectric.buildActivity(NewChatActivity.class, shadowOf(micro).getNextStartedActivity()).setup().get();
        android.view.View voice = chat.findViewById(R.id.chat_voice);
        long t = SystemClock.uptimeMillis();
        // Pressing the voice button starts a recording and sets mVoicePath.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String recorded = ReflectionHelpers.getField(chat, "mVoicePath");
        // Bytes are written to the recording's path, so the file the release sends has content.
        Files.write(new File(recorded).toPath(), "amr".getBytes(StandardCharsets.UTF_8));
        // Releasing the button sends the recording to the group's parents as audio_h.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        JsonObject got = peer.next("message");
        assertEquals("audio_h", got.get("contentType").getAsString());
        // The message names group 101, the checked class group.
        assertEquals(101, got.get("groupId").getAsLong());
        // The content is a number and a comma followed by the recording's URL.
        assertTrue(got.get("content").getAsString().matches("1,http://.*"));

        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        recorded = ReflectionHelpers.getField(chat, "mVoicePath");
        Files.write(new File(recorded).toPath(), "amr".getBytes(StandardCharsets.UTF_8));
        // A cancelled touch ends the recording in the same way, and a second audio_h message
        // reaches the peer.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals("audio_h", peer.next("message").get("contentType").getAsString());
    }

    /** The connection drops and the chat token expired: the service logs in again. */
    @Test
    public void lostConnectionWithExpiredToken_theServiceLogsInAgain() throws Exception {
        mainScreen("teacher");
        SchoolApp app = SchoolApp.getInstance();
        IChatService chat = app.getChatService();
        // This is the chat token from the first login, read from the database.
        String before = app.getAccountManager().getAccountFromdb().getImAccessToken();
        StubServer.reset();
        // Resetting first makes the old token unknown to the server. Dropping the chat connection
        // then forces the service to reconnect with it.
        StubServer.dropChat(1);
        waitFor("dropped", () -> !ready(chat));
        // The test waits for the connection loss and then for a new login whose token differs from
        // the first.
        waitFor("logged in again", () -> ready(chat)
                && !before.equals(app.getAccountManager().getAccountFromdb().getImAccessToken()));
        peer = new Peer("parent");
        peer.send("{\"action\":\"send\",\"to\":1,\"chatType\":0,\"contentType\":\"txt\",\"content\":\"在吗\"}");
        // A message sent after the new login is stored, so the new session receives messages.
        waitFor("message after the new log-in", () -> count(Ws.MessageTable.CONTENT_URI, "body='在吗'") == 1);
    }

    /** Log out from the settings: the chat session ends, so the server keeps what comes next. */
    @Test
    public void logOut_endsTheChatSession() throws Exception {
        NewMainActivity main = mainScreen("parent");
        // Logging out only after the chat service is ready ensures there is a session to end.
        waitFor("chat ready", () -> ready(SchoolApp.getInstance().getChatService()));
        SchoolApp.getInstance().logout(main);
        peer = new Peer("teacher");
        // The teacher writes to the parent, who has logged out, so the message has no live
        // session.
        peer.send("{\"action\":\"send\",\"to\":2,\"chatType\":0,\"contentType\":\"txt\",\"content\":\"在吗\"}");
        // The server queues the message for the parent's next login.
        waitFor("kept for the next log-in", () -> ServerRows.of("chatqueue").size() == 1);
    }

    /** The parent's side of a voice homework: the class's homework is listed unread and notified; its recording is fetched. */
    @Test
    public void voiceHomework_parentSeesItUnreadNotifiedAndGetsTheRecording() throws Exception {
        mainScreen("parent");
        peer = new Peer("teacher");
        // The content is a number and a comma followed by the URL of a file the server serves.
        peer.send("{\"action\":\"send\",\"to\":101,\"chatType\":1,\"contentType\":\"audio_h\",\"content\":\"3,http://127.0.0.1:6200/xxt/disk/plan.txt\"}");
        SchoolApp app = SchoolApp.getInstance();
        // The service fetches the recording into the voice workspace. The file's name comes from
        // the URL's last segment.
        waitFor("recording fetched", () -> new File(app.getWorkspaceVoice(), "plan.txt").isFile());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notified", () -> shadowOf(nm).getAllNotifications().size() == 1);
        // The notification's tap intent marks the voice case with extras_isvoice set to 1.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("extras_isvoice", 0));

        // The micro chat screen is opened from the notification's own intent, as a tap would open
        // it.
        NewMicroChatActivity micro = Robolectric.buildActivity(NewMicroChatActivity.class, tap).setup().get();
        ListView list = micro.findViewById(R.id.list);
        waitFor("homework row", () -> list.getAdapter().getCount() == 1);
        assertEquals("一年级(1)班（3人）", text(row(list, 0), R.id.buddy_name));
        assertEquals("王老师:[语音作业]", text(row(list, 0), R.id.msg_text));
        // The homework is still unread when the list is shown.
        assertEquals("1", text(row(list, 0), R.id.unread_count));
    }
}
