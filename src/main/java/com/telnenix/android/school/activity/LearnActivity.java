/*
 * Shows the video lessons as a list of titles and opens the tapped one in VideoPlayActivity.
 * onCreate wires the click handler and asks the task manager for the videos. The answer comes back
 * through onUpdate, which keeps the result in mVideos and fills the list, or passes a failure to
 * onRequestFail. A click position indexes the result's parallel URL and title lists.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListVideoResult;

/**
 * The video lessons (getVideo); a tapped one plays in VideoPlayActivity.
 */
public class LearnActivity extends SchoolActivity {

	/**
	 * Set only on a successful update. Until then the list has no adapter and no rows, so the
	 * click handler cannot run without it.
	 */
	private ListVideoResult mVideos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn);
		setTitle(R.string.video_list);
		((ListView) findViewById(R.id.learn_video_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(VideoPlayActivity.getIntent(LearnActivity.this,
						mVideos.getUrls().get(position), mVideos.getTitles().get(position)));
			}
		});
		getTaskManager().getVideo();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Updates with any other code belong to other requests and are ignored here.
		if (what != 52) {
			return;
		}
		if (successed) {
			mVideos = (ListVideoResult) data;
			((ListView) findViewById(R.id.learn_video_list)).setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, mVideos.getTitles()));
		} else {
			onRequestFail(data);
		}
	}
}
