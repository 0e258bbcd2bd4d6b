/*
 * Runs as a list screen that shows one folder at a time: a "../" row when there is a parent
 * folder, then the folder's entries sorted by path. Tapping a folder opens it. Tapping a file
 * either sets RESULT_OK with its absolute path and finishes, or, with OPEN, starts a viewer. The
 * rows and the files are kept as parallel lists, so a row's position is also its index into
 * mFiles.
 */
package com.telnenix.android.school.widget;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders from START_PATH. A tapped file is handed back as RESULT_PATH, or opened by
 * the app for its type when OPEN is set; with CAN_SELECT_DIR a long tap hands back a folder.
 * "theme" is the style to show it in.
 */
public class FileDialog extends ListActivity {

	private File mDir;
	/**
	 * Entry 0 is the parent folder whenever showDir added a "../" row.
	 */
	private final List<File> mFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra("theme", 0);
		if (theme != 0) {
			// Set before super.onCreate so the theme applies to the views that are created next.
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		String start = getIntent().getStringExtra("START_PATH");
		showDir(new File(start == null ? "/" : start));
		if (getIntent().getBooleanExtra("CAN_SELECT_DIR", false)) {
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					File f = mFiles.get(position);
					// A long tap on the "../" row or on a file does nothing. Returning true
					// consumes the long tap either way, so no ordinary click follows it.
					if (f.isDirectory() && !f.equals(mDir.getParentFile())) {
						returnPath(f);
					}
					return true;
				}
			});
		}
	}

	private void showDir(File dir) {
		mDir = dir;
		((TextView) findViewById(R.id.file_dialog_path)).setText(dir.getAbsolutePath());
		mFiles.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			mFiles.add(dir.getParentFile());
			names.add("../");
		}
		// listFiles returns null for a folder that cannot be read, and then only the "../" row is
		// listed.
		File[] list = dir.listFiles();
		if (list != null) {
			// File ordering compares path names, so folders and files appear mixed together in
			// name order.
			Arrays.sort(list);
			for (File f : list) {
				mFiles.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = mFiles.get(position);
		if (f.isDirectory()) {
			showDir(f);
		} else if (getIntent().getBooleanExtra("OPEN", false)) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileExtension(f.getName()));
			try {
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), type == null ? "*/*" : type));
			} catch (Exception e) {
				Toast.makeText(this, R.string.file_dialog_no_app, Toast.LENGTH_SHORT).show();
			}
		} else {
			returnPath(f);
		}
	}

	private void returnPath(File f) {
		setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", f.getAbsolutePath()));
		finish();
	}
}
