/*
 * Edits one text field of a group: the name (20 characters) or the intro (100 characters), chosen
 * by the "isGroupName" extra. In create mode the text goes back to the caller in the launching
 * intent with no network call. Otherwise it is posted to the server, and on success the caller
 * gets RESULT_OK with no data. A TextWatcher keeps a remaining-character counter and cuts input
 * that is too long. A successful name change also updates the stored Group row on a background
 * thread and flags the open chat screen to reset its title.
 */
package com.ralsarex.mobile72.gx.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.j256.ormlite.dao.Dao;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.Group;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GroupEditActivity extends BaseActivity {
	private TextView textNum;
	private EditText edtInput;
	private String inputStr;
	protected Context mContext;
	private Button configBtn;
	private boolean isGroupName, isCreate;
	private InputMethodManager manager;
	/**
	 * Character limit for the current field, set in init: 20 for the name, 100 for the intro.
	 */
	private int tNum;
	/**
	 * 0 when the caller supplied no "groupId" extra.
	 */
	private Long groupId;
	
	private static final String TAG = GroupEditActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_edit);
		inputStr = getIntent().getStringExtra("input");
		isCreate = getIntent().getBooleanExtra("isCreate", false);
		isGroupName = getIntent().getBooleanExtra("isGroupName", false);
		groupId = getIntent().getLongExtra("groupId", 0);
		mContext = this;
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		textNum = (TextView) findViewById(R.id.text_num);
		edtInput = (EditText) findViewById(R.id.edt_input);
		showKeyboard();
		if (isGroupName) {
			setTitle("修改群组名称");
			tNum = 20;
		} else {
			setTitle("修改群组介绍");
			edtInput.setHint("请输入群组介绍");
			tNum = 100;
		}

		textNum.setText(String.valueOf(tNum));
		// inputStr must be non-null here. Both launches in CreateAndShowGroupActivity pass "input"
		// from a TextView.
		if (!inputStr.isEmpty())
			edtInput.setText(inputStr);

		edtInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over-long input is cut back to the limit. For example, with tNum 20, pasting up
				// to 23 characters sets the first 20. That setText re-enters this callback with
				// length 20, which writes 0.
				if ((tNum - s.length()) < 0) {
					edtInput.setText(s.subSequence(0, tNum));
					textNum.setText("0");
				}
				else {
					textNum.setText(String.valueOf(tNum - s.length()));
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});
		configBtn = (Button) findViewById(R.id.set);
		configBtn.setText("修改");
		configBtn.setVisibility(View.VISIBLE);
		configBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editGroup();
			}
		});
	}

	private void editGroup() {
		inputStr = edtInput.getText().toString();
		if (isCreate) {
			hideKeyboard();
			// Reusing the launching intent sends "isGroupName" back, so setGroupData in the caller
			// knows which field to fill.
			Intent intent = getIntent();
			intent.putExtra("retString", inputStr);
			setResult(RESULT_OK, intent);
			finish();
		} else if (isGroupName)
			changeGroupName();
		else
			changeGroupIntro();
	}

	private void changeGroupName() {
		ProgressDialogUtils.showProgressDialog("", this, false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "tempGroupModify");
		params.put("groupname", inputStr);
		params.put("groupid", groupId + "");
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtils.dismissProgressBar();
				System.out.println("response=" + response);
				if (response.optInt("result") == 1) {
					if (ChatActivity.activityInstance != null){
						// Tells the open chat screen that its title must be reset after the
						// rename.
						ChatActivity.activityInstance.setNeedSetTitle(true);
					}
					new Thread() {
						
						@Override
						public void run() {
							try {
								Dao<Group, Integer> groupDao = getDBHelper().getGroupDao();
								// The row is looked up by its groupId column. The background
								// thread reads inputStr, which editGroup set before the request
								// was sent.
								Group getGroup = groupDao.queryBuilder().where().eq("groupId", groupId).queryForFirst();
								// the group may not be stored locally
								if (getGroup != null) {
									getGroup.setName(inputStr);
									groupDao.update(getGroup);
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}.start();
					// Finishes without waiting for the database thread.
					hideKeyboard();
					setResult(RESULT_OK);
					finish();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtils.dismissProgressBar();
				StatusUtils.handleError(arg0, mContext);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	private void changeGroupIntro() {
		ProgressDialogUtils.showProgressDialog("", this, false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "tempGroupIntroductionModify");
		params.put("groupIntroduction", inputStr);
		params.put("groupid", "" + groupId);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtils.dismissProgressBar();
				System.out.println("response=" + response);
				if (response.optInt("result") == 1) {
					hideKeyboard();
					setResult(RESULT_OK);
					finish();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				ProgressDialogUtils.dismissProgressBar();
				StatusUtils.handleError(arg0, mContext);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	private void showKeyboard() {
		if (manager == null) {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Toggles the soft keyboard after a 500 ms delay.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private void hideKeyboard() {
		if (manager == null) {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN
		// and some view holds focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
