/*
 * Gets one image from the camera or the gallery, copies and compresses it into the app's photo
 * folder, shows a preview, and uploads it either as the user's avatar or into a photo album. The
 * intent's action picks the mode, and its "type" extra picks the source, which opens as soon as
 * the activity is created. onActivityResult handles request codes 1 (camera), 2 (gallery) and 3
 * (album choice). saveImage sets mfilename, and setImageView and sendAvatar read it. onUpdate
 * reports the upload result and always finishes the activity.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.Album;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.task.shequ.UploadAvatarTask;
import com.telnenix.android.school.utils.BitmapUtil;
import com.telnenix.android.school.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 照片上传部分
 */
public class SendPhotoActivity extends SchoolActivity implements View.OnClickListener {
	/**
	 * Set by the album picker (request 3); while null, the upload uses the "albumid" intent extra.
	 */
	Album album;
	private Button cancle_button;
	private Button change_photo_album;
	private Button upload_button;
	private ImageView imageView;
	private TextView photo_album_name;
	private TextView photo_album_name_label;
	private EditText editText;
	private boolean uploading;
	/**
	 * mfilename names the copied image in FileUtil.PHOTO; it stays null until a save succeeds and
	 * is reset to null when one fails, which stops both preview and upload.
	 */
	private String action, mfilename;
	private int phototype = 0;// 0代表拍照，1代表从相册获取
	private String mAlbumName;
	private View mProgressBar;
	static final String TAG = "SendPhotoActivity";
	/**
	 * The camera writes to this fixed file, saveImage copies it under a new name, and onDestroy
	 * deletes it.
	 */
	protected File sdcardTempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);
		setTitle("上传图片");
		mProgressBar = findViewById(R.id.progress_container);
		
		photo_album_name = (TextView) findViewById(R.id.photo_album_name);
		editText = (EditText) findViewById(R.id.editText);
		change_photo_album = (Button) findViewById(R.id.change_photo_album);
		imageView = (ImageView) findViewById(R.id.imageView);

		upload_button = (Button) findViewById(R.id.upload_button);
		
		photo_album_name_label = (TextView) findViewById(R.id.photo_album_name_label);
		cancle_button = (Button) findViewById(R.id.cancle_button);
		
		upload_button.setOnClickListener(this);
		change_photo_album.setOnClickListener(this);
		cancle_button.setOnClickListener(this);
		
		FileUtil.checksdfilepath(FileUtil.PHOTO);
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");

		action = getIntent().getAction();
		phototype = getIntent().getIntExtra("type", 0);
		mAlbumName = getIntent().getStringExtra("albumname");
		// A type other than 0 or 1 opens no source, so no image is ever saved.
		if (phototype == 0) {
			starttakepictrue();
		} else if (phototype == 1) {
			Intent photointent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photointent, 2);
		}
		
		// In avatar mode the album name, album switch and caption are hidden, because an avatar
		// upload sends only the image path and user id.
		if ("com.telnenix.android.school.photo.avatar".equals(action)) {
			photo_album_name_label.setVisibility(View.INVISIBLE);
			photo_album_name.setVisibility(View.INVISIBLE);
			change_photo_album.setVisibility(View.GONE);
			editText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void starttakepictrue() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			Uri imageUri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera is told to write into sdcardTempFile, which is why request 1 reads the
			// image from that file and not from the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("android.intent.extra.videoQuality", 0);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult");
		// A result that is not RESULT_OK, such as a cancelled camera or picker, is ignored and
		// does not reach super.
		if (resultCode == RESULT_OK) {
			if (1 == requestCode) {
				Log.d(TAG, "take photo success");
				saveImage(Uri.fromFile(sdcardTempFile));
				setImageView();
				photo_album_name.setText(mAlbumName);
			} else if (2 == requestCode) {
				saveImage(data.getData());
				setImageView();
				photo_album_name.setText(mAlbumName);
			} else if (3 == requestCode) {
				album = (Album) data.getSerializableExtra("album");
				photo_album_name.setText(album.getName());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void saveImage(Uri uri) {
	
		try {
			// Each save uses a fresh name from FileUtil.getfilename(), so every selected image
			// gets its own file and only the temp file is shared.
			mfilename = FileUtil.getfilename() + ".jpg";
			File ImgSrc = new File(FileUtil.PHOTO, mfilename);
			// try-with-resources closes both streams before compression starts, and closes them
			// even when the copy throws.
			try (InputStream myInput = getContentResolver().openInputStream(uri);
					FileOutputStream myOutput = new FileOutputStream(ImgSrc)) {
				FileUtil.copy(myInput, myOutput);
			}
			// 压缩图片
			BitmapUtil.compress(ImgSrc, "com.telnenix.android.school.photo.avatar".equals(action) ? 120 : 480, 60);
			// Returning here skips the reset below, so mfilename keeps its value only when copy
			// and compression both complete.
			return;
		} catch (FileNotFoundException e) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mfilename = null;
	}

	private void setImageView() {

		if (mfilename != null) {
			try {
				FileInputStream fis = new FileInputStream(FileUtil.PHOTO + "/" + mfilename);

				Bitmap bitmap = BitmapFactory.decodeStream(fis);

				// The whole file is decoded and then cut down to a 240 by 240 preview.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 240, 240);
				imageView.setImageBitmap(bitmap);
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The uploading flag blocks a second upload until onUpdate clears it, although the progress
	 * view is shown on every click once an image is ready.
	 */
	private void sendAvatar() {

		if (mfilename == null) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_LONG).show();
			return;
		}

		mProgressBar.setVisibility(View.VISIBLE);

		if (!uploading) {
			uploading = true;

			setImageView();
			if ("com.telnenix.android.school.photo.avatar".equals(action)) {
				// The avatar path is FileUtil.PHOTO plus the separator plus mfilename; the only
				// other value sent is the user id as text.
				getTaskManager().uploadAvatarImage(FileUtil.PHOTO + File.separator + mfilename, getAccount().getUserId() + "");
			} else {
				long aid;
				if (album == null) {
					// aid is -1 when no album was picked and the intent carries no "albumid"
					// extra.
					aid = getIntent().getLongExtra("albumid", -1);
				} else {
					aid = album.getId();
				}
				Log.i("********album_id***********", aid + "");
				// The album id fills two argument positions, followed by the caption, the class id
				// and the user name.
				getTaskManager().uploadPhotoImage(FileUtil.PHOTO + File.separator + mfilename,
						String.valueOf(aid), String.valueOf(aid), editText.getText().toString(),
						getAccount().getClassId() + "", getAccount().getUserName());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_photo_album:
			Intent intent = new Intent("com.telnenix.android.school.photo.selectalbum");
			startActivityForResult(intent, 3);
			break;
		case R.id.upload_button:
			sendAvatar();
			break;
		case R.id.cancle_button:
			finish();
			break;
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Cleared before the switch, so any update, even one with an unhandled code, allows
		// another upload.
		uploading = false;
		switch (what) {
		case 58:
			// A failure on either code shows a toast and finishes with RESULT_CANCELED, so a retry
			// needs a new launch of this screen.
			if (!successed) {
				onRequestFail(data);
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			} else {
				onSuccedAvatar(data);
			}
			break;
		case 59:
			if (!successed) {
				onRequestFail(data);
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			} else {
				onSuccedPhoto(data);
			}
			break;
		}
	}

	private void onSuccedAvatar(BaseData data) {
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	private void onSuccedPhoto(BaseData data) {
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FileUtil.deleteFile(sdcardTempFile.getAbsolutePath());
		// Stops any running UploadAvatarTask, so an avatar upload does not continue after the
		// screen is gone.
		getTaskManager().stopTask(UploadAvatarTask.class);
	}
}
