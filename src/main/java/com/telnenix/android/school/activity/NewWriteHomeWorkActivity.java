/*
 * Gathers a homework message: text with a live count of characters left, receivers and send mode
 * from the contact picker, a subject, and pictures picked from the gallery that can be pruned in
 * the review screen. Sending checks the text, the receivers and the subject, shows the sending
 * dialog, then runs a chain driven by onUpdate. Each picture is uploaded in turn and the name
 * returned for it collected; once all are uploaded the message is sent with those names joined by
 * commas. Any failure dismisses the dialog and ends the chain, and success returns RESULT_OK.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.data.Subject;
import com.telnenix.android.school.task.network.RequestUtils;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

import java.util.ArrayList;

/**
 * 写作业界面：选收件人、选科目、加图片（可预览删除），图片逐张上传后随作业发送
 */
public class NewWriteHomeWorkActivity extends SchoolActivity {

	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int REQUEST_RECEIVER = 1;
	private static final int REQUEST_SUBJECT = 2;
	private static final int REQUEST_PICTURE = 3;
	private static final int REQUEST_REVIEW = 4;

	private int mSmsType;
	private int mSendMode;
	/**
	 * Read from the sms_content_limit_number resource; the counter shows this minus the current
	 * length and goes negative when the text is longer.
	 */
	private int mLimitNumber;
	private String mReceiverIds;
	private String mReceiverNames;
	private Subject mSubject;
	/**
	 * Local paths of the pictures to send, in upload order.
	 */
	private ArrayList<String> mPictures = new ArrayList<String>();
	/**
	 * Names returned for pictures already uploaded; its size is the index of the next picture to
	 * upload, so it is cleared before each send.
	 */
	private ArrayList<String> mPicNames = new ArrayList<String>();

	private EditText mSmsEditText;
	private TextView mLimitNumberView;
	private TextView mReceiversView;
	private TextView mSubjectView;
	private TextView mPicturesView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_write_homework);
		// Sms type 10 and send mode 0 are used when the caller passes none; the contact picker may
		// later replace the send mode.
		mSmsType = getIntent().getIntExtra("mSmsType", 10);
		mSendMode = getIntent().getIntExtra("sendMode", 0);
		setTitle(R.string.send_student_homework);
		setRightButton(R.string.send, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSend();
			}
		});

		mLimitNumber = getResources().getInteger(R.integer.sms_content_limit_number);
		mLimitNumberView = (TextView) findViewById(R.id.textView_limit_number);
		mSmsEditText = (EditText) findViewById(R.id.editText_sms_content);
		mSmsEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {
				mLimitNumberView.setText(String.valueOf(mLimitNumber - s.length()));
			}
		});
		mReceiversView = (TextView) findViewById(R.id.receiver);
		mSubjectView = (TextView) findViewById(R.id.homework_subject);
		mPicturesView = (TextView) findViewById(R.id.homework_pictures);

		findViewById(R.id.receiver_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewWriteHomeWorkActivity.this, NewSmsContactsActivity.class);
				i.putExtra("mSmsType", mSmsType);
				startActivityForResult(i, REQUEST_RECEIVER);
			}
		});
		mSubjectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(NewWriteHomeWorkActivity.this,
						SelectSubjectActivity.class), REQUEST_SUBJECT);
			}
		});
		findViewById(R.id.homework_add_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, REQUEST_PICTURE);
			}
		});
		mPicturesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The review screen opens only when at least one picture has been added.
				if (!mPictures.isEmpty()) {
					Intent i = new Intent(NewWriteHomeWorkActivity.this, PictureReviewActivity.class);
					i.putStringArrayListExtra(PictureReviewActivity.RES, mPictures);
					startActivityForResult(i, REQUEST_REVIEW);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results skip everything, including the picture count refresh at the
		// end.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_RECEIVER:
			// The contact picker returns ids and names as serializable strings; the send mode
			// keeps its old value when the picker returns none.
			mReceiverIds = (String) data.getExtras().getSerializable(NewSmsContactsActivity.RECEIVER_ID_RESULT);
			mReceiverNames = (String) data.getExtras().getSerializable(NewSmsContactsActivity.RECEIVER_NAME_RESULT);
			mSendMode = data.getIntExtra("sendMode", mSendMode);
			mReceiversView.setText(mReceiverNames);
			break;
		case REQUEST_SUBJECT:
			mSubject = (Subject) data.getSerializableExtra(SelectSubjectActivity.SUBJECT_RESULT);
			mSubjectView.setText(mSubject.getName());
			break;
		case REQUEST_PICTURE:
			// A picked image whose path cannot be resolved is left out without a message.
			String path = getPath(data.getData());
			if (path != null) {
				mPictures.add(path);
			}
			break;
		case REQUEST_REVIEW:
			// The review screen returns the pictures that were kept, replacing the whole list.
			mPictures = data.getStringArrayListExtra("pic_result");
			break;
		}
		// Runs after every result that gets this far, so the count shown follows mPictures.
		mPicturesView.setText(getString(R.string.homework_picture_count, mPictures.size()));
	}

	/** 图库返回的 Uri 转成文件路径 */
	private String getPath(Uri uri) {
		// File URIs give their path directly; others are looked up through the MediaStore DATA
		// column, which leaves null when the query returns no row.
		if (uri == null || "file".equals(uri.getScheme())) {
			return uri == null ? null : uri.getPath();
		}
		String path = null;
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		return path;
	}

	private void startSend() {
		// The checks run in this order, so only the first missing item is reported.
		if (TextUtils.isEmpty(mSmsEditText.getText())) {
			UIUtilities.showToast(this, R.string.sms_content_null);
		} else if (TextUtils.isEmpty(mReceiverIds)) {
			UIUtilities.showToast(this, R.string.please_choose_contact);
		} else if (mSubject == null) {
			UIUtilities.showToast(this, R.string.please_choose_subject);
		} else {
			showDialog(NewWriteSmsActivity.SendingDialogFragment.class);
			mPicNames.clear();
			sendNext();
		}
	}

	/** 先逐张上传图片，全部上传后再发送作业 */
	private void sendNext() {
		// With two pictures, sendNext uploads picture 0; its reply adds a name and calls sendNext
		// again, which uploads picture 1; after the second reply both lists have size 2 and the
		// homework itself is sent.
		if (mPicNames.size() < mPictures.size()) {
			mTaskManager.uploadDiscussImage(mPictures.get(mPicNames.size()), getAccount().getClassId());
			return;
		}
		RequestUtils.SendSmsBuilder builder = new RequestUtils.SendSmsBuilder();
		builder.setSmsType(mSmsType);
		builder.setSendMode(mSendMode);
		builder.setSenderId(getAccount().getUserId());
		builder.setReceiverIds(mReceiverIds);
		builder.setReceivedClassIds("");
		// The subject name is put in 【】 brackets ahead of the text, so the subject Math and the
		// text "page 5" give 【Math】page 5.
		builder.setContent("【" + mSubject.getName() + "】" + mSmsEditText.getText());
		builder.setSendTime(DateUtils.nowToString(DateUtils.FORMAT_SEND_SMS));
		Bundle params = builder.build();
		// With no pictures this is the empty string.
		params.putString("picname", TextUtils.join(",", mPicNames));
		mTaskManager.sendSms(params);
	}

	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		// Code 46 is the reply to a picture upload and code 10 the reply to the send, as the
		// branches below handle them.
		if (what != 10 && what != 46) {
			return;
		}
		if (!successed) {
			dismissDialog(NewWriteSmsActivity.SendingDialogFragment.class);
			L.e(this, "send homework fail");
			onRequestFail(result);
		} else if (what == 46) {
			// The upload reply's extras hold the name for the uploaded picture; adding it moves
			// sendNext on to the next picture.
			mPicNames.add(((Result) result).getExtras());
			sendNext();
		} else {
			dismissDialog(NewWriteSmsActivity.SendingDialogFragment.class);
			UIUtilities.showToast(this, R.string.sms_send_succed);
			setResult(RESULT_OK);
			finish();
		}
	}
}
