/*
 * Shows a list of topics fetched from the server and keeps a separate list, data, of the topics
 * the user has subscribed to. data starts from the cached "topic" object and grows when a row's
 * add control is tapped. It is written back to the cache when the user leaves through the
 * title-bar back button or the back key. The shown list starts empty and is filled by a background
 * request, run on create and on each refresh tap, with a new request started only once the
 * previous task has finished. Each row shows either the add control or the "added" button,
 * depending on whether its id is in data.
 */
package com.telnenix.android.school.topic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.activity.utils.CleanUtil;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.Topic;
import com.telnenix.android.school.ext.request.GettopiclistRequset;
import com.telnenix.android.school.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private ProgressBar titlebar_progress;// 刷新进度
	private Button titlebar_refresh;// 刷新按钮
	private AsyncTask<?, ?, ?> task;
	private TopicListviewAdapter adapter;
	private TopicIconUtil iconUtil;
	/**
	 * Holds the subscribed topics, not the rows on screen; this list is the one saved under
	 * "topic".
	 */
	List<Topic> data = new ArrayList<Topic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topiclistactivity);
		listView = (ListView) findViewById(R.id.list);
		// The adapter starts with no rows; getdatatask fills it when the request returns.
		adapter = new TopicListviewAdapter(this, null);
		listView.setAdapter(adapter);
		iconUtil = TopicIconUtil.getinstance(getApplicationContext());

		findViewById(com.ralsarex.ui.R.id.left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backandsave();
					}
				});
		titlebar_refresh = (Button) findViewById(R.id.titlebar_refresh);
		titlebar_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getdata();
			}
		});
		titlebar_progress = (ProgressBar) findViewById(R.id.titlebar_progress);
		// A missing or empty cache entry leaves data empty, so every row shows the add control.
		List<Topic> topic = (List<Topic>) CacheUtil.readObject(this, "topic");
		if (topic != null && topic.size() > 0) {
			data.addAll(topic);
		}
		getdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub_addsubs:
			// 添加订阅
			int position = (Integer) v.getTag();
			// The position comes from the tag that getView sets on the add control, and it picks
			// the topic from the adapter rows.
			Topic t = adapter.getItem(position);
			data.add(t);
			// The refresh redraws the rows, so the tapped row switches to its "added" button, and
			// the topic cannot be added a second time from that row.
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Matches by topic id with a linear scan of data; it runs once for each row bound.
	 */
	private boolean subscribed(long topicid) {
		boolean flag = false;
		for (Topic t : data) {
			if (t.getId() == topicid) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void getdata() {
		// 取数据
		if (CleanUtil.isAsynctaskFinished(task)) {
			task = new getdatatask().execute();
		}
	}

	public class TopicListviewAdapter extends ArrayAdapter<Topic> {

		public TopicListviewAdapter(Context ctx, List<Topic> node) {
			super(ctx, node);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: child views are looked up once and kept in a ViewHolder stored as
			// the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.topiclistview_item, parent, false);
				holder.sub_image = (ImageView) convertView
						.findViewById(R.id.sub_image);
				holder.sub_title = (TextView) convertView
						.findViewById(R.id.sub_title);
				holder.sub_desc = (TextView) convertView
						.findViewById(R.id.sub_desc);
				holder.sub_addsubs = (TextView) convertView
						.findViewById(R.id.sub_addsubs);
				// Add clicks go to the activity's onClick, which reads the row position from the
				// tag.
				holder.sub_addsubs.setOnClickListener(TopicListActivity.this);
				holder.sub_added = (Button) convertView
						.findViewById(R.id.sub_added);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag is reset on every bind because a recycled row may now stand for a different
			// position.
			holder.sub_addsubs.setTag(position);// 设置 tag
			Topic t = getItem(position);
			TopicIconUtil.TopicIcon ti = iconUtil.getTopicIcon(String.valueOf(t.getId()));
			if (ti != null) {
				holder.sub_image.setImageResource(ti.iconid);
			}
			holder.sub_title.setText(t.getTitle());
			holder.sub_desc.setText(t.getDesc());

			// Subscription state comes from data, not from the topic itself, so it survives a
			// refresh of the rows.
			if (subscribed(t.getId()) == true) {
				holder.sub_addsubs.setVisibility(View.GONE);
				holder.sub_added.setVisibility(View.VISIBLE);
			} else {
				holder.sub_addsubs.setVisibility(View.VISIBLE);
				holder.sub_added.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView sub_title, sub_desc, sub_addsubs;
			public Button sub_added;
			public ImageView sub_image;
		}
	}

	private class getdatatask extends AsyncTask<Void, Void, List<Topic>> {

		/**
		 * Set on the background thread when the request fails, and read in onPostExecute on the UI
		 * thread.
		 */
		RemoteErrorData errorData = null;

		@Override
		protected List<Topic> doInBackground(Void... params) {
			List<Topic> topiclist = null;
			try {
				GettopiclistRequset request = new GettopiclistRequset(1, 25,
						"1001321" , "");
				topiclist = SchoolApp.mXxtApisExt.gettopiclist(request);
			} catch (SchoolException e) {
				// The failure is rewrapped as a new SchoolException that carries only the original
				// message.
				errorData = new RemoteErrorData(new SchoolException(
						e.getMessage()));
			}
			return topiclist;
		}

		@Override
		protected void onPreExecute() {
			titlebar_progress.setVisibility(View.VISIBLE);
			titlebar_refresh.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			titlebar_progress.setVisibility(View.GONE);
			titlebar_refresh.setVisibility(View.VISIBLE);
			// A null result, from a failed request, leaves the rows already shown in place.
			if (result != null) {
				adapter.clear();
				adapter.addAll(result);
				adapter.notifyDataSetChanged();
			}
			if (errorData != null) {
				// The error is reported after the progress bar and refresh button have been
				// restored.
				onRequestFail(errorData);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// The running request is cancelled so that its result does not reach a destroyed activity.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key saves and finishes here, then the key is still passed on to the default
			// handling.
			backandsave();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backandsave() {
		CacheUtil.saveObject(this, data, "topic");// 保存更改

		// RESULT_OK tells the caller that the saved subscription list may have changed.
		setResult(RESULT_OK);
		finish();
	}
}
