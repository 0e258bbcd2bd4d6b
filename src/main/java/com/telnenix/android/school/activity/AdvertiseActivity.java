/*
 * Shows an advertisement splash screen with a skip control and a detail control. Skipping opens
 * NewMainActivity and finishes this screen so it is not left on the back stack. The detail control
 * asks the task manager for the ad detail URL and opens whatever URL is already stored in an HTML5
 * page. The stored URL is written only in onUpdate.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Result;

public class AdvertiseActivity extends BaseActivity{

	private View tiaoguo;
	private ImageView checkdetail;
	private String url;
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Code 101 carries the ad detail URL reply; on failure a fixed portal address is stored
		// instead, so url is non-empty after any 101 reply.
		if (101 == what) {
			if (successed) {
				Result result = (Result) data;
				url = result.getCallbackurl();
			} else {
				url = "http://portal.example/educloud/";
			}

		}
	}
	

	private View.OnClickListener tiaoguoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AdvertiseActivity.this, NewMainActivity.class);
			AdvertiseActivity.this.startActivity(intent);
			AdvertiseActivity.this.finish();

		}
	};

	private View.OnClickListener detailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getTaskManager().getAdDetailUrl();
			// The check reads url as it stands when getAdDetailUrl returns; it stays null until
			// onUpdate has handled a 101 reply.
			if (!TextUtils.isEmpty(url)) {
				Html5DetailActivity.start(AdvertiseActivity.this, url);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advertise_screen);
		findViewById(R.id.advsplash).setBackgroundResource(R.drawable.adv);
		tiaoguo = findViewById(R.id.tiaoguo);
		tiaoguo.setOnClickListener(tiaoguoListener);

		checkdetail = (ImageView) findViewById(R.id.checkdetail);
		checkdetail.setOnClickListener(detailListener);

	}

}
