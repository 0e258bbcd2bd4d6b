/*
 * A started service that downloads files, typically APKs, through the DownloadManager library,
 * with a custom notification for each URL. luanch packs the name, URL and icon id into an intent.
 * onStart then registers the URL, creates a notification item the first time a URL is seen,
 * deletes any stale ".download" file and sets the progress callback. Callbacks post messages keyed
 * by URL to updateHandler. The handler finds the item in downloadMap, updates its RemoteViews and
 * posts the notification again under the item's id. On completion it points the notification at
 * the package installer and opens the installer straight away. downloadMap and the index counter
 * are the state shared by these steps.
 */
package com.telnenix.android.school.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jie.download.DownLoadCallback;
import com.jie.download.DownloadManager;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
	public static final String ACTION_NAME = "com.telnenix.android.school.utils.DownloadService";
	/**
	 * Keyed by download URL, with one item per URL, so a repeated launch for the same URL reuses
	 * its notification.
	 */
	private Map<String, DownLoadItem> downloadMap = new HashMap<String, DownLoadItem>();
	private DownloadManager downloadManager;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int DOWNLOAD_LOADING = 2;
	private static final String APK_NAME = "apk_name";
	private static final String APK_PATH = "apk_path";
	private static final String DRAWBLE_ID = "drawble_id";

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private NotificationManager updateNotificationManager = null;

	private String apkname;
	private int id;

	/**
	 * The next notification id; the first item gets 0 and each new item takes the next value.
	 */
	private int index = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Entry point for callers: it starts this service with the file name, download URL and
	 * notification icon as extras.
	 */
	public static void luanch(Context context, String apkname, String path,
			int drawble_id) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_NAME);
		intent.putExtra(APK_NAME, apkname);
		intent.putExtra(APK_PATH, path);
		intent.putExtra(DRAWBLE_ID, drawble_id);
		context.startService(intent);
	}

	/**
	 * The handler is registered with DownloadManager on every call, but a notification item is
	 * created only for a URL not yet in downloadMap.
	 */
	public void addTask(String urlStr, String fileName, int id) {
		downloadManager.addHandler(urlStr);
		if (!downloadMap.containsKey(urlStr)) {
			addItem(urlStr, fileName, id);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent is ignored, so nothing is set up for that start.
		if (intent != null) {
			downloadManager = DownloadManager.getDownloadManager(this);
			updateNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			apkname = intent.getStringExtra(APK_NAME);
			String path = intent.getStringExtra(APK_PATH);
			// Falls back to the launcher icon when no icon id was passed.
			id = intent.getIntExtra(DRAWBLE_ID, R.drawable.ic_launcher);

			addTask(path, apkname, id);
			delAppPageDel(downloadManager, path);
			// The callback is set again on each start; it looks items up by URL, so it serves
			// every URL in downloadMap.
			downloadManager.setDownLoadCallback(new DownLoadCallback() {
				@Override
				public void onFailure(String arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Toast.makeText(DownloadService.this, "下载错误，请重新下载",
							Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_FAIL;
					msg.obj = arg0;
					updateHandler.sendMessage(msg);
					// A failed download also has its partial ".download" file removed, so the next
					// attempt starts clean.
					delAppPageDel(downloadManager, arg0);
				}

				@Override
				public void onSuccess(String urlStr) {
					Toast.makeText(DownloadService.this, "下载完成",
							Toast.LENGTH_SHORT).show();
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_COMPLETE;
					msg.obj = urlStr;
					updateHandler.sendMessage(msg);
				}

				@Override
				public void onLoading(String arg0, long fileSize,
						long downloadSize, long updateTime) {
					super.onLoading(arg0, fileSize, downloadSize, updateTime);
					// Assumes the URL was added through addItem; progress for an unknown URL finds
					// no item.
					DownLoadItem downloadItem = downloadMap.get(arg0);
					downloadItem.setCurrentSize(downloadSize);
					downloadItem.setTotalSize(fileSize);
					Message msg = Message.obtain();
					msg.what = DOWNLOAD_LOADING;
					msg.obj = arg0;
					updateHandler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopService(new Intent(ACTION_NAME));
	}

	private void addItem(String path, String name, int id) {
		Toast.makeText(this, name + "正在下载中,完成后提示安装", Toast.LENGTH_SHORT ).show();

		RemoteViews updateRemoteViews = null;
		Notification updateNotification = null;

		updateRemoteViews = new RemoteViews(getPackageName(),
				R.layout.view_notification);
		updateNotification = new Notification();
		updateNotification.icon = id;
		updateNotification.tickerText = name;
		updateNotification.when = System.currentTimeMillis();

		updateRemoteViews.setTextViewText(R.id.name, name);
		updateRemoteViews.setImageViewResource(R.id.icon, id);

		// While downloading, tapping the notification opens LoginActivity.
		updateIntent = new Intent(this, LoginActivity.class);
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateNotification.contentView = updateRemoteViews;
		updateNotification.contentIntent = updatePendingIntent;
		// The notification is posted under index before the increment, so the item's taskId is the
		// same id used here.
		updateNotificationManager.notify(index, updateNotification);
		DownLoadItem downloadItem = new DownLoadItem(index, name,
				updateRemoteViews, updateNotification);
		downloadMap.put(path, downloadItem);
		index++;
	}

	/**
	 * Created on the service's main thread, so the notification and the RemoteViews are changed
	 * there, not in the download callbacks' context.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String urlStr = (String) msg.obj;
			DownLoadItem downloadItem = downloadMap.get(urlStr);
			RemoteViews updateRemoteViews = downloadItem.getRemoteView();
			Notification updateNotification = downloadItem.getNotification();
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// 点击安装PendingIntent
				File file = downloadManager.getFile(urlStr);
				Uri uri = Uri.fromFile(file);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updateRemoteViews.setProgressBar(R.id.pb, 100, 100, false);
				updateRemoteViews.setViewVisibility(R.id.pb, View.GONE);
				updateRemoteViews.setTextViewText(R.id.name, downloadItem.getFileName());
				updateRemoteViews.setTextViewText(R.id.down_tx, downloadItem.getFileName()
						+ "已下载");
				updateRemoteViews.setImageViewResource(R.id.icon, updateNotification.icon);
				// The notification's tap action is replaced with an installer intent for the
				// downloaded file.
				updatePendingIntent = PendingIntent.getActivity(
						DownloadService.this, 0, installIntent, 0);
				updateNotification.contentIntent = updatePendingIntent;

				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				// The installer is also opened right away; NEW_TASK is needed because it is
				// started from a service.
				startActivity(install);
				break;
			case DOWNLOAD_LOADING:
				long downloadSize = downloadItem.getCurrentSize();
				long fileSize = downloadItem.getTotalSize();
				// For example, 3,600,000 of 10,000,000 bytes gives 3600000 * 100 / 10000000 = 36.
				// The multiply happens in long arithmetic, so large files do not overflow int.
				int progress = (int) (downloadSize * 100 / fileSize);
				updateRemoteViews.setViewVisibility(R.id.pb, View.VISIBLE);
				// Only even percentages update the bar and text: 36 updates them and 35 does not.
				if (progress % 2 == 0) {
					updateRemoteViews.setProgressBar(R.id.pb, 100, progress,
							false);
					updateRemoteViews.setTextViewText(R.id.down_tx, progress
							+ "%");
				}
				updateRemoteViews.setImageViewResource(R.id.icon, updateNotification.icon);
				break;
			case DOWNLOAD_FAIL:
				updateRemoteViews.setViewVisibility(R.id.pb, View.GONE);
				updateRemoteViews.setTextViewText(R.id.name, downloadItem.getFileName());
				updateRemoteViews.setTextViewText(R.id.down_tx, downloadItem.getFileName() + "下载失败");
				updateRemoteViews.setImageViewResource(R.id.icon, updateNotification.icon);
				break;
			default:
				break;
			}
			// Posting under the same id replaces the existing notification instead of adding a new
			// one.
			updateNotificationManager.notify(downloadItem.getTaskId(),
					updateNotification);
		}
	};

	public static void delAppPageDel(DownloadManager downloadManager,
			String path) {
		// The temporary file is the manager's file path for that URL plus ".download".
		String filepath = downloadManager.getFilePath(path) + ".download";
		File file = new File(filepath);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 操作ITEM.
	 */
	public class DownLoadItem {
		/**
		 * Bytes received so far, as last reported by onLoading.
		 */
		private long currentSize;
		private long totalSize;

		/**
		 * The notification id under which this item is posted.
		 */
		private int taskId;

		private String fileName;

		private RemoteViews remoteView;
		private Notification notification;

		public DownLoadItem(int taskId, String fileName, RemoteViews remoteView,
				Notification notification) {
			super();
			this.fileName = fileName;
			this.taskId = taskId;
			this.remoteView = remoteView;
			this.notification = notification;
		}

		public int getTaskId() {
			return taskId;
		}

		public void setTaskId(int taskId) {
			this.taskId = taskId;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public long getCurrentSize() {
			return currentSize;
		}

		public void setCurrentSize(long currentSize) {
			this.currentSize = currentSize;
		}

		public RemoteViews getRemoteView() {
			return remoteView;
		}

		public void setRemoteView(RemoteViews remoteView) {
			this.remoteView = remoteView;
		}

		public Notification getNotification() {
			return notification;
		}

		public void setNotification(Notification notification) {
			this.notification = notification;
		}
	}
}
