/*
 * Runs a three-page intro before login. The pages live in a GuideScrollLayout that reports each
 * page change to OnViewChange, and setcurrentPoint then updates the page dots, the start button
 * and a bottom caption. onCreate asks the task manager for a summary; once a successful reply is
 * stored in onUpdate, captions show its class, teacher or parent counts, and before that, page
 * changes hide the caption. Both buttons end in doWhenFinish, which opens LoginActivity and closes
 * this screen.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.SummaryResult;
import com.telnenix.android.school.utils.DownloadService;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.widget.GuideScrollLayout;

public class GuideActivity extends BaseActivity  implements GuideScrollLayout.GuideScrollChangeListener {
	private int count;
	private int currentItem;
	private ImageView[] imgs;
	private GuideScrollLayout mScrollLayout;
	private TextView startBtn;
	private ImageView point_a_iv, point_b_iv, point_c_iv;
	private TextView guide_bottom_text;
	private TextView guide_bottom_text2;
	private Button strartJiaXiaoYuanButton;
	/**
	 * Stays null until a successful summary reply; isGetSummarySucceed guards every read of it.
	 */
	private SummaryResult summaryResult = null;
	private boolean isGetSummarySucceed = false;
	String from = "";
	
	/**
	 * Starts the guide with the caller's tag in the "from" extra, which onCreate reads back.
	 */
	public static void start(Context context, String from){
		Intent intent = new Intent(context, GuideActivity.class);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		getTaskManager().getSummary();
		from=getIntent().getStringExtra("from");
		initView();
	}

	private void initView() {
		point_a_iv = (ImageView) findViewById(R.id.point_a_iv);
		point_b_iv = (ImageView) findViewById(R.id.point_b_iv);
		point_c_iv = (ImageView) findViewById(R.id.point_c_iv);
		guide_bottom_text = (TextView) findViewById(R.id.guide_bottom_text);
		guide_bottom_text2 = (TextView) findViewById(R.id.guide_bottom_text2);
		
		mScrollLayout = (GuideScrollLayout) findViewById(R.id.ScrollLayout);
		startBtn = (TextView) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		strartJiaXiaoYuanButton = (Button) findViewById(R.id.startBtnJiaXiaoYuan);
		strartJiaXiaoYuanButton.setOnClickListener(onClick);
		
		// The page count comes from the scroll layout's children, and setcurrentPoint rejects
		// positions outside 0..count-1.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		// Page 0 is current at start, so a change event for page 0 returns early, and the first
		// dot and caption keep whatever the layout and onUpdate set.
		currentItem = 0;
		mScrollLayout.SetOnViewChangeListener(this);
	}
	
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Ignores out-of-range positions and repeats of the current page, so the animations run
		// only on a real page change.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		
		currentItem = position;
		// Last page: the start button slides in. If isXiaoYuanInstalled reports true, the download
		// button and second hint are hidden and the start button reads "点击进入"; otherwise both are
		// shown.
		if(position == 2){
			startBtn.setVisibility(View.VISIBLE);
			if(OtherAppUtils.isXiaoYuanInstalled(this)){
				strartJiaXiaoYuanButton.setVisibility(View.GONE);
				startBtn.setText("点击进入");
				guide_bottom_text2.setVisibility(View.GONE);
			}else{
				strartJiaXiaoYuanButton.setVisibility(View.VISIBLE);
				guide_bottom_text2.setVisibility(View.VISIBLE);
			}
			startBtn.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.view_right_to_left));
		} else if(startBtn.getVisibility() == View.VISIBLE){
			startBtn.setVisibility(View.INVISIBLE);
			AlphaAnimation aa = new AlphaAnimation(1.f, 0.f);
			aa.setDuration(500);
			startBtn.startAnimation(aa);
		}
		
		// The current page's dot uses point1 on pages 0 and 1 and point3 on page 2, and the other
		// dots use point2. When the summary has arrived, the caption shows the class, teacher or
		// parent count for pages 0, 1 and 2; otherwise it is hidden.
		if(position == 0){
			point_a_iv.setImageDrawable(getResources().getDrawable(R.drawable.point1));
			point_b_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			point_c_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			if(isGetSummarySucceed){
				guide_bottom_text.setVisibility(View.VISIBLE);
				guide_bottom_text.setText("已开通 " + summaryResult.getClass_num() + " 班级");
			}else{
				guide_bottom_text.setVisibility(View.INVISIBLE);
			}	
		}else if(1 == position){
			point_a_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			point_b_iv.setImageDrawable(getResources().getDrawable(R.drawable.point1));
			point_c_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			if(isGetSummarySucceed){
				guide_bottom_text.setVisibility(View.VISIBLE);
				guide_bottom_text.setText("已有 " + summaryResult.getTeacher_num() + " 老师加入");
			}else{
				guide_bottom_text.setVisibility(View.INVISIBLE);
			}
		}else if(2 == position){
			point_a_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			point_b_iv.setImageDrawable(getResources().getDrawable(R.drawable.point2));
			point_c_iv.setImageDrawable(getResources().getDrawable(R.drawable.point3));
			if(isGetSummarySucceed){
				guide_bottom_text.setVisibility(View.VISIBLE);
				guide_bottom_text.setText("已有 " + summaryResult.getParent_num() + " 家长加入");
			}else{
				guide_bottom_text.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void doWhenFinish() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
		
	}
	
	@Override
    public void onUpdate(int what, BaseData result, boolean successed) {
		switch (what) {
		// Only code 84 is handled. On success, the caption is set to the class count, which is
		// page 0's text, on whatever page is showing; later page changes replace it. On failure,
		// the result is only logged.
		case 84:
			if (successed){
				summaryResult = (SummaryResult) result;
				isGetSummarySucceed = true;
				if(isGetSummarySucceed){
					guide_bottom_text.setVisibility(View.VISIBLE);
					guide_bottom_text.setText("已开通 " + summaryResult.getClass_num() + " 班级");
				}else{
					guide_bottom_text.setVisibility(View.INVISIBLE);
				}
			} else{
				getSummaryFailed(summaryResult);
			}
			break;
		default:
			break;
		}
    }
	
	private void getSummaryFailed(SummaryResult summaryResult) {
		L.e(this, "loginFailed");
		return;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Starts a download through DownloadService with a label, an APK address on
			// Consts.host() and an icon, then goes on to login at once without waiting for it.
			case(R.id.startBtnJiaXiaoYuan):
				DownloadService.luanch(GuideActivity.this, "校园家" , "http://" + Consts.host() + "/xxt/gx/activity/xy/xiaoyuan_xxtgxGuide.apk", R.drawable.xy_launcher);
				doWhenFinish();
				break;
			case(R.id.startBtn):
				doWhenFinish();
				break;
			}
		}
	};
}
