/*
 * Shows a student's attendance card records for one month as an expandable list with every group
 * opened. Each request sends the account's user id, the selected child name and the selected
 * month. It starts with the first parent-class entry's child and the current month. Picking a new
 * month, or picking a child through the title button (shown to non-teacher accounts with two or
 * more children), sends a new request. A progress dialog stays up until onUpdate receives code 67,
 * and cancelling that dialog stops the GetCardRecordTask.
 */
package com.telnenix.android.school.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.CardRecord;
import com.telnenix.android.school.data.CardRecordResult;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.data.adapter.StatusExpandAdapter;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.task.network.GetCardRecordTask;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.MonthPickerDialog;

import java.util.Calendar;
import java.util.List;

public class NewCardRecordActivity extends SchoolActivity{
	private ExpandableListView expandlistView;
	private StatusExpandAdapter cardRecordAdapter;
	private List<CardRecord> cardRecordList;
	private TextView childPickerView;
	private String childName;
	private TextView mMonthView;
	private String mMonth;
	private MonthPickerDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.activity_card_record);
		setTitle("考勤1");
		initTopTitle();
		// Built once and shown again each time the month label is tapped.
		mDialog = new MonthPickerDialog(this, true);
        mDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {
            @Override
            public void onDateChanged(Calendar c) {
                String m = DateUtils.getSmsMonthRequestFormat(c);
                // Compared in request format, so picking the same month again does not reload.
                if (!m.equals(mMonth)) {
                    mMonth = m;
                    onMonthChanged(c);
                }
            }

        });
        mMonthView = (TextView) findViewById(R.id.sms_month);
        // The label uses the show format, while mMonth holds the request format sent to the
        // server.
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
        mMonthView.setOnClickListener(mOnClickMonth);
		
		expandlistView = (ExpandableListView) findViewById(R.id.cardRecordlist);
		LinearLayout layoutCard = (LinearLayout) findViewById(R.id.layout_card_record);
		layoutCard.setVisibility(View.VISIBLE);
		// Defaults to the first parent-class entry's child, so the account needs at least one
		// entry.
		childName = getAccountManager().getAccount().getParentClass()[0].getChildName();
		mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());
		getCardRecord();
	}
	private View.OnClickListener mOnClickMonth = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.show();
        }
    };
    
    private void initTopTitle() {
		childPickerView = (TextView) findViewById(R.id.title_btn_right_text);
		// Teachers and single-child accounts get no picker; the listener below is still set, but
		// the view is hidden.
		if(!isTeacher() && getAccountManager().getAccount().getParentClass().length >= 2) {
			childPickerView.setVisibility(View.VISIBLE);
			childPickerView.setText("学生");
		} else {
			childPickerView.setVisibility(View.GONE);
		}
		
		childPickerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewCardRecordActivity.this);
				builder.setTitle("请选择学生");

				// Names are read from the account each time the dialog opens, in parent-class
				// order, so "which" indexes that same order.
				final String[] nameList = new String[getAccountManager().getAccount().getParentClass().length];
				for(int a=0; a<getAccountManager().getAccount().getParentClass().length; a++) {
					nameList[a] = getAccountManager().getAccount().getParentClass()[a].getChildName();
				}
				builder.setItems(nameList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the child changes; the current month is kept for the new request.
						childName = nameList[which];
						getCardRecord();
					}
				});
				builder.show();
			}
		});
	}
    private void onMonthChanged(Calendar c) {
        mMonthView.setText(DateUtils.getSmsMonthShowFormat(c));
        getCardRecord();
    }
    
	private void getCardRecord(){
		String userid = String.valueOf(getAccountManager().getAccount().getUserId());
		// The dialog is dismissed in onUpdate when the result arrives.
		showDialog(SubmitingDialgFragment.class);
        try {
			getTaskManager().getCardRecord(userid, childName, mMonth);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
	    case 67:
			dismissDialog(SubmitingDialgFragment.class);
	        if (successed) {
	            onGetCardRecordSucced(data);
	        } else {
	            onGetCardRecordFail(data);
	        }
	        break;
	    }
	}

	private void onGetCardRecordSucced(BaseData data) {
		// Each success builds a new adapter from the returned list, replacing the previous one.
		CardRecordResult cardrecord = (CardRecordResult) data;
		cardRecordList = cardrecord.getCardRecordList();
		cardRecordAdapter = new StatusExpandAdapter(this, cardRecordList);
		expandlistView.setAdapter(cardRecordAdapter);
		expandlistView.setGroupIndicator(null);
		// Called right after setAdapter, before any group is expanded, so the visible row count
		// equals the group count.
		int groupCount = expandlistView.getCount();
		for(int i=0; i<groupCount; i++) {
			expandlistView.expandGroup(i);
		}
	}
	private void onGetCardRecordFail(BaseData data) {
        RemoteErrorData error = (RemoteErrorData) data;

        // Shows the exception's message when there is one, otherwise a fixed failure message.
        Exception exception = error.getException();
        if (exception != null) {
            UIUtilities.showToast(this, exception.getMessage());
        } else {
        	UIUtilities.showToast(this, "获取学生考勤记录失败！");
        }
    }
	
	/**
	 * Public and static so the framework can recreate the fragment; its message is the submitting
	 * string.
	 */
	public static class SubmitingDialgFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.submiting);
		}

		@Override
		protected void onCancel() {
			// Cancelling the dialog stops the pending card record task.
			mTaskManager.stopTask(GetCardRecordTask.class);
		}
	}
}
