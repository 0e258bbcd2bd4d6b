/*
 * Runs as an AsyncTask: the dialog opens on the UI thread before the work starts, and the upload
 * and JSON parsing run in the background. The outcome comes back as a string, which onPostExecute
 * turns into one toast after closing the dialog. A null string means success. Any exception, a
 * parse failure included, becomes the network-unavailable text rather than a server description.
 */
package com.telnenix.android.school.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Uploads one file to the network disk (community API disk/upload, multipart: the file, the
 * access token, folder 0) behind a progress dialog, then tells the result in a toast: the server's
 * error description on a refusal.
 */
public class HttpMultipartPost extends AsyncTask<Void, Void, String> {

	private final Activity mActivity;
	private final String mPath;
	private ProgressDialog mDialog;

	public HttpMultipartPost(Activity activity, String path) {
		mActivity = activity;
		mPath = path;
	}

	@Override
	protected void onPreExecute() {
		// Kept in a field because onPostExecute, back on the UI thread, must dismiss it.
		mDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.disk_uploading));
	}

	/** Returns null on success, else the message to show. */
	@Override
	protected String doInBackground(Void... params) {
		try {
			File file = new File(mPath);
			HttpPost post = new HttpPost("http://" + Consts.host() + "/api/disk/upload");
			// The text parts are UTF-8, and the file part is sent as raw octets under the file's
			// own name.
			post.setEntity(MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.setCharset(java.nio.charset.Charset.forName("UTF-8"))
					.addTextBody("access_token", String.valueOf(SchoolApp.getInstance().getSQAccessToken()))
					.addTextBody("folder_id", "0")
					.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM, file.getName()).build());
			HttpResponse response = HttpExecuter.executePost(post);
			JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			// The answer counts as failed only when it has an error key; its description, or ""
			// when that is absent, follows the failure prefix in the toast.
			return json.has("error") ? json.optString("error_description") : null;
		} catch (Exception e) {
			return mActivity.getString(R.string.network_not_avaiable);
		}
	}

	@Override
	protected void onPostExecute(String error) {
		// Checked so that a dialog that is already gone is not dismissed again.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		Toast.makeText(mActivity, error == null ? mActivity.getString(R.string.disk_upload_done)
				: mActivity.getString(R.string.disk_upload_failed) + error, Toast.LENGTH_SHORT).show();
	}
}
