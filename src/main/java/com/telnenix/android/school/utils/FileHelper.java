/*
 * Streams a URL's body to a file in 8 KB chunks on the calling thread, reporting each stage to the
 * handler as empty messages whose what codes are the constants below. The progress counts live in
 * public fields that the handler side reads. Another thread ends the copy early by setting
 * mIsStop, which is checked before every read.
 */
package com.telnenix.android.school.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into a folder, telling the handler how it goes: 0 started, 2 progress
 * ({@link #downLoadFileSize} of {@link #fileSize} bytes), 3 done, 4 stopped through
 * {@link #mIsStop}, 100 network error.
 */
public class FileHelper {

    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_DONE = 3;
    private static final int MSG_STOPPED = 4;
    private static final int MSG_HTTP_EXCEPTION = 100;

    private final Handler mHandler;
    public volatile boolean mIsStop;
    public int fileSize;
    public int downLoadFileSize;

    public FileHelper(Handler handler) {
        mHandler = handler;
    }

    /** Runs on the caller's thread: call it off the main thread. */
    public void down_file(String url, String dir, String fileName) {
        // Reset first, so an instance can be reused and an earlier stop does not end the new
        // download at once.
        mIsStop = false;
        downLoadFileSize = 0;
        fileSize = 0;
        File file = new File(dir, fileName);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server gives no length, so fileSize may be unknown while
            // progress is reported.
            fileSize = conn.getContentLength();
            InputStream in = conn.getInputStream();
            file.getParentFile().mkdirs();
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                // The file could not be opened, so the connection is released before the outer
                // catch deletes the file and sends the error message.
                in.close();
                conn.disconnect();
                throw e;
            }
            mHandler.sendEmptyMessage(MSG_START);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!mIsStop && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    downLoadFileSize += n;
                    mHandler.sendEmptyMessage(MSG_PROGRESS);
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // A stopped download keeps the bytes written so far; only an IOException deletes the
            // file.
            mHandler.sendEmptyMessage(mIsStop ? MSG_STOPPED : MSG_DONE);
        } catch (IOException e) {
            file.delete();
            mHandler.sendEmptyMessage(MSG_HTTP_EXCEPTION);
        }
    }
}
