/*
 * Sends one message each way between two accounts through a real MQTT broker and checks how it is
 * stored. Account A is driven by the mosquitto_sub and mosquitto_pub processes, while B runs
 * in-process, with the test playing the system's part: it starts and binds VYService when login
 * asks for it. Messages cross the wire in the app's SerializedData format, so the test serializes
 * and deserializes them itself. After both messages arrive it reloads B's history and unread
 * counts from MessagesStorage, draining the storage queue and the main looper so their posted work
 * has finished.
 */
package info.emm.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.ralsarex.mobile72.gx.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Chat over MQTT between two accounts, through Debian's mosquitto broker on this machine (.ci/run
 * starts it; started here when nothing listens). Account B is this app's IMClient with VYService
 * and the libmosquitto JNI library; account A is the broker's own command-line client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOverMqttTest {
    /**
     * Both ids are the app id plus a number, and each is used both as an MQTT client id and as a
     * topic name.
     */
    private static final String A = Consts.APP_ID + "1001";
    private static final String B = Consts.APP_ID + "1002";

    /**
     * Filled by the event listener registered below, which the waitFor calls poll.
     */
    private final List<MQ.VYMessage> sent = new ArrayList<>();
    private final List<MQ.VYMessage> arrived = new ArrayList<>();

    @Test
    public void messageOfOneAccountArrivesAtTheOtherAndStaysInItsHistory() throws Exception {
        StubServer.startOnce(); // its machine-wide lock: another run's chat test uses these client ids too
        Application app = RuntimeEnvironment.getApplication();
        IMClient client = IMClient.getInstance();
        client.init(app);
        GxChatTest.forgetConnection(client);
        String host = client.getHost();
        String port = String.valueOf(client.getPort());
        ensureBroker(host, client.getPort());
        // stdbuf -oL flushes each line at once so readLine sees it; -d prints protocol steps such
        // as SUBACK; -C 1 exits after one message, -W 60 after 60 seconds; -F %x prints the
        // payload as hex.
        Process subscriberA = new ProcessBuilder("stdbuf", "-oL", "mosquitto_sub", "-d", "-h", host, "-p", port, "-i", A,
                "-t", A, "-q", "1", "-C", "1", "-W", "60", "-F", "%x").redirectErrorStream(true).start();
        BufferedReader outputA = new BufferedReader(new InputStreamReader(subscriberA.getInputStream()));
        // Waiting for SUBACK makes sure A is subscribed before B sends, so the message cannot be
        // published before anyone listens.
        while (!outputA.readLine().contains("SUBACK")) {
        }
        client.registerEventListener(new VYEventListener() {
            @Override
            public void onMessageArrival(MQ.VYMessage message) {
                arrived.add(message);
            }

            @Override
            public void onSendMessageResponse(MQ.VYMessage message) {
                sent.add(message);
            }
        });
        client.login(B, "token" + B);
        // the system starts the service that login asked for, and binds it when it connects
        assertEquals(VYService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric does not run the started service itself, so the test creates it and
        // registers its binder for a bind to that component.
        ServiceController<VYService> service = Robolectric.buildService(VYService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VYService.class),
                service.get().onBind(null));
        service.startCommand(0, 1);
        try {
            // mqBinder being set shows the client received the service's binder.
            waitFor(() -> client.mqBinder != null);
            MQ.VYMessage hello = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
            hello.addBody(new MQ.textMessageBody("hello A"));
            hello.setTo(A);
            client.SendMessage(hello);
            waitFor(() -> !sent.isEmpty());
            // The send listener reports the message back with SUCCESS status.
            assertEquals(MQ.VYMessage.Status.SUCCESS, sent.get(0).getStatus());

            String payload = outputA.readLine();
            // Debug lines are skipped until a line of 40 or more lowercase hex digits, which is
            // the printed payload.
            while (!payload.matches("[0-9a-f]{40,}")) {
                payload = outputA.readLine();
            }
            SerializedData received = new SerializedData(hex(payload));
            // The first 32-bit value in the payload is read off and passed to TLdeserialize as the
            // type key.
            MQ.VYMessage atA = (MQ.VYMessage) TLClassStore.Instance().TLdeserialize(received, received.readInt32());
            assertEquals(B, atA.getFrom());
            assertEquals("hello A", ((MQ.textMessageBody) atA.getBody()).getMessage());

            publish(host, port, A, B, "hello B");
            waitFor(() -> !arrived.isEmpty());
            assertEquals(A, arrived.get(0).getFrom());

            // B's history, read back from its database: both messages, oldest first
            VYConversation chat = ChatManager.getInstance().getConversation(A, MQ.VYMessage.ChatType.CHATTYPE_SINGLE);
            // Clearing the in-memory list and loading again checks what reached the database
            // rather than what is held in memory.
            chat.getMessages().clear();
            chat.loadMessages(20);
            drainStorage();
            assertEquals(2, chat.getMessageCount());
            MQ.VYMessage first = chat.getMessageByIndex(0);
            MQ.VYMessage second = chat.getMessageByIndex(1);
            assertEquals("hello A", ((MQ.textMessageBody) first.getBody()).getMessage());
            assertEquals(MQ.VYMessage.Status.SUCCESS, first.getStatus());
            assertEquals("hello B", ((MQ.textMessageBody) second.getBody()).getMessage());
            assertEquals(MQ.VYMessage.Direct.RECEIVE, second.getDirect());
            assertEquals(A, second.getFrom());

            // the arrival is counted unread until the chat is read
            MessagesStorage.getInstance().getUnreadCount("u" + A);
            chat.setReadState(true);
            // The observer can be added after these calls because the counts are computed on the
            // storage queue and only posted to the main thread, which drainStorage runs.
            MessagesStorage.getInstance().getUnreadCount("u" + A);
            List<Integer> unread = new ArrayList<>();
            NotificationCenter.getInstance().addObserver(
                    (NotificationCenter.NotificationCenterDelegate) (id, args) -> unread.add((Integer) args[0]), 1005);
            drainStorage();
            // The first count, 1, is taken before the chat is marked read, and the second, 0,
            // after.
            assertEquals(List.of(1, 0), unread);
        } finally {
            // Run even when an assertion fails, so neither the MQTT connection nor the
            // mosquitto_sub process outlives the test.
            if (client.mqBinder != null) client.mqBinder.disconnectServ();
            subscriberA.destroy();
        }
    }

    /** The other account (mosquitto_pub) sends a text message. */
    static void publish(String host, String port, String from, String to, String text) throws Exception {
        MQ.VYMessage reply = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
        reply.setFrom(from);
        reply.setTo(to);
        reply.addBody(new MQ.textMessageBody(text));
        SerializedData data = new SerializedData();
        // Serialized just as the app writes a message, so B can read it back.
        reply.serializeToStream(data);
        File file = File.createTempFile("reply", ".bin");
        Files.write(file.toPath(), data.toByteArray());
        // -f makes the file's bytes the payload, sent with client id from on topic to; exit code 0
        // means the publish succeeded.
        assertEquals(0, new ProcessBuilder("mosquitto_pub", "-h", host, "-p", port, "-i", from, "-t", to,
                "-q", "1", "-f", file.getPath()).inheritIO().start().waitFor());
    }

    private static void ensureBroker(String host, int port) throws Exception {
        if (!listening(host, port)) {
            // With -d mosquitto becomes a daemon, so waitFor returns once it has detached, not
            // when it stops.
            new ProcessBuilder("mosquitto", "-p", String.valueOf(port), "-d").inheritIO().start().waitFor();
        }
        // Polls up to 100 times, 100 ms apart, about 10 seconds, for the port to accept
        // connections.
        for (int i = 0; i < 100 && !listening(host, port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(String host, int port) {
        // Any accepted connection counts as listening; it is closed again at once.
        try (Socket socket = new Socket(host, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs what the storage queue holds, then what it handed to the UI thread. */
    private static void drainStorage() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Once the latch task runs, what the queue held before it has been reached; the 10-second
        // await keeps a stuck queue from hanging the test.
        MessagesStorage.getInstance().storageQueue.postRunnable(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper then runs what the storage work posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks 50 ms apart, about 10 seconds, idling the main looper each time so
        // posted callbacks can change the condition.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // Each pair of hex digits becomes one byte, so "0aff" gives 10 and -1; an odd trailing
            // digit is dropped.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
