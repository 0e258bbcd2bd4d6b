/*
 * Fills the message-detail layout read-only from a JXBean passed as the "jxbean" extra; the reply
 * buttons are hidden. The "type" extra picks the viewpoint: 2 labels and shows the receivers, and
 * any other value shows the sender.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.JXBean;

/**
 * 带图片的作业详情（extras：jxbean，type 1 家长 / 2 老师）
 */
public class JxHomeworkDetailActivity extends SchoolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_detail);
        setTitle(R.string.homework);
        JXBean bean = (JXBean) getIntent().getSerializableExtra("jxbean");
        // Only 2 counts as the teacher view; a missing extra defaults to 0 and so reads as the
        // parent view.
        boolean teacher = getIntent().getIntExtra("type", 0) == 2;
        ((TextView) findViewById(R.id.sms_content)).setText(bean.getMessageContent());
        ((TextView) findViewById(R.id.sms_date)).setText(bean.getRecvTime());
        ((TextView) findViewById(R.id.sms_names_label)).setText(teacher ? R.string.receiver : R.string.sender);
        ((TextView) findViewById(R.id.sms_names)).setText(teacher ? bean.getRecvUserName() : bean.getSendUserName());
        findViewById(R.id.sms_buttons).setVisibility(View.GONE);
        // The picture view keeps its layout visibility unless the bean has a non-empty picture
        // URL, which the universal image loader then fetches into it.
        if (!TextUtils.isEmpty(bean.getPicUrl())) {
            ImageView picture = (ImageView) findViewById(R.id.sms_picture);
            picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getPicUrl(), picture);
        }
    }
}
