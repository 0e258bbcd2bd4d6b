/*
 * Shows one Sms passed in the launching Intent and offers copy, favorite or unfavorite, reply and
 * a tips screen depending on the box number it was opened from. getIntent packs the message and
 * box; onCreate unpacks them, fills the views and picks labels and button visibility by box.
 * Favorite and unfavorite requests go through the task manager while a progress dialog is up, and
 * the result comes back through onUpdate, which dismisses the matching dialog before reporting
 * success or failure. Cancelling either dialog stops the corresponding network task.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.CancelFavoriteSmsTask;
import com.telnenix.android.school.task.network.FavoriteSmsTask;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

public class SmsDetailActivity extends SchoolActivity {

    private static final String EXTRAS_SMS = "extras_sms";
    private static final String EXTRAS_SMS_BOX = "extras_sms_box";

    private Sms mSms;
    private int mSmsBox;

    private TextView mSmsContentView;
    private TextView mDateView;

    private TextView mNamesView;
    private TextView mNamesLabel;
    private View mNamesLayout;

    private Button mForwardBtn;
    private Button mReplyBtn;
    private Button mTipsBtn;

    /**
     * Bundles the message and its box number under the keys onCreate reads; the message is read
     * back with getSerializable under the same key.
     */
    public static <T extends Sms> Intent getIntent(Context context, T sms,
            int smsBox) {
        Intent intent = new Intent(context, SmsDetailActivity.class);
        intent.putExtra(EXTRAS_SMS, sms);
        intent.putExtra(EXTRAS_SMS_BOX, smsBox);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_detail);
        setTitle(R.string.sms_detail);

        final Bundle extras = getIntent().getExtras();
        // Without extras there is no message to show, so the screen logs and closes before any
        // view is touched.
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
            return;
        }
        mSms = (Sms) extras.getSerializable(EXTRAS_SMS);
        // getInt returns 0 when the box key is absent, and 0 matches none of the branches below,
        // leaving the names row and reply button as the layout defines them.
        mSmsBox = extras.getInt(EXTRAS_SMS_BOX);

        mSmsContentView = (TextView) findViewById(R.id.sms_content);
        mSmsContentView.setText(mSms.getContent());

        mDateView = (TextView) findViewById(R.id.sms_date);
        mDateView.setText(mSms.getTimestamp());

        mNamesView = (TextView) findViewById(R.id.sms_names);
        mNamesLabel = (TextView) findViewById(R.id.sms_names_label);
        mNamesLayout = findViewById(R.id.sms_names_layout);

        mForwardBtn = (Button) findViewById(R.id.sms_forward_btn);
        mForwardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the text currently shown in the content view rather than re-reading the
                // Sms, then confirms with a toast.
                cmb.setText(mSmsContentView.getText());
                UIUtilities.showToast(SmsDetailActivity.this, "已复制到粘贴板");
            }
        });

        Button favBtn = (Button) findViewById(R.id.sms_fav_btn);
        // Boxes 3 and 6 get an unfavorite button and every other box a favorite one; the flag is
        // captured once, so the click handler keeps the same action even after a request succeeds.
        final boolean favBox = mSmsBox == 3 || mSmsBox == 6;
        favBtn.setText(favBox ? R.string.cancel_favorite : R.string.favorite);
        favBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (favBox) {
                    doCancelFavorite();
                } else {
                    doFavorite();
                }
            }
        });

        mTipsBtn = (Button) findViewById(R.id.sms_tips_btn);
        // Hidden by default; only box 8 or a message of type 10 below makes it visible.
        mTipsBtn.setVisibility(View.GONE);

        mReplyBtn = (Button) findViewById(R.id.sms_reply_btn);
        mReplyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendToReplyActivity();
            }
        });

        // Box 7 hides the names row and the reply button; boxes 1 and 4 label the sender and keep
        // reply; boxes 2 and 5 label the receiver and hide reply.
        if (mSmsBox == 7) {
            mNamesLayout.setVisibility(View.GONE);
            mReplyBtn.setVisibility(View.GONE);
        } else if (mSmsBox == 1
                || mSmsBox == 4) {
            mNamesLabel.setText(R.string.sender);
            mNamesView.setText(mSms.getSender());
        } else if (mSmsBox == 2 || mSmsBox == 5) {
            mNamesLabel.setText(R.string.receiver);
            mNamesView.setText(mSms.getReceiver());
            mReplyBtn.setVisibility(View.GONE);
        } else if (mSmsBox == 3 || mSmsBox == 6) {
            // A non-zero sender id shows the sender with its label, zero shows the receiver
            // instead.
            if (mSms.getSenderId() != 0) {
                mNamesLabel.setText(R.string.sender);
                mNamesView.setText(mSms.getSender());
            } else {
                mNamesLabel.setText(R.string.receiver);
                mNamesView.setText(mSms.getReceiver());
            }
        } else if (mSmsBox == 8) {
            // Box 8 shows the tips button; its handler toasts when the tips text is null or empty
            // and otherwise opens the tips browser for this message.
            mTipsBtn.setVisibility(View.VISIBLE);

            if (mSms.getSenderId() != 0) {
                mNamesLabel.setText(R.string.sender);
                mNamesView.setText(mSms.getSender());
            } else {
                mNamesLabel.setText(R.string.receiver);
                mNamesView.setText(mSms.getReceiver());
            }

            mTipsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mSms.getTips()))
                        UIUtilities.showToast(SmsDetailActivity.this,
                                R.string.empty_tips);
                    else
                        startActivity(BrowseHomeworkTipsActivity.getIntent(
                                SmsDetailActivity.this, mSms));
                }
            });

        }
        // Applies to any box: a type 10 message also shows the tips button, replacing any listener
        // set for box 8 with one that behaves the same.
        if (mSms != null && mSms.getType() == 10) {
            mTipsBtn.setVisibility(View.VISIBLE);
            mTipsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(mSms.getTips()))
                        UIUtilities.showToast(SmsDetailActivity.this,
                                R.string.empty_tips);
                    else
                        startActivity(BrowseHomeworkTipsActivity.getIntent(
                                SmsDetailActivity.this, mSms));
                }
            });
        }
    }

    @Override
    public void onUpdate(int what, BaseData results, boolean successed) {
        // Code 30 is handled with the favoriting dialog and 31 with the unfavorite dialog; each
        // dialog is dismissed before the outcome is reported, and other codes are ignored.
        if (what == 30) {
            dismissDialog(FavoritingDialogFragment.class);
            if (!successed) {
                onRequestFail(results);
            } else {
                onFavoriteSucced();
            }
        } else if (what == 31) {
            dismissDialog(CancelingFavoriteDialogFragment.class);
            if (!successed) {
                onRequestFail(results);
            } else {
                onUnFavoriteSucced();
            }
        }
    }

    private void onFavoriteSucced() {
        UIUtilities.showToast(this, R.string.favorite_succed);
    }

    private void onUnFavoriteSucced() {
        UIUtilities.showToast(this, R.string.cancel_favorite_succed);
    }

    private void sendToReplyActivity() {
        // Replies using the message id plus the sender id converted to text and the sender name,
        // e.g. sender id 42 is passed as "42".
        startActivity(WriteSmsActivity.getReplySmsIntent(this, mSms.getId(),
                String.valueOf(mSms.getSenderId()), mSms.getSender()));
    }

    private void doFavorite() {
        // The dialog is shown before the task starts so it can be cancelled while the request
        // runs; the outcome arrives later in onUpdate.
        showDialog(FavoritingDialogFragment.class);
        getTaskManager().favoriteSms(mSms);
    }

    private void doCancelFavorite() {
        showDialog(CancelingFavoriteDialogFragment.class);
        // Unfavoriting sends only the message id, while favoriting sends the whole Sms.
        getTaskManager().cancelFavoriteSms(mSms.getId());
    }

    public static class FavoritingDialogFragment extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.favoriting);
        }

        @Override
        protected void onCancel() {
            // Cancelling the dialog stops the running favorite task by its class.
            mTaskManager.stopTask(FavoriteSmsTask.class);
        }

    }

    public static class CancelingFavoriteDialogFragment extends
            ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.canceling_favorite);
        }

        @Override
        protected void onCancel() {
            // Same as the favoriting dialog, but stops the unfavorite task.
            mTaskManager.stopTask(CancelFavoriteSmsTask.class);
        }
    }
}
