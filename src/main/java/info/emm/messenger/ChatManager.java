/*
 * Keeps one shared in-memory list of chat conversations that is filled page by page from
 * MessagesStorage. Storage results come back through the package-private process methods. These
 * update the list and its lookup maps on the UI thread and post NotificationCenter events with
 * numeric ids. Conversations opened by the UI before they appear in the list wait in a separate
 * cache until findConversation or createConversation adds them. Every change to the list resets
 * the paging offset to its size.
 */
package info.emm.messenger;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class ChatManager {

    // 单例模式
    static ChatManager _Instance = null;

    /**
     * Start row for the next page read from storage. After two pages of 20 are loaded it is 40.
     */
    int _offset = 0;
    int _pagesize = 20;

    /**
     * Display order with the most recent first: getConversation, findConversation and
     * createConversation all insert at index 0.
     */
    ArrayList<VYConversation> conversations = new ArrayList<VYConversation>();

    /**
     * Conversations present in the list, keyed by chat id with a "g" prefix for groups and "u" for
     * other chats. processDelConversation removes entries from this map and the list together.
     */
    ConcurrentHashMap<String, VYConversation> map = new ConcurrentHashMap<String, VYConversation>(100, 1.0f, 2);        // id => dia
    /**
     * Conversations handed out by getConversation that are not yet in the list. The same object is
     * returned for repeated requests until findConversation promotes it.
     */
    ConcurrentHashMap<String, VYConversation> tempMap = new ConcurrentHashMap<String, VYConversation>(100, 1.0f, 2);    // 缓存对话


    /**
     * Creates the single instance lazily. The second null check under the class lock keeps two
     * racing threads from each constructing one.
     */
    public static ChatManager getInstance() {
        ChatManager localInstace = _Instance;
        if (localInstace == null) {
            synchronized (ChatManager.class) {
                localInstace = _Instance;
                if (localInstace == null) {
                    _Instance = localInstace = new ChatManager();
                }
            }
        }
        return localInstace;
    }

    // 私有的构造器
    private ChatManager() {

    }

    private void setOffset(int chaOffset) {
        this._offset = chaOffset;
    }

    public void setChatOptions(int pagesize) {
        this._pagesize = pagesize;
    }

    /**
     * Nothing is returned here. The list grows and _offset advances only when processAllConversion
     * runs.
     */
    public void loadAllConversations() {

        Log.d("emm", "offset=" + this._offset);
        MessagesStorage.getInstance().getDialogs(this._offset, this._pagesize);
    }

    public void loadMoreConversations() {
        // Paging forward depends on _offset having advanced since the previous load.
        this.loadAllConversations();
    }

    /**
     * 构建对象
     */
    void processAllConversion(final ArrayList<VYConversation> arr) {

        // Runs on the UI thread so the list, the map and the offset change where the UI reads
        // them.
        Utilities.RunOnUIThread(new Runnable() {
            public void run() {

                conversations.addAll(arr);

                // Indexes the whole list, not only arr. Entries already present are put again with
                // the same objects.
                for (int i = 0; i < conversations.size(); i++) {
                    map.put(conversations.get(i).getInnerChatID(), conversations.get(i));
                }

                _offset = conversations.size();

                // 发送通知
                NotificationCenter.getInstance().postNotificationName(1000);
            }
        });

    }

    public int getCount() {
        return conversations.size();
    }

    public VYConversation getConversationByIndex(int index) {
        // An index at or past the end gives null. A negative index is passed on to ArrayList.get.
        if (index < this.getCount()) {
            return conversations.get(index);
        }
        return null;
    }

    /**
     * 会话作为界面准备的
     */
    public VYConversation getConversation(String chatID, MQ.VYMessage.ChatType chatType) {
        String tempChatId = "";
        // Builds the map key: chat id 42 as a group becomes "g42", and any other chat type gives
        // "u42".
        if (chatType == MQ.VYMessage.ChatType.CHATTYPE_GROUP) {
            tempChatId = "g" + chatID;
        } else {
            tempChatId = "u" + chatID;
        }

        VYConversation dia;
        // A listed conversation is moved to the front so the list shows the most recently opened
        // chat first.
        if (map.containsKey(tempChatId)) {
            conversations.remove(map.get(tempChatId));
            conversations.add(0, map.get(tempChatId));

            dia = map.get(tempChatId);
        } else {


            /* 缓存起来 */
            dia = tempMap.get(tempChatId);
            // Raw chatID goes to setChatID here, while the prefixed key is used only for the
            // cache.
            if (dia == null) {
                dia = new VYConversation();
                dia.setChatID(chatID, chatType);

                tempMap.put(tempChatId, dia);
            }
        }

        _offset = conversations.size();

        return dia;
    }

    /**
     * 查找Conversation
     */
    VYConversation findConversation(String chatID, MQ.VYMessage.ChatType chatType) {

        VYConversation conversation = null;
        // chatID must already be the prefixed key. A tempMap hit is added to map and to the front
        // of the list, and it also stays in tempMap. A miss in both returns null and changes
        // nothing.
        if (map.containsKey(chatID)) {
            conversation = map.get(chatID);
        } else if (tempMap.containsKey(chatID)){
            conversation = tempMap.get(chatID);
            map.put(chatID, conversation);

            conversations.add(0, conversation);
            _offset = conversations.size();
        }

        return conversation;
    }

    /**
     * 创建对象
     */
    VYConversation createConversation(String chatID, MQ.VYMessage.ChatType chatType) {

        VYConversation dia = new VYConversation();
        // chatID serves as both the inner id and the map key, so it is expected in the prefixed
        // form.
        dia.setInnerChatID(chatID, chatType);

        // 放入到 hash表 - 方便查询
        map.put(chatID, dia);
        conversations.add(0, dia);

        _offset = conversations.size();

        return dia;
    }

    public void deleteConversation(VYConversation conversation) {
        // Only storage is asked to delete. The in-memory removal happens in
        // processDelConversation.
        MessagesStorage.getInstance().deleteDialogByChatId(conversation.getInnerChatID());
    }

    public void deleteConversation(String chatid, boolean isGroup) {
        String _chatid = isGroup ? "g"+chatid : "u"+chatid;
        MessagesStorage.getInstance().deleteDialogByChatId(_chatid);
    }

    /**
     * 删除Chat
     * @param chatid
     * @param isSuccess
     */
    void processDelConversation(final String chatid, final boolean isSuccess) {
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // When chatid is not in map, nothing is removed and no notification is posted.
                VYConversation chat = map.get(chatid);
                if (null != chat) {
                    int index = conversations.indexOf(chat);
                    if (index != -1) {
                        conversations.remove(index);
                    }

                    map.remove(chatid);

                    setOffset(conversations.size());

                    // Event 1001 carries isSuccess, although the entry has already been removed
                    // whatever that value is.
                    NotificationCenter.getInstance().postNotificationName(1001, new Object[]{isSuccess});
                }
            }
        });
    }

    /**
     * 删除消息
     * @param isSuccess 是否成功
     * @param msgid 消息ID
     * @param chatid 消息聊天id
     *
     */
    void processDelMessage(final boolean isSuccess, final long msgid, final String chatid) {
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    VYConversation chat = map.get(chatid);
                    for (int i = 0; i < chat.getMessages().size(); i++) {
                        MQ.VYMessage msg = chat.getMessageByIndex(i);
                        if (msg.getMsgId() == msgid) {
                            chat.getMessages().remove(i);
                        }
                    }

                    // The conversation's latest message becomes the last one remaining, or null
                    // when none remain. Only the non-empty case writes to storage.
                    if (chat.getMessages().size() == 0) {
                        chat.setMessage(null);
                    } else {
                        chat.setMessage(chat.getMessages().get(chat.getMessages().size() - 1));
                        MessagesStorage.getInstance().putDialogsAndMessages(chat.getMessages().get(chat.getMessages().size() - 1));
                    }

                    NotificationCenter.getInstance().postNotificationName(1007, new Object[]{isSuccess});
                } else {
                    NotificationCenter.getInstance().postNotificationName(1007, new Object[]{isSuccess});
                }
            }
        });
    }

    void processGetMessages(final ArrayList<MQ.VYMessage> messages, final long firstid, final String chatid) {

        // An empty page returns without touching any conversation.
        if (messages.size() == 0) {
            return;
        }

        // Reverses the caller's list in place before handing it to the conversation.
        Collections.reverse(messages);
        VYConversation chat = map.get(chatid);

        if (null != chat) {
            // firstid 0 passes true to addMessages, and any other firstid passes false.
            if (firstid == 0) {
                chat.addMessages(messages, true);
            } else {
                chat.addMessages(messages, false);
            }
        } else {
            Log.d("emm", "chatid=" + chatid);
        }

    }

    void processGetUnReadCount(final int unReadCount) {
        Utilities.RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Event 1005 carries the unread count.
                NotificationCenter.getInstance().postNotificationName(1005, new Object[]{unReadCount});
            }
        });
    }

    /****************
     * Relation to Image
     ****************/

    void processGetMedias(ArrayList<MQ.VYMessage> messages, String chatid) {
        VYConversation chat = map.get(chatid);
        // Reverses the caller's list in place, then adds the messages as image messages with
        // false.
        Collections.reverse(messages);
        chat.addImgMessages(messages, false);
    }

    public void getMediaByChatId(String did, MQ.VYMessage.ChatType chatType) {
        MessagesStorage.getInstance().getMediaByChatId(did);
    }

    void clear() {
        // Restores the initial paging values and empties all three collections, so the next load
        // starts again from the first page.
        _offset = 0;
        _pagesize = 20;
        conversations.clear();
        map.clear();
        tempMap.clear();
    }
}
