/*
 * Shows the signed-in account's chat threads as a pull-to-refresh list backed by a
 * content-provider cursor over the thread table. UpdateHistory runs on worker threads and copies
 * each ChatManager conversation into that table. For each one it resolves a display name from
 * local classroom, group or contact records, and when done it posts to handlerInsertOver. That
 * handler runs updateUI, which reloads the cursor in an AsyncTask and swaps in a new adapter.
 * Notifications 100 and 1000 and the MAIN_MESSAGE broadcast trigger a rewrite, while
 * THREAD_CONTENT_CHAGED only redraws; tapping a row opens ChatActivity and clears its unread
 * count, and long-pressing offers deletion.
 */
package com.ralsarex.mobile72.gx.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.data.ClassRoom;
import com.ralsarex.mobile72.gx.data.Contact;
import com.ralsarex.mobile72.gx.data.Group;
import com.ralsarex.mobile72.gx.datasource.DataHelper;
import com.telnenix.android.school.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.ralsarex.mobile72.gx.widget.ChatListItem;
import com.telnenix.android.school.widget.CustomDialog;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshListView;

import info.emm.LocalData.DateUnit;
import info.emm.messenger.ChatManager;
import info.emm.messenger.MQ;
import info.emm.messenger.NotificationCenter;
import info.emm.messenger.VYConversation;

import java.sql.SQLException;

/**
 * 聊天历史界面
 *
 */
public class ChatListActivity extends BaseActivity implements View.OnClickListener,
        NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = ChatListActivity.class.getName();

    private PullToRefreshListView mListView;
    /**
     * Rebuilt around each new cursor in updateUI, so receivers and listeners must use the field
     * rather than keep their own reference to an adapter.
     */
    private ThreadAdapter mAdapter;
    /**
     * Read by the list, both click listeners and updateUI. updateUI replaces it on every reload
     * and closes the previous one, so code must always read the field afresh rather than hold on
     * to an older cursor.
     */
    private Cursor mThreadsCursor;
    /**
     * One Runnable instance shared by every background rewrite. Because its run method is
     * synchronized on this instance, threads started close together take turns instead of writing
     * rows at the same time.
     */
    private UpdateHistory updateHistroy;

    /**
     * Query projection.
     */
    private static final String[] THREAD_PORJECTION = new String[]{
            "_id", "buddy_id", "buddy_name",
            "msg_body", "msg_id",
            "msg_is_inbound", "msg_outbound_status",
            "msg_receive_time", "msg_sent_time",
            "msg_type", "unread_count",
            "user_id", "chat_type", "thread_type", "unread_count"};

    /**
     * Registers the same five notification ids and two broadcast actions that onDestroy removes.
     * The two lists must stay matched, or the activity is left registered after it is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatlist);

        ((TextView) findViewById(R.id.title)).setText("聊天");
        // The right-hand title button is relabelled and shown here, and onClick routes it to the
        // contact list.
        TextView tvSet = ((TextView) findViewById(R.id.tvSet));
        tvSet.setText("通讯录");
        tvSet.setVisibility(View.VISIBLE);
        tvSet.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.list);
        updateHistroy = new UpdateHistory();

        // message arrival
        NotificationCenter.getInstance().addObserver(this, 100);
        // send message response
        NotificationCenter.getInstance().addObserver(this, 101);
        // conversations loaded
        NotificationCenter.getInstance().addObserver(this, 1000);
        // Ids 1005 and 1001 are only logged in didReceivedNotification, whereas 100 and 1000 start
        // a rewrite of the thread rows.
        NotificationCenter.getInstance().addObserver(this, 1005);
        NotificationCenter.getInstance().addObserver(this, 1001);

        ContentResolver cr = getContentResolver();
        // Only rows whose account_name matches the current account are listed. The same filter is
        // used by the reload in updateUI and by the delete in cleanMessage.
        mThreadsCursor = cr.query(ThreadTable.CONTENT_URI,
                THREAD_PORJECTION, "account_name=?", new String[]{String.valueOf(getAccountName())}, "msg_sent_time desc");

        // If the provider returns no cursor, no adapter is set here, and the list stays empty
        // until updateUI swaps in a reloaded cursor.
        if (null != mThreadsCursor) {
            mAdapter = new ThreadAdapter(context, mThreadsCursor);
            mListView.setAdapter(mAdapter);
        }

        mListView.setDivider(null);
        // Pulling is enabled from the top edge only.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                // The adapter position is used directly as the row of the shared cursor before its
                // columns are read.
                mThreadsCursor.moveToPosition(position);

                int msgtype = mThreadsCursor.getInt(mThreadsCursor
                        .getColumnIndexOrThrow("msg_type"));

                // Only msg_type 1, 2 and 3 (text or other, voice and image, as written by
                // UpdateHistory) offer deletion. A document row (13) does nothing, but the press
                // is still consumed because true is returned in every case.
                if (msgtype == 1
                        || msgtype == 2
                        || msgtype == 3) {

                    Log.d("TYPE_MSG_MSG", "TYPE_MSG_MSG:");

                    String buddyId = mThreadsCursor.getString(mThreadsCursor
                            .getColumnIndexOrThrow("buddy_id"));

                    int chattype = mThreadsCursor.getInt(mThreadsCursor
                            .getColumnIndexOrThrow("chat_type"));

                    LogUtils.d("Long Click ======== buddyId:" + buddyId
                            + " chattype:" + chattype);

                    // Passes chat_type on, so cleanMessage can pick the group or single form of
                    // deleteConversation.
                    cleanMessage(buddyId, chattype);
                }
                return true;
            }
        });

        // THREAD_CONTENT_CHAGED only redraws the current cursor; MAIN_MESSAGE rewrites every
        // thread row from ChatManager and then reloads.
        registerReceiver(receiver, new IntentFilter("THREAD_CONTENT_CHAGED"));
        registerReceiver(receiver2, new IntentFilter("MAIN_MESSAGE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(receiver2);
        NotificationCenter.getInstance().removeObserver(this, 100);
        NotificationCenter.getInstance().removeObserver(this, 101);
        NotificationCenter.getInstance().removeObserver(this, 1000);
        NotificationCenter.getInstance().removeObserver(this, 1005);
        NotificationCenter.getInstance().removeObserver(this, 1001);
        // Closes only the current cursor; each earlier one was already closed by updateUI when it
        // was replaced.
        if (mThreadsCursor != null) {
            mThreadsCursor.close();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // notifyDataSetChanged redraws from the cursor as it stands and does not query again,
            // so new rows appear only after updateUI swaps the cursor.
            mAdapter.notifyDataSetChanged();
        }
    };
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a background rewrite; the list reload follows through handlerInsertOver once
            // the rewrite finishes.
            updateHistoryData();
        }
    };

    /**
     * Only ids 100 and 1000 lead to work, and both start updateHistoryData on a new thread; every
     * other id is only logged.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 100) {
            MQ.VYMessage message = (MQ.VYMessage) args[0];
            LogUtils.i("did rev msg MessageArrivalCode---------------------->");

            updateHistoryData();

        } else if (id == 101) {
            LogUtils.i("did SendMessageResponseCode----------------------<<");
        } else if (id == 1000) {
            LogUtils.i("did conversionsLoadedComplete---------------------->> count="
                    + ChatManager.getInstance().getCount());

            updateHistoryData();

        } else if (id == 1001) {

            LogUtils.i("did delConversationComplete----------------------<<");

        } else if (id == 1005) {
            LogUtils.i("did delConversationComplete----------------------<<");

        } else {
            LogUtils.i("did un listening notify!!! id=" + id);
        }
    }

    @Override
    public void onClick(View v) {
        // back closes this screen. tvSet opens the contact list with
        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance of that activity in
        // the task forward rather than stacking a new one.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tvSet:
                Intent intent = new Intent(context, MyContactActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Searches ChatManager's conversations in order for chatId and marks its latest message as
     * read in memory only. On a miss the loop ends with i equal to the count and conver still
     * holding the last conversation. So the i < count test, not the null check, detects the miss:
     * with three conversations and no match, i ends at 3 and nothing is marked.
     */
    private void updateReadStatus(String chatId) {
        ChatManager cm = ChatManager.getInstance();
        int i = 0;
        VYConversation conver = null;
        for (i = 0; i < cm.getCount(); i++) {
            conver = ChatManager.getInstance().getConversationByIndex(i);
            if(StringUtils.equals(conver.getChatID(), chatId)){
                break;
            }
        }

        if (conver != null && i < cm.getCount()) {
            conver.getMessage().setUnread(false);
            // 更新缓存
            LogUtils.d("updateReadStatus sucess, chatId=" + chatId);
        } else {
            LogUtils.d("updateReadStatus fail conver is null, chatId="
                    + chatId + "i=" + i + "count=" + cm.getCount());
        }

    }

    /**
     * Writes one thread row per ChatManager conversation through the content provider, then asks
     * the main thread to reload the list once.
     */
    private class UpdateHistory implements Runnable {

        public UpdateHistory() {
        }

        @Override
        public synchronized void run() {
            ChatManager cm = ChatManager.getInstance();

            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    // Account name and prefixes are read once per run and used for every
                    // conversation in the loop.
                    String accountName = getAccountName();
                    String chatType = "";
                    int threadType;
                    String appId = Consts.APP_ID;
                    // The count is read on each pass, so the loop follows the conversation list as
                    // it stands while rows are being written.
                    for (int i = 0; i < cm.getCount(); i++) {
                        VYConversation conver = ChatManager.getInstance()
                                .getConversationByIndex(i);

                        MQ.VYMessage message = conver.getMessage();

                        // A fresh ContentValues per conversation keeps one row's fields out of the
                        // next. msg_body is set only for text messages, so other types leave it
                        // unset in the insert.
                        ContentValues cv = new ContentValues();
                        cv.put("account_name", accountName);

                        cv.put("buddy_id", conver.getChatID());
                        String from = message.getFrom();

                        if (MQ.VYMessage.Type.TEXT == message.getType()) {// 文本
                            String body = ((MQ.textMessageBody) message
                                    .getBody()).getMessage();
                            cv.put("msg_body", body);
                        }

                        // A message from our own chat user id counts as outgoing, with zero unread
                        // and only msg_sent_time set; an incoming one takes the conversation's unread
                        // count and only msg_receive_time.
                        if (StringUtils.equals(message.getFrom(), mApp
                                .getChatUserId())) {
                            // 自己发出去的
                            cv.put("msg_is_inbound", 0);
                            cv.put("unread_count", 0);
                            cv.put("msg_sent_time", (long) message.getMsgTime());
                            LogUtils.d("i=" + i + "chatid="
                                    + conver.getChatID() + ", from="
                                    + message.getFrom() + " chatAccount="
                                    + mApp.getChatUserId() + " outgoing msg"
                                    + ", unread=" + 0 + " time="
                                    + DateUnit.getMMddFormat1(message.getMsgTime()));
                        } else {
                            cv.put("msg_is_inbound", 1);
                            cv.put("unread_count", conver.getUnReadCount());
                            cv.put("msg_receive_time",
                                    (long) message.getMsgTime());
                            LogUtils.d("i=" + i + "chatid="
                                    + conver.getChatID() + ", from="
                                    + message.getFrom() + " chatAccount="
                                    + mApp.getChatUserId() + " incoming msg"
                                    + ", unread=" + conver.getUnReadCount() + " time="
                                    + DateUnit.getMMddFormat1(message.getMsgTime())
                                    + " long time=" + (long) message.getMsgTime());
                        }
                        LogUtils.d("unread=" + conver.getUnReadCount());

                        // Group conversations get chat_type 1 and a name from a classroom
                        // (thread_type 0) or, failing that, from a group (thread_type 3). Every
                        // other chat type is treated as a single chat, with chat_type 0 and
                        // thread_type 5.
                        switch (conver.getChatType()) {
                            case CHATTYPE_GROUP: {// 群聊
                                LogUtils.d("=============Group Chat ");

                                // The group id is the recipient with Consts.APP_ID0's length cut
                                // off the front, and Long.parseLong throws if what remains is not
                                // a number.
                                long groupId = Long.parseLong(message.getTo()
                                        .substring(Consts.APP_ID0.length()));

                                ClassRoom classRoom = getClassroom(accountName, groupId);

                                // Falls back to reading the whole recipient as the id, for a
                                // recipient without the prefix (a prefixed one is no number).
                                if (classRoom == null && !message.getTo().startsWith(Consts.APP_ID0)) {
                                    classRoom = getClassroom(accountName,
                                            Long.parseLong(message.getTo()));
                                }

                                if (classRoom != null) {
                                    LogUtils.d("=============continue classRoom:"
                                            + groupId);
                                    threadType = 0;
                                    cv.put("thread_type", threadType);
                                    cv.put("buddy_name",
                                            classRoom.getName());
                                } else {

                                    try {
                                        DataHelper helper = getDBHelper();
                                        // Unlike the classroom lookup, this group query filters by
                                        // groupId only, not by login name.
                                        QueryBuilder<Group, Integer> groupBuilder = helper
                                                .getGroupDao().queryBuilder();
                                        LogUtils.d("=============continue groupId:"
                                                + groupId);
                                        groupBuilder.where().eq("groupId",
                                                groupId);

                                        Group group = groupBuilder
                                                .queryForFirst();

                                        if (group == null && !message.getTo().startsWith(Consts.APP_ID0)) {
                                            groupBuilder.where().eq("groupId",
                                                    Long.parseLong(message.getTo()));
                                            group = groupBuilder.queryForFirst();
                                        }

                                        if (group != null) {

                                            // temporary group chat
                                            threadType = 3;
                                            cv.put("thread_type",
                                                    threadType);
                                            cv.put("buddy_name",
                                                    group.getName());

                                        } else {
                                            LogUtils.d("=============No Find CHATID:"
                                                    + groupId);
                                            // A conversation whose group is in neither table gets
                                            // no row at all and so does not appear in the list.
                                            continue;
                                        }
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // This chat_type is later passed to ChatActivity as it is.
                                // cleanMessage uses the value 1 to choose the group form of
                                // deleteConversation.
                                chatType = "1";
                                cv.put("chat_type", Integer.valueOf(chatType));
                            }
                            break;
                            default: {// 单聊
                                LogUtils.d("=============Single Chat ");
                                threadType = 5;
                                cv.put("thread_type", threadType);

                                // The other party is the sender with appId's length removed, or
                                // the recipient when this user sent the message (Direct.SEND).
                                // Single chats strip Consts.APP_ID while group ids strip
                                // Consts.APP_ID0.
                                long userId = Long.parseLong(message.getFrom()
                                        .substring(appId.length()));
                                if (message.getDirect() == MQ.VYMessage.Direct.SEND) {
                                    userId = Long.parseLong(message.getTo()
                                            .substring(appId.length(),
                                                    message.getTo().length()));
                                }

                                LogUtils.d("=============continue userId"
                                        + userId);

                                Contact contact = getContact(accountName, userId);
                                // A single chat with no local contact record is skipped and gets
                                // no row.
                                if (contact == null) {
                                    LogUtils.d("=============continue Single");
                                    continue;
                                }
                                chatType = "0";
                                cv.put("chat_type", Integer.valueOf(chatType));
                                cv.put("buddy_name",
                                        contact.getName());
                            }
                            break;
                        }

                        // msg_type starts at 1 for text and any unlisted type; voice becomes 2,
                        // image 3 and document 13. The click and long-press handlers and the
                        // delete query act only on 1, 2 and 3.
                        int chatMsgType = 1;
                        switch (message.getType()) {
                            case VOICE:// 语音
                                chatMsgType = 2;
                                break;
                            case IMAGE:// 图片
                                chatMsgType = 3;
                                break;
                            case DOCUMENT:
                                chatMsgType = 13;
                            default:
                                break;
                        }

                        cv.put("msg_type", Integer.valueOf(chatMsgType));

                        LogUtils.d("============ready insert============");
                        // Each insert is caught separately, so a failing row is logged and the
                        // remaining conversations are still written.
                        try {
                            resolver.insert(ThreadTable.CONTENT_URI, cv);
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                    }
                    // Sent once, after the whole loop. The Handler was created with the activity
                    // on the main thread, so updateUI starts there.
                    handlerInsertOver.sendEmptyMessage(1);
                } else {
                    LogUtils.d("NeMessageFragment, resolver is null");
                }

            } else {
                LogUtils.d("NeMessageFragment, context ="
                        + String.valueOf(context));
            }
        }
    }

    /**
     * Starts a new thread on every call, and all of them share the single updateHistroy instance.
     */
    private void updateHistoryData() {
        if (updateHistroy != null) {
            new Thread(updateHistroy).start();
        }
    }

    /*
     * 清空消息记录
     */
    private void cleanMessage(final String buddyId, final int chattype) {
        System.out.println("========buddyId======chattype===" + buddyId);
        System.out.println("========buddyId======chattype===" + chattype);
        // Asks for confirmation, with cancel and outside taps disabled. On confirm, a worker
        // thread deletes this account's rows for buddyId, announces the table change and drops the
        // conversation from ChatManager. It then reloads the list through handlerInsertOver.
        new CustomDialog(context)
                .setTitle("删除")
                .setMessage("确定删除该聊天以及所有聊天记录?").setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread() {

                            @Override
                            public void run() {
                                // 清空消息
                                String msgtype = "(1,3,2)";

                                // buddyId and the account name are bound arguments. Only rows with
                                // msg_type 1, 2 or 3 are deleted, the same types that allow the
                                // long press.
                                context.getContentResolver().delete(ThreadTable.CONTENT_URI,
                                        "account_name=? AND buddy_id=? AND msg_type in " + msgtype,
                                        new String[]{getAccountName(), String.valueOf(buddyId)});

                                context.sendBroadcast(new Intent("THREAD_CONTENT_CHAGED"));

                                if (chattype == 1) {
                                    // The boolean is true only for chat_type 1, which
                                    // UpdateHistory writes for group conversations.
                                    ChatManager.getInstance().deleteConversation(buddyId, true);

                                } else {
                                    ChatManager.getInstance().deleteConversation(buddyId, false);
                                }
                                // The reload is queued after both deletions, so the refreshed list
                                // is built from a table and conversation list that no longer hold
                                // this buddy.
                                handlerInsertOver.sendEmptyMessage(1);

                            }
                        }.start();


                        // The dialog closes at once, while the delete keeps running on its own
                        // thread.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {

                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * Opens the chat for the tapped row, resets its unread count in the table and in ChatManager,
     * then broadcasts so the list redraws. Any exception is only logged.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {

                boolean isTempGroup = false;
                // The shared cursor is requeried before positioning, so the values read reflect
                // the table as it is now.
                mThreadsCursor.requery();
                mThreadsCursor.moveToPosition(position);
                int isTempGroupthread = (mThreadsCursor
                        .getInt(mThreadsCursor
                                .getColumnIndexOrThrow("thread_type")));
                // 3: temporary group chat
                if (3 == isTempGroupthread) {
                    isTempGroup = true;
                }

                int msgtype = (mThreadsCursor
                        .getInt(mThreadsCursor
                                .getColumnIndexOrThrow("msg_type")));
                int _id = (mThreadsCursor
                        .getInt(mThreadsCursor
                                .getColumnIndexOrThrow("_id")));
                String buddyId = (mThreadsCursor
                        .getString(mThreadsCursor
                                .getColumnIndexOrThrow("buddy_id")));
                String buddyName = (mThreadsCursor
                        .getString(mThreadsCursor
                                .getColumnIndexOrThrow("buddy_name")));

                // Only rows with msg_type 1, 2 or 3 start ChatActivity. The chat arguments travel
                // in a Bundle under the "data" extra.
                switch (msgtype) {
                    case 1:
                    case 2:
                    case 3:
                        Intent intent = new Intent();
                        int chattype = (mThreadsCursor
                                .getInt(mThreadsCursor
                                        .getColumnIndexOrThrow("chat_type")));
                        // A temporary group opens as a group (chattype 1, type 1), with the
                        // APP_ID0 prefix stripped from the id when present. Any other row passes
                        // buddy_id and its stored chat_type unchanged, with type 0.
                        if (isTempGroup) {
                            intent.setClass(context, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            if (buddyId.startsWith(Consts.APP_ID0)) {
                                bundle.putString("chatid", buddyId.substring(Consts.APP_ID0.length()));
                            } else {
                                bundle.putString("chatid", buddyId + "");
                            }
                            bundle.putInt("chattype", 1);
                            bundle.putInt("type", 1);
                            bundle.putBoolean("isTempGroup", true);
                            bundle.putString("name", buddyName);
                            intent.putExtra("data", bundle);
                            LogUtils.d("starting chat----> buddyId=" + buddyId
                                    + " chattype=" + chattype);

                        } else {
                            intent.setClass(context, ChatActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("chatid", buddyId);
                            bundle.putInt("chattype", chattype);
                            bundle.putString("name", buddyName);
                            bundle.putInt("type", 0);
                            intent.putExtra("data", bundle);
                            LogUtils.d("starting chat----> buddyId=" + buddyId
                                    + " chattype=" + chattype);
                        }
                        startActivity(intent);
                        break;

                }
                if (msgtype != 1
                        || msgtype != 2
                        || msgtype != 3) {
                    // Sets the row's unread_count to 0 by _id, then clears the cached
                    // conversation's unread flag, so the table and ChatManager agree until the
                    // next rewrite.
                    ContentValues values = new ContentValues();
                    values.put("unread_count", 0);
                    getContentResolver().update(ThreadTable.CONTENT_URI,
                            values, "_id = " + _id, null);

                    updateReadStatus(buddyId);
                }

                // Reaches receiver, which redraws the list from the current cursor.
                sendBroadcast(new Intent("THREAD_CONTENT_CHAGED"));
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    };

    /**
     * Adapter use for page content.
     */
    private final class ThreadAdapter extends CursorAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Inflater taken once from the given context and reused by newView for every row.
         */
        public ThreadAdapter(Context context, Cursor c) {
            super(context, c);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Called for new and recycled views alike, so all per-row display must come from
         * ChatListItem.bindView.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((ChatListItem) view).bindView(cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with attachToRoot false because the list attaches the view itself. init
            // receives the cursor already on the row being created.
            ChatListItem listItem = (ChatListItem) mLayoutInflater.inflate(
                    R.layout.chat_history_list_item, parent, false);
            listItem.init(cursor);

            return listItem;
        }

    }

    /**
     * Handles only message code 1, which is posted after a rewrite, after a delete and on resume,
     * and always leads to updateUI on the main thread.
     */
    private Handler handlerInsertOver = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateUI();

            }
        }
    };

    /**
     * Asks ChatManager to load its conversations and shows the stored rows at once. The rows are
     * rewritten only later, when notification 100 or 1000 or a MAIN_MESSAGE broadcast arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatManager.getInstance().loadAllConversations();
        handlerInsertOver.sendEmptyMessage(1);
    }

    /**
     * Reloads the thread rows in an AsyncTask and swaps them in on the main thread. If context is
     * null, it requeries the current cursor in place instead.
     */
    private void updateUI() {
        if (null != context) {
            new AsyncTask<Void, Void, Boolean>() {

                private Cursor mLoadedCursor;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Boolean doInBackground(Void... arg0) {
                    ContentResolver cr = context.getContentResolver();
                    // This reload sorts by the later of receive and sent time, while the first
                    // query in onCreate sorts by sent time.
                    mLoadedCursor = cr.query(ThreadTable.CONTENT_URI,
                            THREAD_PORJECTION, "account_name=?",
                            new String[]{String.valueOf(getAccountName())},
                            "max(ifnull(msg_receive_time, 0), ifnull(msg_sent_time, 0)) desc");
                    if (mLoadedCursor != null) {
                        // The loop only logs each row and leaves the cursor past its end; the
                        // adapter moves it to each row it draws. Indexes 1 to 3 follow
                        // THREAD_PORJECTION: buddy_id, buddy_name and msg_body.
                        while (mLoadedCursor.moveToNext()) {

                            String buddy_id = mLoadedCursor.getString(1);
                            String buddy_name = mLoadedCursor.getString(2);
                            String msg_body = mLoadedCursor.getString(3);

                            Log.d(TAG, "buddy_id=" + buddy_id);
                            Log.d(TAG, "buddy_name=" + buddy_name);
                            Log.d(TAG, "msg_body=" + msg_body);
                        }
                    }

                    // The result is not read by onPostExecute, which swaps in mLoadedCursor in
                    // either case.
                    return (mLoadedCursor != null) ? true : false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The old cursor is closed only after the new adapter is installed, so the
                    // list never points at a closed cursor. The identity check keeps the
                    // just-installed cursor open.
                    Cursor oldCursor = mThreadsCursor;
                    mThreadsCursor = mLoadedCursor;
                    mAdapter = new ThreadAdapter(context, mThreadsCursor);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    if (oldCursor != null && oldCursor != mThreadsCursor) {
                        oldCursor.close();
                    }

                    if (null != context) {
                        LogUtils.d("chat------->send update broadcast!!!");
                        // This broadcast comes back to receiver, which calls notifyDataSetChanged
                        // on the new adapter.
                        context.sendBroadcast(new Intent(
                                "THREAD_CONTENT_CHAGED"));
                    } else {
                        LogUtils.d("chat------->newMessageFragment, activity is null!!!");
                    }

                }

            }.execute();
        } else {
            LogUtils.d("chat------->newMessageFragment, activity is null, just requery!!");
            mThreadsCursor.requery();
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Looks up a classroom by login name and id. A query failure is printed and returns null,
     * which UpdateHistory treats the same as no match.
     */
    private ClassRoom getClassroom(String accountName, Long id) {
        ClassRoom room = null;
        DataHelper helper = DataHelper.getHelper(context);
        try {
            QueryBuilder<ClassRoom, Integer> classroomBuilder = helper
                    .getClassRoomData().queryBuilder();
            classroomBuilder.where().eq("loginName", accountName).and()
                    .eq("id", id);
            room = classroomBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return room;
    }

    /**
     * Same lookup for a contact, ordered by usertype ascending so that when several rows match,
     * the one with the lowest usertype is returned. A failure returns null, and the conversation
     * is skipped.
     */
    private Contact getContact(String accountName, Long id) {
        Contact contact = null;
        DataHelper helper = DataHelper.getHelper(context);
        try {
            QueryBuilder<Contact, Integer> queryBuilder = helper
                    .getContactData().queryBuilder();
            queryBuilder.where().eq("loginName", accountName).and()
                    .eq("id", id);
            PreparedQuery<Contact> preparedQuery = queryBuilder
                    .orderBy("usertype", true).prepare();
            contact = helper.getContactData().queryForFirst(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.d("WARNING!!!!!===========SQLException");
        }

        return contact;
    }


    /**
     * Opens this screen with no extras, since onCreate reads none.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ChatListActivity.class);
        context.startActivity(intent);
    }
}
