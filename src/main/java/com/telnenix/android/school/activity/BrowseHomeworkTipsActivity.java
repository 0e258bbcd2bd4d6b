/*
 * Shows the tips text of an Sms passed as a serializable extra and lets the user send a star
 * rating for it. The title-bar button passes the message id and the rating bar's current value to
 * the task manager. The answer comes back in onUpdate, which closes the screen on success.
 */
package com.telnenix.android.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.utils.UIUtilities;

/**
 * 浏览作业提示，并给提示评分（sendmsgtip_score）
 */
public class BrowseHomeworkTipsActivity extends SchoolActivity {

    private static final String EXTRAS_SMS = "extras_sms";

    private Sms mSms;
    private RatingBar mRatingBar;

    public static Intent getIntent(Activity from, Sms sms) {
        Intent intent = new Intent(from, BrowseHomeworkTipsActivity.class);
        intent.putExtra(EXTRAS_SMS, sms);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_homework_tips);
        setTitle(R.string.homework_tips);
        // Requires the extra that getIntent puts; without it mSms is null.
        mSms = (Sms) getIntent().getSerializableExtra(EXTRAS_SMS);
        ((TextView) findViewById(R.id.tips_content)).setText(mSms.getTips());
        mRatingBar = (RatingBar) findViewById(R.id.tips_score);
        setRightButton(R.string.score_tips, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTaskManager().scoringMsgTips(mSms.getId(), mRatingBar.getRating());
            }
        });
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Only update code 62 is handled here; results of any other request reaching this screen
        // are ignored.
        if (what != 62) {
            return;
        }
        if (successed) {
            UIUtilities.showToast(this, R.string.score_tips_succed);
            finish();
        } else {
            // On failure the screen stays open, so the user can change the rating and send again.
            onRequestFail(data);
        }
    }
}
