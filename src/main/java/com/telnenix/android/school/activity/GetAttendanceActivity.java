/*
 * Shows attendance for one class and one month as two tables: a single row of six totals, and one
 * row per student with six marks. Every load calls getTaskManager().GetAttendDetail with the
 * Account's class id and a month string, and the reply comes back through onUpdate, which rebuilds
 * both tables. A load starts in three ways: once at the end of init, on each change to the month
 * label's text (caught by mTextWatcher), and on each class picked from the popup list, which also
 * writes that class into the shared Account. mMonthDate keeps the last month string so that a
 * class change reuses it.
 */
package com.telnenix.android.school.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.AttendanceDetailResult;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.adapter.UserClassListAdapter;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.DateTimePickerDialog;
import com.telnenix.android.school.widget.ListPopupWindow;

import java.util.Calendar;

public class GetAttendanceActivity extends SchoolActivity {
    private LinearLayout mMonthLayout;
    private LinearLayout layoutTimer;
    private TextView mMonthView;
    /**
     * Month string sent with each request. It is set in init, replaced by mTextWatcher on every
     * change to the month label, and reused by updateWidget.
     */
    private String mMonthDate;

    private LinearLayout mSchoolLayout;
    private TextView mShcoolView;

    private View mArrowDownView;
    private View mProgressBar;
    private TableLayout tableLayout_title1;
    private TableLayout tableLayout_title2;
    private TableLayout tableLayout_attendance;
    private TableLayout tableLayout_attendance_detail;

    private ListPopupWindow mPopWindow;
    private UserClassListAdapter mAdapter;
    private Animation mRotateUpAnima;
    private Animation mRotateDownAnima;
    private long mclassId;
    private DateTimePickerDialog dateTimeDialog;
    /**
     * Built in init; it receives the picked value from the date dialog and writes it into
     * mMonthView.
     */
    private DateTimePickerDialog.TimeSetListener mDialogListener;

    private View.OnClickListener mOnClickSchool = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupWindow();
        }
    };

    /**
     * Turns the arrow back down whenever the class list closes, whether through updateWidget's
     * dismiss after a pick or any other dismissal.
     */
    private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mArrowDownView.startAnimation(mRotateDownAnima);
        }
    };

    private View.OnClickListener mOnClickMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is made on each click; its result reaches this screen only through
            // mDialogListener.
            dateTimeDialog = new DateTimePickerDialog(GetAttendanceActivity.this);
            dateTimeDialog.dateTimePicKDialog(layoutTimer, mMonthView, 1, mDialogListener);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserClassListAdapter.UserClass uc = mAdapter.getItem(position);
            updateWidget(uc);
        }
    };


    /**
     * Turns each change of the month label into a reload: the new text is both the request's month
     * and the stored mMonthDate.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the class id stored on the Account, which updateWidget keeps in step with the
            // popup pick.
            getTaskManager().GetAttendDetail(getAccount().getClassId(), s.toString());
            mMonthDate = s.toString();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_attendance);
        init();
    }

    private void init() {
        setTitle("考勤");
        // The month starts as the current date in the DateUtils display format, and mMonthView is
        // given the same string below.
        mMonthDate = DateUtils.getSchoolTimeDateShowFormat(Calendar.getInstance());
        mMonthLayout = (LinearLayout) findViewById(R.id.sms_month_layout);
        mMonthView = (TextView) findViewById(R.id.sms_month);
        mMonthView.setText(DateUtils.getSchoolTimeDateShowFormat(Calendar.getInstance()));
        // The watcher is added after the first setText, so the starting value fires no request;
        // the first load is started explicitly at the end of init instead.
        mMonthView.addTextChangedListener(mTextWatcher);
        mMonthDate = DateUtils.getSchoolTimeDateShowFormat(Calendar.getInstance());
        // Same view id as mMonthLayout, so both fields refer to the one month row.
        layoutTimer = (LinearLayout) findViewById(R.id.sms_month_layout);

        mProgressBar = findViewById(R.id.attendance_progress_container);
        tableLayout_title1 = (TableLayout) findViewById(R.id.table_title1);
        tableLayout_title2 = (TableLayout) findViewById(R.id.table_title2);
        tableLayout_attendance = (TableLayout) findViewById(R.id.table_attendanc);
        tableLayout_attendance_detail = (TableLayout) findViewById(R.id.table_attendanc_detail);

        mShcoolView = (TextView) findViewById(R.id.school_name);

        mMonthLayout.setOnClickListener(mOnClickMonth);
        mSchoolLayout = (LinearLayout) findViewById(R.id.school_name_layout);
        mSchoolLayout.setOnClickListener(mOnClickSchool);

        mArrowDownView = findViewById(R.id.school_name_arrow);

        // 时间选择对话框的监听事件
        mDialogListener = new DateTimePickerDialog.TimeSetListener() {
            @Override
            public void setTime(String createdTime) {
                layoutTimer.setVisibility(View.VISIBLE);
                // Drops the first five characters of the picked string, which must hold at least
                // five or substring throws. Setting the text fires mTextWatcher, which sends the
                // reload.
                mMonthView.setText(createdTime.substring(5));
            }
        };

        //init popup window
        mPopWindow = new ListPopupWindow(this);
        // Modal, anchored to the class name label, with a width from the shared dimension resource
        // and a 6 px downward offset.
        mPopWindow.setModal(true);
        mPopWindow.setAnchorView(mShcoolView);
        int popupWidth = (int) getResources().getDimension(com.ralsarex.ui.R.dimen.popup_window_width);
        mPopWindow.setContentWidth(popupWidth);

        mPopWindow.setVerticalOffset(6);
        mPopWindow.setOnItemClickListener(mOnItemClick);

        mAdapter = new UserClassListAdapter(this);
        // The list holds the Account's teacher classes; if it is empty, showPopupWindow never
        // opens the popup.
        mAdapter.addData(getAccount().getTeacherClass());

        mPopWindow.setAdapter(mAdapter);
        mPopWindow.setOnDismissListener(mOnDismiss);

        mRotateUpAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_up);
        mRotateDownAnima = AnimationUtils.loadAnimation(this, R.anim.arrow_down);

        // Hides all four tables and shows the spinner until the first reply reaches onUpdate;
        // later reloads from the month or class pickers do not call this.
        showProgressIfNeed();
        getTaskManager().GetAttendDetail(getAccount().getClassId(), mMonthDate);
    }

    /**
     * Loading state: the spinner is visible and both title tables and both data tables are gone.
     * displayProgressIfNeed does the exact reverse.
     */
    private void showProgressIfNeed() {
        mProgressBar.setVisibility(View.VISIBLE);
        tableLayout_attendance.setVisibility(View.GONE);
        tableLayout_attendance_detail.setVisibility(View.GONE);
        tableLayout_title1.setVisibility(View.GONE);
        tableLayout_title2.setVisibility(View.GONE);
    }

    private void displayProgressIfNeed() {
        mProgressBar.setVisibility(View.GONE);
        tableLayout_attendance.setVisibility(View.VISIBLE);
        tableLayout_attendance_detail.setVisibility(View.VISIBLE);
        tableLayout_title1.setVisibility(View.VISIBLE);
        tableLayout_title2.setVisibility(View.VISIBLE);
    }


    /**
     * Clears both data tables, then fills them from one result, so rows from a previous month or
     * class do not pile up. The first loop runs only for sum 0, giving one row of six counts in
     * getter order arriveflagamn, leaveflagamn, arriveflagpmn, leaveflagpmn, arriveflagnightn,
     * leaveflagnightn. The detail table gets one row per entry of getMlist(): the student name,
     * then the same six fields. With an empty list, only the summary row appears.
     */
    private void BuildTable(AttendanceDetailResult result) {
        tableLayout_attendance.removeAllViews();
        tableLayout_attendance_detail.removeAllViews();
        tableLayout_attendance.setStretchAllColumns(true);

        for (int sum = 0; sum < 1; sum++) {
            TableRow row = new TableRow(this);
            row.addView(BuildText(result.getArriveflagamn()));
            row.addView(BuildText(result.getLeaveflagamn()));
            row.addView(BuildText(result.getArriveflagpmn()));
            row.addView(BuildText(result.getLeaveflagpmn()));
            row.addView(BuildText(result.getArriveflagnightn()));
            row.addView(BuildText(result.getLeaveflagnightn()));
            tableLayout_attendance.addView(row);
        }

        tableLayout_attendance_detail.setStretchAllColumns(true);
        for (int sum = 0; sum < result.getMlist().size(); sum++) {
            TableRow row = new TableRow(this);
            // The declared return type of each getter fixes, at compile time, which
            // BuildTextDetail overload builds that cell.
            row.addView(BuildTextDetail(result.getMlist().get(sum).getStudent_name()));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getArriveflagamn())));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getLeaveflagamn())));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getArriveflagpmn())));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getLeaveflagpmn())));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getArriveflagnightn())));
            row.addView(BuildTextDetail((result.getMlist().get(sum).getLeaveflagnightn())));
            tableLayout_attendance_detail.addView(row);
        }
    }


    /**
     * Name cell: a single line, cut with an end ellipsis when too long, 12 sp text, a fixed 80 px
     * height and 35 px width, on the shared frame background.
     */
    private TextView BuildTextDetail(String name) {
        TextView text = new TextView(this);
        text.setBackgroundResource(R.drawable.table_frame_line);
        text.setGravity(Gravity.CENTER);
        text.setText(name);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        text.setTextSize(12);
        text.setHeight(80);
        text.setWidth(35);
        text.setTextColor(getResources().getColor(R.color.table_txt2));
        return text;
    }


    /**
     * Summary cell: shows the number as decimal text at 15 sp. It has the same frame and fixed
     * size as the detail cells, with no truncation.
     */
    private TextView BuildText(int nums) {
        TextView text = new TextView(this);
        text.setBackgroundResource(R.drawable.table_frame_line);
        text.setGravity(Gravity.CENTER);
        text.setText(String.valueOf(nums));
        text.setTextSize(15);
        text.setHeight(80);
        text.setWidth(35);
        text.setTextColor(getResources().getColor(R.color.table_txt2));
        return text;
    }


    /**
     * Flag cell: 1 shows "√" and 0 shows "×" in table_txt3. Any other value, for example -1 or 2,
     * shows "-". Both "√" and "-" use table_txt2.
     */
    private TextView BuildTextDetail(int flag) {
        TextView text = new TextView(this);
        text.setBackgroundResource(R.drawable.table_frame_line);
        text.setGravity(Gravity.CENTER);
        if(flag==1){
            text.setText(String.valueOf("√"));
            text.setTextColor(getResources().getColor(R.color.table_txt2));
        }else if(flag==0) {
            text.setText(String.valueOf("×"));
            text.setTextColor(getResources().getColor(R.color.table_txt3));
        }else{
            text.setText(String.valueOf("-"));
            text.setTextColor(getResources().getColor(R.color.table_txt2));
        }
        text.setTextSize(12);
        text.setHeight(80);
        text.setWidth(35);

        return text;
    }

    /**
     * Opens the class list only when there is at least one class. The arrow turns up here, and
     * mOnDismiss turns it back down.
     */
    private void showPopupWindow() {
        if (mAdapter.getCount() > 0) {
            mArrowDownView.startAnimation(mRotateUpAnima);
            mPopWindow.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the class name from the Account on every resume, so the label matches the
        // Account's class on return to this screen.
        mShcoolView.setText(getAccount().getClassName());
    }

    /**
     * Records the picked class's id and name on the shared Account, updates the label, closes the
     * popup, then reloads with the current mMonthDate. The Account must change before the request,
     * because the request reads the class id back from it.
     */
    private void updateWidget(UserClassListAdapter.UserClass uc) {
        final Account account = getAccount();
        mclassId = uc.id;
        account.setClassId(uc.id);
        account.setClassName(uc.name);
        mShcoolView.setText(account.getClassName());
        mPopWindow.dismiss();
        getTaskManager().GetAttendDetail(getAccount().getClassId(), mMonthDate);
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // Only code 96 is handled; any other code is ignored.
        switch (what) {
            case 96:
                // The spinner is hidden and the tables shown before success is checked, so a
                // failure also leaves the loading state, keeping any rows already built.
                displayProgressIfNeed();
                if(!successed) {
                    L.e(this, "onRequestMoreFail");
                    onRequestFail(data);
                }else{
                    AttendanceDetailResult result = (AttendanceDetailResult) data;
                    BuildTable(result);
                }
                break;
        }
    }
}
