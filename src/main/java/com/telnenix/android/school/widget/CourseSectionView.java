package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The heading of a group of courses in the timetable (morning, afternoon …).
 */
public class CourseSectionView extends TextView {

	public CourseSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSectionName(String name) {
		setText(name);
	}
}
