/*
 * Shows one child's monthly attendance on a calendar and lets a parent view, edit or cancel leave
 * requests. onCreate picks the child, clears that child's attendance notice flag and sends a
 * broadcast, and onResume then loads the month. getChildAttendance fills two maps keyed by
 * "yyyy-MM-dd": one feeds the calendar and one feeds tap lookups. The selected record lives in
 * clickAttemdance, which refreshDay draws and which the leave dialog, edit and cancel paths read.
 * Requests are tagged with TAG so onDestroy can cancel any still pending.
 */
package com.ralsarex.mobile72.gx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.KaoQinListResult;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.parent.data.http.Attendance;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.MyCommonDialog;
import com.ralsarex.mobile72.gx.widget.calendar.CalendarPickerView;
import com.ralsarex.mobile72.gx.widget.calendar.CalendarPickerView.OnInvalidDateSelectedListener;
import com.ralsarex.mobile72.gx.widget.calendar.CalendarPickerView.SelectionMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewAttenParentActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = NewAttenParentActivity.class.getName();

	private Button back, set;
	private TextView child_daoxiao;
	private TextView leaveschooltime;
	private TextView isorleave;
	private TextView chid_state_time;
	private View layout;
	private LayoutInflater inflater;
	private Dialog dialog2;
	private TextView tv_cancle;
	private TextView parent_qinjia;
	private LinearLayout child_school_infor;
	/**
	 * Intent key for the student id, read in onCreate and passed on unchanged to the leave-request
	 * screen.
	 */
	public static final String EXTRA_STU_ID = "stu_id";
	/**
	 * 学生ID. If value != 0, then exchange to display this student, else display
	 * the default student
	 */
	private long childid = 0;
	private SimpleDateFormat monthFormat;
	private SimpleDateFormat sdf;
	private SimpleDateFormat timeSdf;
	/**
	 * Today in "yyyy-MM-dd", the same shape as the fullMap keys, so it can preselect today's
	 * record after a load.
	 */
	private String today;
	private LinearLayout btnRight;
	private LinearLayout btnLeft;
	/**
	 * Holds the displayed month; the arrow buttons move it and every request and label reads from
	 * it.
	 */
	private Calendar cal;
	private TextView monthText;
	private int month;
	private int year;
	private CalendarPickerView babyLiveCalendar;
	/**
	 * Date string to state code, handed to the calendar for day markers.
	 */
	private Map<String, Integer> map;
	/**
	 * Date string to full record, used to find the record behind a tapped day.
	 */
	private Map<String, Attendance> fullMap;
	private List<Attendance> attendanceList;
	/**
	 * Record for the selected day, or null when that day has none; getChildAttendance resets it
	 * before each load.
	 */
	private Attendance clickAttemdance;
	private MyCommonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin2);
		setTitle("考勤");
		back = (Button) findViewById(R.id.back);
		set = (Button) findViewById(R.id.set);
		set.setVisibility(View.VISIBLE);
		set.setText("");

		// 0 means no student was passed, and the account's default child is used wherever an id is
		// needed.
		childid = getIntent().getLongExtra(EXTRA_STU_ID, 0);
		back.setOnClickListener(this);
		initView();
		monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		timeSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		today = sdf.format(new Date());

		cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, 0);

		btnLeft = (LinearLayout) findViewById(R.id.btn_left);
		btnRight = (LinearLayout) findViewById(R.id.btn_right);
		monthText = (TextView) findViewById(R.id.time_text);

		babyLiveCalendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		map = new HashMap<String, Integer>();
		fullMap = new HashMap<String, Attendance>();
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);

		// Must run before the id lookup below, which calls getId() on the same default child.
		if (getDefaultAccountChild() == null) {
			Toast.makeText(context, "没有小孩", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		long cid = 0;
		if (childid == 0) {
			cid = getDefaultAccountChild().getId();
		} else {
			cid = childid;
		}

		// Each child has its own preferences file named by its numeric id, and its "attend_notice"
		// counter is reset to 0 on open.
		SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(cid + "", MODE_PRIVATE);
		Editor share = preferences.edit();
		share.putInt("attend_notice", 0);
		share.commit();

		// Broadcasts action type 4 to the socket receiver action; its handling lies outside this
		// class.
		Intent mIntent = new Intent();
		mIntent.setAction("com.ralsarex.mobile72.gx.activity.manager.socketreceiver");
		mIntent.putExtra("actiontype", 4);
		sendBroadcast(mIntent);

		refreshYueLi();

	}

	/**
	 * Redraws the month label and resets the calendar to the month in cal. It does not fetch data,
	 * so callers that change the month use refreshData.
	 */
	private void refreshYueLi() {

		cal.add(Calendar.MONTH, 0);
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added for the label; January shows as "1月".
		month = cal.get(Calendar.MONTH) + 1;
		monthText.setText(year + "年" + month + "月");

		// Both bounds get the same instant, and tapped days arrive through the invalid-date
		// listener below, which selects the date itself.
		babyLiveCalendar.init(cal.getTime(), cal.getTime()).inMode(SelectionMode.SINGLE);
		babyLiveCalendar.setOnInvalidDateSelectedListener(new OnInvalidDateSelectedListener() {

			@Override
			public void onInvalidDateSelected(Date date) {
				babyLiveCalendar.selectDate(date);
				String day = sdf.format(date);

				// Days with no record clear the selection, so refreshDay shows empty times.
				if (fullMap.containsKey(day)) {

					clickAttemdance = fullMap.get(day);
					// The dialog opens only for leave records (state 2) that carry a reason; other
					// records just update the panel.
					if (clickAttemdance.getState() == 2 && !StringUtils.isEmpty(clickAttemdance.getReason())) {

						// A nonzero canEdit hides both the cancel and edit buttons in the dialog.
						if (clickAttemdance.getCanEdit() != 0) {
							layout.findViewById(R.id.tv_cancle).setVisibility(View.INVISIBLE);
							layout.findViewById(R.id.tv_edit).setVisibility(View.INVISIBLE);
						} else {
							layout.findViewById(R.id.tv_cancle).setVisibility(View.VISIBLE);
							layout.findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
						}

						try {
							((TextView) layout.findViewById(R.id.time)).setText(timeChange2(clickAttemdance.getAttendanceDate()));
							((TextView) layout.findViewById(R.id.content)).setText(clickAttemdance.getReason());
							((TextView) layout.findViewById(R.id.leave_time)).setText("请假时间： " + clickAttemdance.getLeaveTime());
							dialog2.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					clickAttemdance = null;
				}
				refreshDay();
			}

		});
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		babyLiveCalendar.postInvalidate();
	}

	/**
	 * Builds the leave-details dialog once and wires its buttons; the dialog views are reused for
	 * every tapped day.
	 */
	private void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.qinjia_dialog, null);
		dialog2 = new Dialog(this, R.style.DialogStyle);
		dialog2.setContentView(layout);

		parent_qinjia = (TextView) findViewById(R.id.parent_qinjia);
		parent_qinjia.setOnClickListener(this);
		child_daoxiao = (TextView) findViewById(R.id.child_daoxiao);
		chid_state_time = (TextView) findViewById(R.id.chid_state_time);
		isorleave = (TextView) findViewById(R.id.isorleave);
		leaveschooltime = (TextView) findViewById(R.id.leaveschooltime);
		child_school_infor = (LinearLayout) findViewById(R.id.child_school_infor);
		tv_cancle = (TextView) layout.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (dialog2.isShowing()) {
					dialog2.dismiss();
				}
				// Cancelling a leave is refused unless its date is after today. Checked field by
				// field: a date in a later year skips the checks; in the same year, a later month
				// passes and an earlier month is refused; in the same month, tomorrow gives len 1
				// and passes, while today gives len 0 and is refused.
				if (clickAttemdance != null) {
					if (clickAttemdance.getState() == 2) {
						Calendar cd = Calendar.getInstance();
						Calendar tmpCd = Calendar.getInstance();
						try {
							tmpCd.setTime(sdf.parse(clickAttemdance.getAttendanceDate()));
							int yearLen = tmpCd.get(Calendar.YEAR) - cd.get(Calendar.YEAR);
							if (yearLen <= 0) {
								int monLen = tmpCd.get(Calendar.MONTH) - cd.get(Calendar.MONTH);
								if (yearLen < 0 || monLen <= 0) {
									int len = tmpCd.get(Calendar.DAY_OF_MONTH) - cd.get(Calendar.DAY_OF_MONTH);
									if (yearLen < 0 || monLen < 0 || len <= 0) {
										// 已经超过可以撤销请假的时间
										Toast.makeText(getApplicationContext(), "已经超过可以撤销请假的时间！", 4000).show();
										return;
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
							return;
						}
					}
				}

				// A second confirmation dialog; only its OK button sends the delete request.
				dialog = new MyCommonDialog(NewAttenParentActivity.this, "提示消息", "您确定要取消请假吗？", "取消", "确定");
				dialog.setCancelable(true);
				dialog.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						delAttendance();
					}
				});
				dialog.show();
			}
		});

		// Editing uses the same date rule as cancelling before it opens the leave screen.
		layout.findViewById(R.id.tv_edit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickAttemdance != null) {
					if (clickAttemdance.getState() == 2) {
						Calendar cd = Calendar.getInstance();
						Calendar tmpCd = Calendar.getInstance();
						try {
							tmpCd.setTime(sdf.parse(clickAttemdance.getAttendanceDate()));
							int yearLen = tmpCd.get(Calendar.YEAR) - cd.get(Calendar.YEAR);
							if (yearLen <= 0) {
								int monLen = tmpCd.get(Calendar.MONTH) - cd.get(Calendar.MONTH);
								if (yearLen < 0 || monLen <= 0) {
									int len = tmpCd.get(Calendar.DAY_OF_MONTH) - cd.get(Calendar.DAY_OF_MONTH);
									if (yearLen < 0 || monLen < 0 || len <= 0) {
										// 已经超过可以修改请假的时间
										Toast.makeText(getApplicationContext(), "已经超过可以修改请假的时间！", 4000).show();
										return;
									}
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
							return;
						}
					}
				}
				Intent it = new Intent(NewAttenParentActivity.this, NewAttenParentAskForLeaveActivity.class)
						.putExtra(EXTRA_STU_ID, childid);
				// The selected record is handed to the next screen through a static field on the
				// application, not through the intent. It is null when no day record is selected.
				BaseApplication.mAttendance = clickAttemdance;
				startActivity(it);
			}
		});
	}

	/**
	 * Redraws the month frame first, then starts the asynchronous fetch that fills it.
	 */
	private void refreshData() {
		refreshYueLi();
		getChildAttendance();
	}

	/**
	 * Runs on first show and on every return from the leave screen, so new or edited leave is
	 * reloaded.
	 */
	protected void onResume() {
		super.onResume();
		refreshData();
	};

	@Override
	public void onBackPressed() {
		dialog2.dismiss();
		super.onBackPressed();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_left:

			// Moves one month back and reloads; Calendar handles the year rollover, so stepping
			// back from January shows December of the year before.
			cal.add(Calendar.MONTH, -1);
			refreshData();

			break;
		case R.id.btn_right:

			cal.add(Calendar.MONTH, 1);
			refreshData();

			break;
		case R.id.parent_qinjia:
			Intent intent = new Intent(this, NewAttenParentAskForLeaveActivity.class).putExtra(EXTRA_STU_ID, childid);
			startActivityForResult(intent, 1);
			break;
		case R.id.kaoqin_state_operate:

			dialog = new MyCommonDialog(this, "提示消息", "您确定要取消请假吗？", "取消", "确定");
			dialog.setCancelable(true);
			dialog.setCancelListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			dialog.setOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					delAttendance();
				}
			});
			dialog.show();

			break;

		default:
			break;
		}
	}

	/**
	 * Loads one month of records for the current child and rebuilds both maps and the selection.
	 */
	private void getChildAttendance() {
		// Clearing first means a failed or empty response leaves nothing from the previous month
		// selected.
		clickAttemdance = null;
		map.clear();
		fullMap.clear();
		ProgressDialogUtils.showProgressDialog("正在获取数据", NewAttenParentActivity.this, true);

		// 接口 getStudentAttendanceByMonthNew
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getStudentAttendanceByMonthNew");
		if (childid == 0) {
			params.put("studentid", String.valueOf(getDefaultAccountChild().getId()));
		} else {
			params.put("studentid", String.valueOf(childid));
		}
		// Only the month is sent, in "yyyy-MM" form, taken from the displayed cal.
		params.put("month", monthFormat.format(cal.getTime()));
		params.put("classid", "0");

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(com.ralsarex.mobile72.gx.Consts.SERVER_getStudentAttendanceByMonthNew, Method.POST, params, true,

		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtils.dismissProgressBar();
				// A "ret" of 0 marks success; any other value goes to the shared status handler.
				if (response.optInt("ret") == 0) {
					attendanceList = new ArrayList<Attendance>();
					Gson gson = new Gson();
					// The "data" object is parsed into KaoQinListResult, and its record list
					// replaces attendanceList when the result is non-null.
					KaoQinListResult result = gson.fromJson(response.optJSONObject("data").toString(), KaoQinListResult.class);
					if (result != null) {
						attendanceList = result.getKqList();
					}
					if (attendanceList.size() > 0) {
						for (Attendance tmp : attendanceList) {
							// A later record with the same date replaces an earlier one in both
							// maps.
							map.put(tmp.getAttendanceDate(), tmp.getState());
							fullMap.put(tmp.getAttendanceDate() + "", tmp);
						}
						babyLiveCalendar.setKaoQinData(map);
						// today is selected only when the loaded month contains it; in other
						// months the panel starts empty.
						if (fullMap.containsKey(today)) {
							clickAttemdance = fullMap.get(today);
						} else {
							clickAttemdance = null;
						}
					} else {
						clickAttemdance = null;
					}
					refreshDay();
				} else {
					StatusUtils.handleStatus(response, NewAttenParentActivity.this);
				}
			}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					ProgressDialogUtils.dismissProgressBar();
					StatusUtils.handleError(arg0, NewAttenParentActivity.this);
					// With the selection already cleared, this resets the panel to its empty state
					// after a network error.
					refreshDay();
				}
			});

		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * Deletes the leave identified by clickAttemdance's applyId, so a record must be selected
	 * before this is called.
	 */
	private void delAttendance() {
		ProgressDialogUtils.showProgressDialog("", NewAttenParentActivity.this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "delAttendanceNew");
		params.put("applyId", clickAttemdance.getApplyId() + "");

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(com.ralsarex.mobile72.gx.Consts.SERVER_delAttendanceNew, Method.POST, params, true,

		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtils.dismissProgressBar();

				if (response.optInt("ret") == 0) {
					UIUtilities.showToast(NewAttenParentActivity.this, "您已取消当天请假");
					refreshDay();
					// After a successful delete, the month is fetched again so the calendar loses
					// the leave marker.
					refreshData();
				} else {
					StatusUtils.handleStatus(response, NewAttenParentActivity.this);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtils.dismissProgressBar();
				StatusUtils.handleError(arg0, NewAttenParentActivity.this);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * Fills the day panel from clickAttemdance. No selection blanks both time fields, and each
	 * state code sets its own text, color and visible fields.
	 */
	private void refreshDay() {
		if (clickAttemdance == null) {
			child_school_infor.setVisibility(View.VISIBLE);
			chid_state_time.setText("");
			leaveschooltime.setText("");
			child_daoxiao.setVisibility(View.VISIBLE);
			isorleave.setVisibility(View.VISIBLE);
		} else {
			try {
				child_school_infor.setVisibility(View.VISIBLE);
				if (clickAttemdance.getState() == 4) {//4迟到
					chid_state_time.setVisibility(View.VISIBLE);
					child_daoxiao.setVisibility(View.VISIBLE);
					isorleave.setVisibility(View.VISIBLE);
					leaveschooltime.setVisibility(View.VISIBLE);
					chid_state_time.setText("迟到");
					chid_state_time.setTextColor(getResources().getColor(R.color.kaoqin_unnormal));
					// A late day shows the word for "late" in place of an arrival time, and still
					// shows the leave-school time.
					leaveschooltime.setText(timeChange(clickAttemdance.getLeaveSchoolTime()));
				} else if (clickAttemdance.getState() == 1) {//1到校
					chid_state_time.setVisibility(View.VISIBLE);
					child_daoxiao.setVisibility(View.VISIBLE);
					isorleave.setVisibility(View.VISIBLE);
					leaveschooltime.setVisibility(View.VISIBLE);
					chid_state_time.setText(timeChange(clickAttemdance.getSignTime()));
					chid_state_time.setTextColor(getResources().getColor(R.color.kaoqin_normal));
					leaveschooltime.setText(timeChange(clickAttemdance.getLeaveSchoolTime()));
				} else if(clickAttemdance.getState() == 2) {//2请假
					chid_state_time.setVisibility(View.VISIBLE);
					child_daoxiao.setVisibility(View.INVISIBLE);
					isorleave.setVisibility(View.INVISIBLE);
					leaveschooltime.setVisibility(View.INVISIBLE);
					chid_state_time.setTextColor(getResources().getColor(R.color.kaoqin_unnormal));
					chid_state_time.setText("请假");
				} else if(clickAttemdance.getState() == 3) {//3未到
					child_daoxiao.setVisibility(View.INVISIBLE);
					isorleave.setVisibility(View.VISIBLE);
					leaveschooltime.setVisibility(View.INVISIBLE);
					chid_state_time.setTextColor(getResources().getColor(R.color.kaoqin_unnormal));
					chid_state_time.setText("未到校");
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" value into "HH:mm", so a time of eight thirty in the morning
	 * becomes "08:30". Null or unparsable input gives "".
	 */
	public String timeChange(String input) {
		try {
			SimpleDateFormat mySdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date tmpDate = mySdf.parse(input);
			String s = this.timeSdf.format(tmpDate);
			if (!StringUtils.isEmpty(s)) {
				return s;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}

	}

	/** 转换时间 */
	public String timeChange2(String input) {
		try {
			// Turns "yyyy-MM-dd" into the "yyyy年MM月dd日" form, and returns "" when parsing fails.
			SimpleDateFormat mySdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat mySdf2 = new SimpleDateFormat("yyyy年MM月dd日");
			Date tmpDate = mySdf.parse(input);
			String s = mySdf2.format(tmpDate);
			if (!StringUtils.isEmpty(s)) {
				return s;
			} else {
				return "";
			}
		} catch (Exception e) {
			return "";
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any month or delete request still queued under TAG, so callbacks do not reach a
		// destroyed screen.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}

}
