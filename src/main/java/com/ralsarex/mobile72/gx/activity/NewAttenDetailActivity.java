/*
 * Shows one class's attendance for one date and lets the user mark selected students with a new
 * status. onCreate builds the views, fills the header from intent extras, then fetchData posts a
 * request. On success, the returned students replace the contents of datas, are reordered by
 * status and recounted, and the adapter is refreshed. The adapter shares datas and checkboxlist
 * and receives transHandler, whose message codes toggle the progress view and the master checkbox.
 * Each status button collects the checked students into a comma list, posts an update, and
 * refetches everything on success.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.adapter.NewAttenAdapter;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.http.AttenDetailBean;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.StringUtils;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description: 班级考勤详情
 * </p>
 */
public class NewAttenDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Tag for every request this screen queues, so onDestroy can cancel them together.
	 */
	private final String TAG = NewAttenDetailActivity.class.getSimpleName();
	private CheckBox checkbox = null;
	/**
	 * Cleared when an update request is sent and restored on either response or error; only the
	 * leave button checks it.
	 */
	private boolean isclickable = true;
	private Button btQD;
	@SuppressWarnings("unused")
	private TextView tvToday, tvclass, tvschool, end_1_daoxiao,
			end_2_weidaoxiao, end_3_cidao;
	private View mProgress;
	private ListView list = null;
	private NewAttenAdapter adapter = null;
	private HashMap<Integer, Boolean> checkboxlist = new HashMap<Integer, Boolean>();
	/**
	 * The adapter holds this same list, so it is only ever cleared and refilled in place, never
	 * reassigned; otherwise the adapter would keep showing the old list.
	 */
	private ArrayList<AttenDetailBean> datas = new ArrayList<AttenDetailBean>();
	/**
	 * Rebuilt from the checked items on each updateAttenSts call.
	 */
	private ArrayList<AttenDetailBean> selChangeStsList = new ArrayList<AttenDetailBean>();
	private String schoolid, selDate;
	private String classid = null;
	private String className = null;
	private String schoolName = null;
	/**
	 * Header totals start from the intent extras and are recomputed by updateTotalMsg after each
	 * successful fetch; displayKqCount is only set from the intent.
	 */
	private int displayKqCount = 0;
	private int displayKqDx = 0;
	private int displayKqCD = 0;
	private int displayKqWDx = 0;

	/**
	 * Status codes compared against AttenDetailBean.getState() and sent as the state parameter of
	 * the update request.
	 */
	public static final int ATTEN_STS_CHECK = 1;
	public static final int ATTEN_STS_LEAVE = 2;
	public static final int ATTEN_STS_ABSENCE = 3;
	public static final int ATTEN_STS_LATE = 4;
	/**
	 * Message codes for transHandler; they reuse the same small integers as the status codes but
	 * are a separate set.
	 */
	public static final int ATTEN_GET_LEAVEINFO = 0;
	public static final int ATTEN_FINISH_GET_LEAVEINFO = 1;
	public static final int ATTEN_CKBOX_CANCEL = 2;
	public static final int ATTEN_CKBOX_CHECK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newattendetail);
		// initView must run first because getParam writes into the text views it looks up, and
		// getParam must precede initData because fetchData sends classid and selDate.
		initView();
		getParam();
		initData();
	}

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread and may
	 * touch views directly.
	 */
	private Handler transHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.i("--->got adapter msg, what=" + msg.what);
			switch (msg.what) {
			case ATTEN_GET_LEAVEINFO:
				mProgress.setVisibility(View.VISIBLE);
				break;
			case ATTEN_FINISH_GET_LEAVEINFO:
				mProgress.setVisibility(View.GONE);
				break;
			case ATTEN_CKBOX_CANCEL:
				checkbox.setChecked(false);
				break;
			case ATTEN_CKBOX_CHECK:
				synCheckBoxCKSts();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only ever checks the master box, never unchecks it; that is done through ATTEN_CKBOX_CANCEL.
	 * With three items all checked it becomes checked, and with any one unchecked it is left
	 * unchanged. An empty list also counts as all checked.
	 */
	private void synCheckBoxCKSts() {
		boolean isAllCheck = true;
		for (AttenDetailBean item : datas) {
			if (!item.isChecked()) {
				isAllCheck = false;
				break;
			}
		}
		if (isAllCheck) {
			checkbox.setChecked(true);
		}
	}

	private void initView() {
		setTitle("今日考勤");
		Button set = (Button) findViewById(R.id.set);
		set.setText("上学设置");
		set.setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);

		set.setOnClickListener(this);
		btQD = (Button) findViewById(R.id.btQD);
		btQD.setOnClickListener(this);
		findViewById(R.id.btQJ).setOnClickListener(this);
		findViewById(R.id.btQQ).setOnClickListener(this);
		findViewById(R.id.btCD).setOnClickListener(this);

		tvToday = (TextView) findViewById(R.id.tvToday);

		tvclass = (TextView) findViewById(R.id.tvclass);
		tvschool = (TextView) findViewById(R.id.tvschool);
		end_1_daoxiao = (TextView) findViewById(R.id.end_1_daoxiao);
		end_2_weidaoxiao = (TextView) findViewById(R.id.end_2_weidaoxiao);
		end_3_cidao = (TextView) findViewById(R.id.end_3_cidao);
		mProgress = findViewById(R.id.progress_container);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		checkbox.setOnClickListener(this);
		checkbox.setChecked(false);
		list = (ListView) this.findViewById(R.id.list);
		// The adapter gets datas and checkboxlist by reference plus the handler, so later changes
		// here show up after notifyDataSetChanged.
		adapter = new NewAttenAdapter(context, datas, checkboxlist, imageLoader,
				transHandler);
		list.setAdapter(adapter);
	}

	private void getParam() {
		if (getIntent() == null) {
			LogUtils.e("getIntent() is null,can not open!!!");
			finish();
			return;
		} else {
			classid = getIntent().getStringExtra("classid");
			className = getIntent().getStringExtra("className");
			schoolName = getIntent().getStringExtra("schoolName");
			schoolid = getIntent().getStringExtra("schoolid");
			selDate = getIntent().getStringExtra("Date");
			// Missing extras default to 0, so the header then shows zeros until the first fetch
			// recounts them.
			displayKqCount = getIntent().getIntExtra("displayKqCount", 0);
			displayKqDx = getIntent().getIntExtra("displayKqDx", 0);
			displayKqCD = getIntent().getIntExtra("displayKqCD", 0);
			displayKqWDx = getIntent().getIntExtra("displayKqWDx", 0);

			LogUtils.i("---->getdata classid=" + classid + " schoolid="
					+ schoolid + " seldate=" + selDate);

			// For example, className "A" with displayKqCount 40 shows "A  40人".
			tvclass.setText(className + "  " + displayKqCount + "人");
			tvschool.setText(schoolName);
			end_1_daoxiao.setText(displayKqDx + "");
			end_2_weidaoxiao.setText(displayKqWDx + "");
			end_3_cidao.setText(displayKqCD + "");
			tvToday.setText(parse2ChineseFmt(selDate));
		}
	}

	/**
	 * Expects a hyphen-separated year-month-day string and keeps the month and day parts as given,
	 * so "yyyy-MM-dd" becomes "MM月dd日". Empty input, or fewer than three parts, yields "". Parts
	 * after the third are ignored.
	 */
	private String parse2ChineseFmt(String date) {
		if (StringUtils.isEmpty(date)) {
			LogUtils.e("parameter is null or empty!!");
			return "";
		}

		String strNames[] = date.split("-");
		if (strNames.length < 3) {
			LogUtils.e("invalid parameter, date=" + date);
			return "";
		}

		return strNames[1] + "月" + strNames[2] + "日";
	}

	private void initData() {
		fetchData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.checkbox:
			// A CheckBox has already toggled itself when the click listener runs, so this reads
			// the new state and copies it to every row.
			boolean ischeck = checkbox.isChecked();
			LogUtils.i("--> 1 all check = " + ischeck);
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setChecked(ischeck);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.set:
			startTimeSet();
			break;
		case R.id.btQD:
			updateAttenSts(ATTEN_STS_CHECK);
			break;
		case R.id.btQJ:
			// Only the leave action is blocked while an update is in flight.
			if (isclickable) {
				updateAttenSts(ATTEN_STS_LEAVE);
			}
			break;
		case R.id.btQQ:
			updateAttenSts(ATTEN_STS_ABSENCE);
			break;
		case R.id.btCD:
			updateAttenSts(ATTEN_STS_LATE);
			break;
		default:
			break;
		}
	}

	private void startTimeSet() {
		LogUtils.i("---->setdata classid=" + classid + " schoolid=" + schoolid
				+ " seldate=" + selDate);
		NewAttenSetSchoolTimeActivity.actionStart(context, classid, schoolid, selDate);
	}

	private void fetchData() {
		// The progress view is hidden again in both the success and the error callback.
		mProgress.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getClassAttendanceByDateNew");
		params.put("classid", classid + "");
		params.put("date", selDate);

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_getClassAttendanceByDateNew, Method.POST, params,
				true, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mProgress.setVisibility(View.GONE);
						// A ret of 0 means success; any other value falls through to the message
						// toast.
						if (response.optInt("ret") == 0) {
							List<AttenDetailBean> curData = AttenDetailBean
									.parseFromJson(response.optJSONArray("data"));

							// An empty result keeps the previous rows and totals and only shows a
							// notice.
							if (curData.size() > 0) {
								datas.clear();
								datas.addAll(curData);
								// Reorder before notifying so the list redraws once in its final
								// order; the totals do not depend on the order.
								arrangeListBySts();
								updateTotalMsg();
							} else {
								UIUtilities
										.showToast(context, "该班级中还没有学生哦");
							}
							adapter.notifyDataSetChanged();
						} else {
							// Uses a fixed failure text when the server sends no msg.
							if (StringUtils.isEmpty(response.optString("msg"))) {
								UIUtilities.showToast(context, "获取考勤失败");
							} else {
								UIUtilities.showToast(context,
										response.optString("msg"));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mProgress.setVisibility(View.GONE);
						StatusUtils.handleError(arg0, NewAttenDetailActivity.this);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * Leave and absence both count as not arrived, and states outside 1 to 4 are not counted. For
	 * example, states 1,2,3,4,1 give dx=2, wdx=2, cd=1.
	 */
	private void updateTotalMsg() {
		int dx = 0;
		int wdx = 0;
		int cd = 0;

		for (AttenDetailBean item : datas) {
			switch (item.getState()) {
			case ATTEN_STS_CHECK:
				dx += 1;
				break;
			case ATTEN_STS_LEAVE:
			case ATTEN_STS_ABSENCE:
				wdx += 1;
				break;
			case ATTEN_STS_LATE:
				cd += 1;
				break;
			default:
				break;
			}
		}

		this.displayKqDx = dx;
		this.displayKqWDx = wdx;
		this.displayKqCD = cd;

		end_1_daoxiao.setText(displayKqDx + "");
		end_2_weidaoxiao.setText(displayKqWDx + "");
		end_3_cidao.setText(displayKqCD + "");
	}

	private void updateAttenSts(int sts) {

		// Joins the checked students' ids with commas and no trailing separator; ids "a" and "b"
		// give "a,b".
		String stdIds = "";
		boolean hasStd = false;

		selChangeStsList.clear();

		for (int i = 0; i < datas.size(); i++) {
			AttenDetailBean item = datas.get(i);
			if (item.isChecked()) {
				if (hasStd) {
					stdIds += ",";
				}
				stdIds += item.studentId;
				hasStd = true;
				selChangeStsList.add(item);
			}
		}

		// Empty only when no row is checked, in which case no request is sent.
		if (StringUtils.isEmpty(stdIds)) {
			UIUtilities.showToast(context, "请选择要更新状态的学生");
			return;
		}

		sendUpdateAttenStsReq(stdIds, sts);
	}

	/**
	 * The ids are sent as one comma-joined studentid value, so a single request updates every
	 * selected student to the same state.
	 */
	private void sendUpdateAttenStsReq(final String stdIds, final int sts) {

		isclickable = false;
		mProgress.setVisibility(View.VISIBLE);

		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "updateKQState");
		params.put("classid", classid + "");
		params.put("studentid", stdIds);
		params.put("state", sts + "");
		params.put("date", selDate);

		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_updateKQState, Method.POST, params, true,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Re-enable the leave button on success as well as on error, or it would
						// stay blocked.
						isclickable = true;
						mProgress.setVisibility(View.GONE);

						if (response.optInt("ret") == 0) {
							UIUtilities.showToast(context, "修改成功");
							updateChangedSts(sts);
						} else {
							LogUtils.e("----> resp err!!");
							if (StringUtils.isEmpty(response.optString("msg"))) {
								UIUtilities.showToast(context, "修改失败");
							} else {
								UIUtilities.showToast(context,
										response.optString("msg"));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						isclickable = true;
						mProgress.setVisibility(View.GONE);
						StatusUtils.handleError(arg0, NewAttenDetailActivity.this);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);

	}

	/**
	 * Ignores sts and reloads the whole class from the server, which also resets the rows and
	 * totals to the server's view.
	 */
	private void updateChangedSts(int sts) {
		fetchData(); // 重新从服务端获取数据
	}

	/**
	 * Stable partition by status into the order leave, absence, late, present; rows keep their
	 * relative order within each group. Rows with any other state go into no group, so they are
	 * dropped from datas after logging.
	 */
	private void arrangeListBySts() {

		ArrayList<AttenDetailBean> checkList = new ArrayList<AttenDetailBean>();
		ArrayList<AttenDetailBean> leaveList = new ArrayList<AttenDetailBean>();
		ArrayList<AttenDetailBean> absenceList = new ArrayList<AttenDetailBean>();
		ArrayList<AttenDetailBean> lateList = new ArrayList<AttenDetailBean>();

		for (int i = 0; i < datas.size(); i++) {

			AttenDetailBean item = datas.get(i);
			switch (item.getState()) {
			case ATTEN_STS_CHECK:
				checkList.add(item);
				break;
			case ATTEN_STS_LEAVE:
				leaveList.add(item);
				break;
			case ATTEN_STS_ABSENCE:
				absenceList.add(item);
				break;
			case ATTEN_STS_LATE:
				lateList.add(item);
				break;
			default:
				LogUtils.e("err sts:" + item.getState());
				break;
			}
		}

		datas.clear();
		datas.addAll(leaveList);
		datas.addAll(absenceList);
		datas.addAll(lateList);
		datas.addAll(checkList); // 出勤的学生放在最后
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued requests with this screen's tag, so Volley does not deliver their
		// callbacks after the views are gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
	}
}
