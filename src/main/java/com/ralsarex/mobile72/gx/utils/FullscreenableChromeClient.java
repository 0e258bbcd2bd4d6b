/*
 * Shows a page's full-screen view by adding it over the activity's decor view and setting the
 * window's full-screen flag, and undoes both when the page hides it. mCustomView holds the one
 * view shown at a time. A second show request while one is up is declined at once through its own
 * callback, and a hide with nothing shown does nothing.
 */
package com.ralsarex.mobile72.gx.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/** A WebChromeClient that lets a page's video go full screen over the activity and come back. */
public class FullscreenableChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private View mCustomView;
    private CustomViewCallback mCallback;

    public FullscreenableChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCallback = callback;
        decor().addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        decor().removeView(mCustomView);
        mCustomView = null;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCallback.onCustomViewHidden();
    }

    private FrameLayout decor() {
        // The cast assumes the decor view is a FrameLayout; show and hide both go through here, so
        // the view is removed from the same parent it was added to.
        return (FrameLayout) mActivity.getWindow().getDecorView();
    }
}
