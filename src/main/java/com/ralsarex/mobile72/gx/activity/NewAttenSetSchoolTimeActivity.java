/*
 * Lets a user pick a school start time for one class, school and date, then saves it to a server.
 * onCreate reads the class id, school id and date from the launching Intent, sets up a 24-hour
 * TimePicker at a default start time, and requests the stored times for that date. When that
 * request succeeds, the picker moves to the fetched start time. Each picker change is echoed as
 * HH:mm into tvGoTime. The OK button posts tvGoTime's text as the start time, together with the
 * fixed end time, and closes the screen on success.
 */
package com.ralsarex.mobile72.gx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.http.NewAttenSchoolTimeBean;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description: 设置上下班时间
 * @ClassName: NewAttenSetSchoolTimeActivity
 */
public class NewAttenSetSchoolTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both requests are queued with this tag, and onDestroy cancels by the same tag.
     */
    private final String TAG = NewAttenSetSchoolTimeActivity.class.getSimpleName();
    private final int INDEX_YEAR = 0;

    private final int INDEX_MONTH = 1;

    private final int INDEX_DAY = 2;

    /**
     * Picker position used until the server's start time arrives.
     */
    private final String START_TIME = "08:30";

    /**
     * setSchoolTime's only caller passes this constant as the end time, so the end time sent is
     * always 17:00.
     */
    private final String END_TIME = "17:00";

    /**
     * Shared scratch Calendar that updateTimePicker fills from a parsed Date so hour and minute
     * can be read back.
     */
    private Calendar calendar;

    private TimePicker timePicker;

    private TextView btnOk;

    private TextView tvGoTime;

    private TextView tvLeaveTime;

    private LinearLayout layout;

    private View mProgress;

    private String classid;

    private String schoolid;

    /**
     * Date prefix for every time string Str2Date parses, and also the date parameter of both
     * requests.
     */
    private String seldate;

    /**
     * The pattern matches seldate plus a space plus HH:mm, so seldate is expected as yyyy-MM-dd.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private NewAttenSchoolTimeBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_atten_set_school_time);
        // Must run before updateTimePicker, because Str2Date needs seldate to build a parseable
        // string.
        initData();
        btnOk = (TextView)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        tvGoTime = (TextView)findViewById(R.id.tvGoTime);
        tvLeaveTime = (TextView)findViewById(R.id.tvLeaveTime);
        mProgress = findViewById(R.id.progress_container);
        timePicker = (TimePicker)findViewById(R.id.tpPicker);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        timePicker.setIs24HourView(true);
        calendar = Calendar.getInstance();
        // Runs before the listener is registered, so this default does not pass through
        // onTimeChanged.
        updateTimePicker(START_TIME);
        // Keeps the picker's child views from taking focus, so the fields cannot be focused for
        // typed input.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Zero-pads single digits: hour 8 and minute 5 become "08:05", while 17 and 30
                // stay "17:30".
                tvGoTime.setText(new StringBuilder()
                        .append((hourOfDay >= 10) ? hourOfDay : "0" + hourOfDay)
                        .append(":")
                        .append((minute >= 10) ? minute : "0" + minute));
            }
        });
        getAsyncData();
    }

    private void updateTimePicker(String time) {
        // Str2Date combines seldate with the time string; only the hour and minute of the result
        // are used.
        calendar.setTime(Str2Date(time));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private Date Str2Date(String strTime) {
        Date date = null;
        try {
            // For example, seldate plus " 08:30" parses to 08:30 on that day.
            date = sdf.parse(seldate + " " + strTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // If seldate is null or malformed, parsing fails and the current time is used, so the
            // picker shows the current hour and minute.
            date = new Date();
        }
        return date;
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent == null) {
            LogUtils.e("intent is null,can not open!!!");
            finish();
            return;
        }
        // These keys must match those written in actionStart.
        classid = getIntent().getStringExtra("classid");
        schoolid = getIntent().getStringExtra("schoolid");
        seldate = getIntent().getStringExtra("Date");
        LogUtils.i("---->getdata classid=" + classid + " schoolid=" + schoolid + " seldate="
                + seldate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnOk:// 设置学校上下班时间
                // Sends whatever tvGoTime shows as the start time, paired with the constant
                // END_TIME.
                setSchoolTime(tvGoTime.getText().toString(), END_TIME);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Entry point for other screens; the date string must follow the yyyy-MM-dd format that
     * Str2Date expects.
     */
    public static void actionStart(Context context, String classid, String schoolid, String date) {
        Intent intent = new Intent(context, NewAttenSetSchoolTimeActivity.class);
        intent.putExtra("classid", classid);
        intent.putExtra("schoolid", schoolid);
        intent.putExtra("Date", date);
        context.startActivity(intent);
    }

    /**
     * @Description: 请求上下班时间
     */
    private void getAsyncData() {
        mProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getUpDownTime");
        params.put("classid", classid);
        params.put("schoolid", schoolid);
        params.put("date", seldate);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_GETUPDOWNTIME, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.setVisibility(View.GONE);
                        // A ret of 0 means success; any other value, or a missing ret, takes the
                        // error branch.
                        if (response.optInt("ret") == 0) {
                            bean = NewAttenSchoolTimeBean.parseFromJson(response
                                    .optJSONObject("data"));
                            if (bean != null) {
                                // Moving the picker fires the change listener, which carries the
                                // fetched start time into tvGoTime.
                                updateTimePicker(bean.fromDate);
                            } else {
                                LogUtils.e("getAsyncData bean is null!!!");
                            }
                        } else {
                            // Falls back to a fixed message when the server returns no msg text.
                            if (StringUtils.isEmpty(response.optString("msg"))) {
                                UIUtilities.showToast(context, "获取详情失败");
                            } else {
                                UIUtilities.showToast(context, response.optString("msg"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgress.setVisibility(View.GONE);
                        // Hides the spinner first so the screen does not stay blocked after a
                        // network failure.
                        StatusUtils.handleError(error, context);
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }

    /**
     * @Description: 设置上下班时间
     * @Title: setSchoolTime
     */
    private void setSchoolTime(String start, String end) {
        mProgress.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "setUpDownTime");
        params.put("classid", classid);
        params.put("schoolid", schoolid);
        params.put("date", seldate);
        // start arrives already formatted as HH:mm, either from tvGoTime or from END_TIME.
        params.put("fromDate", start);
        params.put("toDate", end);
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_SETUPDOWNTIME, Request.Method.POST,
                params, true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgress.setVisibility(View.GONE);
                        if (response.optInt("ret") == 0) {
                            // The screen closes only after a successful save; on failure it stays
                            // open so the user can retry.
                            UIUtilities.showToast(context, "设置成功");
                            finish();
                        } else {
                            if (StringUtils.isEmpty(response.optString("msg"))) {
                                UIUtilities.showToast(context, "设置失败");
                            } else {
                                UIUtilities.showToast(context, response.optString("msg"));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgress.setVisibility(View.GONE);
                        StatusUtils.handleError(error, context);
                    }
                });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }
}
