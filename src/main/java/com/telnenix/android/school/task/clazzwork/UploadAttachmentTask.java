/*
 * Uploads an attachment by authenticated POST to attachment/upload; a file path put under the
 * upload key makes the body multipart, and Gson reads the JSON reply into an Attachment.
 */
package com.telnenix.android.school.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.telnenix.android.school.data.clazzwork.Attachment;

public class UploadAttachmentTask extends BaseClazzWorkRequestTask<Attachment> {

	public UploadAttachmentTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "attachment/upload";
	}

	@Override
	protected Attachment onHandleResponse(String response) throws Exception {
		return gson.fromJson(response, new TypeToken<Attachment>() { }.getType());
	}

}
