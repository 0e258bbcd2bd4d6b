/*
 * getEditIntent puts the picture's Uri in the intent's data. onCreate decodes the file at that
 * Uri's path into the image view, and the ok button returns the same Uri as the result data, so
 * the caller knows which picture was confirmed.
 */
package com.ralsarex.mobile72.gx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;

/**
 * Shows a photo just taken; "确定" hands its Uri back as the result's data, back drops it.
 */
public class BrowseImageActivity extends BaseActivity {

	/**
	 * The Uri needs a file path, because onCreate decodes getPath() directly; decodeFile returns
	 * null for a path it cannot read, and the view then stays empty.
	 */
	public static Intent getEditIntent(Context context, Uri uri) {
		return new Intent(context, BrowseImageActivity.class).setData(uri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_image);
		((TextView) findViewById(R.id.title_name)).setText(R.string.browse_image_title);
		((ImageView) findViewById(R.id.image)).setImageBitmap(
				BitmapFactory.decodeFile(getIntent().getData().getPath()));
		// Back sets no result, so the caller gets RESULT_CANCELED.
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
				finish();
			}
		});
	}
}
