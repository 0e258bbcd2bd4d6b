package com.ralsarex.lib.bitmap.download;

import android.content.Context;

import com.ralsarex.lib.BitmapUtils;

import java.io.OutputStream;

/**
 * Fetches a picture into a stream, with the defaults its loads use.
 */
public abstract class Downloader {

    private Context mContext;

    /**
     * Writes the picture at uri to outputStream; returns when the cached copy expires, in epoch
     * milliseconds, or -1 on failure or cancellation.
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream,
            BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** A cached picture is kept for 30 days. */
    public long getDefaultExpiry() {
        return 30L * 24 * 60 * 60 * 1000;
    }

    public int getDefaultConnectTimeout() {
        return 15000;
    }

    public int getDefaultReadTimeout() {
        return 15000;
    }
}
