/*
 * The form is filled from the attendance record handed over in the static
 * BaseApplication.mAttendance, or else both dates are set to tomorrow. Ok checks the reason, then
 * posts askForLeave with the child, the record's applyId when editing, the trimmed dates and the
 * reason. A reply with ret 0 closes the screen with RESULT_OK; other replies and network errors go
 * to StatusUtils. Requests still pending under this class's tag are cancelled in onDestroy.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.parent.data.http.Attendance;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The parent asks for a leave of the child (from and to dates, reason), or changes the leave
 * NewAttenParentActivity hands over in BaseApplication.mAttendance.
 */
public class NewAttenParentAskForLeaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is the request-queue tag, shared by the submit request and the cancellation in
     * onDestroy.
     */
    private final String TAG = NewAttenParentAskForLeaveActivity.class.getSimpleName();

    private EditText etFrom, etTo, etReason;
    private Attendance editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_for_leave);
        setTitle("请假");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        etReason = (EditText) findViewById(R.id.etReason);
        editing = BaseApplication.mAttendance;
        // The static record is taken and cleared at once, so a later new leave request does not
        // reopen this record.
        BaseApplication.mAttendance = null;
        if (editing != null) {
            // An edited record has one attendance date, which fills both the from and the to
            // fields.
            etFrom.setText(editing.getAttendanceDate());
            etTo.setText(editing.getAttendanceDate());
            etReason.setText(editing.getReason());
        } else {
            // A new request defaults both dates to tomorrow, formatted yyyy-MM-dd.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(tomorrow.getTime());
            etFrom.setText(day);
            etTo.setText(day);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.btnOk) {
            // Only the reason is checked. The dates are sent as typed, trimmed, with no format
            // check.
            if (StringUtils.isEmpty(etReason.getText().toString())) {
                UIUtilities.showToast(context, "请填写请假事由");
                return;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("commandtype", "askForLeave");
            // the child the calendar shows: its "stu_id", else the first child
            long child = getIntent().getLongExtra(NewAttenParentActivity.EXTRA_STU_ID, 0);
            // An extra of 0, or none at all, means the account's default child is used.
            params.put("studentid", String.valueOf(child != 0 ? child : getDefaultAccountChild().getId()));
            // An empty applyId marks a new request; when editing, the record's id is sent so the
            // existing leave is changed.
            params.put("applyId", editing == null ? "" : String.valueOf(editing.getApplyId()));
            params.put("fromDate", etFrom.getText().toString().trim());
            params.put("toDate", etTo.getText().toString().trim());
            params.put("reason", etReason.getText().toString().trim());
            BaseApplication.getInstance().addToRequestQueue(new WDJsonObjectRequest(Consts.SERVER_URL,
                    Method.POST, params, true, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optInt gives 0 when ret is missing, so a reply without ret also
                            // counts as success.
                            if (response.optInt("ret") == 0) {
                                UIUtilities.showToast(context, "请假已提交");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                StatusUtils.handleStatus(response, context);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StatusUtils.handleError(error, context);
                        }
                    }), TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A submit still in flight is cancelled, so its callbacks cannot toast or finish on a
        // destroyed screen.
        BaseApplication.getInstance().cancelPendingRequests(TAG);
    }
}
