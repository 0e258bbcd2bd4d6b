/*
 * Lists every .jpg, .jpeg and .png file found by walking the public DCIM and Pictures folders and
 * all their subfolders, then lets the user tick several rows in a multiple-choice list. The list
 * is filled once in onCreate, before the adapter is set. mPics and the list's checked positions
 * share indexes, and chosen() relies on that to turn ticks back into paths. A tick that would pass
 * the limit is undone on the spot with a toast.
 */
package com.ralsarex.mobile72.gx.utils.multipic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to "choose_pic_max" pictures among the device's camera and picture folders; "确定"
 * hands their paths back in the "pic_result" extra.
 */
public class ImgFileListActivity extends BaseActivity {

	private final ArrayList<String> mPics = new ArrayList<String>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		// Without the extra, the limit is 1.
		final int max = getIntent().getIntExtra("choose_pic_max", 1);
		((TextView) findViewById(R.id.title_name)).setText(R.string.choose_pic_title);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		mList = (ListView) findViewById(R.id.listview);
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mPics));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click has already ticked the row, so the count includes it: with max 3, a
				// fourth tick gives 4 > 3 and that row is unticked again. Unticking never trips
				// this.
				if (chosen().size() > max) {
					mList.setItemChecked(position, false);
					Toast.makeText(ImgFileListActivity.this, getString(R.string.choose_pic_max, max), Toast.LENGTH_SHORT).show();
				}
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("pic_result", chosen()));
				finish();
			}
		});
	}

	private ArrayList<String> chosen() {
		ArrayList<String> list = new ArrayList<String>();
		// Positions missing from the array read as false, so rows never touched count as unticked.
		SparseBooleanArray checked = mList.getCheckedItemPositions();
		for (int i = 0; i < mPics.size(); i++) {
			if (checked.get(i)) {
				list.add(mPics.get(i));
			}
		}
		return list;
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, and such a folder is skipped.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// The name is lower-cased so extensions match in any case, such as IMG.JPG.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mPics.add(f.getAbsolutePath());
			}
		}
	}
}
