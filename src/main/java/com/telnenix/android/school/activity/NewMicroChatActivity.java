/*
 * Shows the chat screen in one of two modes, voice homework when the EXTRAS_ISVOICE extra is 1 and
 * micro chat otherwise. Callers build the launching intent with the static factory methods.
 * onCreate reads the mode and an optional message to send, shows the history fragment and asks the
 * task manager for the group list. The requested contacts arrive in onUpdate and are stored for
 * the account. A radio group swaps between the history, contact and group fragments, and in voice
 * mode the group tab's send button opens a group chat carrying that message.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;
import com.telnenix.android.school.fragment.main.ChatContactFragment;
import com.telnenix.android.school.fragment.main.ChatContactGroupFragment;
import com.telnenix.android.school.fragment.main.ChatsFragment;
import com.telnenix.android.school.utils.L;

import java.util.List;

public class NewMicroChatActivity extends SchoolActivity {
    private TextView send_tv;
    private ImageView back_iv;
    /**
     * Extra that marks an intent as coming from a notification.
     */
    private static final String EXTRAS_NOTIFY = "extras_notify";
    /**
     * Mode extra; 1 selects voice homework, and an absent extra reads as 0 (micro chat).
     */
    private static final String EXTRAS_ISVOICE ="extras_isvoice";
    private RadioGroup radio;
    private RadioButton midbtn;
    private int mIsVoice = 0;// 语音作业1,微聊0
    private TextView title_name;
    FragmentTransaction transaction;
    /**
     * Intent for a notification tap; with no mode extra it opens micro chat mode.
     */
    public static Intent getNotifyIntent(Context ctx) {
        Intent i = new Intent(ctx, NewMicroChatActivity.class);
        i.putExtra(EXTRAS_NOTIFY, "from_notify");
        return i;
    }

    public static Intent getNotifyIntent(Context ctx, int isVoiceHomeWork) {
        Intent i = new Intent(ctx, NewMicroChatActivity.class);
        i.putExtra(EXTRAS_NOTIFY, "from_notify");
        i.putExtra(EXTRAS_ISVOICE,isVoiceHomeWork);
        return i;
    }

    /**
     * Intent carrying only the mode, without the notification marker.
     */
    public static Intent geIntent(Context ctx, int isVoiceHomeWork) {
        Intent i = new Intent(ctx, NewMicroChatActivity.class);
        i.putExtra(EXTRAS_ISVOICE,isVoiceHomeWork);
        return i;
    }

    /**
     * Message forwarded to the group chat by the send button; null when the launching intent has
     * no "sendmsg" extra.
     */
    public String sendmsg="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_micro_chat);
        sendmsg = getIntent().getStringExtra("sendmsg");
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // An intent without extras closes the screen at once, before any view or request is set
        // up.
        if (extras == null) {
            L.e(this, "intent extras is null");
            finish();
            return;
        }
        mIsVoice = extras.getInt(EXTRAS_ISVOICE);
        L.d(this,"sendmsg"+sendmsg);
        System.out.println("====mAccountManager.getAccount().getUserId() ====" + mAccountManager.getAccount().getUserId());

        // Adds the history fragment only on a fresh start; after a restore, the fragment manager
        // brings back whatever fragment was showing.
        if (savedInstanceState == null) {
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, getChatsHistoryListFragment());
            transaction.commit();
        }
        initTopBar();

        // Mode 1 asks for the group list with type "3" and every other mode with "0"; the answer
        // comes back as code 66 in onUpdate.
        if (mIsVoice == 1) {
            getTaskManager().getGroupList("",String.valueOf(3),"");
        }
        else {
            getTaskManager().getGroupList("",String.valueOf(0),"");
        }
    }

    /**
     * Reuses a fragment found under the class name as its tag, otherwise creates one for the
     * current mode.
     */
    private ChatsFragment getChatsHistoryListFragment() {
        ChatsFragment fragment = (ChatsFragment) getSupportFragmentManager().findFragmentByTag(ChatsFragment.class.getName());
        if (fragment == null) {
            fragment = ChatsFragment.newInstance(mIsVoice);
        }
        return fragment;
    }

    private ChatContactFragment getChatContactFragment() {
        ChatContactFragment fragment = (ChatContactFragment) getSupportFragmentManager().findFragmentByTag(ChatContactFragment.class.getName());
        if (fragment == null) {
            fragment = ChatContactFragment.newInstance(mIsVoice);
        }
        return fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the mode changes here; the title, the radio visibility and the fragments built in
        // onCreate stay as they were, and getIntent still returns the first intent because
        // setIntent is not called.
        mIsVoice = intent.getExtras().getInt(EXTRAS_ISVOICE);
    }

    private ChatContactGroupFragment getChatContactGroupFragment() {
        ChatContactGroupFragment fragment = (ChatContactGroupFragment) getSupportFragmentManager().findFragmentByTag(ChatContactGroupFragment.class.getName());
        if (fragment == null) {
            fragment = ChatContactGroupFragment.newInstance(mIsVoice);
        }
        return fragment;
    }
    private void initTopBar(){
        back_iv = (ImageView) findViewById(R.id.back);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        send_tv = (TextView) findViewById(R.id.send_tv);
        send_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selection from a static list owned by ChatContactGroupFragment; with
                // nothing selected it shows a toast and opens nothing.
                if (ChatContactGroupFragment.mGroupsIsSelectedList.size() == 0) {
                    Toast.makeText(NewMicroChatActivity.this,"清选择群组",1000).show();
                }
                else {
                    String msg = NewMicroChatActivity.this.sendmsg;
                    // Only the first selected group is used, even when more are selected.
                    ClazzWorkContactGroup contact = ChatContactGroupFragment.mGroupsIsSelectedList.get(0);
                    // Opens a group chat titled "群发作业" that carries the pending message and the
                    // current mode.
                    Intent intent = NewChatActivity.getIntentGroup(NewMicroChatActivity.this, contact.group_id, "群发作业", msg, mIsVoice);
                    startActivity(intent);
                }
            }
        });
        title_name = (TextView) findViewById(R.id.title_name);
        midbtn = (RadioButton) findViewById(R.id.radio_mid_btn);
        radio = (RadioGroup) findViewById(R.id.chat_radio);
        if (mIsVoice == 1) {
            title_name.setText("语音作业");
        }
        else {
            title_name.setText("微聊");
        }

        // Parents in voice mode see only the history list, so the tab switcher is hidden.
        if (isParent() && mIsVoice == 1) {//家长只能看到我的作业
            radio.setVisibility(View.GONE);
        }
        else{
            radio.setVisibility(View.VISIBLE);
        }

        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab replaces the container's fragment; the send button appears only on the
                // group tab in voice mode and is hidden on the others.
                switch (checkedId) {
                    case R.id.radio_left_btn:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, getChatsHistoryListFragment());
                        transaction.commit();
                        send_tv.setVisibility(View.GONE);
                        break;
                    case R.id.radio_mid_btn:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, getChatContactFragment());
                        transaction.commit();
                        send_tv.setVisibility(View.GONE);
                        break;
                    case R.id.radio_right_btn:
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, getChatContactGroupFragment());
                        transaction.commit();
                        if (1 == mIsVoice) {
                            send_tv.setVisibility(View.VISIBLE);
                        }
                        else{
                            send_tv.setVisibility(View.GONE);
                        }
                        break;
                };
            }
        });
    }

    @Override
    public void onUpdate(int what, BaseData result, boolean successed) {
        switch (what) {
            // Stores the requested contact groups for the signed-in account; the success flag is
            // not checked, only the type of the result.
            case 66:
                if (result instanceof CommonRet) {
                    CommonRet<List<ClazzWorkContactGroup>> cwcgs = (CommonRet<List<ClazzWorkContactGroup>>) result;
                    Account account = mAccountManager.getAccount();
                    getDataSource().insertContact(account.getAccountName(), cwcgs.list);
                }
        }
    }
}
