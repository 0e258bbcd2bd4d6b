/*
 * Runs one process-wide client for the logged-in account. init keeps the application context,
 * login opens the history and starts VYService, and the service later hands its binder back
 * through onVYServiceStarted. Each publish id is matched to its acknowledgement through sending
 * and acked, and the two can arrive in either order. init must come before login, which uses the
 * kept context.
 */
package info.emm.messenger;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.telnenix.android.school.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The account's messaging client. Topics are chat ids: a message is published to its recipient
 * (a user's account id, or a group's id), and the client subscribes to its own account id. Every
 * message sent or received is stored in MessagesStorage and added to ChatManager's conversations;
 * the registered VYEventListeners hear of it on the UI thread.
 */
public class IMClient implements MQListener {
    /** Set by VYService when it starts connecting, so later start commands only broadcast. */
    public static boolean mqStarted = false;
    /**
     * Null until onVYServiceStarted runs. While it is null, SendMessage marks each message FAILED
     * and onConnect subscribes nothing.
     */
    public VYService.MQtoolsBinder mqBinder;

    /**
     * Volatile so that getInstance's unlocked read sees a fully built instance.
     */
    private static volatile IMClient Instance = null;
    private Context context;
    private String account;
    private String tokenId = "";
    private boolean netWorkStart = false;
    private final ArrayList<VYEventListener> listeners = new ArrayList<>();
    /** Messages published and not yet acknowledged, by publish id; acked holds early acks. */
    private final HashMap<Integer, MQ.VYMessage> sending = new HashMap<>();
    private final HashSet<Integer> acked = new HashSet<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the field is
     * read once into a local.
     */
    public static IMClient getInstance() {
        IMClient localInstance = Instance;
        if (localInstance == null) {
            synchronized (IMClient.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new IMClient();
                }
            }
        }
        return localInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds no
        // activity; login needs this set first.
        this.context = context.getApplicationContext();
        MessagesStorage.setApplicationContext(this.context);
    }

    /** Opens the account's history and starts VYService, which connects and subscribes. */
    public void login(String account, String tokenId) {
        this.account = account;
        this.tokenId = tokenId == null ? "" : tokenId;
        // The history is opened before the service starts, ahead of anything the connection brings
        // in.
        MessagesStorage.getInstance().openDatabase();
        Utilities.clientActivated = true;
        context.startService(new Intent(context, VYService.class));
    }

    public boolean isInit() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    public String getAccount() {
        return account;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getHost() {
        return Consts.host();
    }

    public int getPort() {
        return 1883;
    }

    public String getServiceStartBroadcastAction() {
        return "info.emm.messenger.VYService.STARTED";
    }

    public boolean isNetWorkStart() {
        return netWorkStart;
    }

    public void setNetWorkStart(boolean netWorkStart) {
        this.netWorkStart = netWorkStart;
    }

    public boolean isScreenOn() {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public void onVYServiceStarted(VYService.MQtoolsBinder binder) {
        mqBinder = binder;
    }

    public synchronized void registerEventListener(VYEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns a copy taken under the lock, so listeners can be registered while the UI thread
     * loops over them.
     */
    private synchronized ArrayList<VYEventListener> listeners() {
        return new ArrayList<>(listeners);
    }

    /** Stores the message as sent by this account and publishes it to its recipient. */
    public void SendMessage(final MQ.VYMessage message) {
        message.setFrom(account);
        MessagesStorage.getInstance().putDialogsAndMessages(message);
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                addToConversation(message);
            }
        });
        SerializedData data = new SerializedData();
        message.serializeToStream(data);
        // A missing binder counts as id -1, so the message fails like a refused publish.
        int mid = mqBinder == null ? -1 : mqBinder.publishMessage(data.toByteArray(), message.getTo());
        if (mid <= 0) {
            sendDone(message, MQ.VYMessage.Status.FAILED);
            return;
        }
        synchronized (sending) {
            // The acknowledgement can arrive before this block runs. If publish id 7 was acked
            // first, 7 sits in acked, remove returns true and the message succeeds here; otherwise
            // the message waits in sending for onPublishACK.
            if (!acked.remove(mid)) {
                sending.put(mid, message);
                return;
            }
        }
        sendDone(message, MQ.VYMessage.Status.SUCCESS);
    }

    private void sendDone(final MQ.VYMessage message, MQ.VYMessage.Status status) {
        message.setStatus(status);
        // The status is stored as the enum ordinal, so reordering the Status constants changes
        // what stored rows mean.
        MessagesStorage.getInstance().updateMessageSendState(message.getMsgId(), status.ordinal());
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                for (VYEventListener listener : listeners()) {
                    listener.onSendMessageResponse(message);
                }
            }
        });
    }

    /** Puts the message into its conversation, which is created when it is the chat's first. */
    private void addToConversation(MQ.VYMessage message) {
        // Runs on the UI thread. The chat id is "g" plus the group id, or "u" plus the other
        // party: account a sending to b and receiving from b both give "ub".
        MQ.VYMessage.ChatType chatType = message.getChatType();
        String chatId;
        if (chatType == MQ.VYMessage.ChatType.CHATTYPE_GROUP) {
            chatId = "g" + message.getTo();
        } else {
            chatId = "u" + (message.getDirect() == MQ.VYMessage.Direct.SEND ? message.getTo() : message.getFrom());
        }
        VYConversation conversation = ChatManager.getInstance().findConversation(chatId, chatType);
        if (conversation == null) {
            conversation = ChatManager.getInstance().createConversation(chatId, chatType);
        }
        conversation.addMessage(message);
        conversation.setMessage(message);
        conversation.setDate(message.getMsgTime());
        conversation.setLastMid(message.getMsgId());
        // Only received messages raise the unread count.
        if (message.getDirect() == MQ.VYMessage.Direct.RECEIVE) {
            conversation.setUnReadCount(conversation.getUnReadCount() + 1);
        }
    }

    @Override
    public void onConnect(int errorCode) {
        FileLog.d("emm", "IMClient onConnect " + errorCode);
        // Subscribes to the account's own id only after a connect that reports code 0.
        if (errorCode == 0 && mqBinder != null) {
            mqBinder.getMqToolsService().subscribe(account.toCharArray(), 1);
        }
    }

    @Override
    public void onDisConnect(int errorCode) {
        FileLog.d("emm", "IMClient onDisConnect " + errorCode);
    }

    @Override
    public void onLog(int level, String content) {
        FileLog.d("emm", content);
    }

    @Override
    public void onPublishACK(int mid) {
        MQ.VYMessage message;
        synchronized (sending) {
            message = sending.remove(mid);
            // An id that is not known yet is kept in acked, for SendMessage to find once it
            // records the message.
            if (message == null) {
                acked.add(mid);
                return;
            }
        }
        sendDone(message, MQ.VYMessage.Status.SUCCESS);
    }

    /** A message published to this account's topic: stored as received and unread. */
    @Override
    public void onMessageArrival(String topic, byte[] bytes) {
        SerializedData data = new SerializedData(bytes);
        // The leading int32 tells TLClassStore which type to build from the rest of the bytes.
        TLObject object = TLClassStore.Instance().TLdeserialize(data, data.readInt32());
        if (!(object instanceof MQ.VYMessage) || !((MQ.VYMessage) object).isValid()) {
            FileLog.e("emm", "unreadable message on " + topic);
            return;
        }
        final MQ.VYMessage message = (MQ.VYMessage) object;
        // These are set before storing, so the stored row shows the message as received, delivered
        // and unread.
        message.setDirect(MQ.VYMessage.Direct.RECEIVE);
        message.setStatus(MQ.VYMessage.Status.SUCCESS);
        message.setDelivered(true);
        message.setUnread(true);
        // Storage runs on the calling thread; the conversation update and the listeners follow on
        // the UI thread.
        MessagesStorage.getInstance().putDialogsAndMessages(message);
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                addToConversation(message);
                for (VYEventListener listener : listeners()) {
                    listener.onMessageArrival(message);
                }
            }
        });
    }
}
