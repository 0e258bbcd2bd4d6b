/*
 * Shows a pull-to-refresh, swipeable list of homework messages loaded page by page from the school
 * server with Volley POST requests. Month selection, keyword search, pull-to-refresh and the "load
 * more" footer all funnel into getListFromNetwork. On success that method fills mData, which the
 * adapter also holds, so appending or clearing it and then notifying the adapter is what updates
 * the list. Row taps open a detail screen chosen by media type. The side entries open message
 * boxes and refresh stored SMS counts on a background task. Requests are tagged with TAG, so each
 * new load and onDestroy cancel whatever is still pending.
 */
package com.telnenix.android.school.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.utils.L;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.JXBean;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.data.adapter.JxhdListAdapter;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.MonthPickerDialog;
import com.telnenix.android.school.widget.MyCommonDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JxHomeworkListActivity extends SchoolActivity implements
        OnClickListener {
    /**
     * Used as the Volley request tag, so cancelPendingRequests(TAG) drops only this screen's list
     * requests.
     */
    private static final String TAG = JxHomeworkListActivity.class.getName();

    /**
     * Intent extra read into mListType and sent as the request's "type" parameter.
     */
    public static final String KEY_LIST_TYPE = "type";
    /**
     * Intent extra whose value is compared against the SMSMESSAGETYPE_* constants below.
     */
    public static final String KEY_SMSMESSAGETYPE = "smsmessagetype";
    public static String SMSMESSAGETYPE_HOMEWORK = String.valueOf(14);
    public static String SMSMESSAGETYPE_NOTICE = String.valueOf(2);
    public static String SMSMESSAGETYPE_COMMENT = String.valueOf(3);
    public static String SMSMESSAGETYPE_TOUPIAO = String.valueOf(10);
    /**
     * Message type from the launching intent; it picks mSmsMessageStr and the smsMessageType
     * request parameter.
     */
    private String mSmsMessageType;
    /**
     * Noun shown in the empty-list text ("暂无" + this). onCreate replaces it for the homework,
     * notice and comment types.
     */
    private String mSmsMessageStr = "消息";
    /**
     * Set when the last page request failed, so the footer retries that page instead of advancing
     * curPageIndex.
     */
    private boolean loadNextFail = false;

    private int mListType;
    private SwipeListView mList;
    private JxhdListAdapter mAdapter;
    private List<JXBean> mData;
    private TextView mEmpty;
    private LinearLayout mMonthLayout;
    private LinearLayout btnLeft;
    private LinearLayout btnRight;
    private TextView mMonthView;
    private TextView dateText;

    private View mSearchView;
    private View beginmSearchView;
    private EditText mSearchEdit;

    private View nextPageFootView;
    private TextView footText;
    private ProgressBar footProgress;
    /**
     * Page most recently loaded successfully. A successful response sets it to that request's
     * page, so a refresh resets it to 1.
     */
    private int curPageIndex = 1;

    private MonthPickerDialog mTimeDialog;
    /**
     * Month in request format, assigned only by the month picker's date watcher and sent as the
     * "time" parameter.
     */
    private String mMonth;

    private View layout_add_tzgg;
    private MyCommonDialog mDialog;

    /**
     * Position of the row currently swiped open, or -1 before any row has been opened.
     */
    private int choicedItem = -1;
    /**
     * Search keyword sent with every list request, including later pages and refreshes, until
     * switchToNormalMode clears it.
     */
    private String keyValue = "";

    private static final int REQUEST_REFRESH = 1;

    private Time t;
    private int year;
    private int month;
    private int canyear;
    private int canmonth;
    private Button createBtn;

    /**
     * Message category whose count the background task syncs. Each box-opening listener sets it
     * just before starting the task.
     */
    private int mSmsType = 0;

    /**
     * Finishes every activity registered with SchoolApp, then falls through to the base back
     * handling.
     */
    @Override
    public boolean onBackEvent() {
        SchoolApp.getInstance().finishAllActivity();
        return super.onBackEvent();
    }

    private View.OnClickListener mOnClickMonth = new View.OnClickListener() {
        public void onClick(View v) {
            mTimeDialog.show();
        }
    };


    private View.OnClickListener mOnClickSearch = new View.OnClickListener() {
        public void onClick(View v) {
            switchToSearchMode();
        }
    };

    /**
     * Runs a search from the search button. An empty keyword does nothing: no request and the
     * keyboard stays open.
     */
    private View.OnClickListener beginmOnClickSearch = new View.OnClickListener() {
        public void onClick(View v) {
            keyValue = "";
            keyValue = mSearchEdit.getEditableText().toString();
            if (!TextUtils.isEmpty(keyValue)) {
                // A new keyword always starts again from page 1, which replaces rather than
                // appends to mData.
                getListFromNetwork(1);
                hideKeyboard(mSearchEdit.getWindowToken());

            }
        }
    };


    private View layout_add_kscj;
    private View layout_add_xxpy;
    private View layout_add_jzhf;


    /**
     * Marks one message category as seen: it copies that category's latest count over the stored
     * old count for this account and month, saves it, and computes the remaining difference.
     */
    private class updateSmsCountdelta extends AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

        @Override
        protected SmsCount.SmsCountDelta doInBackground(Void... params) {
            SmsCount.SmsCountDelta delta = null;
            try {
                // Both lookups use the current month, so this only affects counts for the month in
                // which the box was opened.
                SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar
                        .getInstance()));
                SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar
                        .getInstance()));
                // mSmsType picks which single counter is synced. For example, 4 copies the score
                // count and leaves the notice, remark, jobmsg and homework counts as they were.
                // Values outside the cases save old unchanged.
                switch (mSmsType) {
                    case 2:
                        old.setNotice_count(lasted.getNotice_count());
                        break;
                    case 3:
                        old.setRemark_count(lasted.getRemark_count());
                        break;
                    case 4:
                        old.setScore_count(lasted.getScore_count());

                        break;
                    case 1:
                        old.setJobmsg_count(lasted.getJobmsg_count());

                        break;
                    case 10:
                        old.setHomework_count(lasted.getHomework_count());
                        break;
                }

                // The updated old counts are written back before comparing, so the delta reflects
                // the category that was just viewed.
                SmsCountUtils.getinstance(getApplicationContext()).setCountOld(false, getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar
                        .getInstance()), old);

                // Any exception from the lookups, such as a null count, is swallowed above and
                // leaves delta null.
                delta = SmsCountUtils.compare(old, lasted);

            } catch (Exception e) {


            }
            return delta;
        }

        /**
         * Passes the delta to the base class only. No view is updated from it here.
         */
        @Override
        protected void onPostExecute(SmsCount.SmsCountDelta result) {

            super.onPostExecute(result);


        }


    }


    private updateSmsCountdelta sms_task;

    /**
     * Starts a new sync only when no earlier task is still running. A tap during a running sync
     * starts no second task.
     */
    void updateSmsCountdelta() {
        if (sms_task == null
                || sms_task.getStatus() != AsyncTask.Status.RUNNING) {
            sms_task = new updateSmsCountdelta();
            sms_task.execute();
        }
    }

    /**
     * Opens the notice box with role-specific arguments (1 for parents, 2 for teachers). Accounts
     * that are neither open nothing and start no count sync.
     */
    private OnClickListener addTzggListener = new OnClickListener() {
        public void onClick(View v) {

            if (isParent()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 2, 1, 3));
                mSmsType = 2;
                updateSmsCountdelta();
            } else if (isTeacher()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 2, 2, 3));
                mSmsType = 2;
                updateSmsCountdelta();
            }

        }
    };

    /**
     * Same pattern as the notice entry, but for scores, with category 4 and last argument 5.
     */
    private OnClickListener addKscjListener = new OnClickListener() {
        public void onClick(View v) {

            if (isParent()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 4, 1, 5));
                mSmsType = 4;
                updateSmsCountdelta();
            } else if (isTeacher()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 4, 2, 5));
                mSmsType = 4;
                updateSmsCountdelta();
            }

        }
    };

    /**
     * Same pattern for remarks, with category 3 and last argument 4.
     */
    private OnClickListener addXxpyListener = new OnClickListener() {
        public void onClick(View v) {

            if (isParent()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 3, 1, 4));
                mSmsType = 3;
                updateSmsCountdelta();
            } else if (isTeacher()) {
                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, 3, 2, 4));
                mSmsType = 3;
                updateSmsCountdelta();
            }

        }
    };
    /**
     * Attached only for teachers in onCreate. Guests get a toast instead of the box, and no count
     * sync is started here.
     */
    private OnClickListener addJzhfListener = new OnClickListener() {
        public void onClick(View v) {
            if(isGuest()){

                showguest();
            }else{

                startActivity(BgSmsBoxActivity.getIntent(JxHomeworkListActivity.this, -1, 1, 6));
            }

        }
    };

    private void showguest() {
        UIUtilities.showToast(JxHomeworkListActivity.this, R.string.guest_show);

    }


    /**
     * Teacher-only right title button that opens the homework editor with mSmsType 10 and sendMode
     * 0 extras.
     */
    private OnClickListener mOnClick_homework = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("mSmsType", 10);
            intent.putExtra("sendMode", 0);
            intent.setClass(JxHomeworkListActivity.this,
                    NewWriteHomeWorkActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Shows the chosen month and reloads from page 1. The caller has already stored it in mMonth,
     * which the request sends.
     */
    private void onMonthChanged(Calendar c) {
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(c));
        getListFromNetwork(1);
    }

    /**
     * Wires the header, search and month controls and the swipe list, then requests the first
     * page. Registering with SchoolApp here is paired with removeActivity in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchoolApp.getInstance().addActivity(this);
        setContentView(R.layout.activity_jxhd_base_view);
        findViewById(R.id.jtzyIV).setSelected(true);


        // A missing extra leaves mSmsMessageType null. The label then stays "消息", and null is sent
        // as the smsMessageType parameter.
        mSmsMessageType = getIntent().getStringExtra(KEY_SMSMESSAGETYPE);
        mListType = getIntent().getIntExtra(KEY_LIST_TYPE, 0);
        if (TextUtils.equals(mSmsMessageType, SMSMESSAGETYPE_HOMEWORK)) {
            mSmsMessageStr = "作业";
        } else if (TextUtils.equals(mSmsMessageType, SMSMESSAGETYPE_NOTICE)) {
            mSmsMessageStr = "通知";
        } else if (TextUtils.equals(mSmsMessageType, SMSMESSAGETYPE_COMMENT)) {
            mSmsMessageStr = "点评";
        }
        // The title is the same for every message type; only the empty-list text depends on
        // mSmsMessageStr.
        setTitle("家庭作业");
        if (isTeacher()) {
            setRightButton(R.string.send_student_homework, mOnClick_homework);
        }

        layout_add_tzgg = findViewById(R.id.layout_add_tzgg);
        layout_add_tzgg.setOnClickListener(addTzggListener);
        layout_add_kscj = findViewById(R.id.layout_add_kscj);
        layout_add_kscj.setOnClickListener(addKscjListener);
        layout_add_xxpy = findViewById(R.id.layout_add_xxpy);
        layout_add_xxpy.setOnClickListener(addXxpyListener);
        layout_add_jzhf = findViewById(R.id.layout_add_jzhf);
        // The parent-reply entry is shown only for teachers; for everyone else it is hidden and
        // has no listener.
        if (isTeacher()) {
            layout_add_jzhf.setVisibility(View.VISIBLE);
            layout_add_jzhf.setOnClickListener(addJzhfListener);
        } else {
            layout_add_jzhf.setVisibility(View.GONE);
        }

        // The footer is inflated once and reused. getListFromNetwork detaches and re-attaches it
        // depending on page size.
        nextPageFootView = LayoutInflater.from(this).inflate(
                R.layout.swipe_list_view_footer, null);
        footText = (TextView) nextPageFootView.findViewById(R.id.textView);
        footProgress = (ProgressBar) nextPageFootView
                .findViewById(R.id.progressBar);
        // Footer tap: shows progress, then loads the next page, or the same page again after a
        // failure.
        nextPageFootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                footText.setVisibility(View.GONE);
                footProgress.setVisibility(View.VISIBLE);
                // after a failed load the same page is requested again
                if (!loadNextFail) {
                    curPageIndex++;
                }

                getListFromNetwork(curPageIndex);
            }
        });

        // Created before the adapter because the adapter is given this same list, and all later
        // updates mutate it in place.
        mData = new ArrayList<JXBean>();

        mMonthLayout = (LinearLayout) findViewById(R.id.sms_month_layout);
        mMonthView = (TextView) findViewById(R.id.sms_month);
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar
                .getInstance()));
        mMonthLayout.setOnClickListener(mOnClickMonth);
        // The watcher below is the only place mMonth changes.
        mTimeDialog = new MonthPickerDialog(this, true);
        mTimeDialog
                .setDateWatcher(new MonthPickerDialog.DateWatcher() {
                    public void onDateChanged(Calendar c) {
                        String m = DateUtils.getSmsMonthRequestFormat(c);
                        // Picking the month that is already selected does not reload. Comparing
                        // the request-format string avoids a duplicate request.
                        if (!m.equals(mMonth)) {
                            mMonth = m;
                            onMonthChanged(c);
                        }
                    }
                });

        // The search icon switches the header into search mode. The separate begin-search button
        // then runs the query.
        mSearchView = findViewById(R.id.sms_search);
        mSearchView.setOnClickListener(mOnClickSearch);
        beginmSearchView = findViewById(R.id.begin_sms_search);
        beginmSearchView.setOnClickListener(beginmOnClickSearch);

        mSearchEdit = (EditText) findViewById(R.id.sms_search_key);
        // Keyboard search action. It returns true only when a non-empty keyword was submitted;
        // otherwise false leaves the event to default handling.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyValue = mSearchEdit.getEditableText().toString();
                    if (!TextUtils.isEmpty(keyValue)) {
                        getListFromNetwork(1);
                        hideKeyboard(mSearchEdit.getWindowToken());
                        return true;
                    }
                }

                return false;
            }
        });

        mList = (SwipeListView) findViewById(R.id.swipelistview);
        // Swipe offset set to three quarters of the screen width, for example 1080 px wide gives
        // 810.
        mList.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);

        // Deleting a published homework is refused with a toast; no item is removed from mData.
        JxhdListAdapter.DeleteListener deleteListener = new JxhdListAdapter.DeleteListener() {
            @Override
            public void delete(int position) {
                UIUtilities.showToast(JxHomeworkListActivity.this, "已发布作业无法删除");
            }
        };
        // The adapter shares mData, so notifyDataSetChanged after changing mData is enough to
        // redraw.
        mAdapter = new JxhdListAdapter(JxHomeworkListActivity.this,
                2, mData, mList,
                deleteListener);
        mList.setAdapter(mAdapter);
        // Loads page 1 right away, since curPageIndex starts at 1.
        getListFromNetwork(curPageIndex);

        mList.setonRefreshListener(new SwipeListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getListFromNetwork(1);
            }
        });
        // Keeps at most one row open and handles taps on rows.
        mList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                super.onOpened(position, toRight);
                // Opening row 5 while row 2 is open closes row 2 first. Reopening the same row
                // closes nothing.
                if (choicedItem != -1 && choicedItem != position) {
                    mList.closeAnimate(choicedItem);
                }
                choicedItem = position;
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
            }

            @Override
            public void onClickFrontView(int position) {
                // Position 0 is not a data row. Data rows are offset by one, so a tap at position
                // 3 reads mData.get(2).
                if (position != 0) {
                    super.onClickFrontView(position);
                    mList.closeOpenedItems();
                    JXBean jxbean = mData.get(position - 1);
                    // Media type 1 goes to the homework detail screen with the bean and list type.
                    // Any other type is shown as a plain message in SmsDetailActivity.
                    if (jxbean.getMediaType() == 1) {
                        Intent i = new Intent();
                        i.setClass(JxHomeworkListActivity.this,
                                JxHomeworkDetailActivity.class);
                        i.putExtra("jxbean", jxbean);
                        i.putExtra("type", mListType);
                        startActivity(i);
                    } else {
                        // Copies the bean's fields into a LocalSmsMeta with type 10 and fixed tips
                        // and score values. The later setSenderId(0l) replaces the sender id
                        // copied just before.
                        LocalSmsMeta item = new LocalSmsMeta();
                        item.setId(jxbean.getId());
                        item.setContent(jxbean.getMessageContent());
                        item.setTimestamp(jxbean.getRecvTime());
                        item.setSender(jxbean.getSendUserName());
                        item.setSenderId(jxbean.getSendUserId());
                        item.setReceiver(jxbean.getRecvUserName());
                        item.setType(10);
                        item.setSenderId(0l);
                        item.setTips("");
                        item.setTipsScore("0");
                        item.setFav_type(0);
                        startActivity(SmsDetailActivity.getIntent(
                                JxHomeworkListActivity.this, item, 5));
                    }
                }
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                super.onDismiss(reverseSortedPositions);
            }

        });
        // Sets the empty-list text before the first response arrives; the response handler sets it
        // again when the list is empty.
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mEmpty.setText("暂无" + mSmsMessageStr);
        mList.startRefreshing();
    }

    /**
     * Replaces the month selector and search icon with the keyword box and search button.
     * isSearchMode detects this state by the box's visibility.
     */
    private void switchToSearchMode() {
        mSearchEdit.setVisibility(View.VISIBLE);
        beginmSearchView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
        mMonthLayout.setVisibility(View.GONE);
    }

    /**
     * The month selector hidden by search mode is made visible again here.
     */
    private void switchToNormalMode() {
        mSearchEdit.setVisibility(View.GONE);
        mSearchEdit.setText("");
        // Clearing keyValue means the next refresh or month change fetches without a keyword. The
        // list itself is not reloaded here.
        keyValue = "";
        mMonthLayout.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.VISIBLE);
        beginmSearchView.setVisibility(View.GONE);
    }

    /**
     * Search mode is inferred from the edit box's visibility, so switchToSearchMode and
     * switchToNormalMode must keep that visibility in step.
     */
    private boolean isSearchMode() {
        return mSearchEdit.getVisibility() == View.VISIBLE;
    }

    /**
     * Back first leaves search mode and consumes the key. Only from normal mode does it finish all
     * registered activities and continue with default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSearchMode()) {
                switchToNormalMode();
                ret = true;
            } else {
                SchoolApp.getInstance().finishAllActivity();
                super.onBackEvent();
                ret = super.onKeyDown(keyCode, event);
            }

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Only a RESULT_OK result for REQUEST_REFRESH triggers a refresh. Other request codes and
     * cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REFRESH:
                    mList.startRefreshing();
                    break;
            }
        }
    }

    /**
     * Requests one page of messages for targetPage. Page 1 replaces the list and higher pages
     * append; on failure loadNextFail is set so the footer retries.
     */
    private void getListFromNetwork(final int targetPage) {
        // Cancelling earlier requests first keeps a slow, stale response from a previous page,
        // month or keyword from overwriting the newer result.
        SchoolApp.getInstance().cancelPendingRequests(TAG);
        String date = "";
        if (month < 9) {
            date = year + "0" + (month + 1);
        } else {
            date = year + "" + (month + 1);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getMessageList");
        params.put("page", String.valueOf(targetPage));
        // Page size 20 matches the full-page check in the response handler, which decides whether
        // a further page is offered.
        params.put("pageSize", "20");
        // mMonth stays unset until the month picker reports a change, and is sent as it stands.
        params.put("time", mMonth);
        params.put("type", String.valueOf(mListType));
        params.put("keyValue", keyValue);

        // A notice list also asks for the TOUPIAO type, sent as a comma-joined "2,10"; every other
        // type is sent unchanged.
        String smsMessageType_send = mSmsMessageType;
        if (TextUtils.equals(mSmsMessageType, SMSMESSAGETYPE_NOTICE)) {
            smsMessageType_send = SMSMESSAGETYPE_NOTICE + "," + SMSMESSAGETYPE_TOUPIAO;
        }

        params.put("smsMessageType", smsMessageType_send);

        // Posts to port 8081 on Consts.host(). Responses arrive through the two listeners below.
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
                "http://" + Consts.host() + ":8081/classSpace/module/terminal/terminal", Request.Method.POST, params, true,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Stops the pull-to-refresh spinner for success and server errors alike.
                        mList.onRefreshComplete();
                        L.i(TAG + " response=" + response);
                        // A "ret" of 0 marks success. Any other value is shown to the user through
                        // the server's "msg" and counts as a failed load.
                        if (response.optInt("ret") == 0) {

                            // The footer is detached on every success and re-attached only for a
                            // full page, so it never appears twice.
                            mList.removeFooterView(nextPageFootView);
                            JSONArray array = response.optJSONArray("data");
                            List<JXBean> list = JXBean.parseFromJson(array,
                                    mSmsMessageType);


                            // Recording targetPage here lets a later footer tap continue from the
                            // page that actually loaded.
                            curPageIndex = targetPage;
                            loadNextFail = false;
                            if (targetPage == 1) {
                                mData.clear();
                                mData.addAll(list);
                            } else {
                                mData.addAll(list);
                            }
                            // A full page of 20 suggests more data and shows the footer. For
                            // example, if page 2 returns 7 items they are appended and no footer
                            // is added.
                            if (list.size() == 20) {
                                mList.addFooterView(nextPageFootView);
                                footText.setVisibility(View.VISIBLE);
                                footProgress.setVisibility(View.GONE);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Empty text is shown only when the adapter has no rows after this
                            // update, for example when a search on page 1 returns nothing.
                            if (mAdapter.isEmpty()) {
                                mEmpty.setText("暂无" + mSmsMessageStr);
                                mEmpty.setVisibility(View.VISIBLE);
                            } else {
                                mEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            // Footer state is reset to a retry prompt; loadNextFail keeps the next
                            // footer tap on the same page.
                            UIUtilities.showToast(JxHomeworkListActivity.this, response.optString("msg"));
                            loadNextFail = true;
                            footText.setVisibility(View.VISIBLE);
                            footProgress.setVisibility(View.GONE);
                            footText.setText("加载失败，点击重新加载");
                        }

                    }
                }, new Response.ErrorListener() {

                    // Network or parse errors are reported through StatusUtils and otherwise
                    // handled like a server error: spinner stopped, footer switched to retry.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mList.onRefreshComplete();
                        StatusUtils.handleError(error, JxHomeworkListActivity.this);
                        loadNextFail = true;
                        footText.setVisibility(View.VISIBLE);
                        footProgress.setVisibility(View.GONE);
                        footText.setText("加载失败，点击重新加载");

                    }
                });
        SchoolApp.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * Click handler for views that register this activity; only the back view reacts, by finishing
     * this activity alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Cancels requests tagged TAG so no late response updates this activity's views after it is
     * destroyed, then unregisters from SchoolApp.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SchoolApp.getInstance().cancelPendingRequests(TAG);
        SchoolApp.getInstance().removeActivity(this);
    }

}
