/*
 * getWallIntent puts the picture Uri and the wall's subid in the intent. onCreate shows the file
 * and wires the upload button, which disables itself and starts UploadTask. On a background thread
 * the task writes a multipart/form-data body by hand over HttpURLConnection, reads the JSON reply
 * and judges success by its code. onPostExecute then returns RESULT_OK, or re-enables the button
 * so the user can try again.
 */
package com.ralsarex.mobile72.gx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralsarex.lib.util.IOUtils;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.utils.T;
import com.telnenix.android.school.Consts;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a picture to an activity's photo wall: shows it; "上传" posts it (part pic, with the wall's
 * subid and the app token) to the server's picture upload and, when taken, returns RESULT_OK.
 */
public class SendToPhotoWallActivity extends BaseActivity {

	/**
	 * Each part starts with "--" and this value; the body ends with the same marker followed by
	 * "--".
	 */
	private static final String BOUNDARY = "7cd4a6d158c";

	public static Intent getWallIntent(Activity activity, Uri picture, long subid) {
		return new Intent(activity, SendToPhotoWallActivity.class).setData(picture)
				.putExtra("subid", subid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_to_photo_wall);
		setTitle(getString(R.string.wall_title));
		((ImageView) findViewById(R.id.wall_picture)).setImageBitmap(
				BitmapFactory.decodeFile(getIntent().getData().getPath()));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button send = (Button) findViewById(R.id.set);
		send.setVisibility(View.VISIBLE);
		send.setText(R.string.wall_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled first, so repeated taps cannot start overlapping uploads;
				// onPostExecute enables it again only after a failure.
				v.setEnabled(false);
				new UploadTask().execute(getIntent().getData().getPath());
			}
		});
	}

	private class UploadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... path) {
			HttpURLConnection conn = null;
			DataOutputStream out = null;
			InputStream in = null;
			try {
				// This goes to the app host on the default HTTP port, not to the gx server base on
				// 8081.
				conn = (HttpURLConnection) new URL("http://" + Consts.host()
						+ "/xxt/gx/circle/upload").openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				out = new DataOutputStream(conn.getOutputStream());
				// The parts are sent in this order: subid, then appToken, then the picture, whose
				// file bytes are copied raw between their headers and the closing boundary.
				field(out, "subid", String.valueOf(getIntent().getLongExtra("subid", 0)));
				field(out, "appToken", BaseApplication.getInstance().getAccessToken());
				out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"wall.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n");
				in = new FileInputStream(path[0]);
				byte[] buf = new byte[8192];
				// The file is copied in 8 KB chunks until read reports the end.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				// The closing boundary starts on its own line after the picture bytes, and its
				// trailing "--" marks the end of the body.
				out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
				// The output is closed to finish the request before the reply is read.
				out.close();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream reply = conn.getInputStream();
				for (int n; (n = reply.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				reply.close();
				// The upload succeeds only when the reply's JSON has code 200. A missing code
				// gives 0. Any exception, such as an HTTP error status or a reply that is not
				// JSON, ends in the catch and returns false.
				return new JSONObject(body.toString("UTF-8")).optInt("code") == 200;
			} catch (Exception e) {
				return false;
			} finally {
				// These closes cover failures part way through the try, where the explicit closes
				// above were never reached.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private void field(DataOutputStream out, String name, String value) throws java.io.IOException {
			// Each text field is its own part: a boundary line, a Content-Disposition line with
			// the name, a blank line, then the UTF-8 value and a line break.
			out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
			out.write(value.getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			// This runs on the main thread, so it can touch the button and finish the screen.
			T.showShort(SendToPhotoWallActivity.this, getString(sent ? R.string.wall_sent : R.string.wall_failed));
			if (sent) {
				setResult(RESULT_OK);
				finish();
			} else {
				findViewById(R.id.set).setEnabled(true);
			}
		}
	}
}
