/*
 * Lists nearby activities fetched for today's date and shows how far each is from the device. A
 * background task asks the remote API, and pull-down refresh runs it again, each result replacing
 * the list. Distances come from the coordinates last stored in OtherAppUtils, set by
 * NewMainActivity's location listener, using a great-circle formula. Tapping a row opens the
 * detail screen with that activity's url, and the latest task is cancelled when the screen is
 * destroyed.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.activity.utils.CleanUtil;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.NearActivities;
import com.telnenix.android.school.ext.request.NearByInfolistRequest;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.widget.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 附近的活动
 *
 */
public class NewNearActivitiesActivity extends SchoolListActivity {

	private List<NearActivities> mNearActivities;
	private MyListAdapter mAdapter;
	/**
	 * Latest fetch task; each doGet replaces it, so onDestroy cancels only the newest one.
	 */
	private getNearByInfoTask task;

	/**
	 * Earth radius in metres, so gps2m returns metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.activity_new_near_activities);
		setTitle("附近的活动");
		initView();
	}
	
	private void initView() {

		mAdapter = new MyListAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				intent = new Intent();
				intent.setClass(NewNearActivitiesActivity.this,
						NewActivitiesDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url",
						((NearActivities) mAdapter.getItem(position - mList.getRefreshableView().getHeaderViewsCount())).getUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		doGet();
	}

	private void doGet() {

		task = new getNearByInfoTask();
		task.execute();
			
	}

	@Override
	protected void onDestroy() {
		// Cancels the running fetch so it does not deliver results to a destroyed screen.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}

	class MyListAdapter extends BaseAdapter {

		private List<NearActivities> data = new ArrayList<NearActivities>();

		@Override
		public boolean isEmpty() {

			return data == null || data.size() <= 0;
		}

		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		/**
		 * With appendToEnd false the old rows are cleared first, which is how a refresh replaces
		 * the list.
		 */
		public void add(List<NearActivities> d, boolean appendToEnd) {
			if (!appendToEnd) {
				data.clear();
			}
			data.addAll(d);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(
						NewNearActivitiesActivity.this).inflate(
						R.layout.near_acitivities_list_item, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.title);
			TextView address = (TextView) convertView
					.findViewById(R.id.address);
			TextView juli = (TextView) convertView
					.findViewById(R.id.juli);

			title.setText(data.get(position).getTitle());
			address.setText("地址：" + data.get(position).getAddress());
            BDLocation location=new BDLocation();
			// The distance line is set only when both stored coordinates exist; otherwise a
			// recycled row keeps its old text. A coordinate string that is not a number throws
			// NumberFormatException while parsing.
			if (OtherAppUtils.mLocalLatitude!=null && OtherAppUtils.mLocalLongitude != null) {
				juli.setText("距离：" + gps2m(Double.parseDouble(data.get(position).getLatitude()),
						Double.parseDouble(data.get(position).getLongitude()),
						Double.parseDouble(OtherAppUtils.mLocalLatitude),
						Double.parseDouble(OtherAppUtils.mLocalLongitude)) + "米以内");
			}

			return convertView;
		}
	}

	private class getNearByInfoTask extends
			AsyncTask<Void, Void, List<NearActivities>> {
		RemoteErrorData errorData = null;

		@Override
		protected List<NearActivities> doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			// The request date is today's date in the yyyy-MM-dd form.
			String affirmtime = formatter.format(curDate);
			try {

				// Either a SchoolException or a JSONException is printed and leads to the null
				// return below.
				return SchoolApp.mXxtApisExt
						.getNearByInfolist(new NearByInfolistRequest(
								affirmtime));

			} catch (SchoolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<NearActivities> result) {
			super.onPostExecute(result);
			// onRequestFail runs only when errorData has been set.
			if (errorData != null) {
				NewNearActivitiesActivity.this.onRequestFail(errorData);
			}

			// A null result (a failed request) leaves the list unchanged.
			mList.onRefreshComplete();
			if (result != null) {
				mAdapter.add(result, false);
			}
		}

	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
		}
	};

	/**
	 * 计算两点之间距离
	 * 
	 * @param lat_a
	 *            纬度1
	 * @param lng_a
	 *            经度1
	 * @param lat_b
	 *            纬度2
	 * @param lng_b
	 *            经度2
	 * @return 距离：单位为米
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {

		double radLat1 = rad(lat_a);
		double radLat2 = rad(lat_b);
		double a = radLat1 - radLat2;
		double b = rad(lng_a) - rad(lng_b);
		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle between the two points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Math.round returns a long, so dividing by the int 10000 is integer division and the
		// result is whole metres; for example 1234.56789 becomes 12345679 / 10000 = 1234.
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
}
