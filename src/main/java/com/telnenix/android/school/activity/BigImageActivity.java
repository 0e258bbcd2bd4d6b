/*
 * Shows the image at the launching intent's data URI over the whole screen and closes on a tap on
 * the image; getViewIntent builds the intent that carries that URI.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.utils.ImageUtils;

/**
 * One picture (a discussion's or a photo's) over the whole screen; a tap closes it.
 */
public class BigImageActivity extends SchoolActivity {

	public static Intent getViewIntent(Context from, Uri uri) {
		return new Intent(from, BigImageActivity.class).setData(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image);
		ImageView image = (ImageView) findViewById(R.id.big_image);
		// String.valueOf turns a missing data URI into the text "null" instead of throwing, so the
		// image loader always gets a string.
		ImageUtils.displayWebImage(String.valueOf(getIntent().getData()), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
