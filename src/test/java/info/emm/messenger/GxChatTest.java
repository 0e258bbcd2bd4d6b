/*
 * Robolectric tests of the gx chat screens. Both tests log the "teacher" account in through
 * AppHost against the stub server, skip the ad screen and reach the main screen. They then reset
 * the IMClient singleton with forgetConnection, because its connection state and listeners outlive
 * a single test. The first test stores a group and sends it a message without any connection, then
 * reads the chat list. The second test uses a mosquitto broker on localhost:1883, with
 * mosquitto_sub and ChatOverMqttTest.publish acting as the parent. It wires VYService into
 * Robolectric's bindService, sends and receives through ChatActivity, and finally resets the
 * connection so later tests start without one.
 */
package info.emm.messenger;

import static com.telnenix.android.school.activity.AppHost.tap;
import static com.telnenix.android.school.activity.AppHost.type;
import static com.telnenix.android.school.activity.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.ChatActivity;
import com.ralsarex.mobile72.gx.activity.ChatListActivity;
import com.ralsarex.mobile72.gx.activity.MyContactActivity;
import com.ralsarex.mobile72.gx.data.Group;
import com.ralsarex.mobile72.gx.datasource.DataHelper;
import com.telnenix.android.school.activity.AdvertiseActivity;
import com.telnenix.android.school.activity.AppHost;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.widget.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import stubserver.StubServer;

/** Chat over MQTT through the gx chat screen: the teacher (the app) and a parent (mosquitto_pub/sub). */
@RunWith(RobolectricTestRunner.class)
public class GxChatTest {

    /**
     * Chat account ids: Consts.APP_ID followed by a number. The second test checks that login sets
     * TEACHER as the client's account. PARENT is both the mosquitto_sub client id and the only
     * topic it subscribes to, so a message addressed to PARENT is what it prints.
     */
    private static final String TEACHER = Consts.APP_ID + "1", PARENT = Consts.APP_ID + "2";

    /**
     * Joins each adapter item's toString() with a newline after every row, including the last. Two
     * rows A and B give "A\nB\n". The history assertion compares against this whole string, so row
     * order and the item's toString format both matter.
     */
    private static String lines(ChatActivity chat) {
        ListAdapter rows = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) b.append(rows.getItem(i)).append('\n');
        return b.toString();
    }

    /** Leaves the chat client as a fresh process has it: no connection, no app listener. */
    static void forgetConnection(IMClient client) throws Exception {
        // The private "listeners" list is reached by reflection and the app's MessageListener
        // instance is taken out of it, so the next login registers into a list that does not
        // already hold it.
        java.lang.reflect.Field listeners = IMClient.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(client)).remove(com.ralsarex.mobile72.gx.chat.MessageListener.getInstance());
        // The second test treats a non-null mqBinder as "connected". A binder left from an earlier
        // test would make that wait pass at once, so it is cleared together with the network flag
        // and the static started flag.
        client.mqBinder = null;
        client.setNetWorkStart(false);
        IMClient.mqStarted = false;
    }

    /** The chat list's rows as "name: last message" (the messaging layer keeps chats of earlier tests). */
    private static List<String> chatListRows() {
        // Each call builds a new ChatListActivity, so rows are read from a screen that has just
        // loaded. The title check confirms the chat list screen was opened.
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        assertEquals("聊天", AppHost.text(chats, R.id.title));
        ListView rows = ((PullToRefreshListView) chats.findViewById(R.id.list)).getRefreshableView();
        // Rows can arrive after setup() returns. The wait ends only when the adapter holds more
        // than its header and footer views, which means at least one real chat row exists.
        waitFor("chat list", () -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        List<String> shown = new ArrayList<String>();
        // Positions skip headers at the start and footers at the end. For example, 1 header, 3
        // chats and 1 footer give count 5, so p runs from 1 to 3.
        for (int p = rows.getHeaderViewsCount(); p < rows.getAdapter().getCount() - rows.getFooterViewsCount(); p++) {
            // A null convertView makes the adapter build a new row view for each position, so no
            // view is reused between rows.
            View row = rows.getAdapter().getView(p, null, rows);
            shown.add(((TextView) row.findViewById(R.id.buddy_name)).getText() + ": " + ((TextView) row.findViewById(R.id.msg_text)).getText());
        }
        return shown;
    }

    /** A temporary group's chat (its id after "g72_", no class of that id) is listed under the group's name. */
    @Test
    public void aTemporaryGroupsChatIsListedUnderTheGroupsName() throws Exception {
        StubServer.startOnce();
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        tap(AppHost.next(AdvertiseActivity.class), R.id.tiaoguo);
        AppHost.next(NewMainActivity.class);
        forgetConnection(IMClient.getInstance());
        // The group is stored locally with id 77 and a name. The chat list has to find this name
        // from the 77 in the message's recipient id.
        Group group = new Group();
        group.setGroupId(77);
        group.setName("春游群");
        DataHelper.getHelper(RuntimeEnvironment.getApplication()).getGroupDao().create(group);
        MQ.VYMessage message = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
        message.addBody(new MQ.textMessageBody("八点集合"));
        message.setChatType(MQ.VYMessage.ChatType.CHATTYPE_GROUP);
        message.setTo(Consts.APP_ID0 + "77");
        // Sent after forgetConnection, so no connection exists. The assertion below still expects
        // the chat to appear in the list.
        IMClient.getInstance().SendMessage(message);
        List<String> shown = chatListRows();
        assertTrue(shown.toString(), shown.contains("春游群: 八点集合"));
    }

    @Test
    public void teacherAndParentChatAndTheTeachersHistoryKeepsBothMessages() throws Exception {
        StubServer.startOnce();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        IMClient client = IMClient.getInstance();
        String host = "127.0.0.1", port = "1883";
        // Opening a socket only checks whether something listens on 1883. If nothing does, the
        // IOException starts mosquitto as a daemon (-d) on that port, and the one-second sleep
        // lets it begin listening before the subscriber connects.
        try (Socket broker = new Socket(host, 1883)) {
        } catch (java.io.IOException e) {
            new ProcessBuilder("mosquitto", "-p", port, "-d").inheritIO().start().waitFor();
            Thread.sleep(1000);
        }
        // The subscriber uses client id and topic PARENT at QoS 1. It exits after one message (-C
        // 1) or after 60 seconds (-W 60). -F %x prints each payload as hex and -d prints protocol
        // lines such as SUBACK. stdbuf -oL line-buffers its output, and the merged stderr keeps
        // everything in one stream for readLine.
        Process parent = new ProcessBuilder("stdbuf", "-oL", "mosquitto_sub", "-d", "-h", host, "-p", port, "-i", PARENT,
                "-t", PARENT, "-q", "1", "-C", "1", "-W", "60", "-F", "%x").redirectErrorStream(true).start();
        BufferedReader atParent = new BufferedReader(new InputStreamReader(parent.getInputStream()));
        // Waits until the broker has confirmed the subscription. Otherwise the teacher's message
        // could be published before anyone subscribed, and the read below would never see it.
        while (!atParent.readLine().contains("SUBACK")) {
        }

        // the main screen logs the account into the chat; the system starts and binds the service
        AppHost.logIn(AppHost.startToLogin(), "teacher", "123456");
        tap(AppHost.next(AdvertiseActivity.class), R.id.tiaoguo);
        AppHost.next(NewMainActivity.class);
        assertEquals(TEACHER, client.getAccount());
        forgetConnection(client); // what another test left behind
        // Robolectric does not start services by itself. The service is created by hand, and its
        // onBind binder is registered so the app's bindService call for VYService receives that
        // binder.
        ServiceController<VYService> service = Robolectric.buildService(VYService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VYService.class),
                service.get().onBind(null));
        // Runs onStartCommand with flags 0 and startId 1, which stands for the system starting the
        // service.
        service.startCommand(0, 1);
        try {
            // mqBinder is set when the app's binding completes, so this wait is the sign that the
            // chat connection is ready.
            waitFor("chat connection", () -> client.mqBinder != null);
            // the account's contacts, which the main screen loaded; a contact opens its chat
            waitFor("the account's contacts", () -> {
                try {
                    // A lambda used as a wait condition cannot throw the checked SQLException, so
                    // it is rethrown as an AssertionError that fails the test.
                    return DataHelper.getHelper(app).getContactData().queryForEq("loginName", "teacher").size() > 0;
                } catch (java.sql.SQLException e) {
                    throw new AssertionError(e);
                }
            });
            ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class).setup().get();
            tap(chats, R.id.tvSet);
            MyContactActivity contacts = AppHost.next(MyContactActivity.class);
            assertEquals("通讯录", AppHost.text(contacts, R.id.title));
            ListView people = contacts.findViewById(R.id.listview);
            List<String> names = new ArrayList<String>();
            // The contact list's items are plain name strings, so a contact's index in names is
            // its list position.
            for (int i = 0; i < people.getCount(); i++) names.add((String) people.getItemAtPosition(i));
            // The contacts must include the parent and must not include the other teacher.
            assertTrue(names.toString(), names.contains("李家长") && !names.contains("王老师"));
            // The click goes to the parent's position with a null view, which opens the chat with
            // that contact.
            people.performItemClick(null, names.indexOf("李家长"), 0);
            ChatActivity chat = AppHost.next(ChatActivity.class);
            type(chat, R.id.edt_input, "hi parent");
            tap(chat, R.id.send);
            // The first lines are mosquitto_sub debug output. The loop skips them until a line of
            // at least 40 lowercase hex characters arrives, which is the payload printed by -F %x.
            // The assertion then looks for a fixed hex substring in it.
            String payload = atParent.readLine();
            while (!payload.matches("[0-9a-f]{40,}")) payload = atParent.readLine();
            assertTrue(payload, payload.contains("686920706172656e74"));

            // The parent publishes to the teacher's topic. The reply is shown under the contact's
            // name, not under the PARENT id.
            ChatOverMqttTest.publish(host, port, PARENT, TEACHER, "hi teacher");
            waitFor("reply shown", () -> lines(chat).contains("李家长: hi teacher"));
            chat.finish();
            AppHost.closeFinished();

            // opened again, the chat reads both back from the teacher's history
            ChatManager.getInstance().getConversation(PARENT, MQ.VYMessage.ChatType.CHATTYPE_SINGLE).getMessages().clear();
            // Reuses the first chat's "data" bundle so the new ChatActivity opens the same peer.
            Intent open = new Intent(app, ChatActivity.class).putExtra("data", chat.getIntent().getBundleExtra("data"));
            ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
            // Exact order and format: the sent message first, labelled with the TEACHER id, then
            // the reply, labelled with the contact's name.
            waitFor("history", () -> lines(again).equals(TEACHER + ": hi parent\n李家长: hi teacher\n"));

            // the chat list shows the chat once, under the contact's name, however often it is opened
            chatListRows();
            List<String> shown = chatListRows();
            assertEquals(shown.toString(), 1, shown.stream().filter(r -> r.startsWith("李家长: ")).count());
            assertTrue(shown.toString(), shown.contains("李家长: hi teacher"));
        } finally {
            // Runs even after a failed assertion. It disconnects, resets the client and kills
            // mosquitto_sub, so later tests start without a connection or a leftover subscriber.
            if (client.mqBinder != null) client.mqBinder.disconnectServ();
            forgetConnection(client);
            parent.destroy();
        }
    }
}
