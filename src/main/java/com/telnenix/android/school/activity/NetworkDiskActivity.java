/*
 * Hosts the personal network disk screen: a title bar with back and upload buttons, and a sliding
 * menu whose body shows one embedded NetworkDiskListActivity at a time. Each changeTabN handler,
 * and showDefaultTab at creation, starts the list activity through the local activity manager with
 * a category id and label, then swaps its decor view into the sliding body. The upload button
 * opens FileDialog for a result. onActivityResult clears the in-progress flag and, if the chosen
 * path still exists, starts an HttpMultipartPost upload for it.
 */
package com.telnenix.android.school.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.utils.HttpMultipartPost;
import com.telnenix.android.school.widget.FileDialog;
import com.telnenix.android.school.widget.SlidingMenuView;

import java.io.File;

public class NetworkDiskActivity extends ActivityGroup {
	private TextView leftButton, rightButton;
	private TextView centerView;
	/**
	 * Request code that onActivityResult matches to recognise the FileDialog result.
	 */
	private static final int REQUEST_EX = 1;
	private String uploadFilePath;
	private Boolean upload_flag = false;// 参数标记 表示如果有了upload_flag有了标记 就不执行选择文件了
	private HttpMultipartPost post;
	private SlidingMenuView slidingMenuView;
	private ViewGroup tabcontent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.network_disk);
		centerView = (TextView) findViewById(R.id.title_name);
		leftButton = (TextView) findViewById(R.id.title_btn_left);
		rightButton = (TextView) findViewById(R.id.title_btn_right_text2);
		centerView.setText(R.string.personal_network_disk);
		leftButton.setText(R.string.back);
		rightButton.setText(R.string.upload);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stays true until onActivityResult runs, so repeated taps while the
				// picker is opening or open do not launch a second picker.
				if (upload_flag == false) {
					upload_flag = true;
					Intent intent = new Intent(getBaseContext(), FileDialog.class);
					// FileDialog starts browsing at the external storage root and may return a
					// directory as well as a file.
					intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
					intent.putExtra("CAN_SELECT_DIR", true);
					startActivityForResult(intent, REQUEST_EX);// 启动FileDialog界面，并获取返回值
				}
			}
		});

		slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
		// The tab container is inside the sliding menu view, so it is looked up from that view; it
		// must be set before showDefaultTab runs below.
		tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);

		showDefaultTab();
	}
	
	public void hideMenu(View view){
		slidingMenuView.scrollRight();
	}
	
	public void showMenu(View view){
		slidingMenuView.scrollLeft();
	}
	
	/**
	 * The changeTabN methods differ only in the fileId extra, the label resource and the id
	 * string. The id "N" names this category's embedded activity in the local activity manager.
	 * The container is emptied before the view is added, so only one category's list is shown.
	 */
	public void changeTab0(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",0);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_0));
		 View v = this.getLocalActivityManager().startActivity("0", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	public void changeTab1(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",1);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_1));
		 View v = this.getLocalActivityManager().startActivity("1", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	public void changeTab2(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",2);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_2));
		 View v = this.getLocalActivityManager().startActivity("2", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	public void changeTab3(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",3);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_3));
		 View v = this.getLocalActivityManager().startActivity("3", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	public void changeTab4(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",4);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_4));
		 View v = this.getLocalActivityManager().startActivity("4", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	public void changeTab5(View view){
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",5);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_5));
		 View v = this.getLocalActivityManager().startActivity("5", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}
	
	/**
	 * Does the same work as changeTab0 and uses the same id "0", so a later tap on tab 0 refers to
	 * the same embedded activity.
	 */
	void showDefaultTab() {
		 Intent i=new Intent(this,NetworkDiskListActivity.class);
		 i.putExtra("fileId",0);
		 i.putExtra("fileStr", getResources().getString(R.string.disk_file_0));
		 View v = this.getLocalActivityManager().startActivity("0", i).getDecorView();
		 tabcontent.removeAllViews();
		 tabcontent.addView(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared first for any request or result code, cancel included, so the upload button
		// works again once the picker closes.
		upload_flag = false;
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EX) {
			uploadFilePath = data.getStringExtra("RESULT_PATH");
			File f = new File(uploadFilePath);
			// The file may have been removed between selection and return; a missing path only
			// shows a toast.
			if (f.exists()) {
				// 上传到服务器
				post = new HttpMultipartPost(NetworkDiskActivity.this, uploadFilePath);
				// The upload starts with this activity passed as its context; the post object is
				// kept in a field.
				post.execute();
			} else {
				Toast.makeText(NetworkDiskActivity.this, "文件已经不存在了", Toast.LENGTH_LONG).show();
			}
		}

	}

}
