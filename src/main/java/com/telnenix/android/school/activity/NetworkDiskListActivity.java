/*
 * Lists the files in one network disk category and downloads a chosen file into the app's download
 * workspace. The category id comes from the launching intent's fileId extra. Pull down reloads
 * from the start, while pull up appends the next page, keyed by the last row's id. The task
 * manager answers through onUpdate with code 55, and the adapter then replaces or appends rows. A
 * download runs FileHelper on a background thread, which reports to mhandler: 0 opens a progress
 * dialog, 1 and 2 update it, 3 closes it with a toast, 4 closes it silently and 100 reports a
 * network error.
 */
package com.telnenix.android.school.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.DiskRet;
import com.telnenix.android.school.utils.FileHelper;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.widget.PullToRefreshBase;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkDiskListActivity extends SchoolListActivity {
	private DiskAdapter mAdapter;
	private int fileId = 0;
	/**
	 * Used only by getView to render upload_time as year, month, day and time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
	/**
	 * Set by the refresh listener before each request; onSucced passes it on, so a pull-down
	 * replaces the rows and a pull-up appends to them.
	 */
	private boolean isDataAppend;
	private FileHelper fileHelper;
	private ProgressDialog dialog = null;
	private boolean mDestroyed = false;
	private final static int MESSAGE_HTTPEXCEPTION = 100;
	/**
	 * Static, so every instance of this list shares it (one instance per category tab). It holds
	 * the target path of the latest download, which is deleted on cancel or destroy.
	 */
	private static String deletefile = "";// 保存路径
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued when onDestroy ran are ignored, so no dialog is built for a
			// destroyed activity.
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
			// 接收FileHelper发来的下载消息
			case 0:
				// Resets the stop flag so FileHelper carries on with this download; the cancel
				// button sets it back to true and deletes the partial file.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(NetworkDiskListActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在下载");
				dialog.setCancelable(false);
				dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							FileUtil.deleteFile(deletefile);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						fileHelper.mIsStop = true;
						NetworkDiskListActivity.this.dialog = null;
					}
				});
				dialog.show();
				break;
			// There is no break here: case 1 falls through into case 2 and updates the progress as
			// well.
			case 1:
				{
					if(dialog != null){
						if(dialog.isShowing()){
						}
					}	
			    }
			case 2:
				if (dialog != null) {
					if (dialog.isShowing()) {
						// Percentage from bytes so far over total size, e.g. 250 of 1000 bytes
						// gives 25.
						dialog.setProgress((int) (fileHelper.downLoadFileSize * 100 / fileHelper.fileSize));
					}
				}
				break;
			// Closing the dialog and nulling it lets the next download button press through.
			case 3: {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
			}
				break;
			case 4: {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
				break;
			case MESSAGE_HTTPEXCEPTION: {
				Toast.makeText(NetworkDiskListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_disk_list);
		Bundle extras = getIntent().getExtras();
		// Without extras the category is unknown, so the activity closes instead of loading.
		if (extras == null) {
			L.e(this, "extras is null");
			finish();
		} else {
			mList.setMode(PullToRefreshBase.Mode.BOTH);
			fileId = extras.getInt("fileId");
			mAdapter = new DiskAdapter(new ArrayList<DiskRet>(), fileId);
			mList.setAdapter(mAdapter);
			mList.setOnRefreshListener(mOnRefreshListener);
			showProgressBar(true);
			// The helper posts its download progress to mhandler.
			fileHelper = new FileHelper(mhandler);
			doGet();
		}
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		if (fileHelper != null) {
			fileHelper.mIsStop = true;
		}
		// Drops queued download messages before the dialog is closed.
		mhandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// A dialog still showing means a download was under way, so its partial file is
			// removed.
			FileUtil.deleteFile(deletefile);
		}
		super.onDestroy();
	}

	private void doGet() {
		getTaskManager().getNetDiskList(String.valueOf(fileId), 0L);
	}

	/**
	 * Resolves the name against the canonical download folder, so ".." segments and symbolic links
	 * are followed. It accepts the name only if the result lies strictly inside that folder, e.g.
	 * "a.txt" passes while "../a.txt" fails. A null name or an IO error counts as outside.
	 */
	private boolean isInDownloadFolder(String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = mApp.getWorkspaceDownload().getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void doGetMore() {
		// Sends the id of the last row in place of doGet's 0; an empty list also sends 0.
		getTaskManager().getNetDiskList(String.valueOf(fileId), mAdapter.getMinid());
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = false;
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isDataAppend = true;
			doGetMore();
		}
	};

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// Result code of the disk list request; the spinner and the refresh state end for success
		// and failure alike.
		case 55:
			showProgressBar(false);
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
				setEmpty(R.string.no_disk_data);
			} else {
				onSucced(data);
			}
			break;
		}
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		// Unchecked cast: the list request delivers a CommonRet that wraps DiskRet items.
		CommonRet<List<DiskRet>> result = (CommonRet<List<DiskRet>>) data;
		mAdapter.add(result.obj, isDataAppend);
		if (mAdapter.isEmpty()) {
			setEmpty(R.string.no_disk_data);
			showEmpty(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate, so the list is
		// cleared and reloaded from the start each time the screen returns.
		mAdapter.clear();
		showProgressBar(true);
		showEmpty(false);
		doGet();
	}

	/**
	 * Holds the rows of one category and uses the list passed in directly.
	 */
	class DiskAdapter extends BaseAdapter {
		private int fileId;
		private List<DiskRet> disks = new ArrayList<DiskRet>();

		public DiskAdapter(List<DiskRet> disks, int fileId) {
			this.fileId = fileId;
			this.disks = disks;
		}

		public void clear() {
			disks.clear();
			notifyDataSetChanged();
		}

		/**
		 * With append false the rows are replaced; with true they are added after the existing
		 * ones. Both cases refresh the view.
		 */
		public void add(List<DiskRet> data, boolean append) {
			if (!append) {
				disks.clear();
			}
			disks.addAll(data);
			notifyDataSetChanged();
		}

		public long getMinid() {
			// Id of the last row, which the next-page request starts from; 0 for an empty list.
			return disks != null && disks.size() > 0 ? disks.get(getCount() - 1).id : 0;
		}

		@Override
		public int getCount() {
			return disks.size();
		}

		@Override
		public Object getItem(int position) {
			return disks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return disks.get(position).id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NetworkDiskListActivity.this).inflate(R.layout.network_disk_list_item, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.file_name);
			TextView uploadTimeView = (TextView) convertView.findViewById(R.id.file_uploadtime);
			title.setText(disks.get(position).file_name);
			String time = "";
			try {
				// If formatting fails, the time is left blank.
				time = dateFormat.format(new Date(disks.get(position).upload_time));
			} catch (Exception e) {
			}
			uploadTimeView.setText(time);
			Button downloadBtn = (Button) convertView.findViewById(R.id.downloadBtn);
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one download at a time: a press is ignored while the progress dialog is
					// showing.
					if (dialog == null || dialog.isShowing() == false) {
						final DiskRet disk = disks.get(position);
						new Thread() {
							public void run() {
								// Names that would resolve outside the download folder are dropped
								// before any path is built.
								if (!isInDownloadFolder(disk.file_name)) {
									return;
								}
								String fileURL = URLDecoder.decode(disk.file_url);
								try {
									// Recorded before the download starts, so cancel and onDestroy
									// can delete this file.
									deletefile = mApp.getWorkspaceDownload().getAbsolutePath() + "/" + disk.file_name;
								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.i("***********download_fileurl**************", fileURL + "");
								fileHelper.down_file(fileURL, mApp.getWorkspaceDownload().getAbsolutePath(), disk.file_name);
							}
						}.start();
					}
				}
			});
			return convertView;
		}
	}

}
