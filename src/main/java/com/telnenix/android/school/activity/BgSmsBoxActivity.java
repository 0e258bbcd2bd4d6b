/*
 * Shows one message box for the signed-in account, one month at a time, with the box, message
 * type, request type and receiver type taken from the launching intent. onCreate builds the views
 * and listeners, reads the extras to set the title and compose button, then reads the stored rows
 * for the month and starts a network sync. Sync and load-more results come back through onUpdate,
 * are written to the local store by SaveTask, and are then read back by LoadTask into the list
 * adapter, so the main list is filled from the store rather than straight from the response.
 * Search results skip the store and go into a second adapter that is shown in place of the pull
 * list. mSmsBox, mSmsType and mMonth are shared by every request, database call and count update,
 * so they must be set before any load starts.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsResult;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.data.adapter.SmsListAdapter;
import com.telnenix.android.school.task.network.GetSmsTask;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.widget.MonthPickerDialog;
import com.telnenix.android.school.widget.MonthPickerDialog.DateWatcher;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshBase.Mode;
import com.telnenix.android.school.widget.PullToRefreshBase.OnRefreshListener2;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;

public class BgSmsBoxActivity extends SchoolActivity{

	/**
	 * Sentinel type meaning "no message type". handleIntent then picks the title by box alone, and
	 * the item click handler tests for it in the parent favourites case.
	 */
	private static final int NO_TYPE = -1;
	private static final String EXTRAS_SMS_TYPE = "extras_sms_type";
	private static final String EXTRAS_SMS_BOX = "extras_sms_box";
	private static final String EXTRAS_SMS_REQUEST_TYPE = "extras_sms_request_type";
	/**
	 * Only the five-argument getIntent sets this extra; when it is absent, Bundle.getInt returns
	 * 0, so mReceiveType becomes 0.
	 */
	private static final String EXTRAS_RECEIVER_TYPE = "extras_receiver_type";

	/**
	 * Box-only entry point: the type is NO_TYPE, the request type is fixed at 2, and no receiver
	 * type is set.
	 */
	public static Intent getIntent(Context from, int smsBox){
		Intent intent = new Intent(from, BgSmsBoxActivity.class);
		intent.putExtra(EXTRAS_SMS_TYPE, NO_TYPE);
		intent.putExtra(EXTRAS_SMS_BOX, smsBox);
		intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, 2);

		return intent;
	}

	public static Intent getIntent(Context from, int smsType, int smsBox, int smsRequestType){
		Intent intent = new Intent(from, BgSmsBoxActivity.class);
		intent.putExtra(EXTRAS_SMS_TYPE, smsType);
		intent.putExtra(EXTRAS_SMS_BOX, smsBox);
		intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);

		return intent;
	}

	/**
	 * The only builder that carries a receiver type, which the admin branch of
	 * sendToWriteSmsActivity passes on to the compose screen.
	 */
	public static Intent getIntent(Context from, int smsType, int smsBox, int smsRequestType, int receiverType){
		Intent intent = new Intent(from, BgSmsBoxActivity.class);
		intent.putExtra(EXTRAS_SMS_TYPE, smsType);
		intent.putExtra(EXTRAS_SMS_BOX, smsBox);
		intent.putExtra(EXTRAS_SMS_REQUEST_TYPE, smsRequestType);
		intent.putExtra(EXTRAS_RECEIVER_TYPE, receiverType);

		return intent;
	}

	/**
	 * Picks the compose screen arguments by role. Parents always get type 8. Teachers get
	 * mSmsType, except in boxes 4 and 5, where the type is forced to 1 (for example, box 5 with
	 * type -1 sends 1). Admins also pass mReceiveType. If no role matches, nothing is started.
	 */
	private void sendToWriteSmsActivity(){
		if(isParent()){
			startActivity(WriteSmsActivity.getNewSmsIntent(this,  8, null));
		}else if(isTeacher()){
			int smsType = mSmsType;
			if(mSmsBox == 4 || mSmsBox == 5){
				smsType = 1;
			}
			startActivity(WriteSmsActivity.getNewSmsIntent(this,  smsType, null));
		}else if(isAgentAdmin() || isSchoolAdmin()){
			startActivity(WriteSmsActivity.getNewSmsIntent(this,  mSmsType, null, mReceiveType));
		}
	}

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			sendToWriteSmsActivity();
		}
	};

	/**
	 * Each of the five compose listeners below opens a writer with a fixed "mSmsType" and
	 * "sendMode" 0. handleIntent attaches at most one of them as the right button, chosen by
	 * mSmsType and role.
	 */
	private OnClickListener mOnClick_HOME_COMMENT =new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType",3);
			intent.putExtra("sendMode", 0);
			intent.setClass(BgSmsBoxActivity.this, NewWriteSmsActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener mOnClick_HOME_GRADE =new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType",4);
			intent.putExtra("sendMode", 0);
			intent.setClass(BgSmsBoxActivity.this, NewWriteSmsActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener mOnClick_NOTICE = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType", 2);
			intent.putExtra("sendMode", 0);
			intent.setClass(BgSmsBoxActivity.this, NewWriteSmsActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener mOnClick_homework=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType", 10);
			intent.putExtra("sendMode", 0);
			// Homework uses its own writer activity, unlike the other four listeners.
			intent.setClass(BgSmsBoxActivity.this, NewWriteHomeWorkActivity.class);
			startActivity(intent);
		}
	};
	private OnClickListener mOnClick_OFFICE=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("mSmsType", 1);
			intent.putExtra("sendMode", 0);
			intent.setClass(BgSmsBoxActivity.this, NewWriteSmsActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener mOnClickMonth = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog reports the picked month through the DateWatcher set in init, not through
			// this listener.
			mDialog.show();
		}
	};

	private OnClickListener mOnClickSearch = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switchToSearchMode();
		}
	};

	/**
	 * Shared by the pull list and the search list. parent.getAdapter() resolves the row from
	 * whichever list was tapped, so search hits open details the same way as normal rows.
	 */
	private OnItemClickListener mOnItemClick = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LocalSmsMeta meta = (LocalSmsMeta)parent.getAdapter().getItem(position);
			// Overwrites the row's stored type with the screen's type, so the detail screen sees,
			// for example, -1 for box-only lists.
			meta.setType(mSmsType);

            // 家长收藏夹中的作业
            if(isParent() && mSmsType == NO_TYPE && mSmsBox == 3 && meta.getFav_type() == 10){
                // Homework saved in a parent's favourites (box 3, fav_type 10) opens with box 8
                // instead of 3.
                startActivity(SmsDetailActivity.getIntent(BgSmsBoxActivity.this, meta, 8));
            }else{
                startActivity(SmsDetailActivity.getIntent(BgSmsBoxActivity.this, meta, mSmsBox));
            }
        }
    };

    /**
     * 短信类型
     */
	private int mSmsType;

	/**
	 * 短信盒
	 */
	private int mSmsBox;

	/**
	 * 短信请求类型
	 */
	private int mSmsRequestType;

	/**
	 * 消息接收类型
	 */
	private int mReceiveType;
	/**
	 * 日期
	 */
	private String mMonth;

	private PullToRefreshListView mList;
	private SmsListAdapter mAdapter;
	private TextView mEmpty;
	private View mProgressBar;
	/**
	 * Each task reference is kept so that starting a new run can cancel an unfinished earlier one
	 * of the same kind.
	 */
	private SaveTask mSaveTask;
	private FirstLoadTask mFirstLoadTask;
	private LoadTask mLoadTask;

	private LinearLayout mMonthLayout;
	private TextView mMonthView;
	private MonthPickerDialog mDialog;
	private View mSearchView;

	private EditText mSearchEdit;
	/**
	 * Set only when the keyboard's search action fires with non-empty text, and read by
	 * getQueryString for every query request.
	 */
	private String mQueryKey;
	private SmsListAdapter mQueryAdapter;
	private ListView mSearchList;
	private View mPullView;
	private View mSearchEmpty;

	private View mSearchLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bg_sms_box);
    	init();
    	handleIntent();
		firstLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops GetSmsTask work held by the task manager. The local AsyncTasks are not touched
		// here.
		getTaskManager().stopTask(GetSmsTask.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isSearchMode()){
				switchToNormalMode();
				ret = true;
			}else{
				ret = super.onKeyDown(keyCode, event);
			}
		}else{
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	private void init() {
		// mMonth holds the request format used by all network and database calls, while the label
		// below uses the display format of the same month.
		mMonth = DateUtils.getSmsMonthRequestFormat(Calendar.getInstance());

		mList = (PullToRefreshListView)findViewById(R.id.base_pull_list);
		mList.setOnItemClickListener(mOnItemClick);
		// A pull-down reloads the whole month. A pull-up asks for the next page after the last row
		// currently held.
		mList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				syncFromNetwork();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				syncMoreFromNetwork();
			}
		});
		mAdapter = new SmsListAdapter(this);
		mList.setAdapter(mAdapter);
		mProgressBar = findViewById(R.id.progress_container);

		mEmpty = (TextView)findViewById(android.R.id.empty);
		mEmpty.setText(R.string.no_sms);
		mMonthLayout = (LinearLayout)findViewById(R.id.sms_month_layout);
		mMonthView = (TextView)findViewById(R.id.sms_month);
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(Calendar.getInstance()));
		mMonthLayout.setOnClickListener(mOnClickMonth);

		mSearchView = findViewById(R.id.sms_search);
		mSearchView.setOnClickListener(mOnClickSearch);

		mDialog = new MonthPickerDialog(this, true);
		mDialog.setDateWatcher(new DateWatcher() {

			@Override
			public void onDateChanged(Calendar cal) {
				// Comparison is on the request format, so picking the month already shown triggers
				// no reload.
				String newMonth = DateUtils.getSmsMonthRequestFormat(cal);
				if(!newMonth.equals(mMonth)){
					mMonth = newMonth;
					onMonthChanged(cal);
				}
			}
		});

		mSearchEdit = (EditText)findViewById(R.id.sms_search_key);
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other actions, or for empty text, leaves the default editor
				// handling in place.
				boolean ret = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					mQueryKey = mSearchEdit.getEditableText().toString();
					if(!TextUtils.isEmpty(mQueryKey)){
						queryFromNetwork();
						hideKeyboard(mSearchEdit.getWindowToken());
						ret = true;
					}
				}
				return ret;
			}
		});

		mSearchLayout = findViewById(R.id.sms_search_list_layout);
		mSearchEmpty = findViewById(R.id.sms_search_empty);
		mSearchList = (ListView)findViewById(R.id.sms_search_list);
		mSearchList.setOnItemClickListener(mOnItemClick);
		// A separate adapter keeps search hits from mixing with the month list in mAdapter.
		mQueryAdapter = new SmsListAdapter(this);
		mSearchList.setAdapter(mQueryAdapter);

		mPullView = findViewById(R.id.base_pull_load_list_layout);
	}

	private boolean isSearchMode(){
		// Search mode is inferred from the edit box's visibility, which only the two switch
		// methods change.
		return mSearchEdit.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides the pull list, search button and month chooser. The search empty view stays hidden
	 * until a query result arrives.
	 */
	private void switchToSearchMode(){
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchEdit.setVisibility(View.VISIBLE);
		mSearchList.setVisibility(View.VISIBLE);
		mSearchEmpty.setVisibility(View.GONE);
		mPullView.setVisibility(View.GONE);

		mSearchView.setVisibility(View.GONE);
		mMonthLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears the text but not mQueryAdapter, so earlier hits remain in that adapter. The month
	 * chooser is not restored for boxes 6 and 3, matching the favourites cases in handleIntent
	 * that hide it.
	 */
	private void switchToNormalMode(){
		mSearchLayout.setVisibility(View.GONE);
		mSearchEdit.setVisibility(View.GONE);
		mSearchEdit.setText("");
		mPullView.setVisibility(View.VISIBLE);

		mSearchView.setVisibility(View.VISIBLE);
		if(mSmsBox != 6 && mSmsBox != 3){
			mMonthLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The DateWatcher has already stored the new mMonth, so the sync requests the newly chosen
	 * month.
	 */
	private void onMonthChanged(Calendar cal){
		mMonthView.setText(DateUtils.getSmsMonthShowFormat(cal));
		syncFromNetwork();
	}

	private void handleIntent(){
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			L.e(this, "intent extras is null");
			// Without extras the activity logs and finishes; the fields keep their default values
			// of 0.
			finish();
		} else {
			mSmsType = extras.getInt(EXTRAS_SMS_TYPE);
			mSmsBox = extras.getInt(EXTRAS_SMS_BOX);
			mSmsRequestType = extras.getInt(EXTRAS_SMS_REQUEST_TYPE);
			mReceiveType = extras.getInt(EXTRAS_RECEIVER_TYPE);
			switch(mSmsType){
			case NO_TYPE:
				switch(mSmsBox){
				case 1:
					if(isTeacher()){
						setTitle(R.string.parent_reply);
					}
					break;
				case 2:
					if(isParent()){
						setTitle(R.string.contact_teacher);
					}
					break;
				case 3:
					setTitle(R.string.favbox);
					mMonthLayout.setVisibility(View.GONE);
					break;
			// This case is part of the inner switch on mSmsBox despite its indentation, so it
			// applies to type NO_TYPE with box 7. Any type/box pair not listed keeps the default
			// title and gets no right button.
			case 7:
				setTitle(R.string.pingan_sms);
				break;
				}
				break;
			case 1:
				switch(mSmsBox){
				case 4:
				case 5:
					setTitle(R.string.job_sms);
					setRightButton(R.string.send_office, mOnClick_OFFICE);
					break;
				case 6:
					setTitle(R.string.favbox);
					mMonthLayout.setVisibility(View.GONE);
					break;
				}
				break;
			case 2:
				setTitle(R.string.notice);
				if(isTeacher() || isAgentAdmin() || isSchoolAdmin()){
					setRightButton(R.string.send_student_notice, mOnClick_NOTICE);
				}
				break;
			case 3:
				setTitle(R.string.student_comment);
				if(isTeacher()){
					setRightButton(R.string.send_student_comment, mOnClick_HOME_COMMENT);
				}
				break;
			case 4:
				setTitle(R.string.exam_scores);
				if(isTeacher()){
					setRightButton(R.string.send_student_grade, mOnClick_HOME_GRADE);
				}
				break;
			case 10:
				setTitle(R.string.homework);
				if(isTeacher()){
					setRightButton(R.string.send_student_homework, mOnClick_homework);
				}
				break;
			}
		}
	}

	private void firstLoad(){
		// An unfinished earlier first load is cancelled, so only one run can update the list.
		if(mFirstLoadTask != null && mFirstLoadTask.getStatus() != Status.FINISHED){
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	/**
	 * Starts a sync when one is allowed and the network is up, and reports whether it did.
	 * FirstLoadTask uses a false result to show the empty state at once. Because shouldSync
	 * returns true, only network availability decides.
	 */
	private boolean isShouldSync(){
		boolean ret = false;
		if(shouldSync() && isNetworkAvailable()){
			syncFromNetwork();
			ret = true;
		}
		return ret;
	}

	private boolean shouldSync(){
		return true;
	}

	/**
	 * The box picks the request; only boxes 1 and 2 also send the request type. Replies arrive in
	 * onUpdate under the sync codes. A box outside 1–7 sends no request.
	 */
	private void syncFromNetwork(){
		L.d(this, "syncFromNetwork");

		showProgressIfNeed();
		switch(mSmsBox){
		case 1:
			getTaskManager().getHSInbox(mSmsRequestType, mMonth);
			break;
		case 2:
			getTaskManager().getHSOutbox(mSmsRequestType, mMonth);
			break;
		case 3:
			getTaskManager().getHSFavbox(mMonth);
			break;
		case 4:
			getTaskManager().getJSInbox(mMonth);
			break;
		case 5:
			getTaskManager().getJSOutbox(mMonth);
			break;
		case 6:
			getTaskManager().getJSFavbox(mMonth);
			break;
        case 7:
            getTaskManager().getPAInbox(mMonth);
            break;
        default:
				break;
		}
	}

	/**
	 * The spinner replaces the list only when nothing is shown yet; with rows present, the list
	 * stays visible during a pull refresh.
	 */
	private void showProgressIfNeed(){
    	if(mAdapter.isEmpty()){
    		mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
    	}
    }

	/**
	 * Ends both the pull gesture and the first-load spinner, and makes the list visible whether or
	 * not the request succeeded.
	 */
	private void onSyncEnd(){
    	if(mList.getVisibility() != View.VISIBLE){
    		mList.setVisibility(View.VISIBLE);
    	}
    	mList.onRefreshComplete();
    	if(mProgressBar.getVisibility() != View.GONE){
    		mProgressBar.setVisibility(View.GONE);
    	}
    	if(mList.getVisibility() != View.VISIBLE){
    		mList.setVisibility(View.VISIBLE);
    	}
    }

	/**
	 * getMinSmsId supplies the id of the adapter's last row as the paging point for the next page.
	 */
	private void syncMoreFromNetwork(){
		L.d(this, "syncMoreFromNetwork");
		switch(mSmsBox){
		case 1:
			getTaskManager().getHSInboxMore(mSmsRequestType, mMonth, getMinSmsId());
			break;
		case 2:
			getTaskManager().getHSOutboxMore(mSmsRequestType, mMonth, getMinSmsId());
			break;
		case 3:
			getTaskManager().getHSFavboxMore(mMonth, getMinSmsId());
			break;
		case 4:
			getTaskManager().getJSInboxMore(mMonth, getMinSmsId());
			break;
		case 5:
			getTaskManager().getJSOutboxMore(mMonth, getMinSmsId());
			break;
		case 6:
			getTaskManager().getJSFavboxMore(mMonth, getMinSmsId());
			break;
        case 7:
            getTaskManager().getPAInboxMore(mMonth, getMinSmsId());
            break;
        default:
				break;
		}
	}

	/**
	 * Queries are limited to the current mMonth and the last submitted key.
	 */
	private void queryFromNetwork(){
		L.d(this, "queryFromNetwork");
		switch(mSmsBox){
		case 1:
			getTaskManager().queryHSInbox(mSmsRequestType, mMonth, getQueryString());
			break;
		case 2:
			getTaskManager().queryHSOutbox(mSmsRequestType, mMonth, getQueryString());
			break;
		case 3:
			getTaskManager().queryHSFavbox(mMonth, getQueryString());
			break;
		case 4:
			getTaskManager().queryJSInbox(mMonth, getQueryString());
			break;
		case 5:
			getTaskManager().queryJSOutbox(mMonth, getQueryString());
			break;
		case 6:
			getTaskManager().queryJSFavbox(mMonth, getQueryString());
			break;
        case 7:
            getTaskManager().queryPAInbox(mMonth, getQueryString());
            break;
        default:break;
		}
	}

	private long getMinSmsId(){
		// Falls back to 0 only when no adapter exists; init creates one before any request can
		// run.
		return mAdapter != null ? mAdapter.getLastSmsId() : 0;
	}

	private String getQueryString(){
		return mQueryKey;
	}

	private void showEmpty(boolean show){
		mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean succed) {
		switch(what){
		// 同步请求
		case 4:
		case 5:
		case 8:
		case 6:
		case 7:
		case 9:
        case 15:
				onSyncEnd();
				if(!succed){
					showEmpty(mAdapter.isEmpty());
					L.e(this, "onRequestFail");
					onRequestFail(data);
				}else{
					onSucced(data);
				}
				break;

		// 加载更多请求
		case 16:
		case 17:
		case 20:
		case 18:
		case 19:
		case 22:
        case 21:
				// Load-more replies only end the pull gesture; the spinner and visibility handling
				// of onSyncEnd are not needed here.
				mList.onRefreshComplete();
				if(!succed){
					L.e(this, "onRequestMoreFail");
					onRequestFail(data);
				}else{
					onMoreSucced(data);
				}
				break;

		// 搜索请求
		case 23:
		case 24:
		case 27:
		case 25:
		case 26:
		case 28:
        case 29:
				// Search replies leave the pull list and spinner as they are.
				if(!succed){
					L.e(this, "onRequestQueryFail");
					onRequestFail(data);
				}else{
					onQuerySucced(data);
				}
				break;

		}
	}
	private ListSmsResult mResult;
	/**
	 * A full page of 25 rows turns on pull-up paging. A shorter page leaves the mode unchanged.
	 * The rows replace the month's stored rows (append false), and the unread counts are then
	 * updated.
	 */
	private void onSucced(BaseData data){
	        L.d(this, "onSucced");
	        mResult = (ListSmsResult)data;
	        if(mResult.getCount() == 25){
	            mList.setMode(Mode.BOTH);
	        }

	        saveSmsToLocal(mResult.getSmsList(), false);
	        updateSmsCountdelta();
	    }

	/**
	 * A page shorter than 25, for example 10 rows, means there is nothing further, so only
	 * pull-down stays enabled. The rows are appended to what is stored.
	 */
	private void onMoreSucced(BaseData data){
		L.d(this, "onMoreSucced");
		mResult = (ListSmsResult)data;
		if(mResult.getCount() < 25){
			mList.setMode(Mode.PULL_FROM_START);
		}
		saveSmsToLocal(mResult.getSmsList(), true);
	}

	private void onQuerySucced(BaseData data){
		L.d(this, "onQuerySucced");
		ListSmsResult result = (ListSmsResult)data;
		// The empty view follows the adapter's count after adding, not the size of this reply.
		mQueryAdapter.addSearchData(result.getSmsList());
		if(mQueryAdapter.getCount() == 0){
			mSearchEmpty.setVisibility(View.VISIBLE);
		}else{
			mSearchEmpty.setVisibility(View.GONE);
		}
	}

	private void loadLocalSms(){
		L.d(this, "loadLocalSms");
		// The earlier load is cancelled, so a slower older read cannot overwrite newer rows.
		if(mLoadTask != null && mLoadTask.getStatus() != Status.FINISHED){
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

	private void saveSmsToLocal(List<Sms> data, boolean append){
		L.d(this, "saveSmsToLocal");
		if(mSaveTask != null && mSaveTask.getStatus() != Status.FINISHED){
			mSaveTask.cancel(true);
		}
		// Each save is followed by a reload of the list, so cancelling an unfinished earlier save
		// also drops its reload.
		mSaveTask = new SaveTask(data, append);
		mSaveTask.execute();
	}

	/**
	 * Writes a batch for the account, box, type and month on a background thread. Only when the
	 * write reports success and the task was not cancelled does it reload the list from the store.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean>{

		private List<Sms> mData;
		private boolean mAppend;

		public SaveTask(List<Sms> data, boolean append){
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getDataSource().insertSms(getAccountName(), mSmsBox, mSmsType, mMonth, mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled() && result){
				loadLocalSms();
			}
		}
	}

	/**
	 * Reads the stored rows for the current account, box, month and type, and hands them to the
	 * main adapter. The empty text follows the size of the returned list.
	 */
	private class LoadTask extends AsyncTask<Void, Void, List<LocalSmsMeta>>{

		@Override
		protected List<LocalSmsMeta> doInBackground(Void... params) {
			return getDataSource().getSms(getAccountName(), mSmsBox, mMonth, mSmsType);
		}

		protected void onPostExecute(List<LocalSmsMeta> result) {
			if(!isCancelled()){
				mAdapter.add(result, false);
				if(result.size() == 0){
					mEmpty.setVisibility(View.VISIBLE);
				}else{
					mEmpty.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shows the spinner, reads the stored rows for the month, shows them, then tries a network
	 * sync. The empty text is set here only when no sync was started; otherwise onUpdate decides.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, List<LocalSmsMeta>>{

		@Override
		protected List<LocalSmsMeta> doInBackground(Void... params) {
			return getDataSource().getSms(getAccountName(), mSmsBox, mMonth, mSmsType);
		}

		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		protected void onPostExecute(List<LocalSmsMeta> result) {
			if(!isCancelled()){
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAdapter.add(result);
				if(!isShouldSync()){
					showEmpty(mAdapter.isEmpty());
				}
			}
		}
	}
	/********************************************
	 * 更新短信未读计数
	 ********************************************/
	private UpdateSmsCountdelta smscounttask;
	void updateSmsCountdelta(){

		// A new run starts unless one is still running, so a pending or finished task is replaced.
		if( smscounttask == null || smscounttask.getStatus() != Status.RUNNING){
			smscounttask = new UpdateSmsCountdelta();
			smscounttask.execute();
		}
	}

    /**
     * Works on the counts of the current calendar month, not on mMonth. For parents, the stored
     * count for the field matching mSmsType (or the safety count for box 7) is brought up to the
     * latest value, and SmsCountUtils.compare of old and latest is added to the stored
     * home-message count. For teachers, box 4 copies the job count and box 1 copies the
     * home-message count. The updated old counts are then saved. Any exception ends the task
     * silently.
     */
    private class UpdateSmsCountdelta extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
        	try{
        	      SmsCount smscount_old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(), DateUtils.getSmsMonthRequestFormat( Calendar.getInstance()));

                  SmsCount smscount_lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(), DateUtils.getSmsMonthRequestFormat( Calendar.getInstance()));
                  if(isParent()){
                      int readedcount = 0;
                      switch(mSmsType){
                      case 3:
                          readedcount = SmsCountUtils.compare(smscount_old.getRemark_count(), smscount_lasted.getRemark_count());
                          smscount_old.setRemark_count(smscount_lasted.getRemark_count());
                          break;
                      case 4:
                          readedcount =  SmsCountUtils.compare(smscount_old.getScore_count(), smscount_lasted.getScore_count());
                          smscount_old.setScore_count(smscount_lasted.getScore_count());
                          break;
                      case 10:
                          readedcount =  SmsCountUtils.compare(smscount_old.getHomework_count(), smscount_lasted.getHomework_count());
                          smscount_old.setHomework_count(smscount_lasted.getHomework_count());
                          break;
                      case 2:
                          readedcount =  SmsCountUtils.compare(smscount_old.getNotice_count(), smscount_lasted.getNotice_count());
                          smscount_old.setNotice_count(smscount_lasted.getNotice_count());
                          break;
                      default:
                          if (mSmsBox == 7) {
                              readedcount=SmsCountUtils.compare(smscount_old.getSafemsg_count(), smscount_lasted.getSafemsg_count());
                              smscount_old.setSafemsg_count(smscount_lasted.getSafemsg_count());
                          }
                          break;
                      }
                      // Added for every parent type, including types outside the switch, where
                      // readedcount stays 0 and the count is unchanged.
                      smscount_old.setHomemsg_count(smscount_old.getHomemsg_count()+readedcount);
                  }else if(isTeacher()){
                      switch(mSmsBox){
                      case 4:
                          smscount_old.setJobmsg_count(smscount_lasted.getJobmsg_count());
                          break;
                      case 1:
                          smscount_old.setHomemsg_count(smscount_lasted.getHomemsg_count());
                          break;
                      default:
                          break;
                      }
                  }

                  SmsCountUtils.getinstance(getApplicationContext()).setCountOld(false, getAccountName(), DateUtils.getSmsMonthRequestFormat( Calendar.getInstance()), smscount_old);
        	}catch(Exception e){}

            return null;
        }
    }
}
