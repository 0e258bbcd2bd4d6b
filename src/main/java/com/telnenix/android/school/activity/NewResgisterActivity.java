/*
 * Shows only the shared title layout under the register title; it has no form and sends no
 * request.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;

/**
 * 注册页：登录页的“注册”按钮打开它；代码中没有注册接口，只有标题栏
 */
public class NewResgisterActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_title);
		setTitle(R.string.register);
	}
}
