/*
 * Shows the latitude and longitude held in OtherAppUtils' static fields, or an unknown-location
 * text while the latitude is null. The values are read once in onCreate and the screen makes no
 * requests, so a newer fix shows only when the screen is opened again.
 */
package com.telnenix.android.school.activity.lbs;

import android.os.Bundle;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.utils.OtherAppUtils;

/**
 * 地点定位: the location the main screen's fix found.
 */
public class MyLocationActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location);
		setTitle(R.string.current_location);
		TextView location = (TextView) findViewById(R.id.location_text);
		if (OtherAppUtils.mLocalLatitude == null) {
			location.setText(R.string.location_unknown);
		} else {
			location.setText(getString(R.string.location_format, OtherAppUtils.mLocalLatitude,
					OtherAppUtils.mLocalLongitude));
		}
	}

	/**
	 * No requests are made here, so every reply is ignored.
	 */
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
	}
}
