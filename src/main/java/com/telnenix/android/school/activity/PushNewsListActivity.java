/*
 * Shows a swipeable, paged list of pushed news for a chosen month, optionally filtered by a search
 * keyword, loaded from the terminal endpoint. Every load goes through getListFromNetwork, which
 * posts the page number, a page size of 20, mMonth and keyValue. The month picker, search box,
 * pull-to-refresh and footer click all call it; page 1 replaces mData and later pages append to
 * it. The response handler updates mData, curPageIndex, loadNextFail, the footer and the empty
 * view, and the adapter reads mData directly. Tapping a row opens its URL in Html5Activity, and
 * swiping one row open closes any other open row.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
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
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.data.PushNews;
import com.telnenix.android.school.data.adapter.PushNewsAdapter;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.utils.DateUtils;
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

public class PushNewsListActivity extends SchoolActivity implements OnClickListener{

	private static final String TAG = PushNewsListActivity.class.getName();
	private static final int REQUEST_REFRESH = 1;
	
	private MyCommonDialog mDialog;
	private int year;
	private int month;
	private String mMonth;// 主要用于记录上次选择的月份，用于判断月份是否改变

	private int choicedItem = -1;// 向左滑动后被选中的item
	private String keyValue="";  //搜索条件
	private MonthPickerDialog mTimeDialog;

	private View mSearchView;
	private EditText mSearchEdit;
	private LinearLayout mMonthLayout;
	private TextView mMonthView;
	
	private Button createBtn;
	private SwipeListView mList;

	private PushNewsAdapter mAdapter;
	private List<PushNews> mData;

	private int mListType;
	private int canyear;
	private int canmonth;
	private TextView mEmpty;
	private String mSmsMessageStr = "新闻";
	
	/**
	 * True after the last request failed, so the footer click retries curPageIndex instead of
	 * advancing it.
	 */
	private boolean loadNextFail = false;
	/**
	 * Last page that loaded successfully; it is set from targetPage only on a ret==0 response.
	 */
	private int curPageIndex = 1;
	private Time t;

	private View nextPageFootView;
	private TextView footText;
	private ProgressBar footProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xwlb_view);
		setTitle("新闻列表");
		
		// The footer is inflated once and reused, and it is attached to the list only after a full
		// page arrives.
		nextPageFootView = LayoutInflater.from(this).inflate(R.layout.swipe_list_view_footer, null);
		footText = (TextView) nextPageFootView.findViewById(R.id.textView);
		footProgress = (ProgressBar) nextPageFootView.findViewById(R.id.progressBar);
		

		nextPageFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footText.setVisibility(View.GONE);
				footProgress.setVisibility(View.VISIBLE);
				if (!loadNextFail) {//上次加载成功
					// Advances only after a success: with page 2 loaded, a click asks for page 3,
					// and if that fails the next click asks for page 3 again.
					curPageIndex++;
				}
				getListFromNetwork(curPageIndex);
			}
		});
		
		mData = new ArrayList<PushNews>();
		mMonthLayout = (LinearLayout) findViewById(R.id.sms_month_layout);
		mMonthView = (TextView) findViewById(R.id.sms_month);
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
		mMonthLayout.setOnClickListener(mOnClickMonth);
		

		mTimeDialog = new MonthPickerDialog(this, true);
		mTimeDialog.setDateWatcher(new MonthPickerDialog.DateWatcher() {
			public void onDateChanged(Calendar c) {
				String m = DateUtils.getSmsMonthRequestFormat(c);
				// Compares the request-format strings, so choosing the same month again triggers
				// no reload.
				if (!m.equals(mMonth)) {
					mMonth = m;
					onMonthChanged(c);
				}
			}
		});
		// Set to the current month so that the first request and the watcher's first comparison
		// use it.
		mMonth = DateUtils.getSmsMonthRequestFormat(Calendar
				.getInstance());
		
		mSearchView = findViewById(R.id.sms_search);
		mSearchView.setOnClickListener(mOnClickSearch);
		
		mSearchEdit = (EditText) findViewById(R.id.sms_search_key);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyValue = mSearchEdit.getEditableText().toString();
					// An empty keyword sends no request and leaves handled false.
					if (!TextUtils.isEmpty(keyValue)) {
						handled= true;
						getListFromNetwork(1);
						hideKeyboard(mSearchEdit.getWindowToken());
					}
				}
				return handled;
			}
		});
		
		mList = (SwipeListView) findViewById(R.id.swipelistview);
		// The left offset is three quarters of the screen width, for example 810 px on a 1080 px
		// wide screen.
		mList.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 3 / 4);
		
		
		PushNewsAdapter.DeleteListener listener = new PushNewsAdapter.DeleteListener(){
			@Override
			public void delete(int position) {
				// Deletion is refused: the listener only shows a toast and leaves mData unchanged.
				UIUtilities.showToast(PushNewsListActivity.this, "已发布新闻无法删除");
			}
		};
		
		mAdapter = new PushNewsAdapter(this, mData, mList, listener);
		mList.setAdapter(mAdapter);
		
		getListFromNetwork(curPageIndex);
		
		

		mList.setonRefreshListener(new SwipeListView.OnRefreshListener() {
			public void onRefresh() {
				getListFromNetwork(1);
			}
		});

		mList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onOpened(int position, boolean toRight) {
				super.onOpened(position, toRight);
				// Closes the previously opened row so that at most one row stays swiped open.
				if (choicedItem != -1 && choicedItem != position)
					mList.closeAnimate(choicedItem);
				choicedItem = position;
			}

			public void onClosed(int position, boolean fromRight) {
				super.onClosed(position, fromRight);
			}

			public void onClickFrontView(int position) {
				// Position 0 is ignored and the other positions map to mData shifted by one, so
				// position 3 opens mData.get(2).
				if(position!=0){
					super.onClickFrontView(position);
					mList.closeOpenedItems();
					PushNews news = mData.get(position-1);
					Article article = new Article();
					// The news URL travels in the article's content field.
					article.setContent(news.getMsgUrl());
					Html5Activity.start(PushNewsListActivity.this, article, "新闻详情");
				}
			}

			public void onDismiss(int[] reverseSortedPositions) {
				super.onDismiss(reverseSortedPositions);
			}
		});
		mEmpty = (TextView) findViewById(android.R.id.empty);
		mEmpty.setText("暂无" + mSmsMessageStr);
		mList.startRefreshing();
	}

	/**
	 * Called only from the month watcher after mMonth has been updated, so the page-1 request
	 * carries the new month.
	 */
	private void onMonthChanged(Calendar c) {
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(c));
		getListFromNetwork(1);
	}

	private OnClickListener mOnClickMonth = new OnClickListener() {
		public void onClick(View v) {
			mTimeDialog.show();
		}
	};

	private OnClickListener mOnClickSearch = new OnClickListener() {
		public void onClick(View v) {
			switchToSearchMode();
		}
	};

	private void switchToSearchMode() {
		mSearchEdit.setVisibility(View.VISIBLE);
		mSearchView.setVisibility(View.GONE);
		mMonthLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears keyValue together with the text so the next request is unfiltered; the list already
	 * shown is not reloaded here.
	 */
	private void switchToNormalMode() {
		mSearchEdit.setVisibility(View.GONE);
		mSearchEdit.setText("");
		keyValue = "";
		mSearchView.setVisibility(View.VISIBLE);
		mMonthLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Search mode is defined only by the edit box being visible; there is no separate flag.
	 */
	private boolean isSearchMode() {
		return mSearchEdit.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In search mode, Back leaves search mode and consumes the key instead of finishing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchMode()) {
			switchToNormalMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REFRESH:
				mList.startRefreshing();
				break;
			default:
				break;
			}
		}
	}

	private void getListFromNetwork(final int targetPage) {
		// Cancels anything still pending under TAG before queuing the new request under the same
		// tag.
		SchoolApp.getInstance().cancelPendingRequests(TAG);
		String month;
		if ((this.month) < 9) {
			month = year + "0" + (this.month + 1);
		} else {
			month = year + "" + (this.month + 1);
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("commandtype", "getPushNewsList");
		param.put("page", String.valueOf(targetPage));
		// This page size must match the 20 checked in the response handler, which treats a full
		// page as a sign that a next page may exist.
		param.put("pageSize", "20");
		// time carries mMonth, the request-format month chosen in the picker.
		param.put("time", mMonth);
		param.put("keyValue", keyValue);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				"http://" + Consts.host() + ":8081/classSpace/module/terminal/terminal", Request.Method.POST, param, true,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						mList.onRefreshComplete();
						L.i(TAG + " response=" + response);
						int ret = response.optInt("ret");
						// ret 0 means success; any other value shows the server's msg and marks
						// the load as failed.
						if (ret == 0) {
							loadNextFail = false;
							// Removed first so the footer is never added twice; it is added back
							// only for a full page.
							mList.removeFooterView(nextPageFootView);
							JSONArray jsonNews = response.optJSONArray("data");
							List<PushNews> newsList = PushNews.parseFromJson(jsonNews);
							curPageIndex = targetPage;
							// Page 1 (initial load, refresh, search or month change) replaces the
							// list, and later pages append to it.
							if(targetPage==1){
								mData.clear();
								mData.addAll(newsList);
							}else{
								mData.addAll(newsList);
							}
							// A page of exactly 20 items may have a successor: 20 items add the
							// footer, while 7 leave it off and end paging.
							if (newsList.size() == 20) {
								mList.addFooterView(nextPageFootView);
								footText.setVisibility(View.VISIBLE);
								footProgress.setVisibility(View.GONE);
							}
							mAdapter.notifyDataSetChanged();
							// The empty view follows the adapter's state after the notify.
							if (mAdapter.isEmpty()) {
								mEmpty.setText("暂无" + mSmsMessageStr);
								mEmpty.setVisibility(View.VISIBLE);
							} else {
								mEmpty.setVisibility(View.GONE);
							}
						}else{
							UIUtilities.showToast(PushNewsListActivity.this,response.optString("msg"));
		                    // The failure leaves curPageIndex unchanged, so a footer click retries
		                    // the same page.
		                    loadNextFail = true;
		                    footText.setVisibility(View.VISIBLE);
		    				footProgress.setVisibility(View.GONE);
		    				footText.setText("加载失败，点击重新加载");
						}

					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						mList.onRefreshComplete();
						StatusUtils.handleError(error, PushNewsListActivity.this);
						// Network and HTTP errors are treated like a non-zero ret for paging.
						loadNextFail = true;
	                    footText.setVisibility(View.VISIBLE);
	    				footProgress.setVisibility(View.GONE);
	    				footText.setText("加载失败，点击重新加载");
					}
				});

		SchoolApp.getInstance().addToRequestQueue(mRequest, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending list requests under TAG once the activity is destroyed.
		SchoolApp.getInstance().cancelPendingRequests(TAG);
	}

	private OnClickListener mOnClick_homework = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType", 10);
			intent.putExtra("sendMode", 0);
			intent.setClass(PushNewsListActivity.this,
					NewWriteHomeWorkActivity.class);
	
			startActivity(intent);
		}
	};
	
}
