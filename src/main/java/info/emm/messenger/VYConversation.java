/*
 * One chat's state: its prefixed id ("u" for single, "g" for group chats), chat type, latest
 * message, unread count, date, and in-memory lists of messages and image messages. Loading,
 * read-state, send-state and delete requests go to MessagesStorage, and media requests to
 * ChatManager, keyed by the prefixed id or a message id. Batch list updates are posted to the UI
 * thread and followed by a notification. Conversations sort newest date first and compare equal by
 * prefixed id.
 */
package info.emm.messenger;

import java.util.ArrayList;

public class VYConversation implements Comparable<VYConversation>{

    private double          date;
    private long last_mid;
    private MQ.VYMessage message;
    private int unReadCount;
    private String did;
    ArrayList<MQ.VYMessage> messages = new ArrayList<MQ.VYMessage>();

    ArrayList<MQ.VYMessage> imgMessages = new ArrayList<MQ.VYMessage>();

    public MQ.VYMessage.ChatType getChatType() {
        return chatType;
    }

    private MQ.VYMessage.ChatType                    chatType;

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }


    public MQ.VYMessage getMessage() {
        return message;
    }

    public void setMessage(MQ.VYMessage message) {
        this.message = message;
    }

    /**
     * Strips the one-letter prefix added by setChatID: setChatID("42", CHATTYPE_GROUP) stores
     * "g42", and this returns "42".
     */
    public String getChatID() {
        return did.substring(1);
    }
    String getInnerChatID() {
        return did;
    }
    /**
     * Stores the id as given, so it must already carry the "u" or "g" prefix that setChatID would
     * add.
     */
    void setInnerChatID(String chatID, MQ.VYMessage.ChatType type) {
        did = chatID;
        this.chatType = type;
    }
    public void setChatID(String chatID, MQ.VYMessage.ChatType type) {
       chatType = type;
        did = chatID;
        if(type == MQ.VYMessage.ChatType.CHATTYPE_GROUP)
        {
            did = "g" + chatID;
        }
        else
        {
            did = "u" + chatID;
        }
    }

    public double getDate() {
        return date;
    }

    public void setDate(double date) {
        this.date = date;
    }

    public long getLastMid() {
        return last_mid;
    }

    public void setLastMid(long lastMid) {
        last_mid = lastMid;
    }

    public ArrayList<MQ.VYMessage> getMessages()
    {
        return messages;
    }

    public int getMessageCount() {
        return messages.size() ;
    }

    public int getImageMessageCount() {
        return imgMessages.size() ;
    }

    public MQ.VYMessage getMessageByIndex(int index) {
        // An index past the end gives null, while a negative one still reaches ArrayList.get and
        // throws.
        return index < getMessageCount() ? messages.get(index) : null;
    }

    public MQ.VYMessage getImageMessageByIndex(int index) {
        return index < getImageMessageCount() ? imgMessages.get(index) : null;
    }

    public void loadMessages(int limit)
    {
        MessagesStorage.getInstance().getMessagesByChatId(did,0,limit);
    }

    public void loadMoreMessages(int limit)
    {
        // Starts from the id of the first held message, since addMessages inserts each loaded
        // batch at the front; with nothing held it loads from id 0 instead.
        if(messages.size() > 0)
            MessagesStorage.getInstance().getMessagesByChatId(getInnerChatID(),messages.get(0).getMsgId() ,limit);

        else
            loadMessages(limit);

    }

    public void setReadState(boolean bReaded) {
        if (bReaded == true) {
            MessagesStorage.getInstance().updateMessageReadState(getInnerChatID(),1);
            setUnReadCount(0);
        } else {
            MessagesStorage.getInstance().updateMessageReadState(getInnerChatID(),0);
            setUnReadCount(unReadCount);
        }
    }

    public void updateMessageSendState(long mid,int state)
    {
         MessagesStorage.getInstance().updateMessageSendState(mid,state);
    }
    public void deleteMessagesByChatId(String chatId,boolean Group)
    {
        MessagesStorage.getInstance().deleteMessagesByChatId(did);
    }

    public void deleteMessagesByMSGId(long msgId)
    {
        MessagesStorage.getInstance().deleteMessagesByMSGId(msgId,did);
    }

    public void getMedias()
    {
        ChatManager.getInstance().getMediaByChatId(did,chatType);
    }
    @Override
    public int compareTo(VYConversation chat) {
        // Sorts newest first: with dates 5 and 3 the newer one compares as -1 and is placed before
        // the older.
        return getDate() < chat.getDate() ? 1 : getDate() == chat.getDate() ? 0 : -1;
    }

    public int hashCode() {
        String s = did + "";
        return s.hashCode();
    }

    /**
     * Matches on the prefixed id, so a user and a group with the same raw id stay distinct.
     */
    public boolean equals(Object o) {
        VYConversation r = (VYConversation) o;
        return this.did == null ? r.did == null : this.did.equals(r.did);
    }

    void addMessage(MQ.VYMessage MSG)
    {
        // An outgoing message already in the list, matched by message id, is replaced in place so
        // status updates do not duplicate it; received messages are always appended.
        if(MSG.getDirect() == MQ.VYMessage.Direct.SEND)
        {
           if(messages.contains(MSG))
           {
               messages.set(messages.indexOf(MSG),MSG);
           }else
            {
                messages.add(MSG);
            }
        }else
        {
            messages.add(MSG);
        }

    }
    void addMessages(final ArrayList<MQ.VYMessage> msgs,final boolean bClear) {
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so the list changes there; with bClear the batch replaces
                // the list, otherwise it goes in front of what is held.
                if(bClear)
                {
                    messages.clear();
                }
                messages.addAll(0,msgs);
                // messages loaded notification
                NotificationCenter.getInstance().postNotificationName(1003);
            }
        });

    }

    void addImgMessages(final ArrayList<MQ.VYMessage> msgs,final boolean bClear) {
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole image list with the batch on the UI thread before the
                // notification is posted.
                imgMessages.clear();
                imgMessages.addAll(0,msgs);
                // media loaded notification
                NotificationCenter.getInstance().postNotificationName(1006);
            }
        });

    }
}
