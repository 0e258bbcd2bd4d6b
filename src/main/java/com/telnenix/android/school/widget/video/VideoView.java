package com.telnenix.android.school.widget.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform VideoView with the title of the video it plays (read out as its description).
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		setContentDescription(title);
	}
}
