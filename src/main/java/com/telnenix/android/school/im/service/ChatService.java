/*
 * Keeps an authenticated IM WebSocket session open for the signed-in account, stores incoming chat
 * traffic through the content provider and raises notifications for it. It also exposes a binder
 * through which clients log in, send text, upload pictures or voice and report which chat is on
 * screen. Socket callbacks are forwarded as Handler messages, so opening, authentication, parsing
 * and storage run on the thread that created the service. A scheduled check and a connectivity
 * receiver start a fresh session when the socket is down, unauthenticated or silent too long. A
 * missing or rejected token is refetched over HTTP before reconnecting.
 */
package com.telnenix.android.school.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.AccountManager;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.MainActivity;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.activity.NewMicroChatActivity;
import com.telnenix.android.school.activity.PushNewsListActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.UserNoticeCount;
import com.telnenix.android.school.data.UserSecureCount;
import com.telnenix.android.school.data.clazzwork.Attachment;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.data.clazzwork.CommonRet;
import com.telnenix.android.school.data.clazzwork.LoginResult;
import com.telnenix.android.school.datasource.DataSource;
import com.telnenix.android.school.im.ChatNotifyUtils;
import com.telnenix.android.school.im.FileHelper;
import com.telnenix.android.school.im.IUploadFileListener;
import com.telnenix.android.school.im.MyWebSocketClient;
import com.telnenix.android.school.im.bean.AuthError;
import com.telnenix.android.school.im.bean.Contact;
import com.telnenix.android.school.im.bean.FriendList;
import com.telnenix.android.school.im.bean.LoginAction;
import com.telnenix.android.school.im.bean.MessageIn;
import com.telnenix.android.school.im.bean.MessageOut;
import com.telnenix.android.school.im.bean.NewMessage;
import com.telnenix.android.school.im.bean.SendAction;
import com.telnenix.android.school.im.bean.TrainNoctieMessage;
import com.telnenix.android.school.im.bean.YnNewNoctieMessage;
import com.telnenix.android.school.im.bean.YnNewSecureMessage;
import com.telnenix.android.school.im.provider.Ws;
import com.telnenix.android.school.task.clazzwork.GetGroupTask;
import com.telnenix.android.school.task.clazzwork.LoginTask;
import com.telnenix.android.school.task.clazzwork.UploadAttachmentTask;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.utils.L;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

/**
 * Bound service: onCreate starts the periodic check and the network receiver, the binder's login()
 * starts authentication, and logout() or onDestroy tear everything down.
 */
public class ChatService extends Service implements Consts {

	private static final long HB_PERIOD = 10;// 连接检查间隔时间（秒）
	/**
	 * Sent back unchanged whenever the server sends a frame of type hb.
	 */
	private static final String HB = "{\"action\":\"hb\"}";// 心跳包
	/**
	 * Message codes that mWebSocketListener uses to hand socket events to handler; the four values
	 * must stay distinct.
	 */
	private static final int MSG_OPEN=1;
	private static final int MSG_ONMESSAGE=2;
	private static final int MSG_CLOSE=3;
	private static final int MSG_ERROR=4;
	
	private NotificationManager mNm;
	private SchoolApp mSchoolApp;
	private ConnectivityManager mCm;
	private NetworkInfo mNetworkInfo;
	private AccountManager mAccountManager;
	private MyWebSocketClient mWSClient;
	/**
	 * Set true only by an auth-success frame and cleared by newChatSession, onClose, onError and
	 * doLogin; the periodic check and the binder's ready() both read it, and being static it is
	 * shared by all instances.
	 */
	private static boolean ready=false;// mWSC这个websocket是否就绪，，，
	private Intent mIntent;
	private boolean reOpen=false;
	private boolean loginFlag=false;
	/**
	 * Time of the last notification that was allowed sound or vibration; any notification within
	 * 2000 ms of it is reduced to lights only.
	 */
	private long lastReveMsgTime=0;
	private volatile boolean mShouldSendHB;// 心跳包发送标识
	/**
	 * Refreshed on every received frame and at creation; together with MAX_DELAY_TIME it lets the
	 * periodic check spot a socket that reports open but has gone silent.
	 */
	private long read_time=0L;// websocket最后读取消息时间
	/**
	 * Equals 960000 ms and is compared against now minus read_time.
	 */
	private final long MAX_DELAY_TIME=60*1000*16;// 16分钟没有获取IM消息 需要重启websocket
	protected DataSource mDataSource;
	private FileHelper fileHelper;
	/**
	 * Built once per service instance from Consts.host() with port 6201 and path /im; every new
	 * client connects to it.
	 */
	private String mWebSocketUrl="ws://"+Consts.host()+":6201/im";
	/**
	 * A single thread, so runs of the periodic check never overlap; once shut down in logout or
	 * onDestroy it cannot be scheduled again in this instance.
	 */
	private ScheduledExecutorService mPoolExecutor=Executors
			.newSingleThreadScheduledExecutor();
	/**
	 * Passed to FileHelper; it handles no message codes itself and falls through to the default
	 * Handler behaviour.
	 */
	public Handler mhandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	// 消息就绪守护线程
	private Runnable mWorker=new Runnable() {
		@Override
		public void run() {
			long now=System.currentTimeMillis();
			// Runs on the executor thread, so the reconnect is posted to handler to keep socket
			// creation on the same thread as the socket callbacks. Example: with the socket open
			// and authenticated but read_time 17 minutes old, the silence test alone is enough to
			// post a reconnect.
			if(!isWebScoketAvailable() || !ready||(now-read_time>MAX_DELAY_TIME)){
				Log.e("===isWebScoketAvailable==mWorker=", "===isWebScoketAvailable==mWorker=");
				handler.post(new Runnable() {
					@Override
					public void run() {
						reconnect();// 重起socket
					}
				});
			}else{
				Log.e("===isWebScoketAvailable==mWorker=", "===============================");
			}
		}
	};
	
	/**
	 * Buddy or group id and chat type of the last chat notification, or -99 for homework and
	 * notice; setActiveBuddyId compares against them to clear notifications when that chat is
	 * opened.
	 */
	private long notic_id;
	private int notic_type;
	/**
	 * -1 means no chat is on screen; set through the binder's setActiveBuddyId and read by
	 * notifyNewMessage to choose between resetting unread counts and notifying.
	 */
	private long mActiveBuddyId = -1;
	private int mActiveType=-1;
	/**
	 * Overwritten by every notification builder in this class.
	 */
	private PendingIntent mPendingIntent = null;
	private UserNoticeCount mUserNoticeCount;
	private UserSecureCount mUserSecureCount;

	// 网络事件变化，，重启websocket
	private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The previous snapshot is kept before being replaced so the transition can be
			// compared.
			NetworkInfo oldInfo = mNetworkInfo;
			mNetworkInfo = mCm.getActiveNetworkInfo();
			// A new session starts in three cases: no earlier info and now connected, earlier
			// disconnected and now connected, or connected before and after but on a different
			// network type such as Wi-Fi to mobile. A null new info does nothing here, and the
			// periodic check keeps retrying.
			if (oldInfo == null) {
				if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
					newChatSession();
				}
			} else if (mNetworkInfo != null) {
				if (!oldInfo.isConnected()) {
					if (mNetworkInfo.isConnected()) {
						newChatSession();
					}
				} else {
					if (mNetworkInfo.isConnected()
							&& mNetworkInfo.getType() != oldInfo.getType()) {
						newChatSession();
					}
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		L.d(this, "onCreate");
		mSchoolApp=SchoolApp.getInstance();
		mAccountManager = mSchoolApp.getAccountManager();
		mDataSource = mSchoolApp.getDataSource();
		mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mCm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Snapshot taken now so the receiver's first broadcast has something to compare with.
		mNetworkInfo = mCm.getActiveNetworkInfo();
		// 线程池调度
		mPoolExecutor.scheduleAtFixedRate(mWorker, 1, HB_PERIOD, TimeUnit.SECONDS);
		// 注册网络事件变化
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		// Starts the silence window at creation, so the 16-minute test counts from service start
		// until the first frame arrives.
		read_time=System.currentTimeMillis();
		fileHelper=new FileHelper(mhandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued socket events and posted reconnects so none run after teardown.
		handler.removeCallbacksAndMessages(null);
		// Stops further runs of the periodic check.
		mPoolExecutor.shutdown();
		closeWebSocket();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is only logged.
		try {
			unregisterReceiver(mNetworkStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every bound client gets the same stub instance.
		return mService;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("TrafficService", "startCommand");
		super.onStartCommand(intent, flags, startId);
		// If the process is killed, the system restarts the service and redelivers the last start
		// intent.
		return Service.START_REDELIVER_INTENT;
	}

	// 获取IM消息token
	private synchronized void doLogin() {
		// Closes any current socket and clears ready before authentication starts, so the service
		// counts as not ready until a new auth-success frame.
		closeWebSocket();
		L.w(this, "doLogin");
		ready=false;
		// Broadcast on every login attempt, whatever the outcome.
		Intent intent = new Intent("com.ralsarex.mobile.classwork.fragment.main.SmsBroadCastReceiver");  
        intent.putExtra("message", "GetUserInfoTask is success!");  
        sendBroadcast(intent);
		// Nothing happens when the database holds no account.
		if(getAccount()!=null){
			String token=getIMtoken();
			L.e(this, "im_token empty:"+TextUtils.isEmpty(token));
			// Null or empty token: one is fetched over HTTP first; otherwise the socket is opened
			// at once and authenticates with the stored token.
			if(TextUtils.isEmpty(token)){
				L.d(this, String.valueOf(getAccount().getImId()));
				final Account account = mAccountManager.getAccount();
				String userid;
				// User type 1 logs in by numeric user id, every other type by phone number.
				if(account.getUserType()==1){
					userid=String.valueOf(account.getUserId());
				}else{
					userid=account.getTel();
				}
				LoginTask loginTask = new LoginTask(
						RequestUtils.createLoginClazzWorkParams(userid)) {

					@Override
					protected void onFailed(Exception e) {
						// No session is started from this path; because ready stays false, the
						// next periodic check posts a reconnect.
						L.w(this, "API/LoginTask  error");
					}

					@Override
					protected void onSucceed(LoginResult result) {
						// Stores the new token and returned user id for this account, then tells
						// the main process the account changed and re-syncs it.
						mSchoolApp.getDataSource().updateIMAccessToken(
								account.getAccountName(), result.token,
								String.valueOf(result.shequUser.id));
						notifyMainProcessAccountModify();
						L.w(this,"API/LoginTask  AccountName:"+ account.getAccountName());
						mAccountManager.sync(false);
						// The group list is refreshed before connecting; the socket is opened only
						// from this task's success callback.
						GetGroupTask getGroupTask = new GetGroupTask(RequestUtils.createGetGroupParams("", String.valueOf(0),""))
						{
							@Override
							protected void onFailed(Exception e) {}
							@Override
							protected void onSucceed(CommonRet<List<ClazzWorkContactGroup>> result) {
								// False only for a null result, in which case storage is skipped
								// but the session still starts.
								if (result instanceof CommonRet){
									Account account = mAccountManager.getAccount();
									mSchoolApp.getDataSource().insertContact(account.getAccountName(),result.list);
								}
								newChatSession();
							}
						};
						getGroupTask.execute();				
					}
				};
				loginTask.execute();
				L.w(this, "API/LoginTask  execute");
			}else{
				newChatSession();	
			}
		}
		
	}

	@SuppressWarnings("deprecation")
	private boolean isWebScoketAvailable(){
		// Only the OPEN state counts; connecting, closing, closed or no client at all are all
		// treated as unavailable.
		return mWSClient != null && mWSClient.getReadyState()==WebSocket.READYSTATE.OPEN;
	}
	
	private synchronized void newChatSession() {
		// Cleared before the network test, so while offline the periodic check keeps retrying on
		// every run.
		ready=false;
		if (!mSchoolApp.isNetworkAvailable()) {
			L.w(this,"network is not avaiable");
		} else {
			try {
				L.d(this, "create new WebSocketClient");
				// The previous client is closed and detached before the field is replaced.
				closeWebSocket();
				mWSClient = new MyWebSocketClient(mWebSocketUrl);
				// All four callbacks forward into handler; the connect result arrives later as
				// MSG_OPEN, MSG_ERROR or MSG_CLOSE.
				mWSClient.setWebSocketClientListener(mWebSocketListener);
				mWSClient.connect();// 异步
				L.d(this, "newChatSession end");
			} catch (URISyntaxException e) {
				e.printStackTrace();

			}
		}
	}

	private void closeWebSocket() {
		L.w(this, "close WebSocket");
		// The field keeps the old client after closing, so later availability checks read its
		// closed state rather than null.
		if (mWSClient != null){
			mWSClient.close();
			mWSClient.removeListener();
		}
	}

	private void onWebSocketOpened() {
		L.d(this, "WebSocket is Opened");
		try {
			L.d(this, "WebSocket is Opened: sending login action");
			// Sends a login action carrying the stored IM token; the server's auth-success reply
			// is what sets ready.
			mWSClient
					.send(MessageOut.json(new LoginAction(getIMtoken())));
		} catch (WebsocketNotConnectedException e) {
			// Only logged; ready stays false, so the periodic check reconnects.
			L.e(this, "WebSocket NotYetConnected");
		}
	}

	private void onReceiveMessage(String message) {
		L.d(this, "onReceiveMessage:" + message);
		// Any frame, heartbeats included, counts as activity for the silence test.
		read_time=System.currentTimeMillis();
		try {
			// The type field selects the branch; unrecognised types are ignored.
			MessageIn in = MessageIn.fromJson(message);
			String type = in.getType();
			if ("error".equals(type)) {
				AuthError error = AuthError.fromJson_2(message);
				L.e(this,error.getErrorCode() + ":"+ error.getErroMessage());
				// 403 means the token was rejected: it is cleared in memory and in the database,
				// the main process is told, and doLogin fetches a new one, which also closes the
				// current socket.
				if (error.getErrorCode() == 403) {// 认证失败重新申请token
					Account account = mAccountManager.getAccount();
					if (account != null) {
						account.setImAccessToken(null);
						mSchoolApp.getDataSource().updateIMAccessToken(
								mAccountManager.getAccount().getAccountName(),
								"", "");
						notifyMainProcessAccountModify();
						L.d(this, "try to oauth");
						doLogin();
					}
				}

			} else if ("friends".equals(type)) {// 获取好友列表
				// Replaces the stored contact list for this account.
				FriendList list = FriendList.fromJson_2(message);
				saveFrineds(list);
			} else if ("status".equals(type)) {// 好友状态变化
				com.telnenix.android.school.im.bean.Status status = com.telnenix.android.school.im.bean.Status.fromJson_2(message);
				notifyNewStatus(status);
			} else if ("message".equals(type)) {// 新消息
				L.d(this, "===============MESSAGE================");				
				// Stored first, then used for either the unread reset or a notification.
				NewMessage msg = NewMessage.fromJson_2(message);
					saveNewMessage(msg);
					notifyNewMessage(msg);			
			} else if ("hb".equals(type)) {// 心跳包
				L.d(this, "send->" + HB);
				try {
					// Answers a server heartbeat with the same hb frame.
					mWSClient.send(HB);
				} catch (WebsocketNotConnectedException e) {
					L.e(this, "WebSocket NotYetConnected");
				}
			} else if ("auth-success".equals(type)) {// 认证成功
				// The only place ready becomes true.
				ready=true;
				reOpen=true;
			} else if("train".equals(type)){
				TrainNoctieMessage noticeMessage=TrainNoctieMessage.fromJson_2(message);
				notifyTrainMessage(noticeMessage);
			}else if("1002".equals(type)){
				L.d(this, "===============GX_NOTICE================");
				int isShow = ChatNotifyUtils.getPushEnable(this, getAccount().getAccountName());
				if(isShow==1){
					YnNewNoctieMessage noctieMessage=YnNewNoctieMessage.fromJson_2(message);
					notifyYnNoticeMessage(noctieMessage);
				}
			}
		} catch (JSONException e) {
			// A malformed frame is logged and dropped; read_time was already refreshed.
			e.printStackTrace();
		}
	}

	/**
	 * Does not reconnect by itself and does not read errorType; clearing ready lets the next
	 * periodic check post a reconnect.
	 */
	private void onClose(int errorType) {
		L.e(this, "onClose");
		ready = false;
		mShouldSendHB = false;
		if (mWSClient != null){
			mWSClient.removeListener();
		}
	}
	
	// 重启
	private void reconnect(){
		L.d(this, "reconnect");
		newChatSession();
	}

	/**
	 * Only marks the session not ready; closing and reconnecting are left to onClose and the
	 * periodic check.
	 */
	private void onError() {
		L.e(this, "onError");
		ready = false;
	}

	/**
	 * Replaces rather than merges: every contact row for the account is deleted, then direct
	 * friends are inserted with contact_type 1 and class friends with contact_type 2. Empty lists
	 * give zero-length bulk inserts.
	 */
	private void saveFrineds(FriendList friends) {
		String accountName = getAccount().getAccountName();
		ContentResolver cr = getContentResolver();
		cr.delete(Ws.ContactTable.CONTENT_URI, "account_name=?",
				new String[] { accountName });

		List<Contact> list = friends.getFriends();
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = getFriendContentValues(list.get(i), accountName, 1);
		}
		cr.bulkInsert(Ws.ContactTable.CONTENT_URI, values);

		list = friends.getClassFriends();
		values = new ContentValues[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = getFriendContentValues(list.get(i), accountName, 2);
		}
		cr.bulkInsert(Ws.ContactTable.CONTENT_URI, values);
	}

	/**
	 * Maps one contact onto provider column names; contact_type comes from the caller.
	 */
	private ContentValues getFriendContentValues(Contact c, String accountName,
			int contactType) {
		ContentValues cv = new ContentValues();
		cv.put("id", c.getId());
		cv.put("name", c.getName());
		cv.put("type", c.getType());
		cv.put("status", c.getStatus());
		cv.put("group_id", c.getGroupId());
		cv.put("group_name", c.getGroupName());
		cv.put("avatar_url", c.getAvatarUrl());
		cv.put("account_name", accountName);
		cv.put("contact_type", contactType);
		return cv;
	}

	/**
	 * Writes an inbound row and maps the content type to a stored code: txt 1, or 6 when the body
	 * starts with position_gx_msg:, audio 2, picture 3, homework 4, notice and anything else 5,
	 * audio_h 7, txt_h 8, picture_h 9. For audio, audio_h and homework the referenced file is
	 * downloaded on a new thread, and the row is inserted without waiting for it.
	 */
	private void saveNewMessage(NewMessage msg) {
		ContentValues cv = new ContentValues();
		cv.put("account_name", getAccount().getAccountName());
		cv.put("sender_id", msg.getFrom().getId());
		cv.put("body", msg.getContent());
		cv.put("is_inbound", 1);
		String type = msg.getContentType();
		int msgType;
		if ("txt".equals(type)) {
			msgType = 1;
			String m_msg=msg.getContent();
			if(m_msg!=null&&m_msg.startsWith("position_gx_msg:")){
				msgType = 6;//定位信息类型
			}
		} else if ("txt_h".equals(type)) {
			msgType = 8;
		} else if ("picture".equals(type)) {
			msgType = 3;
		} else if ("picture_h".equals(type)) {
			msgType = 9;
		}else if ("audio".equals(type)) {
			msgType = 2;
			// The body is either duration,url or just a url. Example: 5,voice%2Fa.amr splits into
			// two parts, path[1] decodes to voice/a.amr, and the file name kept is /a.amr, slash
			// included, because substring starts at the last slash.
			final String[] path = msg.getContent().split(",");
			new Thread() {
				@Override
				public void run() {
						String fileUrl;
						if (path.length == 2) {
							fileUrl = path[1];
						} else {
							fileUrl = path[0];
						}
						String fileURL = URLDecoder.decode(fileUrl);
						L.i("***********download_fileurl**************", "" + fileURL);
						String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
						fileHelper.down_file(fileURL,
								mSchoolApp.getWorkspaceVoice().getAbsolutePath(), fileName);
				}
			}.start();
		} else if ("audio_h".equals(type)) {
			msgType = 7;
			final String[] path = msg.getContent().split(",");
			new Thread() {
				@Override
				public void run() {
						String fileUrl;
						if (path.length == 2) {
							fileUrl = path[1];
						} else {
							fileUrl = path[0];
						}
						String fileURL = URLDecoder.decode(fileUrl);
						L.i("***********download_fileurl**************", "" + fileURL);
						String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
						fileHelper.down_file(fileURL,
								mSchoolApp.getWorkspaceVoice().getAbsolutePath(), fileName);
				}
			}.start();
		} else if ("homework".equals(type)) {
			msgType = 4;
			// Same split and download as audio, into the voice workspace directory.
			final String[] path = msg.getContent().split(",");
			new Thread() {
				@Override
				public void run() {
						String fileUrl;
						if (path.length == 2) {
							fileUrl = path[1];
						} else {
							fileUrl = path[0];
						}
						String fileURL = URLDecoder.decode(fileUrl);
						L.i("***********download_fileurl**************", "" + fileURL);
						String fileName = fileURL.substring(fileURL.lastIndexOf("/"));
						fileHelper.down_file(fileURL,
								mSchoolApp.getWorkspaceVoice().getAbsolutePath(), fileName);
				}
			}.start();
		} else if ("notice".equals(type)) {
			msgType = 5;
		} else {
			msgType = 5;
		}
		cv.put("type", msgType);
		cv.put("sent_time", msg.getTimestamp());

		// received_time uses the local clock, while sent_time holds the server timestamp.
		cv.put("received_time", System.currentTimeMillis());
		// A group id other than -1 or 0 files the message under the group with chat_type 1,
		// otherwise under the sender with chat_type 0. Example: a message in group 7 from user 42
		// is stored with buddy_id 7.
		long groupid = msg.getGroupId();
		if (groupid != -1 && groupid != 0) {
			cv.put("buddy_id", groupid);
			cv.put("chat_type", 1);
		} else {
			cv.put("buddy_id", msg.getFrom().getId());
			cv.put("chat_type", 0);
		}
		Log.e("","m_name:"+getAccount().getAccountName()+ "msg.getFrom().getId():"+ msg.getFrom().getId());
		getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
	}

	/**
	 * Outbound picture row: isvoice 1 stores type 9, the same code as inbound picture_h, else 3.
	 * The returned row Uri is what the upload thread later updates.
	 */
	private Uri savePicMessage(long buddyId, String message, int chattype,int isvoice) {
		ContentValues cv = new ContentValues();
		cv.put("buddy_id", buddyId);
		cv.put("sender_id", getAccount().getUserId());
		cv.put("body", message);
		cv.put("is_inbound", 0);
		if(isvoice==1){
			cv.put("type", 9);
		}else{
			cv.put("type", 3);
		}
		cv.put("sent_time", System.currentTimeMillis());
		cv.put("account_name", getAccount().getAccountName());
		cv.put("chat_type", chattype);
		return getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
	}

	/**
	 * Outbound audio row: isvoice 1 stores type 7 to match inbound audio_h, else 2; the body is
	 * the duration,path pair built by sendVoiceFile.
	 */
	private Uri saveAudioMessage(long buddyId, String message, int chattype,int isvoice) {
		ContentValues cv = new ContentValues();
		cv.put("buddy_id", buddyId);
		cv.put("sender_id", getAccount().getUserId());
		cv.put("body", message);
		if(isvoice==1){
			cv.put("type", 7);
		}else{
			cv.put("type", 2);
		}
		cv.put("is_inbound", 0);
		cv.put("sent_time", System.currentTimeMillis());
		cv.put("account_name", getAccount().getAccountName());
		cv.put("chat_type", chattype);
		return getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
	}

	/**
	 * The send paths use 0 when a stored message is retried, 1 once the socket accepted it, and -1
	 * on any upload or send failure.
	 */
	private void updateMessageStatus(Uri uri, int msgstutas) {
		ContentValues cv = new ContentValues();
		cv.put("outbound_status", msgstutas);
		getContentResolver().update(uri, cv, null, null);
	}

	private void notifyNewStatus(com.telnenix.android.school.im.bean.Status status) {
	}

	private void notifyNewMessage(NewMessage msg) {
		String type = msg.getContentType();
		L.e("mActiveBuddyId====", mActiveBuddyId + "");
		L.e("msg.getFrom().getId()====", msg.getFrom().getId() + "");
		L.e("mActiveType====", mActiveType + "");
		L.e("getGroupId====", msg.getGroupId() + "");
		int tmpType;
		// tmpType is the chat type implied by the message: 1 for a real group id, 0 otherwise.
		long groupid=msg.getGroupId();
		if (groupid != -1 && groupid != 0) {
			tmpType = 1;
		}else{
			tmpType = 0;
		}
		// Counts as the open chat when a chat is active, its type equals tmpType, its id matches
		// the sender for type 0 or the group for type 1, and the content is not homework or
		// notice. Example: active id 7 with type 1 and a message in group 7 from 42 passes; active
		// id 42 with type 0 fails because tmpType is 1.
		if ((mActiveBuddyId != -1&& ((mActiveBuddyId == msg.getFrom().getId()) || mActiveType!=0)) &&
				((mActiveBuddyId == msg.getGroupId()) || mActiveType!=1)&&(mActiveType == tmpType)&&!"homework".equals(type)&&!"notice".equals(type)) {
			// in a chat room: clear unread count
			int chattype =0;
			if (groupid != -1 && groupid != 0) {
						chattype=1;
			}
			// The _h types keep their unread counts in ThreadTable2, all others in ThreadTable;
			// only thread rows whose msg_type is 1, 2 or 3 are reset.
			if("txt_h".equals(type)||"audio_h".equals(type)||"picture_h".equals(type)){
				ContentValues cv = new ContentValues();
				cv.put("unread_count", 0);
				getContentResolver()
						.update(Ws.ThreadTable2.CONTENT_URI,
								cv,
								"account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
								new String[] { getAccount().getAccountName(),
											String.valueOf(mActiveBuddyId),String.valueOf(chattype) });
			}else{
				ContentValues cv = new ContentValues();
				cv.put("unread_count", 0);
				getContentResolver()
						.update(Ws.ThreadTable.CONTENT_URI,
								cv,
								"account_name=? and buddy_id=? and chat_type=? and msg_type in ('1','2','3')",
								new String[] { getAccount().getAccountName(),
											String.valueOf(mActiveBuddyId),String.valueOf(chattype) });
			}
		} else {
			// not in a chat room
			// show notification
			if (groupid != -1 && groupid != 0) {
				// Remembered so setActiveBuddyId can clear this notification when that chat is
				// opened.
				notic_type=1;
				notic_id=msg.getGroupId();
			} else {
				notic_type=0;
				notic_id=msg.getFrom().getId();
			}
			String ticker = getString(R.string.message_ticker_format, msg.getFrom()
					.getName());
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.app_logo);
			builder.setTicker(ticker);
			builder.setContentTitle(ticker);
			if ("txt".equals(type)) {
				String m_msg=msg.getContent();
				if(m_msg!=null&&m_msg.startsWith("position_gx_msg:")){
					builder.setContentText("位置");
				}else{
					builder.setContentText(msg.getContent());
				}
			} else if ("txt_h".equals(type)||"audio_h".equals(type) || "picture_h".equals(type)) {
				builder.setContentText("语音作业");
			} else if ("picture".equals(type)) {
				builder.setContentText("图片");
			} else if ("audio".equals(type)) {
				builder.setContentText("语音");
			} else if ("homework".equals(type) || "notice".equals(type)) {//讯通作业跟讯通通知共用	
				// Shared marker for homework and notice, compared against buddy ids in
				// setActiveBuddyId.
				notic_id=-99;
				notic_type=-99;
				builder.setContentText("作业提醒");
			}
			// The _h types open the chat screen with argument 1, all others with 0; both add the
			// EXTRAS_NOTIFY extra.
			if("txt_h".equals(type)||"audio_h".equals(type)||"picture_h".equals(type)){
				// 跳转页面
				mIntent = NewMicroChatActivity.getNotifyIntent(getApplicationContext(), 1);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRAS_NOTIFY", "EXTRAS_NOTIFY");
				mIntent.putExtras(bundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent
				// matching this intent and creates one carrying the current extras.
				mPendingIntent = PendingIntent.getActivity(this,
						0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}else{
				// 跳转页面
				mIntent = NewMicroChatActivity.getNotifyIntent(getApplicationContext(), 0);
				Bundle bundle = new Bundle();
				bundle.putString("EXTRAS_NOTIFY", "EXTRAS_NOTIFY");
				mIntent.putExtras(bundle);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mPendingIntent = PendingIntent.getActivity(this,
						0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			// 跳转到最上面一层Activity
			builder.setContentIntent(mPendingIntent);
			// 声音 振动通用判断
			String name=getAccount().getUserId()+ "_Notice";
			// Per-user preferences file named after the user id; both switches default to true,
			// and lights are on in every case.
			SharedPreferences sp = getSharedPreferences(name, Context.MODE_PRIVATE);
			Boolean b_setting_sound_switch = sp.getBoolean("setting_sound_switch", true);
			Boolean b_setting_vibrations_switch = sp.getBoolean("setting_vibrations_switch", true);
			if(b_setting_sound_switch&&b_setting_vibrations_switch){
				builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
			}else if(b_setting_sound_switch){
				builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS);
			}else if(b_setting_vibrations_switch){
				builder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
			}else{
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			// Within 2000 ms of the last allowed sound the defaults drop to lights only and the
			// time is not moved, so the window counts from that earlier notification. Example:
			// messages at 0, 1500 and 2500 ms give sound, lights only, sound.
			long now_time=System.currentTimeMillis();
			if((now_time-lastReveMsgTime)>1000*2){
				lastReveMsgTime=now_time;
			}else{
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			Notification notification = builder.build();
			// A fixed id, so each chat notification replaces the previous one.
			mNm.notify(com.ralsarex.ui.R.string.app_name, notification);
		}
	}
	
	// 推送车旬通知类型消息
	private void notifyTrainMessage(TrainNoctieMessage msg){
		String ticker=msg.getMsg();
		// Opens MainActivity with the message URL in the train_url extra.
		Intent mIntent = new Intent(Intent.ACTION_MAIN);    
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		mIntent.setClass(this, MainActivity.class);  
		mIntent.putExtra("train_url",msg.getUrl());
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(
				this.getApplicationContext(), 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setTicker(ticker);
		builder.setContentTitle(ticker);
		builder.setContentText(msg.getUrl());
		// 跳转到最上面一层Activity
		builder.setContentIntent(mPendingIntent);
		// 声音 振动通用判断
		builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
		long now_time=System.currentTimeMillis();
		// Shares the 2000 ms throttle with chat notifications through lastReveMsgTime.
		if((now_time-lastReveMsgTime)>1000*2){
			lastReveMsgTime=now_time;
		}else{
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		Notification notification = builder.build();
		// Keyed by message id, so different ids stack while a repeated id replaces its earlier
		// notification.
		mNm.notify(msg.getMsgid(), notification);
	}
	
	// 推送讯通通知类型消息
	private void notifyYnNoticeMessage(YnNewNoctieMessage msg){
		// Opens PushNewsListActivity; unlike chat notifications, sound and vibration ignore the
		// per-user switches and depend only on the shared throttle.
		Intent mIntent = new Intent(Intent.ACTION_MAIN);    
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		mIntent.setClass(this, PushNewsListActivity.class);
		String ticker=msg.getMsgtitle();
		// 跳转到最上面一层Activity
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setTicker(ticker);
		builder.setContentTitle(msg.getMsgtitle());
		builder.setContentText(msg.getMsgcontent());
		builder.setContentIntent(mPendingIntent);
		// 声音 振动通用判断
		builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
		long now_time=System.currentTimeMillis();
		if((now_time-lastReveMsgTime)>1000*2){
			lastReveMsgTime=now_time;
		}else{
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		Notification notification = builder.build();
		mNm.notify(msg.getMsgid(), notification);
	}
	
	// 推送安全通知类型消息
	private void notifyYnSecureMessage(YnNewSecureMessage msg){
		String ticker=msg.getTitle();
		Intent mIntent = new Intent(Intent.ACTION_MAIN);    
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		mIntent.setClass(this, NewMainActivity.class);
		// 跳转到最上面一层Activity
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(
				this.getApplicationContext(), 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplicationContext());
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.app_logo);
		builder.setTicker(ticker);
		builder.setContentTitle(ticker);
		builder.setContentText(msg.getMessage());
		builder.setContentIntent(mPendingIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
		long now_time=System.currentTimeMillis();
		if((now_time-lastReveMsgTime)>1000*2){
			lastReveMsgTime=now_time;
		}else{
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		Notification notification = builder.build();
		// 重置安全消息数目
		int current_Count=Integer.parseInt(mUserSecureCount.getMsg_notice_count());
		current_Count++;
		mUserSecureCount.setMsg_notice_count(String.valueOf(current_Count));
		// 重置系统信息
		mUserSecureCount.setMobile(msg.getMobile());
		mUserSecureCount.setTitle(msg.getTitle());
		mUserSecureCount.setMessage(msg.getMessage());
		mUserSecureCount.setNotify_content(msg.getNotify_content());
		mNm.notify(msg.getMsgid(), notification);
	}
	
	/**
	 * Reads the account from the database on every call, so values such as the IM token reflect
	 * updates made by doLogin.
	 */
	private Account getAccount(){
		return mAccountManager.getAccountFromdb();
	}

	/**
	 * Returns an empty string when there is no account; doLogin tests the result with
	 * TextUtils.isEmpty, which treats null and empty alike.
	 */
	private String getIMtoken() {
		String token = "";
		Account account = getAccount();
		if (account != null) {
			token = account.getImAccessToken();
		}
		return token;
	}

	/**
	 * Tells the main process to reload the account after a token change.
	 */
	private void notifyMainProcessAccountModify(){
		Intent intent = new Intent(
				"com.telnenix.android.school.im.receiver.AccountChangeReceiver");
		sendBroadcast(intent);
	}

	/**
	 * Teachers (type 1) get their own user id, parents (type 3) the first child's id when a class
	 * list exists, anyone else an empty string.
	 */
	private String getUserID() {
		String userid = "";
		if (isTeacher()) {
			userid = String.valueOf(getAccount().getUserId());
		} else if (isParent()) {
			if (getAccount().getParentClass() != null) {
				userid = String.valueOf(getAccount().getParentClass()[0]
						.getChildId());
			}
		}
		return userid;
	}

	public boolean isTeacher() {
		return getAccount().getUserType() == 1;
	}

	public boolean isParent() {
		return getAccount().getUserType() == 3;
	}
	

	/**
	 * Called on the client's own thread, so each callback only enqueues a message for handler;
	 * close passes its code in arg1.
	 */
	private MyWebSocketClient.WebSocketClientListener mWebSocketListener=new MyWebSocketClient.WebSocketClientListener() {
		
		@Override
		public void onOpen(ServerHandshake handshakedata) {
			handler.sendEmptyMessage(MSG_OPEN);
		}
		
		@Override
		public void onMessage(String message) {
			handler.sendMessage(handler.obtainMessage(MSG_ONMESSAGE, message));
		}
		
		@Override
		public void onError(Exception ex) {
			handler.sendEmptyMessage(MSG_ERROR);
		}
		
		@Override
		public void onClose(int code, String reason, boolean remote) {
			handler.sendMessage(handler.obtainMessage(MSG_CLOSE,code,0));
		}
	};
	
	/**
	 * Created while the service is constructed, so it runs on the main thread and serializes every
	 * socket state change.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN:
				onWebSocketOpened();			
				break;
			case MSG_ONMESSAGE:
				String message=(String) msg.obj;
				onReceiveMessage(message);
				break;
			case MSG_CLOSE:
				onClose(msg.arg1);
				break;
			case MSG_ERROR:
				onError();
				break;
			}
		};
	};


	/**
	 * Binder methods run on binder threads, so the work they start, such as doLogin and sends,
	 * runs off the main thread.
	 */
	private IChatService.Stub mService = new IChatService.Stub() {

		@Override
		public void login(String token, String name, long id) throws RemoteException {
			// The arguments are not read; the token always comes from the account database through
			// doLogin.
			L.w(this, "login======");
			loginFlag=true;
			reOpen=true;
			doLogin();
		}

		@Override
		public void logout() throws RemoteException {
			// Cancels all notifications, drops queued socket events, stops the periodic check for
			// good in this instance, closes the socket and stops the service.
			loginFlag=false;
			mNm.cancelAll();
			reOpen=false;
			L.d(this, "logout====222222222====");
			handler.removeCallbacksAndMessages(null);
			mPoolExecutor.shutdown();
			closeWebSocket();
			stopSelf();
		}

		@Override
		public void registerUploadListener(IUploadFileListener listener)
				throws RemoteException {
			
		}

		@Override
		public void unregisterUploadListener(IUploadFileListener listener)
				throws RemoteException {
			// ready is not touched here; once the socket reports closed, the periodic check's
			// open-state test posts a reconnect.
			mShouldSendHB = false;
			if(mWSClient!=null){
				mWSClient.removeListener();
				mWSClient.close();
			}
		}

		@Override
		public boolean ready() throws RemoteException {
			// True only between an auth-success frame and the next reset.
			return ready;
		}

		@Override
		public void send(String message) throws RemoteException {
			sendToSocket(message);
		}

		// 发送消息，发送成功返回true；socket未就绪时重新登录
		private boolean sendToSocket(String message) {
			L.d(this, "send->" +message);
			if(isWebScoketAvailable()){
				try {
					mWSClient.send(message);
					return true;
				} catch (WebsocketNotConnectedException e) {
					L.e(this, "WebSocket NotYetConnected");
				}
			}else{
				// A closed or missing socket triggers a full re-login; the message is neither
				// queued nor retried, and the caller gets false.
				reOpen=false;
				closeWebSocket();
				doLogin();
			}
			return false;
		}

		// 处理已排队的消息后退出当前线程的Looper
		private void loopUntilIdle() {
			// The quit runnable lands behind anything already posted to this thread's Looper, so
			// those run first and Looper.loop returns after it.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
			Looper.loop();
		}

		@Override
		public void sendPicFile(final long toId, final String filePath,
				final int chattype, long id,final int isvoice) throws RemoteException {
			L.d(this, "sendFile");
			// save pic path to database
			final Uri uri;
			// A non-zero id is a resend of an existing row, reset to status 0; otherwise a new
			// outbound row is stored with the file's file Uri as body.
			if (id != 0) {
				uri = Uri.parse(Ws.MessageTable.CONTENT_URI + "/" + id);
				updateMessageStatus(uri, 0);
			} else {
				uri = savePicMessage(toId, Uri.fromFile(new File(filePath))
						.toString(), chattype,isvoice);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread a Looper, which loopUntilIdle drains and quits
					// before the thread ends.
					Looper.prepare();
					try {
						UploadAttachmentTask task = new UploadAttachmentTask(
								RequestUtils.createUploadAttachmentParams(
										filePath, "picture"));
						// Blocking upload; a null result or any exception marks the row -1.
						Attachment result = task.syncExecute();
						if (result != null) {
							try {
								L.d(this, "upload photo succed");
								String message;
								if (chattype == 0) {// 0单聊
									message = SendAction.sendPicture(toId,
											result.url,isvoice);
									// A failed send becomes a RemoteException so it reaches the
									// same -1 update as other failures.
									if (!sendToSocket(message)) throw new RemoteException();
								} else {// 1群聊
									message = SendAction.sendPictureToGroup(
											toId, result.url,isvoice);
									if (!sendToSocket(message)) throw new RemoteException();
								}
								updateMessageStatus(uri, 1);
							} catch (RemoteException e) {
								updateMessageStatus(uri, -1);
								e.printStackTrace();
							}
						} else {
							updateMessageStatus(uri, -1);
						}
					} catch (Exception e) {
						updateMessageStatus(uri, -1);
						e.printStackTrace();
					}
					loopUntilIdle();
				}
			}).start();
		}

		@Override
		public void sendVoiceFile(final long toId, final String filePath,
				final int chattype, final int time, long id,final int isvoice)
				throws RemoteException {
			L.d(this, "sendFile:" + filePath);
			// save audio path to database
			final Uri uri;
			if (id != 0) {
				uri = Uri.parse(Ws.MessageTable.CONTENT_URI + "/" + id);
				updateMessageStatus(uri, 0);
			} else {
				// The stored body is duration,localPath, while the sent body is
				// duration,uploadedUrl, the form saveNewMessage splits on the receiving side.
				uri = saveAudioMessage(toId, String.valueOf(time) + ","
						+ filePath, chattype,isvoice);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					try {
						UploadAttachmentTask task = new UploadAttachmentTask(
								RequestUtils.createUploadAttachmentParams(
										filePath, "audio"));
						// Same upload-then-send flow as sendPicFile, with attachment kind audio.
						Attachment result = task.syncExecute();
						if (result != null) {
							try {
								L.d(this, "upload photo succed");
								String message;
								if (chattype == 0) {// 0单聊
									message = SendAction.sendAudio(
											toId,
											String.valueOf(time) + "," + result.url,isvoice);
									if (!sendToSocket(message)) throw new RemoteException();
								} else {// 1群聊
									message = SendAction.sendAudioToGroup(
											toId,
											String.valueOf(time) + "," + result.url,isvoice);
									if (!sendToSocket(message)) throw new RemoteException();
								}

								updateMessageStatus(uri, 1);
							} catch (RemoteException e) {
								updateMessageStatus(uri, -1);
								e.printStackTrace();
							}

						} else {
							updateMessageStatus(uri, -1);
						}
					} catch (Exception e) {
						updateMessageStatus(uri, -1);
						e.printStackTrace();
					}
					loopUntilIdle();
				}
			}).start();
		}

		@Override
		public void setActiveBuddyId(long buddyId,int chattype)
				throws RemoteException {
			L.d(this, "setActiveBuddyId====notic_id:"+ notic_id);
			L.d(this, "setActiveBuddyId====buddyId:"+ buddyId);
			L.d(this, "setActiveBuddyId====notic_type:"+ notic_type);
			L.d(this, "setActiveBuddyId====chattype:"+ chattype);
			// Opening the chat that raised the last chat notification clears all notifications.
			if(notic_id==buddyId&&notic_type==chattype){
				mNm.cancelAll();
			}
			// When the stored id is -99 the call resets both fields to -1 instead of storing the
			// new chat; otherwise the new id and type are taken.
			if(mActiveBuddyId!=-99){
				mActiveBuddyId = buddyId;
				mActiveType=chattype;
			}else{
				mActiveBuddyId=-1;
				mActiveType=-1;
			}
		}
	};
}
