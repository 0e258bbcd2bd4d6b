package com.telnenix.android.school.widget.video;

import android.content.Context;

/**
 * The platform play / pause / seek bar shown over a VideoView.
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
