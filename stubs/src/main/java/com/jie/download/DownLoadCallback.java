/*
 * Stand-in for the com.jie.download downloader, written for this project with only the members
 * its code uses: what a download reports, on the main thread. Every callback does nothing by
 * default.
 */
package com.jie.download;

public class DownLoadCallback {

    public void onLoading(String url, long fileSize, long downloadSize, long updateTime) {
    }

    public void onSuccess(String url) {
    }

    public void onFailure(String url, String strMsg) {
    }
}
