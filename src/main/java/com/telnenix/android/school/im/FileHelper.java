package com.telnenix.android.school.im;

import android.os.Handler;

import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the files of received voice messages into a folder; tells the handler when one is
 * done (message 1, obj = the file).
 */
public class FileHelper {
	private final Handler mHandler;

	public FileHelper(Handler handler) {
		mHandler = handler;
	}

	/** Saves url as dir + fileName (fileName may start with "/"); false when it fails. */
	public boolean down_file(String url, String dir, String fileName) {
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				FileUtil.copy(in, out);
			} finally {
				conn.disconnect();
			}
			mHandler.sendMessage(mHandler.obtainMessage(1, file));
			return true;
		} catch (Exception e) {
			L.w(this, "download failed: " + url);
			file.delete();
			return false;
		}
	}
}
