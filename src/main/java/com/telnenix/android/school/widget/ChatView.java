/*
 * A LinearLayout that shows one conversation's messages and lets the user add new text messages to
 * it. Messages are read from the provider by buddy id through an AsyncQueryHandler, and the
 * resulting cursor is handed to a CursorAdapter. Sending writes a row through the ContentResolver
 * and then requeries the adapter's cursor. While the list is flinging, requests to requery are
 * flagged so the adapter can refresh once the fling stops. A Handler can post delayed requeries,
 * and it keeps at most one pending at a time.
 */
package com.telnenix.android.school.widget;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnenix.android.school.activity.NewChatActivity;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.im.service.IChatService;

/**
 * A ChatView represents a conversation between the current user and a friend
 * (or group chat). The user can send and receive messages in this view.
 */
public class ChatView extends LinearLayout {
    /**
     * Columns asked for by startQuery; MessageAdapter looks four of them up by name with
     * getColumnIndexOrThrow, so dropping body, is_inbound, sent_time or received_time makes
     * changeCursor throw IllegalArgumentException.
     */
    private static final String[] MESSAGE_PROJECTION = {
            "_id",
            "body",
            "is_inbound",
            "sent_time",
            "received_time",
            "outbound_status",
            "sender_id",
            "type"
    };

    /**
     * 1 * 60 * 1000 = 60,000 milliseconds.
     */
    private static final long SHOW_TIME_STAMP_INTERVAL = 1 * 60 * 1000; // 1 minute
    /**
     * Identifies the message query, so startQuery can cancel a still-pending query before it
     * issues a new one.
     */
    private static final int QUERY_TOKEN = 10;
    
    /**
     * The constructor casts the inflating context, so this view can only be inflated inside a
     * NewChatActivity; any other context throws ClassCastException.
     */
    private NewChatActivity mScreen;
    private ListView mHistoryListView;
    private EditText mEditInputView;
    private Button mSendButton;
    private ImageView mShowPhoto;
    private ImageView mShowSmiles;

    /**
     * Stays -1 until bindChat; it is used both as the query key and as the sender id of sent
     * messages.
     */
    private long mBuddyId = -1;
    /**
     * Kept apart from the adapter's cursor: bindChat deactivates it and onDestory closes it.
     */
    private Cursor mCursor;
    private IChatService mChatService;

    private MessageAdapter mMessageAdapter;
    /**
     * Created on the constructing thread, which is where posted requeries later run.
     */
    private Handler mHandler;
    /**
     * Created lazily by scheduleRequery; cancelRequery sets it back to null.
     */
    private RequeryCallback mRequeryCallback = null;
    private QueryHandler mQueryHandler;
    
    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreen = (NewChatActivity)context;
        mHandler = new Handler();
    }

    /**
     * Wires the photo and smiley icons, which only hide the keyboard, and the send button, which
     * calls sendMessage.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mShowPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoChoise();
            }
        });
        mShowSmiles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmileyDialog();
            }
        });
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }
    
    public long getBuddyId() {
        return mBuddyId;
    }
    
    /**
     * Releases the current message cursor before binding to another buddy.
     * @param buddyId
     * the buddy to bind
     */
    public void bindChat(long buddyId) {
        // Only stores the new id; no query runs here, so a later startQuery is needed to load that
        // buddy's messages.
        if (mCursor != null) {
            mCursor.deactivate();
        }
        mBuddyId = buddyId;
    }

    void updateChat() throws RemoteException {
        // Captured so that a query and an input reset happen only when the buddy id changes while
        // this method runs.
        long oldBuddyId = mBuddyId;
        updateContactInfo();
        
        setTitle();
        // The adapter is created with a null cursor so the list has an adapter before the
        // asynchronous query returns; column indices are resolved later, in changeCursor.
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(getContext(), null);
            mHistoryListView.setAdapter(mMessageAdapter);
        }
        if (mBuddyId != oldBuddyId) {
            startQuery();
            // new chat
            mEditInputView.setText("");
        }
    }

    private void updateContactInfo() {
    }

    private void setTitle() {
    }

    void requeryCursor() {
        // Expects the adapter to exist. During a fling, the adapter is flagged so that it
        // requeries again when the fling ends; the requery below still runs now.
        if (mMessageAdapter.isScrolling()) {
            mMessageAdapter.setNeedRequeryCursor(true);
        }
        
        Cursor cursor = getMessageCursor();
        if (cursor != null) {
            cursor.requery();
        }
    }
    
    public void onResume() throws RemoteException {
        Cursor cursor = getMessageCursor();
        // There is no cursor while the first query is pending or if none was started, so a fresh
        // query is issued instead of a requery.
        if (cursor == null) {
            startQuery();
        }
        else {
            requeryCursor();
        }
    }

    public void onPause() {
    }

    public void onDestory() {
        // Closes both cursors before removing any pending requery callback.
        if (mCursor != null) {
            mCursor.close();
        }
        Cursor cursor = getMessageCursor();
        if (cursor != null) {
            cursor.close();
        }
        cancelRequery();
    }
    
    void scheduleRequery(long interval) {
        // Reusing one callback and removing its earlier post keeps only one requery pending. For
        // example, scheduleRequery(5000) at t=0 and again at t=3000 gives a single run at t=8000.
        if (mRequeryCallback == null) {
            mRequeryCallback = new RequeryCallback();
        }
        else {
          mHandler.removeCallbacks(mRequeryCallback);
        }
        mHandler.postDelayed(mRequeryCallback, interval);
    }
    
    void cancelRequery() {
        if (mRequeryCallback != null) {
            mHandler.removeCallbacks(mRequeryCallback);
            // Nulling it makes the next scheduleRequery create a fresh callback.
            mRequeryCallback = null;
        }
    }

    private void startQuery() {
        if (mQueryHandler == null) {
            mQueryHandler = new QueryHandler(getContext()); 
        }
        else {
            // Cancels a query still in flight so its result cannot replace the cursor after the
            // buddy changed.
            mQueryHandler.cancelOperation(QUERY_TOKEN);
        }
        
        // For buddy 42 this appends 42 to the by-buddy messages URI; the empty selection, empty
        // arguments and null sort order leave filtering and ordering to the provider.
        Uri uri = ContentUris.withAppendedId(
                Ws.MessageTable.CONTENT_URI_MESSAGES_BY_BUDDY_ID, mBuddyId);
        mQueryHandler.startQuery(QUERY_TOKEN, null, uri, MESSAGE_PROJECTION, "",
                new String[0], null /* sortOrder */);
    }

    private Cursor getMessageCursor() {
        // Null when there is no adapter yet or its cursor has not arrived.
        return mMessageAdapter == null ? null : mMessageAdapter.getCursor();
    }

    public void sendPhoto(String filePath){
    }
    /**
     * Clears the input field and refreshes the message list.
     */
    private void sendMessage() {
        String msg = mEditInputView.getText().toString();
        // TextUtils.isEmpty is true only for null or zero length, so input "  " (length 2) is
        // still inserted.
        if (!TextUtils.isEmpty(msg)) {
            insertSendMessageInDb(mBuddyId, msg, System.currentTimeMillis());
            mEditInputView.setText("");
            mEditInputView.requestFocus();
            // The new row is only inserted, not shown, until the cursor is requeried.
            requeryCursor();

            Configuration config = this.getResources().getConfiguration();
            // The keyboard is hidden only in landscape; in portrait it stays open.
            if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
                closeSoftKeyboard();
            }
        }
    }

    Uri insertSendMessageInDb(long buddy, String body, long sendTime){
        // Outgoing text: not inbound (0), received time 0, type 1, and groupId -1 for a one-to-one
        // chat.
        return insertMessageInDb(buddy, body, sendTime, 0, 0, 1,-1);
    }

    Uri insertSendPhotoInDb(long buddy, String body, long sendTime){
        // Same as the text variant but with type 3.
        return insertMessageInDb(buddy, body, sendTime, 0, 0, 3,-1);
    }
    Uri insertSendMessageInDb(long buddy, String body, long sendTime,long groupId){
        // Group variants pass a real group id, which insertMessageInDb uses as the row's buddy_id.
        return insertMessageInDb(buddy, body, sendTime, 0, 0, 1,groupId);
    }

    Uri insertSendPhotoInDb(long buddy, String body, long sendTime,long groupId){
        return insertMessageInDb(buddy, body, sendTime, 0, 0, 3,groupId);
    }
    /**
     * Inserts a single chat message into the database.
     * @param isInbound
     *            0 if we send a message, 1 if we receive a message.
     * @param type
     *            the message type
     */
    Uri insertMessageInDb(long buddy, String body, long sendTime, long receiveTime,
                                 int isInbound, int type,long groupId) {
        // With buddy 42 and groupId 7 the row gets sender_id 42, buddy_id 7 and chat_type 1; with
        // groupId -1 it gets buddy_id 42 and chat_type 0.
        ContentValues cv = new ContentValues();
        cv.put("sender_id", buddy);
        // A group message is kept under its group, as ChatService keeps a received one.
        cv.put("buddy_id", groupId != -1 ? groupId : buddy);
        cv.put("chat_type", groupId != -1 ? 1 : 0);
        cv.put("body", body);
        cv.put("is_inbound", isInbound);
        cv.put("type", type);
        cv.put("sent_time", sendTime);
        cv.put("received_time", receiveTime);
        // Returns the URI the provider gives for the new row; refreshing the list is left to
        // callers.
        return getContext().getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }


    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created it, so the adapter is
     * updated there; changeCursor closes the adapter's previous cursor.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            mMessageAdapter.changeCursor(cursor);
        }
    }
    
    /**
     * Caches column indices for bound rows and tracks the list's scroll state, which lets
     * requeries be deferred during a fling.
     */
    private class MessageAdapter extends CursorAdapter implements
            AbsListView.OnScrollListener {
        private boolean mNeedRequeryCursor;
        private int mScrollState;

        /**
         * Resolved again each time a non-null cursor arrives, because a new cursor may order its
         * columns differently.
         */
        private int mBodyColumn;
        private int mIsInBoundColumn;
        private int mSentTimeColumn;
        private int mReceiveTimeColumn;
        LayoutInflater layoutInflater;
        
        public MessageAdapter(Context context, Cursor c) {
            super(context, c);
            layoutInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            if (c != null) {
                resolveColumnIndex(c);
            }
        }

        private void resolveColumnIndex(Cursor cursor) {
            mBodyColumn = cursor.getColumnIndexOrThrow("body");
            mIsInBoundColumn = cursor.getColumnIndexOrThrow("is_inbound");
            mSentTimeColumn = cursor.getColumnIndexOrThrow("sent_time");
            mReceiveTimeColumn = cursor.getColumnIndexOrThrow("received_time");
        }
        
        @Override
        public void changeCursor(Cursor cursor) {
            // The cursor is swapped first, then indices are read from the new one; a null cursor
            // leaves the old indices in place.
            super.changeCursor(cursor);
            
            if (cursor != null) {
                resolveColumnIndex(cursor);
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Acts only when leaving a fling, for example FLING to IDLE or FLING to TOUCH_SCROLL;
            // every other transition just records the new state.
            int oldState = mScrollState;
            mScrollState = scrollState;
            // When a fling ends, the deferred refresh runs: a requery if one was flagged, otherwise
            // just a redraw.
            if (oldState == SCROLL_STATE_FLING) {
                if (mNeedRequeryCursor) {
                    requeryCursor();
                }
                else {
                    notifyDataSetChanged();
                }
            }
        }

        public boolean isScrolling() {
            // Only a fling counts, so a requery during a touch scroll is not deferred.
            return mScrollState == SCROLL_STATE_FLING;
        }
        
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        void setNeedRequeryCursor(boolean requeryCursor) {
            mNeedRequeryCursor = requeryCursor;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }
    }
    
    /**
     * Posted by scheduleRequery to run requeryCursor on mHandler's thread.
     */
    private class RequeryCallback implements Runnable {
        public void run() {
            requeryCursor();
        }
    }
    
    private void closeSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mScreen.getSystemService(NewChatActivity.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so the keyboard is hidden for that window.
        inputMethodManager.hideSoftInputFromWindow(mEditInputView.getWindowToken(), 0); 
    }
    
    private void showSmileyDialog() {
    	closeSoftKeyboard();
    }
    
    private void showPhotoChoise() {
    	closeSoftKeyboard();
    }

}
