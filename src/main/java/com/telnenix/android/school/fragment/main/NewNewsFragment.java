/*
 * Drives a school home screen with five tiles and a looping image banner. onCreateView wires the
 * tiles through initViews and then calls initViewPager. initViewPager reads or creates the
 * per-account JiaXiaoYuanNews record and calls doGet at once and every 15 minutes. It also sets up
 * mHandler to advance the banner every sleepTime ms between onResume and onPause. doGet requests
 * the hot topics message, whose reply lands in onUpdate, and runs getNearByInfoTask, which swaps
 * in real banner pages once three or more activities arrive. onActivityCreated starts the IM login
 * chain that continues in onUpdate (64, then 66, then loginIm), and the static imgUnread lets the
 * static mhandler hide the unread dot.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.BgSmsBoxActivity;
import com.telnenix.android.school.activity.GetAttendanceActivity;
import com.telnenix.android.school.activity.JxHomeworkListActivity;
import com.telnenix.android.school.activity.NewCardRecordActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.data.Article;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.JiaXiaoYuanNews;
import com.telnenix.android.school.data.OtherAppMsg;
import com.telnenix.android.school.data.OtherAppMsgResult;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;
import com.telnenix.android.school.data.clazzwork.LoginResult;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.NearActivities;
import com.telnenix.android.school.ext.request.NearByInfolistRequest;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.topic.Html5Activity;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.OtherAppUtils;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.viewpager.InfiniteLoopViewPager;
import com.telnenix.android.school.widget.viewpager.InfiniteLoopViewPagerAdapter;
import com.telnenix.android.school.widget.viewpager.MyPagerAdapter;
import com.telnenix.android.school.widget.viewpager.MyViewPager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class NewNewsFragment extends SchoolFragment implements
		View.OnClickListener {

	private LinearLayout homework_layout, attendance_layout, sms_job_layout;
	private TextView homework_notice_tv, attendance_notice_tv,
			sms_job_notice_tv;
	private LinearLayout micro_chat_layout, otherapp_layout;
	private TextView micro_chat_notice_tv;

	private ImageView imgTitle;
	/**
	 * Static so the static mhandler can reach it; onDestroy sets it back to null, and mhandler and
	 * onUpdate check for null before touching it.
	 */
	private static ImageView imgUnread;
	private TextView mTitlea, mTitleb, mPushTime;

	private JiaXiaoYuanNews mJiaXiaoYuanNews;

	private SchoolApp mApplication;

	private View rootView;
	
	private View attendance_line_top,attendance_line_buttom; 
	
	private View xuexipinyu_line;

	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private InfiniteLoopViewPager viewPager;
	private RadioGroup mGroup;
	private ImageView[] imageViews;
	private int[] imageViewIds;

	/**
	 * Indicator buttons for the first three banner positions; onPageSelected skips any index of 3
	 * or more.
	 */
	private int[] radioButtonID = { R.id.radio0, R.id.radio1, R.id.radio2 };
	private int mCurrentItem = 0;

	/**
	 * Public and static, so any code can post OtherAppUtils.UPDATEUNREAD to hide the unread dot;
	 * the null check covers a message arriving after onDestroy cleared imgUnread.
	 */
	public static Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OtherAppUtils.UPDATEUNREAD:
				if (imgUnread != null) {
					imgUnread.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Delay in milliseconds between automatic banner steps.
	 */
	private int sleepTime = 3000;
	/**
	 * Built in initViewPager and also handed to the pager through setInfinateAdapter. Message 0
	 * advances one page and re-sends itself after sleepTime; message 1 only re-arms that delay
	 * without advancing.
	 */
	private Handler mHandler;

	/**
	 * Set only by the what 64 branch of onUpdate; it stays false until a login reply with a
	 * non-blank token arrives, and it gates the micro chat tile in onClick.
	 */
	private Boolean isEnableChat = false;
	/**
	 * Kept from the what 64 reply because the what 66 branch logs into chat with its token.
	 */
	private LoginResult imLoginResult;

	/**
	 * Cleared by stopTimer; the posted runnable checks it so a tick already queued when the timer
	 * stopped does not call doGet.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	// 自己的业务数据
	List<NearActivities> mNewsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_news, container,
				false);
		initViews(view);
		initViewPager(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String userid_forIM;
		// Teachers log into IM with their numeric user id as text, everyone else with the account
		// name.
		if (isTeacher()) {
			userid_forIM = String.valueOf(getAccount().getUserId());
		} else {
			userid_forIM = getAccountName();
		}
		getTaskManager().loginIClass(userid_forIM);

		getsmscount();
	}

	/**
	 * Requests this month's SMS counts, with the month formatted by
	 * DateUtils.getSmsMonthRequestFormat; any exception is printed and swallowed, and onUpdate
	 * only logs a what 60 reply.
	 */
	private void getsmscount() {
		try {
			mTaskManager.getsmsCount(getAccount().getUserType(), SmsCountUtils
					.getinstance(getActivity()), getAccount().getAccountName(),
					DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the timer ends the scheduled doGet calls, and clearing the static imgUnread
		// keeps mhandler and late replies away from the dead view.
		stopTimer();
		imgUnread = null;
	}

	/**
	 * Cancels and drops both the Timer and its task; each half is skipped when already null, so it
	 * can run before anything was scheduled.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}

	/**
	 * Must run before initViewPager, which uses imgUnread without a null check.
	 */
	private void initViews(View view) {
		homework_layout = (LinearLayout) view
				.findViewById(R.id.homework_layout);
		attendance_layout = (LinearLayout) view
				.findViewById(R.id.attendance_layout);
		sms_job_layout = (LinearLayout) view.findViewById(R.id.sms_job_layout);
		micro_chat_layout = (LinearLayout) view
				.findViewById(R.id.micro_chat_layout);
		otherapp_layout = (LinearLayout) view
				.findViewById(R.id.otherapp_layout);

		homework_notice_tv = (TextView) view
				.findViewById(R.id.homework_notice_tv);
		sms_job_notice_tv = (TextView) view
				.findViewById(R.id.sms_job_notice_tv);

		// The notice badges start hidden; nothing here shows them again.
		homework_notice_tv.setVisibility(View.GONE);
		sms_job_notice_tv.setVisibility(View.GONE);

		attendance_notice_tv = (TextView) view
				.findViewById(R.id.attendance_notice_tv);
		attendance_notice_tv.setVisibility(View.GONE);

		micro_chat_notice_tv = (TextView) view
				.findViewById(R.id.micro_chat_notice_tv);
		micro_chat_notice_tv.setVisibility(View.GONE);
		// 其它应用相关变量
		imgTitle = (ImageView) view.findViewById(R.id.otherapp_iv);
		mTitlea = (TextView) view.findViewById(R.id.otherapp_title_a);
		mTitleb = (TextView) view.findViewById(R.id.otherapp_title_b);
		mPushTime = (TextView) view.findViewById(R.id.otherapp_pushtime);
		imgUnread = (ImageView) view.findViewById(R.id.otherapp_unread);
		xuexipinyu_line = view.findViewById(R.id.xuexipinyu_line);

		// Parents and guests have no SMS job tile, so it and its divider line are removed; its
		// click listener is still set, but onClick handles that id only in the teacher branch.
		if (isParent() || isGuest()) {
			sms_job_layout.setVisibility(View.GONE);
			xuexipinyu_line.setVisibility(View.GONE);
		}

		homework_layout.setOnClickListener(this);
		attendance_layout.setOnClickListener(this);
		sms_job_layout.setOnClickListener(this);
		micro_chat_layout.setOnClickListener(this);
		otherapp_layout.setOnClickListener(this);
	}

	private void initViewPager(View view) {
		mApplication = SchoolApp.getInstance();
		mJiaXiaoYuanNews = getDataSource().getJiaXiaoYuanNews(getAccountName());

		// With no stored record, a default one is inserted with an empty last news id and is_read
		// 0, and the dot keeps its layout default until a reply arrives; otherwise is_read 0 shows
		// the dot and any other value hides it.
		if (mJiaXiaoYuanNews == null) {
			JiaXiaoYuanNews obj = new JiaXiaoYuanNews();
			obj.setAccountname(getAccountName());
			obj.setLast_news_id("");
			obj.setIs_read(0);
			getDataSource().insertJiaXiaoYuanNews(obj);
		} else {
			if (mJiaXiaoYuanNews.getIs_read() == 0) {
				// 没读
				imgUnread.setVisibility(View.VISIBLE);
			} else {
				imgUnread.setVisibility(View.GONE);
			}
		}

		doGet();

		// Stopping first means a repeated onCreateView leaves only one timer running.
		stopTimer();
		mTimer = new Timer();
		final Handler uiHandler = new Handler();
		// Timer tasks run on the Timer's own thread, so the work is posted to uiHandler, created
		// on the thread running onCreateView, and doGet runs there. The schedule uses delay 0 and
		// period 1000*60*15 = 900000 ms, so the first tick comes right away and then one every 15
		// minutes.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mTimer != null) {
							doGet();
						}
					}
				});

			}
		};
		// 定时任务
		mTimer.schedule(mTimerTask, 0, 1000 * 60 * 15);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true); // 切换当前显示的图片
					// The chain continues only while isRun is true and isDown is false; once it
					// stops, the next onResume sends a fresh message 0.
					if (mApplication.isRun && !mApplication.isDown)
						sendEmptyMessageDelayed(0, sleepTime); // 继续发送
					break;
				case 1:
					if (mApplication.isRun && !mApplication.isDown)
						sendEmptyMessageDelayed(0, sleepTime);
					break;
				default:
					break;
				}
			}
		};
		mGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
		// Three placeholder pages, all showing the loading drawable, so the banner and the three
		// radio buttons line up before the news task returns.
		imageViewIds = new int[] { R.drawable.bg_pic_loading,
				R.drawable.bg_pic_loading, R.drawable.bg_pic_loading };
		imageViews = new ImageView[imageViewIds.length];
		for (int i = 0; i < imageViewIds.length; i++) {
			imageViews[i] = new ImageView(getActivity());
			imageViews[i].setBackgroundResource(imageViewIds[i]);
		}

		// 设置Adapter
		viewPager = (InfiniteLoopViewPager) view.findViewById(R.id.viewpager);
		// A first adapter over the placeholders; getNearByInfoTask builds a new one when real data
		// arrives.
		pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper());
		viewPager.setInfinateAdapter(mHandler, pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onResume() { // 必须在Activity存在的时候运行，所以放在 onResume 里面
		super.onResume(); // 继承父类方法
		// mApplication and mHandler come from initViewPager, so this relies on onCreateView having
		// run.
		mApplication.isRun = true; // 是否运行
		// Each resume starts one chain; onPause removes every pending message, so chains do not
		// pile up.
		mHandler.sendEmptyMessageDelayed(0, sleepTime); // 发送消息，sleepTime 毫秒后运行
	}

	@Override
	public void onPause() { // 程序暂停时调用
		super.onPause(); // 继承父类方法
		mApplication.isRun = false; // 暂停运行
		// Passing null removes all callbacks and messages of mHandler, so the banner stops
		// advancing and message 0 cannot re-arm itself while paused.
		mHandler.removeCallbacksAndMessages(null);

	}


	/**
	 * 获取用户所关联班级的学部
	 */
	private String[] getGrades() {

		// Always returns one element. For a parent, each linked class's school type goes through
		// OtherAppUtils.trans_grades, is trimmed, and the results are joined with commas: values
		// g1 and g2 become {"g1,g2"}, and with no classes the element is "". Others get
		// trans_grades of the account's own school type.
		String[] grades;

		if (isParent()) {
			grades = new String[getAccountManager().getAccount()
					.getParentClass().length];

			for (int i = 0; i < getAccountManager().getAccount()
					.getParentClass().length; i++) {
				grades[i] = OtherAppUtils.trans_grades(getAccountManager()
						.getAccount().getParentClass()[i].getSchooltype());
			}

			String str = "";
			for (int i = 0; i < getAccountManager().getAccount()
					.getParentClass().length; i++) {
				str += new StringBuilder(grades[i].toString().trim())
						.append(",").toString();
			}
			// Drops the trailing comma left by the loop; skipped when there were no classes.
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			grades = new String[] { str };
		} else {
			grades = new String[] { OtherAppUtils.trans_grades(getAccountManager()
					.getAccount().getSchooltype()) };
		}
		return grades;
	}

	/**
	 * 获取用户所关联班级的所对应的城市码
	 */
	private String[] getCitys() {
		// Same shape as getGrades, using trans_city of each class's mobile id for parents, joined
		// with commas into one element. For others, String.valueOf turns a null from trans_city
		// into the text "null".
		String[] cityCodes;

		if (isParent()) {
			cityCodes = new String[getAccountManager().getAccount()
					.getParentClass().length];

			for (int i = 0; i < getAccountManager().getAccount()
					.getParentClass().length; i++) {
				cityCodes[i] = OtherAppUtils.trans_city(getAccountManager()
						.getAccount().getParentClass()[i].getMobileid());
			}

			String str = "";
			for (int i = 0; i < getAccountManager().getAccount()
					.getParentClass().length; i++) {
				str += new StringBuilder(cityCodes[i].toString().trim())
						.append(",").toString();
			}
			if (str.length() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			cityCodes = new String[] { str };

		} else {
			cityCodes = new String[] { String.valueOf(OtherAppUtils.trans_city(getAccountManager()
					.getAccount().getMobileid())) };
		}
		return cityCodes;
	}

	/**
	 * Hot topics request. The one-element arrays from getGrades and getCitys pass through
	 * Arrays.toString, so {"g1,g2"} is sent as "[g1,g2]" before URL encoding. roleScope is 1 for
	 * teachers and 0 otherwise, and installed is 1 when OtherAppUtils.isXiaoYuanInstalled is true.
	 * onUpdate's what 90 branch fills the hot topics tile from an OtherAppMsgResult.
	 */
	private void doGet() {
		// 热门话题
		String url = new StringBuilder(
				"http://" + Consts.host() + "/dock/gx_7/msgs_h5.do?grades=")
				.append(URLEncoder.encode(
						Arrays.toString(getGrades()))).append("&cityCodes=")
				.append(URLEncoder.encode(
						Arrays.toString(getCitys()))).append("&roleScope=")
				.append(isTeacher() ? "1" : "0").append("&uId=")
				.append(getAccount().getUserId()).append("&installed=")
				.append(OtherAppUtils.isXiaoYuanInstalled(getSchoolActivity()) ? "1" : "0")
				.toString();

		getTaskManager().getOtherAppMsg(url);

		// 动态
		task = new getNearByInfoTask();	
		// An AsyncTask instance can execute only once, so each call creates a new
		// getNearByInfoTask before execute.
		task.execute();
	}
	private getNearByInfoTask task;
	/**
	 * Dispatches replies by what: 90 hot topics, 64 IM login, 66 group list, 60 SMS count (logged
	 * only).
	 */
	@Override
	public void onUpdate(int what, BaseData date, boolean successed) {
		if (what == 90) {
			// A failed reply goes to onRequestFail; a null imgUnread means the fragment was
			// destroyed, so a late successful reply is dropped.
			if (!successed) {
				onRequestFail(date);
			} else if (imgUnread != null) {
				OtherAppMsgResult result = (OtherAppMsgResult) date;
				// Only the first message is shown. The dot is shown, then re-decided from the
				// stored record, where a new id replaces last_news_id and resets is_read to 0.
				// Example: stored id a with is_read 1 and a reply starting with b saves b with
				// is_read 0, and the dot shows. A later reply still starting with b leaves the
				// record alone, and the stored is_read decides.
				if (result.getList().size() > 0) {
					OtherAppMsg obj = result.getList().get(0);
					mTitlea.setText(obj.getaTtitle());
					mTitleb.setText(obj.getbTtitle());
					mPushTime.setText(OtherAppUtils.fmttoCN(obj.getDateCreate()));
					// 图片显示
					ImageUtils.displayAvatar(obj.getImageUrl(), imgTitle);
					// 小红点

					imgUnread.setVisibility(View.VISIBLE);

					mJiaXiaoYuanNews = getDataSource().getJiaXiaoYuanNews(
							getAccountName());

					// With no stored record the dot stays visible.
					if (mJiaXiaoYuanNews != null) {
						if (!obj.getId().equals(
								mJiaXiaoYuanNews.getLast_news_id())) {
							mJiaXiaoYuanNews.setLast_news_id(obj.getId());
							mJiaXiaoYuanNews.setIs_read(0);
							getDataSource().insertJiaXiaoYuanNews(
									mJiaXiaoYuanNews);
						}
						if (mJiaXiaoYuanNews.getIs_read() == 0) {
							// 没读
							imgUnread.setVisibility(View.VISIBLE);
						} else {
							imgUnread.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (what == 64) {
			// Only a successful LoginResult is handled. A token that is null or blank turns chat
			// off. Otherwise the token and the community user id are saved for the account and the
			// full group list is requested, whose reply arrives as what 66. A failed reply leaves
			// isEnableChat as it was.
			if (successed) {
				if (date instanceof LoginResult) {
					imLoginResult = (LoginResult) date;
					if (imLoginResult.token != null
							&& !imLoginResult.token.trim().equals("")) {
						// 服务器存在该账号登陆微讲堂
						isEnableChat = true;

						DataSource dataSource = getDataSource();
						// 存储微讲堂信息到账号数据库
						dataSource.updateIMAccessToken(getAccountName(),
								imLoginResult.token, String
										.valueOf(imLoginResult.shequUser.id));

						// 获取全部群列表
						getTaskManager().getGroupList(
								"",
								0 + "", "");

						System.out.println("====mAccountManager.getAccount().getUserId() ===="
										+ mAccountManager.getAccount().getUserId());

					} else {
						isEnableChat = false;
					}
				}
			}
		} else if (what == 66) {
			// Caches the group and contact list, then logs into chat with the token from the
			// earlier what 64 reply as name, an empty password and user type 1; this depends on
			// imLoginResult already being set.
			if (date instanceof CommonRet) {
				@SuppressWarnings("unchecked")
				CommonRet<List<ClazzWorkContactGroup>> cwcgs = ((CommonRet<List<ClazzWorkContactGroup>>) date);
				// 缓存群和联系人列表
				mDataSource.insertContact(getAccountName(), cwcgs.list);
				// 连接聊天服务器
				loginIm(imLoginResult.token, "", 1);

			}
		} else if (what == 60) {
			L.d(this, "GET_SMS_COUNT");
		}

	}

	private updateSmsCountdelta sms_task;

	/**
	 * Marks one SMS category as seen. In the background it loads the stored old and latest counts
	 * for the current month and copies the latest value of the category chosen by mSmsType into
	 * old (1 job messages, 2 notices, 3 remarks, 4 scores, 10 homework, anything else none). It
	 * then saves old and compares the two. Any exception leaves the delta null, and onPostExecute
	 * does not use the result.
	 */
	private class updateSmsCountdelta extends
			AsyncTask<Void, Void, SmsCount.SmsCountDelta> {

		@Override
		protected SmsCount.SmsCountDelta doInBackground(Void... params) {
			SmsCount.SmsCountDelta delta = null;
			try {
				SmsCount old = SmsCountUtils.getinstance(
						getApplicationContext()).getCountOld(
						getAccountName(),
						DateUtils.getSmsMonthRequestFormat(Calendar
								.getInstance()));
				SmsCount lasted = SmsCountUtils.getinstance(
						getApplicationContext()).getCountLasted(
						getAccountName(),
						DateUtils.getSmsMonthRequestFormat(Calendar
								.getInstance()));

				switch (mSmsType) {
				case 1:
					// 作业
					old.setJobmsg_count(lasted.getJobmsg_count());
					break;
				case 2:
					// 通知公告

					old.setNotice_count(lasted.getNotice_count());
					break;
				case 3:
					// 家校直通车
					old.setRemark_count(lasted.getRemark_count());
					break;
				case 4:

					old.setScore_count(lasted.getScore_count());

					break;
				case 10:

					old.setHomework_count(lasted.getHomework_count());
					break;
				default:
					break;

				}

				SmsCountUtils.getinstance(getApplicationContext()).setCountOld(
						false, getAccountName(),
						DateUtils.getSmsMonthRequestFormat(Calendar
								.getInstance()), old);
				delta = SmsCountUtils.compare(old, lasted);

			} catch (Exception e) {
			}
			return delta;

		}

		@Override
		protected void onPostExecute(SmsCount.SmsCountDelta result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Set by onClick just before updateSmsCountdelta and read later on the background thread by
	 * doInBackground.
	 */
	private int mSmsType = 0;

	/**
	 * Starts a new task unless the previous one is still RUNNING; a request made while one runs is
	 * not queued.
	 */
	void updateSmsCountdelta() {

		if (sms_task == null || sms_task.getStatus() != AsyncTask.Status.RUNNING) {
			sms_task = new updateSmsCountdelta();
			sms_task.execute();
		}

	}

	/**
	 * 启动聊天服务 并登陆聊天服务器
	 */

	private void loginIm(final String name, final String password,
			final int userType) {

		// The login runs inside the runnable handed to SchoolApp.callWhenServiceConnected with a
		// new Handler; a RemoteException from getChatService().login is printed and dropped.
		SchoolApp.getInstance().callWhenServiceConnected(new Handler(),
				new Runnable() {
					@Override
					public void run() {
						try {
							SchoolApp.getInstance()
									.getChatService()
									.login(name, password,
									 userType);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Pages are the ImageViews in imageViews, read at call time, so the count follows whatever
	 * array getNearByInfoTask last installed. instantiateItem adds the same view each time, and
	 * destroyItem removes it so it can be added again.
	 */
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			imageViews[position].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("========>>> 点击了viewpager的第 " + position
							+ " 项");

					// Before real news arrives the pages are placeholders with no list, so taps do
					// nothing.
					if (mNewsList == null) {
						return;
					}
					String url = mNewsList.get(position).getUrl();
					LogUtils.i(url);
					// User type 0 cannot open links containing gx/activity/firstlogin and gets a
					// toast; any other link opens in Html5Activity with the URL as the article
					// content. The page index matches mNewsList because both are replaced
					// together.
					if (getAccount().getUserType() == 0
							&& (url != null && url
									.contains("gx/activity/firstlogin"))) {
						Toast.makeText(getActivity(), "游客不能参加该活动",
								Toast.LENGTH_SHORT).show();
					} else {

						Article article = new Article();
						article.setContent(url);
						Html5Activity.start(getActivity(), article, "活动详情");

					}
				}
			});
			container.addView(imageViews[position]);
			return imageViews[position];
		}

	}

	/**
	 * Fetches today's nearby activities, with the date formatted as yyyy-MM-dd; a SchoolException
	 * or JSONException is printed and yields null.
	 */
	private class getNearByInfoTask extends
			AsyncTask<Void, Void, List<NearActivities>> {
		RemoteErrorData errorData = null;

		@Override
		protected List<NearActivities> doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String affirmtime = formatter.format(curDate);
			try {
				return SchoolApp.mXxtApisExt
						.getNearByInfolist(new NearByInfolistRequest(
								affirmtime));
			} catch (SchoolException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<NearActivities> result) {
			super.onPostExecute(result);
			if (errorData != null) {
				onRequestFail(errorData);
				
			}

			// Fewer than three results, or null, keeps the current pages. Otherwise mNewsList and
			// imageViews are replaced together, and each image loads its address (null becomes "")
			// with the loading drawable. A fresh adapter and page listener are then installed;
			// five results, for example, give five pages.
			if (result != null && result.size() >= 3) {

				mNewsList = result;
				imageViews = new ImageView[result.size()];
				for (int i = 0; i < result.size(); i++) {

					imageViews[i] = new ImageView(getActivity());
					imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);

					ImageLoader.getInstance().displayImage(
							result.get(i).getAddress() == null ? "" : result
									.get(i).getAddress(), imageViews[i],
							SchoolApp.getInstance().getOptions(
									R.drawable.bg_pic_loading),
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
								}

							});

				}
				// 设置Adapter
				pagerAdapter = new InfiniteLoopViewPagerAdapter(
						new MyLoopViewPagerAdatper());
				viewPager.setInfinateAdapter(mHandler, pagerAdapter);
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		}

	}

	/**
	 * Only onPageSelected acts; the scroll callbacks are empty.
	 */
	private class MyOnPageChangeListener implements
			MyViewPager.OnPageChangeListener {
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_DRAGGING:
				break;
			case SCROLL_STATE_SETTLING:
				break;
			}
		}

		@Override
		// 被选中
		public void onPageSelected(int position) {
			// The looping pager reports ever-growing positions, so the modulo maps them back: with
			// three pages, position 7 gives 1 and checks radio1. With five pages, indices 3 and 4
			// check nothing and the previous button stays checked.
			mCurrentItem = position % imageViews.length;
			if (mCurrentItem < radioButtonID.length) {
				mGroup.check(radioButtonID[mCurrentItem]);
			}

		}

	}

	/**
	 * Builds the hot topics list URL with the same parameters as doGet on every click, then routes
	 * by role and tile id. Parents and teachers both reach homework (type 1 for parents, 2 for
	 * teachers, marking category 10 seen) and chat, which isEnableChat gates. Attendance opens a
	 * different screen per role, and only teachers handle sms_job, marking category 1 seen. Guests
	 * get showguest for four tiles, and an account of none of these roles gets no action.
	 */
	@Override
	public void onClick(View v) {

		// 热门话题
		String url = new StringBuilder(
				"http://" + Consts.host() + "/webviewH5/gx/message/message-list.html?grades=")
				.append(URLEncoder.encode(
						Arrays.toString(getGrades()))).append("&cityCodes=")
				.append(URLEncoder.encode(
						Arrays.toString(getCitys()))).append("&roleScope=")
				.append(isTeacher() ? "1" : "0").append("&uId=")
				.append(getAccount().getUserId()).append("&installed=")
				.append(OtherAppUtils.isXiaoYuanInstalled(getSchoolActivity()) ? "1" : "0")
				.toString();

		if (isParent()) {
			switch (v.getId()) {
			case R.id.otherapp_layout:
				Article article = new Article();
				article.setContent(url);
				Html5Activity.start(getActivity(), article, "热门话题");
				break;
			case R.id.homework_layout:
				Intent mIntent = new Intent(getActivity(),
						JxHomeworkListActivity.class);
				mIntent.putExtra("smsmessagetype",
						JxHomeworkListActivity.SMSMESSAGETYPE_HOMEWORK);
				mIntent.putExtra("type", 1);
				// mSmsType must be set before updateSmsCountdelta so the task reads the right
				// category.
				mSmsType = 10;
				updateSmsCountdelta();
				startActivity(mIntent);
				break;
			case R.id.attendance_layout:
				startActivity(new Intent(getActivity(),
						NewCardRecordActivity.class));
				break;
			case R.id.micro_chat_layout:
				if (isEnableChat) {
					startActivity(NewMicroChatActivity
							.geIntent(getSchoolActivity(), 0));
				} else {
					UIUtilities.showToast(getActivity(),
							"该账号在聊天服务器不存在，请切换其他账号");
				}
				break;
			}
		} else if (isTeacher()) {
			switch (v.getId()) {
			case R.id.otherapp_layout:
				Article article = new Article();
				article.setContent(url);
				Html5Activity.start(getActivity(), article, "热门话题");
				break;
			case R.id.homework_layout:
				Intent mIntent = new Intent(getActivity(),
						JxHomeworkListActivity.class);
				mIntent.putExtra("smsmessagetype",
						JxHomeworkListActivity.SMSMESSAGETYPE_HOMEWORK);
				mIntent.putExtra("type", 2);
				mSmsType = 10;
				updateSmsCountdelta();
				startActivity(mIntent);

				break;
			case R.id.sms_job_layout:
				startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(),
						1, 4, 1));
				mSmsType = 1;
				updateSmsCountdelta();
				break;
			case R.id.attendance_layout:
				startActivity(new Intent(getActivity(),
						GetAttendanceActivity.class));
				break;
			case R.id.micro_chat_layout:
				if (isEnableChat) {
					startActivity(NewMicroChatActivity
							.geIntent(getSchoolActivity(), 0));
				} else {
					UIUtilities.showToast(getActivity(),
							"该账号在聊天服务器不存在，请切换其他账号");
				}
				break;
			}
		} else if (isGuest()) {
			switch (v.getId()) {
			case R.id.otherapp_layout:
				showguest();
				break;
			case R.id.homework_layout:
				showguest();
				break;
			case R.id.attendance_layout:
				showguest();
				break;
			case R.id.micro_chat_layout:
				showguest();
				break;
			}
		}
	}

	/**
	 * Shows the guest_show string resource as a toast.
	 */
	private void showguest() {

		UIUtilities.showToast(getActivity(), R.string.guest_show);
	}
}
