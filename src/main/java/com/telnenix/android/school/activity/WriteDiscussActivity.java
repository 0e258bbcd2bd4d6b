/*
 * Composes a new discussion post, or a forward of an existing one when the forward id is non-zero,
 * for the class id in the intent. Picking a picture copies it from the gallery into a local photo
 * file and compresses it. With a picture, sending first uploads it (46), and that reply's file
 * name goes into the post request (45). Without a picture the post goes out directly. The progress
 * view stays up until the post's reply or a failed upload; success finishes with RESULT_OK.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.utils.BitmapUtil;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.UIUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Writes a discussion for a class, or forwards one (forward id not 0). A chosen picture is
 * uploaded first (46), and the name the server gives it goes with the post (45).
 */
public class WriteDiscussActivity extends SchoolActivity {
	private static final String EXTRAS_FORWARD_ID = "extras_forward_id";
	private static final String EXTRAS_CLASS_ID = "extras_class_id";
	private static final int REQUEST_PICK = 1;

	/**
	 * 0 means a new post; any other value is the id of the post being forwarded.
	 */
	private long mForwardId;
	private long mClassId;
	/**
	 * Absolute path of the local copy, null until a pick succeeds; a later pick replaces it.
	 */
	private String mImagePath;
	private EditText mTitleEdit;
	private EditText mContentEdit;
	private View mProgressBar;

	/**
	 * Builds the start intent; pass 0 as forwardId for a new post.
	 */
	public static Intent getIntent(Context from, long forwardId, long classId) {
		Intent intent = new Intent(from, WriteDiscussActivity.class);
		intent.putExtra(EXTRAS_FORWARD_ID, forwardId);
		intent.putExtra(EXTRAS_CLASS_ID, classId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_discuss);
		mForwardId = getIntent().getLongExtra(EXTRAS_FORWARD_ID, 0);
		mClassId = getIntent().getLongExtra(EXTRAS_CLASS_ID, 0);
		setTitle(mForwardId == 0 ? R.string.new_discuss : R.string.forward_discuss);
		mTitleEdit = (EditText) findViewById(R.id.title_edit);
		mContentEdit = (EditText) findViewById(R.id.input_comment);
		mProgressBar = findViewById(R.id.progress_container);
		findViewById(R.id.content_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
			}
		});
		setRightButton(R.string.send, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without data leaves any earlier picture in place.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
			try {
				// Make sure the photo directory exists before a file is created in it.
				FileUtil.checksdfilepath(FileUtil.PHOTO);
				File file = new File(FileUtil.PHOTO, FileUtil.getfilename() + ".jpg");
				// The gallery answers with a content URI, so the bytes are read through the
				// content resolver; try-with-resources closes both streams even when the copy
				// throws.
				try (InputStream in = getContentResolver().openInputStream(data.getData());
						FileOutputStream out = new FileOutputStream(file)) {
					FileUtil.copy(in, out);
				}
				// Compress the copied file before its path is recorded, so the upload sends the
				// compressed file.
				BitmapUtil.compress(file, 480, 60);
				mImagePath = file.getAbsolutePath();
				((ImageView) findViewById(R.id.content_image)).setImageURI(android.net.Uri.fromFile(file));
			} catch (Exception e) {
				// An exception before mImagePath is assigned leaves the earlier choice, if any, in
				// place.
				UIUtilities.showToast(this, R.string.pick_image_failed);
			}
		}
	}

	private void send() {
		// A new post needs non-blank content, while a forward may go with empty content.
		if (mForwardId == 0 && TextUtils.isEmpty(mContentEdit.getText().toString().trim())) {
			UIUtilities.showToast(this, R.string.comment_content_null);
			return;
		}
		// Hidden again in onUpdate once the post's reply or a failed upload arrives.
		mProgressBar.setVisibility(View.VISIBLE);
		if (mImagePath != null) {
			getTaskManager().uploadDiscussImage(mImagePath, mClassId);
		} else {
			write(null);
		}
	}

	private void write(String picName) {
		getTaskManager().writeDiscuss(mTitleEdit.getText().toString(), mContentEdit.getText().toString(),
				mClassId, picName, mForwardId, getAccount().getUserName());
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// A successful upload chains straight into the post and keeps the progress view up; a
		// failed one falls through to hide it and report the error.
		if (what == 46) {
			if (successed) {
				// The server's name for the uploaded picture comes in the Result extras and
				// becomes picName.
				write(((Result) data).getExtras());
				return;
			}
		} else if (what != 45) {
			return;
		}
		// Reached for every reply 45 and for a failed reply 46.
		mProgressBar.setVisibility(View.GONE);
		if (!successed) {
			onRequestFail(data);
		} else {
			UIUtilities.showToast(this, R.string.discuss_sent);
			setResult(RESULT_OK);
			finish();
		}
	}
}
