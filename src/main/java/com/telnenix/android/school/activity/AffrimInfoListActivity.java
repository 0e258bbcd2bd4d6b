/*
 * Shows, for a chosen month, a list of per-date counts of parents who did and did not confirm,
 * each row with a pie chart. onCreate, onResume, pull gestures and a month change all call
 * syncFromNetwork. syncFromNetwork asks the task manager for the counts of mMonth, and the reply
 * comes back through onUpdate. onUpdate hides the progress view, then either shows the empty text
 * or replaces the adapter rows. Tapping a row opens the list of parents who did not confirm on
 * that row's date.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListAffrimInfoResult;
import com.telnenix.android.school.data.affirmInfo;
import com.telnenix.android.school.task.network.GetAffrimInfoListTask;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.MonthPickerDialog;
import com.telnenix.android.school.widget.PieChartView;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 接收详情activity
 */
public class AffrimInfoListActivity extends SchoolActivity {

    /**
     * Both formats are static and shared; getSimpleTime parses with the first and reprints with
     * the second, turning a year-month-day string into a month-and-day label.
     */
    static SimpleDateFormat FORMAT_DEFAULT = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat FORMAT_MMDD = new SimpleDateFormat("MM月dd日");

    /**
     * The adapter keeps this same list instance, and setLists clears and refills it in place, so
     * the reference never changes.
     */
    private List<affirmInfo> mAffirms = new ArrayList<affirmInfo>();

    private AffrimListAdapter mAdapter;

    private PullToRefreshListView mList;
    private View mProgressBar;
    private TextView mEmpty;
    private View mPullView;

    private ListAffrimInfoResult mResult;
	private LinearLayout mMonthLayout;
    private TextView mMonthView;
	private MonthPickerDialog mDialog;

    /**
     * The month in request format. The date watcher compares against it so that picking the same
     * month again does not reload.
     */
    private String mMonth;

    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts header views, so subtract them before indexing the adapter. With
            // one header, a tap at position 1 maps to item 0.
            int n = mList.getRefreshableView().getHeaderViewsCount();
            affirmInfo obj = (affirmInfo) mAdapter.getItem(position - n);
            startActivity(AffrimNoParrntListActivity.getIntent(AffrimInfoListActivity.this,obj.getAffirmtime()));
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            syncFromNetwork();
        }

    };

	private View.OnClickListener mOnClickMonth = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affrim_list);
        init();
        syncFromNetwork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getTaskManager().stopTask(GetAffrimInfoListTask.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a one-row sample with 10 confirmed and 10 not confirmed.
     */
    private List<affirmInfo> createdata() {
        List<affirmInfo> list = new ArrayList<affirmInfo>();
        affirmInfo obj = new affirmInfo();
        obj.setAffirmno(10);
        obj.setAffirmyes(10);
        obj.setAffirmtime("2月1日");
        list.add(obj);
        return list;
    }

    private void init() {
		// Starts on the current month, so the first sync in onCreate requests this month's counts.
		mMonth = DateUtils.getSmsMonthRequestFormat2(Calendar.getInstance());

		mMonthLayout = (LinearLayout) findViewById(R.id.sms_month_layout);
		mMonthView = (TextView) findViewById(R.id.sms_month);
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
		mMonthLayout.setOnClickListener(mOnClickMonth);

		mDialog = new MonthPickerDialog(this,true);
		mDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {

			@Override
			public void onDateChanged(Calendar c) {
				String m = DateUtils.getSmsMonthRequestFormat2(c);
				// Reload only when the picked month differs from mMonth, and update mMonth before
				// onMonthChanged reads it through syncFromNetwork.
				if (!m.equals(mMonth)) {
					mMonth = m;
					onMonthChanged(c);
				}
			}
		});

        mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mAdapter = new AffrimListAdapter(mAffirms);
        mList.setOnItemClickListener(mOnItemClick);
        mList.setOnRefreshListener(mOnRefreshListener);
        mList.getRefreshableView().setAdapter(mAdapter);

        // Both pull directions call syncFromNetwork, which reloads the whole month, so pulling up
        // replaces the rows instead of appending.
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncFromNetwork();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                syncFromNetwork();
            }

        });

        mProgressBar = findViewById(R.id.progress_container);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText(R.string.no_sms);
        mPullView = findViewById(R.id.base_pull_load_list_layout);
        setTitle("接收详情");
    }

	private void onMonthChanged(Calendar c) {
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(c));
		syncFromNetwork();
	}

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after onCreate, and it runs again when returning from the detail
        // list, which refreshes the counts.
        syncFromNetwork();
    }

    private void syncFromNetwork() {
        L.d(this, "syncFromNetwork");
        // The full-screen progress view appears only before any rows exist. A refresh of a filled
        // list keeps the rows and relies on the pull indicator.
        showProgressIfNeed();
        getTaskManager().GetaffirmHomeWorkCount(mMonth);
    }

    private void showProgressIfNeed() {
        if (mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list, stops the pull animation and hides the progress view, whatever the result.
     * The empty text is decided afterwards by the caller.
     */
    private void onSyncEnd() {
        if (mList.getVisibility() != View.VISIBLE) {
            mList.setVisibility(View.VISIBLE);
        }
        mList.onRefreshComplete();
        if (mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mList.getVisibility() != View.VISIBLE) {
            mList.setVisibility(View.VISIBLE);
        }
    }

    private void syncMoreFromNetwork() {
        L.d(this, "syncMoreFromNetwork");
    }

    private void showEmpty(boolean show) {
        mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {     
        // Code 85 is a full reload and 86 a load-more reply. Only 85 resets the progress view
        // through onSyncEnd.
        if (what == 85) {
            onSyncEnd();
            if (!successed) {
                // On failure the old rows stay, and the empty text shows only when there are none.
                showEmpty(mAdapter.isEmpty());
                L.e(this, "onRequestFail");
                onRequestFail(data);
            } else {
                onSucced(data);
            }
        } else if (what == 86) {
            mList.onRefreshComplete();
            if (!successed) {
                L.e(this, "onRequestMoreFail");
                onRequestFail(data);
            } else {
                onMoreSucced(data);
            }
        }
    }

    private void onSucced(BaseData data) {
        L.d(this, "onSucced");
        mResult = (ListAffrimInfoResult) data;
        // A count of exactly 25 allows pulling from both ends. Any other count leaves the mode
        // unchanged.
        if (mResult.getmCount() == 25) {
            mList.setMode(PullToRefreshBase.Mode.BOTH);
        }
        mAdapter.setLists(mResult.getmList());
        showEmpty(mAdapter.isEmpty());
    }

    private void onMoreSucced(BaseData data) {
        L.d(this, "onMoreSucced");
        mResult = (ListAffrimInfoResult) data;
        // Fewer than 25 rows restricts the list to pull-from-start.
        if (mResult.getmCount() < 25) {
            mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        // Rows are replaced rather than appended.
        mAdapter.setLists(mResult.getmList());
    }

    /**
     * Adapter over the activity's mAffirms list, held by reference, with one row per date.
     */
    class AffrimListAdapter extends BaseAdapter {

        private List<affirmInfo> mAffrims;

        AffrimListAdapter(List<affirmInfo> list) {
            this.mAffrims = list;
        }

        @Override
        public int getCount() {
            return mAffrims.size();
        }

        @Override
        public Object getItem(int position) {
            return mAffrims.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: child views are looked up once per inflated row and reused when the
            // ListView recycles convertView.
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.affrim_list_item, parent, false);
                holder = new ViewHolder();
                holder.txtTime = (TextView) convertView.findViewById(R.id.affrim_time);
                holder.txtAffrimYes = (TextView) convertView.findViewById(R.id.affrim_yes_num);
                holder.txtAffrimNo = (TextView) convertView.findViewById(R.id.affrim_no_num);
                holder.imgChart = (PieChartView) convertView.findViewById(R.id.img_a);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            affirmInfo obj = (affirmInfo) getItem(position);
            holder.txtAffrimYes.setText(obj.getAffirmyes() + "人");
            holder.txtAffrimNo.setText(obj.getAffirmno() + "人");
            // The raw time is reformatted. A value that does not parse as yyyy-MM-dd shows as an
            // empty label.
            holder.txtTime.setText(getSimpleTime(obj.getAffirmtime()));
            holder.imgChart.setNum_yes(obj.getAffirmyes());
            holder.imgChart.setNum_no(obj.getAffirmno());
            // Both counts are set before repaint so the chart draws one consistent pair.
            holder.imgChart.repaint();
            return convertView;
        }

        /**
         * Clearing and refilling the shared list, then notifying, makes the ListView redraw with
         * the new rows.
         */
        public void setLists(List<affirmInfo> lists) {
            this.mAffrims.clear();
            this.mAffrims.addAll(lists);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView txtTime;
        TextView txtAffrimYes;
        TextView txtAffrimNo;
        PieChartView imgChart;
    }

    /**
     * Returns an empty string when time cannot be parsed, including null; the exception is
     * swallowed.
     */
    private String getSimpleTime(String time) {
        String simpletime = "";
        try {
            Date date = FORMAT_DEFAULT.parse(time);
            simpletime = FORMAT_MMDD.format(date);
        } catch (Exception e) {

        }
        return simpletime;
    }

}
