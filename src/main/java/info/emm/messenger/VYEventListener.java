package info.emm.messenger;

/** Told by IMClient, on the UI thread, of each message that arrives and each send's outcome. */
public interface VYEventListener {
    void onMessageArrival(MQ.VYMessage message);

    void onSendMessageResponse(MQ.VYMessage message);
}
