package com.telnenix.android.school.widget;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.AccountManager;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.datasource.DataSource;
import com.ralsarex.mobile72.gx.utils.FaceUtils;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List row for one conversation. Call init or init2 with the cursor before bindView, because
 * bindView reads every field through the column indexes they store.
 */
public class ChatListItem extends LinearLayout{
    private ImageView mAvatarView;
    private TextView mBuddyNameView;
    private TextView mMsgTextView;
    private TextView mDateView;
    private TextView mUnreadCountView;

    private int mBuddyIdColumn;
    private int mMsgBodyColumn;
    private int mRecieveTimeColumn;
    private int mSentTimeColumn;
	private int mIsInBoundColumn;
    private int mMsgTypeColumn;
    private int mChatTypeColumn;
    private int mUserIdColumn;
	private int mUnreadCountColumn;

    SchoolApp mSchoolApp = SchoolApp.getInstance();
    AccountManager mAccountManager = mSchoolApp.getAccountManager();
    Account account = mAccountManager.getAccount();
    DataSource mDataSource = mSchoolApp.getDataSource();

    Context mContext;
    
    public ChatListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarView = (ImageView) findViewById(R.id.avatar);
        mBuddyNameView = (TextView) findViewById(R.id.buddy_name);
        mMsgTextView = (TextView) findViewById(R.id.msg_text);
        mDateView = (TextView) findViewById(R.id.date);
        mUnreadCountView = (TextView) findViewById(R.id.unread_count);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the cursor
     * must carry all nine named columns.
     */
    public void init(Cursor cursor) {
        mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
        mMsgBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
        mRecieveTimeColumn = cursor.getColumnIndexOrThrow("msg_receive_time");
        mSentTimeColumn = cursor.getColumnIndexOrThrow("msg_sent_time");
        mIsInBoundColumn = cursor.getColumnIndexOrThrow("msg_is_inbound");
        mMsgTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
        mChatTypeColumn = cursor.getColumnIndexOrThrow("chat_type");
        mUserIdColumn = cursor.getColumnIndexOrThrow("user_id");
        mUnreadCountColumn = cursor.getColumnIndexOrThrow("unread_count");
    }
    /**
     * Resolves exactly the same nine columns as init.
     */
    public void init2(Cursor cursor) {
        mBuddyIdColumn = cursor.getColumnIndexOrThrow("buddy_id");
        mMsgBodyColumn = cursor.getColumnIndexOrThrow("msg_body");
        mRecieveTimeColumn = cursor.getColumnIndexOrThrow("msg_receive_time");
        mSentTimeColumn = cursor.getColumnIndexOrThrow("msg_sent_time");
        mIsInBoundColumn = cursor.getColumnIndexOrThrow("msg_is_inbound");
        mMsgTypeColumn = cursor.getColumnIndexOrThrow("msg_type");
        mChatTypeColumn = cursor.getColumnIndexOrThrow("chat_type");
        mUserIdColumn = cursor.getColumnIndexOrThrow("user_id");
        mUnreadCountColumn = cursor.getColumnIndexOrThrow("unread_count");
    }
    public void bindView(Cursor cursor,int isvoice) {
        Resources rs = this.getResources();

        ImageView avatarIcon = mAvatarView;
        TextView buddyNameView = mBuddyNameView;
        TextView msgText = mMsgTextView;
        TextView dateText = mDateView;

        long buddyId = cursor.getLong(mBuddyIdColumn);
        int chattype = cursor.getInt(mChatTypeColumn);
        String msg = cursor.getString(mMsgBodyColumn);
        int unreadcount = cursor.getInt(mUnreadCountColumn);
        int msgType=cursor.getInt(mMsgTypeColumn);
        String user = "";

        // A chattype of 0 treats buddy_id as a single contact and shows that contact's name and
        // avatar. Any other value treats buddy_id as a group id and looks up the sender separately
        // through user_id.
        if(chattype==0){
            // contact buddy icon, name
            ClazzWorkContact contact = mDataSource.getContactById(account.getAccountName(), buddyId);
            if(contact!=null) {
                buddyNameView.setText(contact.name);
                ImageUtils.displayAvatar(contact.getHead_image(), avatarIcon,contact.type);
            }
            else{
                // Only the name is cleared here; the avatar keeps whatever image the view showed
                // before.
                buddyNameView.setText("");
            }
        }else{
            long userid = cursor.getLong(mUserIdColumn);
            ClazzWorkContact contact = mDataSource.getContactById(account.getAccountName(), userid);
            if(contact!=null) {
                user = contact.name;
            }else {
                user = "";
            }

            // Type 4 skips the group lookup, so the name and avatar keep their previous content
            // for that row.
            switch (msgType){
                case 4:
                    break;
                default:
                    ClazzWorkContactGroup group = mDataSource.getContactGroupById(account.getAccountName(),buddyId);
                    if(group!=null) {
                        // For example, a group named "A" with 40 members shows as "A（40人）", using
                        // full-width parentheses.
                        buddyNameView.setText(group.group_name + "（" + group.group_members_count + "人）");
                    }else{
                        buddyNameView.setText("");
                    }
                    avatarIcon.setImageResource(R.drawable.group_avatar);
                    break;
            }
        }
        // The colon is added only when a sender name was found, giving for example "Tom:". In
        // single chats user stays empty, so previews get no prefix.
        if(!TextUtils.isEmpty(user))
            user += ":";
        // chat content
        switch(msgType) {
            case 1:
                msg = cursor.getString(mMsgBodyColumn);
                msgText.setText(FaceUtils.replaceFace(mContext,msg));
                break;
            case 2:
                msgText.setText(user+rs.getString(R.string.audio));
                break;
            case 3:
                msgText.setText(user+rs.getString(R.string.pic));
                break;
            case 6:
                msgText.setText(user+rs.getString(R.string.location));
                break;
            case 4:
                msg=cursor.getString(mMsgBodyColumn);
                msgText.setText(FaceUtils.replaceFace(mContext,msg));
                break;
            case 5:
                msg=cursor.getString(mMsgBodyColumn);
                msgText.setText(FaceUtils.replaceFace(mContext,msg));
                break;
            case 9:
                msgText.setText(user+rs.getString(R.string.pic));
                break;
            case 7:
                msgText.setText(user+rs.getString(R.string.voicehomework));
                break;
            case 8:
                msg=cursor.getString(mMsgBodyColumn);
                msgText.setText(FaceUtils.replaceFace(mContext,msg));
                break;
        }

        // date
        int direction=cursor.getInt(mIsInBoundColumn);
        // Only the value 1 counts as inbound. Inbound rows show the receive time and all others
        // show the sent time.
        boolean isInBound=direction==1? true:false;
        long date;
        if(isInBound){
            date = cursor.getLong(mRecieveTimeColumn);
        }else{
            date = cursor.getLong(mSentTimeColumn);
        }

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        // The stored value is read as milliseconds since the epoch and shown as a relative date.
        Date dt = new Date(date);
        String sDateTime = Utilities.getRelativeDate(mContext,dt);
        dateText.setText(sDateTime);
        if(unreadcount<=0){
            // A count of zero or less hides the badge.
            mUnreadCountView.setVisibility(GONE);
        }
        else{
            // With unread messages, types 1, 2, 3, 7, 8 and 9 show the count and types 4 and 5
            // hide it. Type 6 and unlisted types keep the visibility left by the previous binding.
            switch (msgType){
            case 1:
            case 2:
            case 3:
                mUnreadCountView.setVisibility(VISIBLE);
                mUnreadCountView.setText(String.valueOf(unreadcount));
                break;
            case 6:
                break;
            case 4:
            case 5:
                mUnreadCountView.setVisibility(GONE);
                break;
            case 9:
                mUnreadCountView.setVisibility(VISIBLE);
                mUnreadCountView.setText(String.valueOf(unreadcount));
                break;
            case 7:
                mUnreadCountView.setVisibility(VISIBLE);
                mUnreadCountView.setText(String.valueOf(unreadcount));
                break;
            case 8:
                mUnreadCountView.setVisibility(VISIBLE);
                mUnreadCountView.setText(String.valueOf(unreadcount));
                break;

            }
        }
    }
}
