/*
 * Copies an image source into a caller-supplied output stream and returns the time until which the
 * copy may be cached, or -1 when the copy was abandoned or failed. The uri picks the source: a
 * leading slash means a local file, an "assets/" prefix a packaged asset, anything else a URL.
 * Each branch copies in 4096-byte chunks, rechecking the task and reporting progress after every
 * chunk, and closes only its own input stream.
 */
package com.ralsarex.lib.bitmap.download;

import com.ralsarex.lib.BitmapUtils;
import com.ralsarex.lib.util.IOUtils;
import com.ralsarex.lib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader extends Downloader {

    @Override
    public long downloadToStream(String uri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        // A null or cancelled task, or one whose target container is gone, stops the work before
        // any source is opened.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
            return -1;
        }

        InputStream inputStream = null;
        long expiryDate = -1;
        try {
            if (uri.startsWith("/")) {
                FileInputStream fileInputStream = new FileInputStream(uri);
                long fileLen = fileInputStream.available();
                inputStream = new BufferedInputStream(fileInputStream);
                // Local files get the default lifetime counted from now.
                expiryDate = System.currentTimeMillis() + getDefaultExpiry();
                long readSum = 0;
                if (task != null && !task.isCancelled() && task.getTargetContainer() != null) {
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        readSum += len;
                        // Cancellation is rechecked after each chunk, so a cancelled task stops
                        // within 4096 bytes; returning here still runs the finally block that
                        // closes the input.
                        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
                            return -1;
                        } else {
                            task.updateProgress(fileLen, readSum);
                        }
                    }
                    outputStream.flush();
                } else {
                    return -1;
                }
            } else if (uri.startsWith("assets/")) {
                // The 7-character prefix is stripped before the asset lookup, so
                // "assets/img/a.png" opens "img/a.png".
                InputStream inputFileStream = getContext().getAssets().open(uri.substring(7, uri.length()));
                long fileLen = inputFileStream.available();
                inputStream = new BufferedInputStream(inputFileStream);
                // Packaged assets are given the largest possible expiry.
                expiryDate = Long.MAX_VALUE;
                long readSum = 0;
                if (task != null && !task.isCancelled() && task.getTargetContainer() != null) {
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        readSum += len;
                        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
                            return -1;
                        } else {
                            task.updateProgress(fileLen, readSum);
                        }
                    }
                    outputStream.flush();
                } else {
                    return -1;
                }
            } else {
                URL url = new URL(uri);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(getDefaultConnectTimeout());
                conn.setReadTimeout(getDefaultReadTimeout());
                inputStream = new BufferedInputStream(conn.getInputStream());

                // The server's expiry is kept only if it lies in the future; a past time, or the 0
                // returned when no expiry is sent, falls back to now plus the default lifetime.
                expiryDate = conn.getExpiration();
                if (expiryDate < System.currentTimeMillis()) {
                    expiryDate = System.currentTimeMillis() + getDefaultExpiry();
                }
                // This is -1 when the length is unknown, and that value is passed on to
                // updateProgress as the total.
                long fileLen = conn.getContentLength();
                long readSum = 0;
                if (task != null && !task.isCancelled() && task.getTargetContainer() != null) {
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        readSum += len;
                        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
                            return -1;
                        } else {
                            task.updateProgress(fileLen, readSum);
                        }
                    }
                    outputStream.flush();
                } else {
                    return -1;
                }
            }
        } catch (Throwable e) {
            // Any error, even midway through writing, is reported as -1, the same value a
            // cancellation returns.
            LogUtils.e(e.getMessage(), e);
            expiryDate = -1;
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return expiryDate;
    }

}
