/*
 * Shows a paged list of leave requests loaded from the server and lets the user approve them one
 * at a time or all at once. fetchData works out the next page from how many rows datas already
 * holds, posts a getLeaveList request and appends what comes back. Pull-down clears datas so page
 * 1 is loaded again, and pull-up asks for the next page. If the last page came back partly filled,
 * no request is sent; instead a Timer posts a message that closes the refresh indicator on the
 * main thread. agreeLeaveReq posts agreeLeave and, on success, marks the affected rows locally so
 * the adapter shows them as confirmed.
 */
package com.ralsarex.mobile72.gx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.http.AttenLeaveInfo;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class NewAttenMangActivity extends BaseActivity implements View.OnClickListener {
    /**
     * TAG marks agree requests in the queue and LIST_TAG marks list requests, so fetchData can
     * cancel an older list request without dropping an approval.
     */
    private final String TAG = NewAttenMangActivity.class.getSimpleName();
    private final String LIST_TAG = TAG + "_list";

    private Button btnOKAll;

    private PullToRefreshListView mList;

    private NewAttenManageAdapter adapter = null;

    /**
     * Message code sent from the timer task to handler once no more pages can be loaded.
     */
    private final static int MSG_CLOSEREFRESH = 1;
    /**
     * Page size used both to detect a partly filled last page and to compute the next page number.
     */
    private static final int MAX_ITEM_PER_PAGE = 10;
    /**
     * Delay in milliseconds, as Timer.schedule expects, before the refresh indicator is closed.
     */
    private static final int MAX_SEC_CLOSEREFRESH = 1000;

    /**
     * Rows loaded so far, in page order, shared by fetchData, the adapter and the agree callbacks;
     * its size is the only paging state.
     */
    private ArrayList<AttenLeaveInfo> datas = new ArrayList<AttenLeaveInfo>();

    private Timer mTimer = null;
    private TimerTask mTimerTask;

    /**
     * Built while the activity is constructed on the main thread, so messages sent from the Timer
     * thread are handled where touching mList is allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.i("====>attenmanage, got msg what=" + msg.what);
            if (MSG_CLOSEREFRESH == msg.what) {
                // Stops the spinner that the pull started, since no request went out whose
                // callback would stop it.
                mList.onRefreshComplete();
                UIUtilities.showToast(NewAttenMangActivity.this, R.string.no_more_leaveinfos);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newattenmanage);

        // initView must run first, because the response callbacks use mList and adapter.
        initView();
        fetchData();
    }

    private void initView() {
        setTitle("请假管理");
        findViewById(R.id.back).setOnClickListener(this);
        btnOKAll = (Button) findViewById(R.id.btnOkall);
        btnOKAll.setOnClickListener(this);

        adapter = new NewAttenManageAdapter();
        mList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // BOTH enables pull-down to reload and pull-up to load more.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptying datas makes fetchData ask for page 1, so the answer replaces the old
                // rows instead of being appended after them.
                datas.clear();
                adapter.notifyDataSetChanged();
                fetchData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // datas is kept, so fetchData asks for the page after the rows already held.
                fetchData();
            }

        });
        mList.setAdapter(adapter);
    }

    private void fetchData() {
        // Cancels an earlier list request still queued, so only the newest list request reports
        // back. Agree requests are queued under another tag and are not cancelled here.
        BaseApplication.getInstance().cancelPendingRequests(LIST_TAG);

        int page = 1;
        // For example, 15 rows give 15 % 10 = 5, so no request is sent; 0 or 20 rows pass this
        // check.
        if (datas.size() % MAX_ITEM_PER_PAGE != 0) {
            // The last page loaded was partly filled, so there is no more to load.
            time2FinishRefresh();
            return;
        }
        if (datas.size() > 0) {
            // Page size is MAX_ITEM_PER_PAGE (10), so 20 rows held ask for page 3. A partly filled
            // last page is handled above. An empty list stays on page 1.
            page = datas.size() / MAX_ITEM_PER_PAGE + 1;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getLeaveList");
        params.put("currentPage", page + "");
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_getLeaveList, Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Runs on every answer, including failures reported through ret, so the
                        // spinner never stays open.
                        mList.onRefreshComplete();
                        // A non-zero ret is ignored here and leaves the list unchanged.
                        if (response.optInt("ret") == 0) {
                            List<AttenLeaveInfo> curData = AttenLeaveInfo.parseFromJson(response.optJSONArray("data"));
                            // When the rows held are an exact multiple of 10, an empty page is the
                            // only sign that there is nothing more.
                            if (curData.size() > 0) {
                                datas.addAll(curData);
                                adapter.notifyDataSetChanged();
                            } else {
                                UIUtilities.showToast(NewAttenMangActivity.this, R.string.no_more_leaveinfos);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mList.onRefreshComplete();
                        ProgressDialogUtils.dismissProgressBar();
                        StatusUtils.handleError(error, context);
                    }
                });
        // Queued under LIST_TAG so the next fetchData or onDestroy can cancel it.
        BaseApplication.getInstance().addToRequestQueue(mRequest, LIST_TAG);
    }

    private void time2FinishRefresh() {

        // Each call makes a new Timer whose task runs once on a background thread, which is why it
        // sends a message instead of touching the view.
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_CLOSEREFRESH);
            }
        };
        mTimer.schedule(mTimerTask, MAX_SEC_CLOSEREFRESH);
    }

    /**
     * Returns true at the first loaded row with leave state 0, and false when datas is empty or no
     * row has that state.
     */
    private boolean hasWaitConfirmItems() {
        boolean ret = false;
        for (AttenLeaveInfo bean : datas) {
            if (bean.getLeaveState() == 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.btnOkall:
            // Passing null means no single row: agreeLeaveReq sends an empty applyId and, on
            // success, marks every loaded row.
            agreeLeaveReq(null);
            break;

        default:
            break;
        }
    }

    private void agreeLeaveReq(final AttenLeaveInfo bean) {
        // The dialog stays open until one of the two callbacks below dismisses it.
        ProgressDialogUtils.showProgressDialog("", context, true);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "agreeLeave");
        // bean is final so the response callback can tell whether to mark one row or all of them.
        if (bean == null)
            params.put("applyId", "");
        else
            params.put("applyId", bean.getId());// id (无条目id 则是ALL)
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_agreeLeave, Method.POST, params, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtils.dismissProgressBar();
                        if (response.optInt("ret") == 0) {
                            UIUtilities.showToast(context, "确认成功");
                            // Only rows already in datas are marked; rows on pages not yet fetched
                            // get their state from the server when they load.
                            if (bean == null) {
                                for (AttenLeaveInfo item : datas)
                                    item.setLeaveState(1);
                            } else {
                                bean.setLeaveState(1);
                            }
                            // Redraws the rows so getView swaps the approve button for the
                            // confirmed label.
                            adapter.notifyDataSetChanged();
                        } else {
                            // The server's msg is shown when present; otherwise a generic failure
                            // text is shown.
                            if (StringUtils.isEmpty(response.optString("msg"))) {
                                UIUtilities.showToast(context, "确认失败");
                            } else {
                                UIUtilities.showToast(context, response.optString("msg"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtils.dismissProgressBar();
                        StatusUtils.handleError(error, context);
                    }
                });
        // Queued under TAG rather than LIST_TAG, so cancelling a list fetch leaves the approval in
        // flight.
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tags are cancelled so that no callback touches the list or the dialog after the
        // activity is gone.
        BaseApplication.getInstance().cancelPendingRequests(TAG);
        BaseApplication.getInstance().cancelPendingRequests(LIST_TAG);
    }

    /**
     * Reads datas directly, so every change to datas must be followed by notifyDataSetChanged
     * before the list redraws.
     */
    private class NewAttenManageAdapter extends BaseAdapter {

        /**
         * A single holder field shared by all getView calls; each call sets it before using it.
         */
        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids do not follow a row after a pull-down reload
            // reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no recycled view to reuse; its holder is
            // stored as the tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_newattenmanage, null);
                viewHolder = new ViewHolder();
                viewHolder.imIcon = (ImageView) convertView.findViewById(R.id.imIcon);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tvReason);
                viewHolder.btnOk = (Button) convertView.findViewById(R.id.btnOk);
                viewHolder.btnOked = (TextView) convertView.findViewById(R.id.btnOked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final AttenLeaveInfo item = datas.get(position);
            if (item != null) {
                viewHolder.tvName.setText(item.getStudentName());
                String fromDate = item.leaveFromDate;
                String toDate = item.leaveToDate;
                // For a value shaped like yyyy-MM-dd, the first five characters (year and dash)
                // are dropped, the dash between month and day becomes the month character, and the
                // day character is appended. Strings of five characters or fewer are shown
                // unchanged.
                fromDate = fromDate.length() > 5 ? fromDate.substring(5).replace("-", "月") + "日" : fromDate;
                toDate = toDate.length() > 5 ? toDate.substring(5).replace("-", "月") + "日" : toDate;
                viewHolder.tvTime.setText(fromDate + "-" + toDate);
                viewHolder.tvReason.setText(item.reason);
                // State 1 shows the confirmed label; any other state shows the approve button.
                if (item.getLeaveState() == 1) {
                    viewHolder.btnOk.setVisibility(View.GONE);
                    viewHolder.btnOked.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.btnOk.setVisibility(View.VISIBLE);
                    viewHolder.btnOked.setVisibility(View.GONE);
                }
                // When the URL is empty or null, no image is loaded for this row.
                if (StringUtils.isEmptyOrNull(item.getHeadImageUrl())) {
                    LogUtils.i("getHeadImageUrl is empty or null!");
                } else {
                    imageLoader.displayImage(item.getHeadImageUrl(), viewHolder.imIcon);
                }
            }
            final Button btnOk = viewHolder.btnOk;
            final TextView btnOked = viewHolder.btnOked;
            // A new listener is set on every bind, so a recycled button approves the row it now
            // shows, not the row it was first built for.
            viewHolder.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agreeLeaveReq(item);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so that getView can reach them without searching the layout
         * again.
         */
        class ViewHolder {
            ImageView imIcon;
            TextView tvName;
            TextView tvTime;
            TextView tvReason;
            Button btnOk;
            TextView btnOked;
        }

    }
}
