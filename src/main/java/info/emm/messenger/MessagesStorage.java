/*
 * Keeps a per-account SQLite cache of chat messages, one row per conversation (dialog) and image
 * messages (media), for a process-wide singleton. The application context must be set and
 * openDatabase posted before any other call can do work, because every other runnable returns
 * early while the database is null. Chat ids are stored with a prefix: "u" plus the peer for
 * single chats and "g" plus the group for group chats, and readers match rows on these prefixed
 * ids. Message and dialog writes go through putDialogsAndMessages, which fills all three tables in
 * one transaction. Most reads hand their rows to ChatManager callbacks; two reads block on a
 * CountDownLatch and return the object the queued read filled.
 */
package info.emm.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import info.emm.SQLite.SQLiteCursor;
import info.emm.SQLite.SQLiteDatabase;
import info.emm.SQLite.SQLiteException;
import info.emm.SQLite.SQLitePreparedStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

/**
 * Every database statement is posted to storageQueue. Results reach the caller through ChatManager
 * callbacks rather than return values, except getMessagesByMid and getDialogByChatId, which wait
 * for their read and return what it filled.
 */
public class MessagesStorage {

    /**
     * Held statically so the singleton can reach the files directory and shared preferences;
     * openDatabase dereferences it, so setApplicationContext must be called first.
     */
    private static volatile Context _applicationContext = null;

    /**
     * Per-account database file under the app files directory, assigned inside the openDatabase
     * runnable.
     */
    private File cacheFile;
    /**
     * Queue that runs the database work posted by the methods below; its priority is set in the
     * constructor.
     */
    public DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    /**
     * Loaded from the "dbconfig" preferences on open and forced to true, both in memory and on
     * disk, when the database file does not exist yet.
     */
    private boolean appliedDialogFix = false;
    /**
     * Guards openDatabase against a second open; cleanUp resets it so the database can be opened
     * again, for example with a different account's file.
     */
    private boolean database_opened = false;
    /**
     * Null until openDatabase has run and again after cleanUp; most runnables check it and return
     * without effect or callback when it is null.
     */
    private SQLiteDatabase database;
    /**
     * Pool of byte buffers used for serializing messages; each getFreeBuffer is handed back with
     * reuseFreeBuffer once the statement has stepped.
     */
    private BuffersStorage buffersStorage = new BuffersStorage();

    public MessagesStorage() {
        // The priority is set here, before any runnable is posted to the queue.
        storageQueue.setPriority(10);

    }
    private static volatile MessagesStorage Instance = null;
    /**
     * Lazy double-checked singleton: the volatile field makes a fully built instance visible to
     * other threads, and the local copy avoids a second volatile read on the fast path.
     */
    public static MessagesStorage getInstance() {
        MessagesStorage localInstance = Instance;
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MessagesStorage();
                }
            }
        }
        return localInstance;
    }

    /**
     * Needs to be called before openDatabase, which reads the files directory and preferences from
     * this context.
     */
    public static void setApplicationContext(Context sApplicationContext) {
        _applicationContext = sApplicationContext;
    }

    public static Context getApplicationContext(){
        return _applicationContext;
    }

    // Escapes single quotes so the value can be placed inside a quoted SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null argument into the text "null" rather than throwing; doubling
        // quotes turns O'Neil into O''Neil, so the value stays inside its '...' literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Only posts the open and returns at once; calls made meanwhile can still find database null
     * in their runnables and do nothing.
     */
    public void openDatabase() {
        FileLog.d("emm", "openDatabase begin 1");
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                FileLog.d("emm", "openDatabase begin2");
                // Repeated calls are no-ops until cleanUp clears the flag; the flag is set before
                // opening, so a failed open also blocks retries until cleanUp.
                if (database_opened) {return;}
                database_opened = true;
                FileLog.d("emm", "real open database*************");
                System.out.println("app=" +getApplicationContext().getFilesDir()  );
                // One file per account, so the account must already be known; account 42 gives
                // cache_42.db.
                String dbName = "cache_" + IMClient.getInstance().getAccount() + ".db";
                cacheFile = new File(getApplicationContext().getFilesDir(), dbName);
                FileLog.d("emm", dbName);
                cacheFile.getAbsolutePath();
                boolean createTable = false;
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("dbconfig", 0);
                appliedDialogFix = preferences.getBoolean("appliedDialogFix", false);

                // A missing file means a first run for this account, so the tables are created
                // below and the preference is stored as true; a failure to store it is only
                // logged.
                if (!cacheFile.exists()) {
                    createTable = true;
                    try{
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("appliedDialogFix", true);
                        appliedDialogFix = true;
                        editor.commit();
                    } catch(Exception e) {
                        FileLog.e("emm", e);
                    }

                }

                // Any failure while opening or creating tables is only logged, and database_opened
                // stays true.
                try {
                    database = new SQLiteDatabase(cacheFile.getPath(), getApplicationContext());
                    // secure_delete makes SQLite overwrite deleted content; temp_store 1 keeps
                    // temporary tables and indices in files rather than memory.
                    database.executeFast("PRAGMA secure_delete = ON").stepThis().dispose();
                    database.executeFast("PRAGMA temp_store = 1").stepThis().dispose();

                    if (createTable) {
                        // messages is keyed by mid, with uid holding the prefixed chat id,
                        // read_state 0 for unread, send_state the Status ordinal, date the time as
                        // a double and out the Direct ordinal.
                        database.executeFast("CREATE TABLE messages(mid INTEGER PRIMARY KEY, uid TEXT, read_state INTEGER, send_state INTEGER, date INTEGER, data BLOB, out INTEGER)").stepThis().dispose();
                        // dialogs holds one row per prefixed chat id, pointing at its latest
                        // message through last_mid, with chat_type the ChatType ordinal.
                        database.executeFast("CREATE TABLE dialogs(did TEXT PRIMARY KEY, date INTEGER, last_mid INTEGER,chat_type INTEGER)").stepThis().dispose();
                        database.executeFast("CREATE TABLE media(mid INTEGER PRIMARY KEY, uid TEXT, date INTEGER, data BLOB)").stepThis().dispose();
                        database.executeFast("CREATE TABLE media_counts(uid INTEGER PRIMARY KEY, count INTEGER)").stepThis().dispose();
                    } else {
                        // For an existing file, no tables are created or altered; only
                        // sqlite_master is queried for a table named params.
                        SQLiteCursor cursor = database.queryFinalized("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='params'");

                        if (cursor.next()) {
                            int count = cursor.intValue(0);
                        }
                        cursor.dispose();
                    }
                } catch(Exception e) {
                    FileLog.e("emm", e);
                }

                FileLog.d("emm", "openDatabase end***********");

                // Runs inside this runnable, right after the open, so rows still carrying
                // send_state 0 from an earlier session are rewritten to 2 before work posted later
                // can read them.
                updateMessageFailState();

            }
        });
    }

    /**
     * Closes and forgets the database and clears the open flag, so a later openDatabase creates a
     * new connection.
     */
    public void cleanUp() {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database_opened = false;
                    return;
                }
                database.close();
                database = null;
                database_opened = false;
            }
        });
    }

    /**
     * Removes the dialog row and all of its message and media rows, then reports true to
     * ChatManager; any exception reports false instead. With no database there is no callback at
     * all.
     */
    public void deleteDialogByChatId(final String did) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (database == null) {
                        return;
                    }
                    // did must be the stored prefixed id, such as "u42" or "g7", or no row
                    // matches.
                    database.executeFast("DELETE FROM dialogs WHERE did = '" + escapeSql(did) + "'").stepThis().dispose();
                    database.executeFast("DELETE FROM messages WHERE uid = '" + escapeSql(did) + "'").stepThis().dispose();
                    database.executeFast("DELETE FROM media where uid = '" + escapeSql(did) + "'").stepThis().dispose();
                    ChatManager.getInstance().processDelConversation(did,true);
                } catch (Exception e) {
                    ChatManager.getInstance().processDelConversation(did,false);
                    FileLog.e("emm", e);
                }
            }
        });
    }

    /**
     * Deletes only the chat's messages: the dialogs row and the media rows stay, and no callback
     * is made.
     */
    public void deleteMessagesByChatId(final String did) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (database == null) {
                        return;
                    }
                    database.executeFast("DELETE FROM messages WHERE uid = '" + escapeSql(did) + "'").stepThis().dispose();
                } catch (Exception e) {
                    FileLog.e("emm", e);
                }
            }
        });


    }

    /**
     * Deletes by primary key and reports the outcome with the message and chat ids; the dialogs
     * row, including its last_mid, is left as it was.
     */
    public void deleteMessagesByMSGId(final long Msgid,final String did) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (database == null) {
                        return;
                    }
                    database.executeFast("DELETE FROM messages WHERE mid = " + Msgid).stepThis().dispose();
                    ChatManager.getInstance().processDelMessage(true,Msgid,did);
                } catch (Exception e) {
                    ChatManager.getInstance().processDelMessage(false,Msgid,did);
                    FileLog.e("emm", e);
                }
            }
        });


    }

    /**
     * Loads the chat's image messages, newest mid first, and hands them with the chat id to
     * processGetMedias. A single-chat message gets the stored uid back as "to" when it was sent
     * and as "from" when it was received; other chat types always get it as "to". The stored value
     * still carries its "u" or "g" prefix.
     */
    public void getMediaByChatId(final String chatId){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                if(database == null)
                    return;
                ArrayList<MQ.VYMessage> res = new ArrayList<MQ.VYMessage>();
                try{
                    // Each data blob starts with a constructor id, which is read first and passed
                    // to TLdeserialize to pick the message class.
                    SQLiteCursor cursor = database.queryFinalized(String.format(Locale.US, "SELECT mid, uid, date, data FROM media WHERE uid = '%s' ORDER BY mid desc", escapeSql(chatId)));

                    while (cursor.next()) {
                        byte[] messageData = cursor.byteArrayValue(3);
                        if (messageData != null) {
                            SerializedData data = new SerializedData(messageData);
                            MQ.VYMessage message = (MQ.VYMessage) TLClassStore.Instance().TLdeserialize(data, data.readInt32());
                            Log.d("emm", "message=" + message);
                            message.setMsgId(cursor.longValue(0));
                            // Read as a double because putDialogsAndMessages stores the time with
                            // bindDouble.
                            message.setMsgTime(cursor.doubleValue(2));
                            if(message.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_SINGLE){
                                if(message.getDirect() == MQ.VYMessage.Direct.SEND) {
                                    message.setTo(cursor.stringValue(1));
                                }else {
                                    message.setFrom(cursor.stringValue(1));
                                }
                            }else {
                                message.setTo(cursor.stringValue(1));
                            }
                            res.add(message);
                        }
                    }
                    cursor.dispose();
                    ChatManager.getInstance().processGetMedias(res,chatId);

                }catch(SQLiteException e){
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Pages backward through a chat. fistid 0 returns the newest limit rows; otherwise only rows
     * with mid below fistid are returned. For example, fistid 100 and limit 20 give up to 20 rows
     * with mid 99 and lower, newest first. fistid is passed to the callback so the caller can tell
     * a first page from an older one.
     */
    public void getMessagesByChatId(final String chatId,  final long fistid, final int limit) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                FileLog.d("emm", "getMessages");
                ArrayList<MQ.VYMessage> res = new ArrayList<MQ.VYMessage>();
                try {


                    if (database == null) {
                        return;
                    }
                    SQLiteCursor cursor;
                    // 0 works as the "no cursor" marker, which assumes no stored message has mid
                    // 0.
                    if(fistid == 0) {
                        cursor = database.queryFinalized(String.format(Locale.US, "SELECT read_state, data, send_state, mid, date FROM messages WHERE uid = '%s' ORDER BY mid desc limit %d", escapeSql(chatId),limit));
                    }
                    else {
                        cursor = database.queryFinalized(String.format(Locale.US, "SELECT read_state, data, send_state, mid, date FROM messages WHERE uid = '%s' and mid < %d ORDER BY mid desc limit %d", escapeSql(chatId), fistid,limit));
                    }

                    while (cursor.next()) {
                        byte[] messageData = cursor.byteArrayValue(1);
                        if (messageData != null) {
                            SerializedData data = new SerializedData(messageData);
                            MQ.VYMessage message = (MQ.VYMessage) TLClassStore.Instance().TLdeserialize(data, data.readInt32());
                            cursor.intValue(0);
                            // Rows whose body deserializes to null are skipped and do not count
                            // toward limit in the returned list.
                            if(message.getBody() == null){
                                FileLog.d("emm", "getMessagesByChatId read message from db exception");
                                continue;
                            }
                            // send_state holds the Status ordinal written by
                            // putDialogsAndMessages, so valueOf maps it back to the same constant.
                            message.setStatus(MQ.VYMessage.Status.valueOf(cursor.intValue(2)));
                            message.setMsgId(cursor.longValue(3));
                            message.setMsgTime(cursor.longValue(4));


                            res.add(message);
                        }
                    }
                    cursor.dispose();
                    FileLog.d("emm", "chatid=" + chatId+" res=" + res.size());
                    ChatManager.getInstance().processGetMessages(res,fistid,chatId);

                } catch (Exception e) {
                    res.clear();
                    FileLog.e("emm", e);
                }finally {
                    FileLog.e("emm", "getMessages end");
                }

            }
        });

    }

    /**
     * Blocks the calling thread until the queued read finishes, then returns a new VYMessage. If
     * no row matches, or the read fails, its fields stay at their defaults. msgid is compared as
     * quoted text against the mid column.
     */
    public MQ.VYMessage getMessagesByMid(final String msgid) {
        final MQ.VYMessage message = new MQ.VYMessage();
        final CountDownLatch read = new CountDownLatch(1);
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {

                FileLog.d("emm", "getMessages");
                try {

                    String sql = String.format(Locale.US, "SELECT read_state, data, send_state, mid, date FROM messages WHERE mid = '%s'", escapeSql(msgid));
                    SQLiteCursor cursor = database.queryFinalized(sql);
                    while (cursor.next()) {
                        byte[] messageData = cursor.byteArrayValue(1);
                        if (messageData != null) {
                            SerializedData data = new SerializedData(messageData);
                            int i= cursor.intValue(0);
                            data.readInt32(); // the constructor id that the stored data begins with
                            // Fills the object created before posting, in place, because the
                            // caller already holds that reference.
                            message.readParams(data);
                            message.setMsgId(cursor.longValue(3));
                            message.setMsgTime(cursor.longValue(4));
                        }
                    }

                    cursor.dispose();


                } catch (Exception e) {
                    FileLog.e("emm", e);
                }finally {
                    FileLog.e("emm", "getMessages end");
                    // Counted down in finally so the waiting caller is released even when the
                    // query throws.
                    read.countDown();
                }
            }
        });
        awaitRead(read);
        return message;
    }

    /** Waits until a read posted to storageQueue has filled the object that it returns. */
    private static void awaitRead(CountDownLatch read) {
        try {
            // An interrupt ends the wait early; the caller then gets the object in whatever state
            // the read has reached.
            read.await();
        } catch (InterruptedException e) {
            FileLog.e("emm", e);
        }
    }

    /**
     * Runs on whatever thread calls it and does not post itself; updateMessageSendState posts it
     * to the queue. Exceptions are logged and the statement is always disposed.
     */
    private void updateMessageStateInternal(long msgId, int status) {
        if (database == null) {
            return;
        }
        SQLitePreparedStatement state = null;
        try {
            state = database.executeFast("UPDATE messages SET send_state = ? WHERE mid = ?");
            state.bindInteger(1, status);
            System.out.println("进来了！！！");
            state.bindLong(2, msgId);
            state.step();
        } catch(Exception e){
            FileLog.e("emm", e);
        }finally {
            if (state != null) {state.dispose();}
        }
    }

    /**
     * Called from the openDatabase runnable; every row with send_state 0 gets send_state 2,
     * whatever chat it belongs to.
     */
    public void updateMessageFailState(){
        if (database == null) {
            return;
        }
        SQLitePreparedStatement state = null;
        try {
            state = database.executeFast("UPDATE messages SET send_state = 2 WHERE send_state = 0");
            state.step();
        } catch(Exception e){
            FileLog.e("emm", e);
        }finally {
            if (state != null) {state.dispose();}
        }
    }

    /**
     * The null check runs on the calling thread at call time, before posting. The update then sets
     * read_state for every message of the chat, incoming and outgoing alike.
     */
    public void updateMessageReadState(final String chatid,final int ReadStatus){
        if (database == null) {
            return;
        }
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                SQLitePreparedStatement state = null;
                try {
                    state = database.executeFast("UPDATE messages SET read_state = ? WHERE uid = ?");
                    state.bindInteger(1, ReadStatus);
                    state.bindString(2,chatid);
                    state.step();
                } catch(Exception e){
                    FileLog.e("emm", e);
                }finally {
                    if (state != null) {state.dispose();}
                }
            }
        });


    }

    /**
     * Replaces only the serialized blob of the row with this mid, which is bound as a double; all
     * other columns keep their values.
     */
    public void updateMessageListenByMid(final double mid,final MQ.VYMessage message){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                SQLitePreparedStatement state = null;
                try {
                    state = database.executeFast("UPDATE messages SET data = ? WHERE mid = ?");
                    // The buffer is sized from getObjectSize so the whole serialized message fits,
                    // and it goes back to the pool after step.
                    ByteBufferDesc data = buffersStorage.getFreeBuffer(message.getObjectSize());
                    message.serializeToStream(data);
                    state.bindByteBuffer(1, data.buffer);
                    state.bindDouble(2, mid);
                    state.step();
                    buffersStorage.reuseFreeBuffer(data);
                }catch(Exception e){
                    FileLog.e("emm",e);
                }finally {
                    if (state != null) {state.dispose();}
                }

                return;
            }
        });
    }


    /**
     * Posts the update and returns null at once; the update has not run yet when this returns.
     */
    public Integer updateMessageSendState(final long msgId, final int status) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateMessageStateInternal(msgId, status);
            }
        });
        return null;
    }

    /**
     * Counts unread incoming messages (read_state 0 and out 0, the first Direct ordinal) and
     * passes only the count to processGetUnReadCount, without the chat id. Exceptions are
     * swallowed and no callback is made.
     */
    public void getUnreadCount(final String chatid){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (database == null) {
                        return;
                    }
                    SQLiteCursor cursor = database.queryFinalized(String.format(Locale.US, "SELECT count(*) FROM messages where read_state = 0 and out = 0 and uid = '%s' ", escapeSql(chatid)));
                    if (cursor.next()){
                        int unReadCount = cursor.intValue(0);
                        ChatManager.getInstance().processGetUnReadCount(unReadCount);
                    }

                    cursor.dispose();
                } catch (Exception e){

                }
            }
        });
    }

    /**
     * Pages dialogs by date, newest first; offset 20 with pagesize 10 returns the 21st to 30th
     * dialogs. Then, for each dialog, it loads the last message and counts unread incoming
     * messages, so a page of n dialogs costs 1 + 2n queries before processAllConversion gets the
     * list.
     */
    public void getDialogs(final int offset, final int pagesize){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                FileLog.d("emm", "getMessages");
                ArrayList<VYConversation> res = new ArrayList<VYConversation>();
                try {

                    SQLiteCursor cursor = database.queryFinalized(String.format(Locale.US, "SELECT did, date, last_mid, chat_type FROM dialogs ORDER BY date DESC limit %d offset %d", pagesize, offset));

                    while (cursor.next()) {
                        VYConversation dia = new VYConversation();
                        String chatid = cursor.stringValue(0);
                        dia.setDate(cursor.longValue(1));
                        dia.setLastMid(cursor.longValue(2));
                        dia.setInnerChatID(chatid,MQ.VYMessage.ChatType.valueOf(cursor.intValue(3)));
                        res.add(dia);
                    }
                    cursor.dispose();

                    for(int i = 0; i < res.size(); ++i){
                        // If the last_mid row no longer exists, that dialog is passed on without a
                        // message.
                        cursor = database.queryFinalized(String.format(Locale.US, "SELECT data FROM messages where mid = " + res.get(i).getLastMid()));
                        if(cursor.next()){
                            SerializedData data = new SerializedData(cursor.byteArrayValue(0));
                            MQ.VYMessage mes = (MQ.VYMessage) TLClassStore.Instance().TLdeserialize(data,data.readInt32());
                            res.get(i).setMessage(mes);
                        }
                        cursor.dispose();
                    }


                    for(int i = 0; i < res.size(); ++i){
                        // getInnerChatID is expected to give back the prefixed id stored in uid,
                        // or the count comes out 0.
                        cursor = database.queryFinalized(String.format(Locale.US, "SELECT count(*) FROM messages where read_state = 0 and out = 0 and uid = '%s' ",escapeSql(res.get(i).getInnerChatID())));
                        if (cursor.next()) {
                            res.get(i).setUnReadCount(cursor.intValue(0));
                        }
                        cursor.dispose();
                    }
                    ChatManager.getInstance().processAllConversion(res);

                } catch (Exception e) {
                    res.clear();
                    FileLog.e("emm", e);
                }finally {
                    // On failure the list is cleared and processAllConversion is not called.
                    FileLog.e("emm", "getDialog end");
                }

            }
        });
    }

    /**
     * Blocks until the queued read finishes and returns the filled dialog. When the database is
     * null, the latch is released at once and an empty object comes back.
     */
    public VYConversation getDialogByChatId(final String chatid) {
        final VYConversation dia = new VYConversation();
        final CountDownLatch read = new CountDownLatch(1);
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    read.countDown();
                    return;
                }
                // The dialog is filled while its monitor is held.
                synchronized (dia) {
                    FileLog.d("emm", "getMessages");
                    try {
                        // The inner join drops a dialog whose last message row is missing, so in
                        // that case no fields are set from the dialogs row.
                        SQLiteCursor cursor = database.queryFinalized(String.format(Locale.US, "SELECT d.did, d.date, d.last_mid, m.data, d.chat_type FROM dialogs d JOIN messages m ON m.mid = d.last_mid where d.did='%s' ", escapeSql(chatid)));
                        while (cursor.next()) {
                            String chatid = cursor.stringValue(0);
                            dia.setDate(cursor.longValue(1));
                            dia.setLastMid(cursor.longValue(2));
                            SerializedData data = new SerializedData(cursor.byteArrayValue(3));
                            MQ.VYMessage mes = (MQ.VYMessage) TLClassStore.Instance().TLdeserialize(data,data.readInt32());
                            dia.setMessage(mes);
                            dia.setInnerChatID(chatid,MQ.VYMessage.ChatType.valueOf(cursor.intValue(4)));
                        }
                        cursor.dispose();
                        // Uses the id set from the joined row; if no row matched, the id is
                        // whatever an empty VYConversation holds.
                        cursor = database.queryFinalized(String.format(Locale.US, "SELECT count(*) FROM messages where read_state = 0 and out = 0 and uid = '%s' ",escapeSql(dia.getInnerChatID())));
                        if (cursor.next()) {
                            dia.setUnReadCount(cursor.intValue(0));
                        }
                        cursor.dispose();
                    } catch (Exception e) {
                        FileLog.e("emm", e);
                    }finally {
                        FileLog.e("emm", "getDialog end");
                        // Released in finally so the waiting caller returns even after an
                        // exception.
                        read.countDown();
                    }

                    return;
                }
            }
        });
       awaitRead(read);
       return dia;
    }

    /**
     * Looks up the dialog whose did equals the given number, formatted without quotes, and fills a
     * local VYConversation through setChatID.
     */
    public void getDialogByMid(final int mid) {
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                FileLog.d("emm", "getMessages");
                try {
                    SQLiteCursor cursor = database.queryFinalized(String.format(Locale.US, "SELECT did, date, last_mid,chat_type FROM dialogs where did = %d ORDER BY date DESC", mid));
                    VYConversation dia = new VYConversation();
                    if (cursor.next()){
                        String chatid = cursor.stringValue(0);
                        dia.setDate(cursor.longValue(1));
                        dia.setLastMid(cursor.longValue(2));

                        dia.setChatID(chatid,MQ.VYMessage.ChatType.valueOf(cursor.intValue(3)));
                    }
                    cursor.dispose();
                } catch (Exception e) {
                    FileLog.e("emm", e);
                }finally {
                    FileLog.e("emm", "getDialog end");
                }

            }
        });
    }

    /**
     * Writes one message atomically: its messages row, the dialogs row of its chat and, for
     * images, a media row. REPLACE overwrites a row with the same key, so writing a message again
     * updates it. The dialog row takes this message's date and mid even when it is older than the
     * one stored. A single chat sent to 42 or received from 42 is keyed "u42"; group 7 is keyed
     * "g7".
     */
    public void putDialogsAndMessages(final MQ.VYMessage message){
        if(message == null)
            return;
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }

                try {
                    // Invalid messages are dropped with only a log line; nothing is written.
                    if (!message.isValid()) {
                        Log.d("emm", "error msg*******************");
                        return;
                    }
                    Log.d("emm", message.getType().ordinal() + "");
                    if (database == null) {
                        Log.d("emm", "db is null");
                        return;
                    }
                    database.beginTransaction();
                    SQLitePreparedStatement state = database.executeFast("REPLACE INTO messages VALUES(?, ?, ?, ?, ?, ?, ?)");
                    // requery resets the prepared statement before the parameters are bound.
                    state.requery();
                    ByteBufferDesc data = buffersStorage.getFreeBuffer(message.getObjectSize());
                    message.serializeToStream(data);

                    state.bindLong(1, message.getMsgId());
                    if (message.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_SINGLE) {
                        if(message.getDirect() == MQ.VYMessage.Direct.SEND){
                            state.bindString(2, "u" + message.getTo());
                        }else{
                            state.bindString(2, "u" + message.getFrom());
                        }
                    }else{
                        state.bindString(2, "g" + message.getTo());
                    }
                    // read_state is 0 when the message is unread and 1 otherwise.
                    state.bindInteger(3, message.isUnread() ? 0 : 1);
                    // Enums are stored by ordinal, so reordering the Status, Direct or ChatType
                    // constants changes the meaning of rows already stored.
                    state.bindInteger(4, message.getStatus().ordinal());
                    // The time goes in as a double, and the readers take it back with doubleValue
                    // or longValue.
                    state.bindDouble(5, message.getMsgTime());
                    state.bindByteBuffer(6, data.buffer);
                    // The out column receives the Direct ordinal, which the unread counts compare
                    // with 0.
                    state.bindInteger(7, message.getDirect().ordinal());

                    state.step();
                    buffersStorage.reuseFreeBuffer(data);
                    state.dispose();

                    state = database.executeFast("REPLACE INTO dialogs VALUES(?, ?, ?, ?)");
                    state.requery();
                    if(message.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_GROUP) {
                        state.bindString(1, "g" + message.getTo());
                    }
                    else {
                        if(message.getDirect() == MQ.VYMessage.Direct.SEND){
                            state.bindString(1, "u" + message.getTo());
                        }else{
                            state.bindString(1, "u" + message.getFrom());
                        }
                    }
                    state.bindDouble(2, message.getMsgTime());
                    state.bindLong(3, message.getMsgId());
                    // The ChatType ordinal stored here is turned back into a ChatType by valueOf
                    // in getDialogs and getDialogByChatId.
                    state.bindInteger(4, message.getChatType().ordinal());
                    state.step();
                    state.dispose();

                    // Only IMAGE messages reach the media table. The message is serialized again
                    // into a fresh buffer because the first buffer has already gone back to the
                    // pool.
                    if (message.getType() == MQ.VYMessage.Type.IMAGE) {

                        state = database.executeFast("REPLACE INTO media VALUES(?, ?, ?, ?)");
                        state.requery();
                        state.bindLong(1, message.getMsgId());
                        if(message.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_GROUP) {
                            state.bindString(2, "g" + message.getTo());
                        }else{
                            if(message.getDirect() == MQ.VYMessage.Direct.SEND){
                                state.bindString(2, "u" + message.getTo());
                            }else{
                                state.bindString(2, "u" + message.getFrom());
                            }
                        }
                        state.bindDouble(3, message.getMsgTime());
                        data = buffersStorage.getFreeBuffer(message.getObjectSize());
                        message.serializeToStream(data);
                        state.bindByteBuffer(4, data.buffer);
                        state.step();
                        buffersStorage.reuseFreeBuffer(data);
                        state.dispose();
                    }

                    database.commitTransaction();
                }  catch (Exception e){
                    try {
                        // An explicit ROLLBACK undoes the rows written so far in this transaction;
                        // its own failure is ignored.
                        database.executeFast("ROLLBACK").stepThis().dispose();
                    } catch (Exception ignored) {
                    }
                    database.commitTransaction();
                    FileLog.e("emm",e);
                    Log.d("emm","write db error");
                }
            }
        });
    }

    /**
     * Queries versionID from EmmVersionNew and steps through the rows. Errors, such as a missing
     * table, are logged and printed.
     */
    public void getVersion(){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                FileLog.d("emm", "getVersion");
                try {
                    SQLiteCursor cursor = database.queryFinalized("SELECT versionID from EmmVersionNew");
                    while (cursor.next()) {

                    }
                    cursor.dispose();
                }catch (Exception e){
                    FileLog.e("emm",e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true at once, before the posted update has run and whatever its outcome. The update
     * sets versionID on every row of EmmVersionNew.
     */
    public boolean setVersion(final int version){
        storageQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    return;
                }
                try {
                    String sql = String.format(Locale.US, "update EmmVersionNew set versionID=%d", version);
                    database.executeFast(sql).stepThis().dispose();
                } catch (Exception e){
                    FileLog.e("emm",e);
                    e.printStackTrace();
                }
            }
        });
        return true;
    }
}
