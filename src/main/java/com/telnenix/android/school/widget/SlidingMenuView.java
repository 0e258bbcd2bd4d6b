package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A menu column (the first child) beside a body (R.id.sliding_body). scrollLeft slides the menu
 * in, scrollRight slides it out so the body takes the whole width.
 */
public class SlidingMenuView extends LinearLayout {

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void scrollLeft() {
		getChildAt(0).setVisibility(View.VISIBLE);
	}

	public void scrollRight() {
		getChildAt(0).setVisibility(View.GONE);
	}
}
