package com.telnenix.android.school;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.ext.Config;
import com.telnenix.android.school.ext.SchoolApiExt;
import com.telnenix.android.school.im.service.IChatService;
import com.telnenix.android.school.task.TaskManager;
import com.telnenix.android.school.utils.DESPlus72;
import com.telnenix.android.school.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the database, the account, the task manager, the image loader, the
 * binding to the chat service, and answers what the requests need (tokens,
 * the extend cipher, the network state).
 */
public class SchoolApp extends BaseApplication {

	private static final String PREFS = "school_settings";
	private static final String KEY_SHOW_WARNING = "show_warning";
	private static final String REQUEST_ORIGIN = "a01";
	private static final String SQ_APP_SECRET = "";
	private static final String CHAT_SERVICE = "com.telnenix.android.school.im.service.ChatService";
	private static final String LOGIN_ACTIVITY = "com.telnenix.android.school.activity.LoginActivity";

	private static SchoolApp sInstance;

	public ImageLoader imageLoader_group;
	public DisplayImageOptions defaultOptionsGroup;
	public DisplayImageOptions defaultOptionsPhoto;
	public boolean isDown;
	public boolean isRun;
	/** The ext API (topics, nearby activities) under /ext/ on the server host. */
	public static SchoolApiExt mXxtApisExt;

	private DataSource mDataSource;
	private AccountManager mAccountManager;
	private TaskManager mTaskManager;
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private boolean mIsCwap;
	private boolean mIsGuest;

	private IChatService mChatService;
	private boolean mBinding;
	private final List<Runnable> mWhenConnected = new ArrayList<Runnable>();
	private final ServiceConnection mChatConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			List<Runnable> pending;
			synchronized (mWhenConnected) {
				mChatService = IChatService.Stub.asInterface(service);
				pending = new ArrayList<Runnable>(mWhenConnected);
				mWhenConnected.clear();
			}
			for (Runnable r : pending) {
				r.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mChatService = null;
			mBinding = false;
		}
	};

	public static SchoolApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mDataSource = new DataSource(this);
		mAccountManager = new AccountManager(mDataSource);
		mTaskManager = new TaskManager();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imageLoader = ImageLoader.getInstance();
		imageLoader_group = imageLoader;
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		defaultOptionsGroup = defaultOptions;
		defaultOptionsPhoto = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();
		try {
			mXxtApisExt = new SchoolApiExt(this, new Config("http://" + Consts.host() + "/ext/"));
		} catch (Exception e) {
			L.e(this, e);
		}
	}

	/** Options that show the given drawable while loading and when the image fails. */
	public DisplayImageOptions getOptions(int placeholderRes) {
		return new DisplayImageOptions.Builder().showStubImage(placeholderRes)
				.showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public AccountManager getAccountManager() {
		return mAccountManager;
	}

	public TaskManager getTaskManager() {
		return mTaskManager;
	}

	/** Session token of the terminal API: the logged-in account's, "" when nobody is logged in. */
	public String getXxtAccessToken() {
		Account account = mAccountManager.getAccount();
		return account == null || account.getXxtAccessToken() == null ? "" : account.getXxtAccessToken();
	}

	/** Token of the SheQu API, null when the account has none. */
	public String getSQAccessToken() {
		Account account = mAccountManager.getAccount();
		return account == null ? null : account.getSqAccessToken();
	}

	public String getSQAppSerect() {
		return SQ_APP_SECRET;
	}

	public String getRequestParamOrigin() {
		return REQUEST_ORIGIN;
	}

	/** The terminal API's cipher (DESPlus72 with the extend_key setting), lowercase hex. */
	public String encrypt(String plain) {
		try {
			return new DESPlus72(getString(R.string.extend_key)).encrypt(plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setIsCwap(boolean isCwap) {
		mIsCwap = isCwap;
	}

	public void setIsGuest(boolean isGuest) {
		mIsGuest = isGuest;
	}

	/** Whether the start screen warns when the server cannot be reached ("don't warn again"). */
	public boolean isShowWarning() {
		return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SHOW_WARNING, true);
	}

	public void setShowWarning(boolean show) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SHOW_WARNING, show).commit();
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	public File getWorkspaceDownload() {
		return workspace("download");
	}

	public File getWorkspaceVoice() {
		return workspace("voice");
	}

	/** Binds the chat service when the build has one and it is not bound yet. */
	public void startImServiceIfNeed() {
		if (mBinding) {
			return;
		}
		try {
			Class.forName(CHAT_SERVICE);
		} catch (ClassNotFoundException e) {
			L.w(this, "no chat service in this build");
			return;
		}
		mBinding = bindService(new Intent().setClassName(this, CHAT_SERVICE), mChatConnection,
				Context.BIND_AUTO_CREATE);
	}

	/** The bound chat service, null until it is connected. */
	public IChatService getChatService() {
		return mChatService;
	}

	/** Runs r now when the chat service is connected, else once it connects. */
	public void callWhenServiceConnected(Runnable r) {
		synchronized (mWhenConnected) {
			if (mChatService == null) {
				mWhenConnected.add(r);
				startImServiceIfNeed();
				return;
			}
		}
		r.run();
	}

	/** Like callWhenServiceConnected(Runnable), with r run on the handler's thread. */
	public void callWhenServiceConnected(final Handler handler, final Runnable r) {
		callWhenServiceConnected(new Runnable() {
			@Override
			public void run() {
				handler.post(r);
			}
		});
	}

	/**
	 * Logs the user out: the chat session ends, running requests stop, no account is default any
	 * more, and the login screen opens in place of the app's screens.
	 */
	public void logout(Activity activity) {
		if (mChatService != null) {
			try {
				mChatService.logout();
			} catch (RemoteException e) {
				L.e(this, e);
			}
		}
		mTaskManager.stopAll();
		mDataSource.clearDefaultAccount();
		mAccountManager.sync(false);
		finishAllActivity();
		activity.startActivity(new Intent().setClassName(this, LOGIN_ACTIVITY)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		activity.finish();
	}

	/** Leaves the app: every screen closes. */
	public void stopself(Activity activity) {
		finishAllActivity();
		activity.finish();
	}
}
