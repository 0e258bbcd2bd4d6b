package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import info.emm.LocalData.DateUnit;

/**
 * One gx chat history row (chat_history_list_item, shared with the school app's list): the row
 * carries its conversation's name itself, so this binds buddy_name, the last message (text, or
 * voice/picture), its time and the unread count.
 */
public class ChatListItem extends com.telnenix.android.school.widget.ChatListItem {

    public ChatListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindView(Cursor cursor) {
        ((TextView) findViewById(R.id.buddy_name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("buddy_name")));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
        ((TextView) findViewById(R.id.msg_text)).setText(type == 2 ? getResources().getString(R.string.audio)
                : type == 3 ? getResources().getString(R.string.pic)
                : cursor.getString(cursor.getColumnIndexOrThrow("msg_body")));
        boolean inbound = cursor.getInt(cursor.getColumnIndexOrThrow("msg_is_inbound")) == 1;
        long time = cursor.getLong(cursor.getColumnIndexOrThrow(inbound ? "msg_receive_time" : "msg_sent_time"));
        ((TextView) findViewById(R.id.date)).setText(DateUnit.getMMddFormat1(time));
        int unread = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
        TextView count = (TextView) findViewById(R.id.unread_count);
        count.setVisibility(unread > 0 ? VISIBLE : GONE);
        count.setText(String.valueOf(unread));
    }
}
