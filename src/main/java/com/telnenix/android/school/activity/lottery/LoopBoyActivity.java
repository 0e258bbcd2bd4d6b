/*
 * Shows only a title bar with the lottery title; it makes no requests and has no other content.
 */
package com.telnenix.android.school.activity.lottery;

import android.os.Bundle;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;

/**
 * 抽奖活动页：启动页在活动截止日(含)之前打开它；代码中没有抽奖接口，只有标题栏
 */
public class LoopBoyActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_title);
		setTitle(R.string.lottery);
	}
}
