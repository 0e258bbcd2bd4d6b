/*
 * Stand-in for the com.jie.download downloader, written for this project with only the members
 * its code uses: a small working downloader over HttpURLConnection. Each url is fetched on its own
 * thread into <url's last path segment>.download in the app's download folder, renamed to
 * getFilePath(url) when complete; progress, success and failure go to the callback on the main
 * thread.
 */
package com.jie.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class DownloadManager {

    private static DownloadManager sInstance;

    private final File mDir;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Set<String> mRunning = new HashSet<String>();
    private volatile DownLoadCallback mCallback = new DownLoadCallback();

    private DownloadManager(Context context) {
        mDir = new File(context.getApplicationContext().getFilesDir(), "download");
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public void setDownLoadCallback(DownLoadCallback callback) {
        mCallback = callback;
    }

    public String getFilePath(String url) {
        return getFile(url).getPath();
    }

    public File getFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return new File(mDir, query < 0 ? name : name.substring(0, query));
    }

    /** Starts downloading url unless it is already being downloaded. */
    public void addHandler(final String url) {
        synchronized (mRunning) {
            if (!mRunning.add(url)) {
                return;
            }
        }
        new Thread("download " + url) {
            @Override
            public void run() {
                try {
                    download(url);
                    post(url, null);
                } catch (IOException e) {
                    post(url, String.valueOf(e.getMessage()));
                } finally {
                    synchronized (mRunning) {
                        mRunning.remove(url);
                    }
                }
            }
        }.start();
    }

    private void download(final String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            final long total = conn.getContentLength();
            File file = getFile(url);
            File part = new File(file.getPath() + ".download");
            mDir.mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    final long now = done;
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onLoading(url, total, now, SystemClock.uptimeMillis());
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Reports success (error null) or failure on the main thread. */
    private void post(final String url, final String error) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    mCallback.onSuccess(url);
                } else {
                    mCallback.onFailure(url, error);
                }
            }
        });
    }
}
