/*
 * Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare), written for this project with
 * only the members its code uses. Sharing services are not rebuilt: show() records what was to be
 * shared (see getShown()) and logs it; no platform is reached, so the callback is never called.
 * The app's own entry (setCustomerLogo) is kept: a tap on it is a call of its listener.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    private static final List<OnekeyShare> sShown = new ArrayList<OnekeyShare>();

    private String mTitle;
    private String mText;
    private String mUrl;
    private String mImageUrl;
    private View.OnClickListener mCustomerListener;

    /** Every share shown so far, oldest first. */
    public static List<OnekeyShare> getShown() {
        return sShown;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /** The listener of the app's own entry, or null when the app added none. */
    public View.OnClickListener getCustomerLogoListener() {
        return mCustomerListener;
    }

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setCallback(PlatformActionListener callback) {
    }

    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
            View.OnClickListener listener) {
        mCustomerListener = listener;
    }

    public void show(Context context) {
        sShown.add(this);
        Log.i("OnekeyShare", "share title=" + mTitle + " text=" + mText + " url=" + mUrl
                + " image=" + mImageUrl);
    }
}
