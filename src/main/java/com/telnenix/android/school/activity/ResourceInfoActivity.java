/*
 * Shows the details of one resource, whose id comes from the launching intent, and lets the user
 * download its file. onCreate asks the task manager for the details. onUpdate sends result 57 to
 * onSucced, which stores info and fills the text views. The download button calls downFile, which
 * starts a thread that calls FileHelper.down_file. The handler given to FileHelper drives a
 * progress dialog according to each message code. Cancelling the download or destroying the
 * activity sets mIsStop and deletes the partly written file whose path is kept in deletefile.
 */
package com.telnenix.android.school.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.ResourceInfo;
import com.telnenix.android.school.task.shequ.GetResourcesInfoTask;
import com.telnenix.android.school.utils.FileHelper;
import com.telnenix.android.school.utils.FileUtil;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 资源信息页面
 */

public class ResourceInfoActivity extends SchoolActivity {
	private int resId;
	private View mProgressBar;
	private CommonRet<ResourceInfo> info;
	private TextView fileTitle;
	private TextView resDesc;
	private TextView resGrade;
	private TextView resSubject;
	private TextView resVersion;
	private TextView resUploadtime;
	private TextView resView;
	private TextView resDownload;
	private TextView resSize;
	private FileHelper fileHelper;
	/**
	 * Used to format upload_time, for example a time of 0 gives "1970年01月01日  08:00:00" in a UTC+8
	 * zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss"); 
	private static final int MESSAGE_HTTPEXCEPTION = 100;
	/**
	 * Static, so every instance shares this path, which is the file most recently started by
	 * downFile.
	 */
	private static String deletefile = "";
	private ProgressDialog dialog;
	/**
	 * Set in onDestroy so that messages arriving afterwards do not touch views or dialogs.
	 */
	private boolean mDestroyed = false;
	
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message codes: 0 opens the dialog, 1 and 2 update progress, 3 reports success, 4
			// closes the dialog, and MESSAGE_HTTPEXCEPTION reports a network error.
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
			case 0: // 开始下载
				// Clears a stop flag left by an earlier cancel, so the new download is not stopped
				// at once.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(ResourceInfoActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在下载");
				dialog.setCancelable(false);
				dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									FileUtil.deleteFile(deletefile);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
								fileHelper.mIsStop = true;
								// The listener's parameter hides the field, so the field is
								// cleared through the outer instance; a new download can then
								// start.
								ResourceInfoActivity.this.dialog = null;
							}
						});
				dialog.show();
				break;
			case 1:// 获取下载进度
				if(dialog != null){
					dialog.isShowing();
				}
			// Case 1 has no break and falls into this case, so both codes set the bar to the bytes
			// counted so far.
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.setProgress(fileHelper.downLoadFileSize);
				}
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(ResourceInfoActivity.this, "下载成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case MESSAGE_HTTPEXCEPTION:
				Toast.makeText(ResourceInfoActivity.this, "网络错误", Toast.LENGTH_SHORT)
						.show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			}

			super.handleMessage(msg);
		};
	};

	private View.OnClickListener mOnRightClck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downFile();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_info_main);
		setRightButton(R.string.download, mOnRightClck);
		setTitle("详情");
		mProgressBar = findViewById(R.id.progress_container);
		// The id is read as a long, defaulting to 0, and narrowed to int.
		resId = (int) getIntent().getLongExtra("id", 0);
		initTextView();
		// The helper keeps this handler to report download progress back to the UI thread.
		fileHelper = new FileHelper(mhandler);
		mProgressBar.setVisibility(View.VISIBLE);
		doGetDetail();
	}

	void initTextView(){
		fileTitle = (TextView) findViewById(R.id.file_title);
		resDesc = (TextView) findViewById(R.id.res_desc);
		resGrade = (TextView) findViewById(R.id.res_grade);
		resSubject = (TextView) findViewById(R.id.res_subject);
		resVersion = (TextView) findViewById(R.id.res_version);
		resUploadtime = (TextView) findViewById(R.id.res_uploadtime);
		resView = (TextView) findViewById(R.id.res_view);
		resDownload = (TextView) findViewById(R.id.res_download);
		resSize = (TextView) findViewById(R.id.res_size);
	}
	private void setupViews(){
		// Nothing happens until a successful result has been stored, so the spinner stays visible
		// after a failed request.
		if(info != null && info.obj != null){
			mProgressBar.setVisibility(View.GONE);
			ResourceInfo ri = info.obj;
			fileTitle.setText(ri.res_name);
			resDesc.setText(ri.res_info);
			resGrade.setText(ri.grade);
			resSubject.setText(ri.subject);
			resVersion.setText(ri.version);
			String time  = "";
			try{
				// If formatting throws, the field shows an empty string.
				time = dateFormat.format(new Date(ri.upload_time));
			}catch(Exception e){
				
			}
			resUploadtime.setText(time);
			resView.setText(ri.view_count+"");
			resDownload.setText(ri.down_count+"");
			resSize.setText(ri.res_size);
			
		}
	}
	/**
	 * 请求资源详情
	 */
	private void doGetDetail() {
		mProgressBar.setVisibility(View.VISIBLE);
		getTaskManager().getResourcesInfo(resId);
	}
	
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// 57 is the request code for the details request started in doGetDetail.
		case 57: // 资源详情请求
		{
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		}
		break;
		}
	}
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		fileHelper.mIsStop = true;
		// Drops queued progress messages so that none run against the activity after it is
		// destroyed.
		mhandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// A dialog that is still showing means the download did not finish, so its partial
			// file is removed.
			FileUtil.deleteFile(deletefile);
		}
		dialog = null;
		super.onDestroy();
		getTaskManager().stopTask(GetResourcesInfoTask.class);
	}
	private void onSucced(BaseData data) {
		info = (CommonRet<ResourceInfo>)data;
		setupViews();
	}
	
	/**
	 * 下载文件
	 * */
	private void downFile() {
		if (info != null && info.obj != null) {
				if (info.obj.remote_res_url == null) {
					Toast.makeText(this, "资源文件不存在", Toast.LENGTH_SHORT).show();
				} else {
					// While the progress dialog is showing, a second tap does nothing, which
					// prevents two downloads running at once.
					if (dialog != null && dialog.isShowing()) {
					} else {
						// The download runs off the UI thread, and progress comes back only
						// through mhandler.
						new Thread() {
							public void run() {
								String fileURL = URLDecoder.decode(
										info.obj.remote_res_url);
								Log.i("***********download_fileurl**************",
										"" + fileURL);
								String dir = mApp.getWorkspaceDownload().getAbsolutePath();
								// The name is the resource name plus the extension of the decoded
								// URL, for example "Unit 1" and ".../a.pdf" give "Unit 1.pdf".
								String name = toFileName(info.obj.res_name
										+ "." + FileUtil.getFileExtension(fileURL));
								// Recorded before downloading so that cancelling or onDestroy can
								// delete the partial file.
								deletefile = new File(dir, name).getAbsolutePath();
								fileHelper.down_file(
												fileURL,
												dir,
												name);
							}
						}.start();
					}
				}
		}
	}

	/**
	 * 将资源名转换为下载目录中的单个文件名
	 */
	private static String toFileName(String name) {
		// Separators would otherwise create subdirectories, so "a/b\c.doc" becomes "a_b_c.doc".
		return name.replace('/', '_').replace('\\', '_');
	}
}
