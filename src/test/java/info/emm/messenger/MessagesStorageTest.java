/*
 * Robolectric tests of chat history. MessagesStorage writes messages and conversations, and
 * ChatManager and VYConversation read them back. Before and after each test, storage is cleaned
 * and ChatManager emptied, so no test sees another's history. Storage work runs on storageQueue
 * and may hand results back to the main looper, so every asynchronous step is followed by drain()
 * before anything is asserted.
 */
package info.emm.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsarex.mobile72.gx.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The chat history that MessagesStorage keeps and ChatManager's conversations read back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesStorageTest {
    /**
     * One peer id for all tests, so every stored message lands in the same single chat.
     */
    private static final String PEER = Consts.APP_ID + "2001";

    /**
     * drain() at the end lets the database opening finish on the storage queue before a test
     * writes.
     */
    @Before
    public void openHistory() throws InterruptedException {
        MessagesStorage.getInstance().cleanUp();
        ChatManager.getInstance().clear();
        MessagesStorage.setApplicationContext(RuntimeEnvironment.getApplication());
        MessagesStorage.getInstance().openDatabase();
        drain();
    }

    @After
    public void closeHistory() throws InterruptedException {
        MessagesStorage.getInstance().cleanUp();
        drain();
    }

    @Test
    public void historyLoadsNewestPageFirstThenOlderOnesAndCountsUnread() throws InterruptedException {
        // Stores 25 unread messages "m1" to "m25" from PEER, oldest first.
        for (int i = 1; i <= 25; i++) {
            MQ.VYMessage message = MQ.VYMessage.createReceiveMessage(MQ.VYMessage.Type.TEXT);
            message.setFrom(PEER);
            message.setUnread(true);
            message.addBody(new MQ.textMessageBody("m" + i));
            MessagesStorage.getInstance().putDialogsAndMessages(message);
        }
        ChatManager.getInstance().loadAllConversations();
        drain();
        // All 25 messages come from the same peer, so they form exactly one conversation.
        assertEquals(1, ChatManager.getInstance().getCount());
        VYConversation chat = ChatManager.getInstance().getConversation(PEER, MQ.VYMessage.ChatType.CHATTYPE_SINGLE);
        assertEquals(25, chat.getUnReadCount());
        // The conversation's own message is the newest one stored, m25.
        assertEquals("m25", text(chat.getMessage()));

        // Loads the newest 20 messages with the oldest at index 0. 25 - 20 + 1 = 6, so index 0 is
        // m6 and index 19 is m25.
        chat.loadMessages(20);
        drain();
        assertEquals(20, chat.getMessageCount());
        assertEquals("m6", text(chat.getMessageByIndex(0)));
        assertEquals("m25", text(chat.getMessageByIndex(19)));
        // Asks for 20 older messages, but only m1 to m5 remain. They go in front, giving 25 in
        // all, and m6 moves to index 5.
        chat.loadMoreMessages(20);
        drain();
        assertEquals(25, chat.getMessageCount());
        assertEquals("m1", text(chat.getMessageByIndex(0)));
        assertEquals("m6", text(chat.getMessageByIndex(5)));
    }

    @Test
    public void aStoredMessageAndItsConversationAreReadBackAtOnce() throws InterruptedException {
        MQ.VYMessage message = MQ.VYMessage.createReceiveMessage(MQ.VYMessage.Type.TEXT);
        message.setFrom(PEER);
        message.setUnread(true);
        message.addBody(new MQ.textMessageBody("hello"));
        MessagesStorage.getInstance().putDialogsAndMessages(message);

        // Reads the message and its conversation straight from storage with no drain(). The test
        // expects both reads to return the data at once.
        MQ.VYMessage read = MessagesStorage.getInstance().getMessagesByMid(String.valueOf(message.getMsgId()));
        assertEquals("hello", text(read));
        // Single chats are stored under "u" followed by the peer id.
        VYConversation chat = MessagesStorage.getInstance().getDialogByChatId("u" + PEER);
        assertEquals("hello", text(chat.getMessage()));
        assertEquals(1, chat.getUnReadCount());
    }

    @Test
    public void deletedConversationLeavesTheListAndTheHistory() throws InterruptedException {
        MQ.VYMessage message = MQ.VYMessage.createReceiveMessage(MQ.VYMessage.Type.TEXT);
        message.setFrom(PEER);
        message.addBody(new MQ.textMessageBody("bye"));
        MessagesStorage.getInstance().putDialogsAndMessages(message);
        ChatManager.getInstance().loadAllConversations();
        drain();
        List<Object> deleted = new ArrayList<>();
        // Records args[0] of every notification with id 1001. The test expects deleting the
        // conversation to post exactly one of them, with true.
        NotificationCenter.getInstance().addObserver(
                (NotificationCenter.NotificationCenterDelegate) (id, args) -> deleted.add(args[0]), 1001);

        ChatManager.getInstance().deleteConversation(PEER, false);
        drain();
        assertEquals(List.of(true), deleted);
        assertEquals(0, ChatManager.getInstance().getCount());
        // Emptying ChatManager and loading again from storage proves the conversation is gone from
        // the database, not only from memory.
        ChatManager.getInstance().clear();
        ChatManager.getInstance().loadAllConversations();
        drain();
        assertEquals(0, ChatManager.getInstance().getCount());
    }

    @Test
    public void messageThatCannotBePublishedIsStoredAsFailed() throws InterruptedException {
        // init does not connect, so SendMessage cannot publish. The listener then receives the
        // message with the FAILED status.
        IMClient.getInstance().init(RuntimeEnvironment.getApplication());
        List<MQ.VYMessage> responses = new ArrayList<>();
        IMClient.getInstance().registerEventListener(new VYEventListener() {
            @Override
            public void onMessageArrival(MQ.VYMessage message) {
            }

            @Override
            public void onSendMessageResponse(MQ.VYMessage message) {
                responses.add(message);
            }
        });
        MQ.VYMessage message = MQ.VYMessage.createSendMessage(MQ.VYMessage.Type.TEXT);
        message.setTo(PEER);
        message.addBody(new MQ.textMessageBody("nobody hears"));
        IMClient.getInstance().SendMessage(message);
        drain();
        // Only the last response is checked, so earlier status callbacks (if any) do not affect
        // the result.
        assertEquals(MQ.VYMessage.Status.FAILED, responses.get(responses.size() - 1).getStatus());

        VYConversation chat = ChatManager.getInstance().getConversation(PEER, MQ.VYMessage.ChatType.CHATTYPE_SINGLE);
        // Clearing memory and loading again shows that the FAILED status was stored, not just set
        // on the object in memory.
        chat.getMessages().clear();
        chat.loadMessages(20);
        drain();
        assertEquals(1, chat.getMessageCount());
        assertEquals(MQ.VYMessage.Status.FAILED, chat.getMessageByIndex(0).getStatus());
    }

    /**
     * Works only for text messages. Any other body type makes the cast throw a ClassCastException.
     */
    private static String text(MQ.VYMessage message) {
        return ((MQ.textMessageBody) message.getBody()).getMessage();
    }

    /** Runs what the storage queue holds, then what it handed to the UI thread. */
    private static void drain() throws InterruptedException {
        // The first idle runs UI work that may still post to the storage queue. The latch is then
        // queued behind everything already posted. The wait fails after 10 seconds if the queue
        // does not reach it. The last idle runs whatever storage work posted back to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        MessagesStorage.getInstance().storageQueue.postRunnable(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
