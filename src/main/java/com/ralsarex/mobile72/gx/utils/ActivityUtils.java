package com.ralsarex.mobile72.gx.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsarex.mobile72.gx.app.BaseApplication;

/**
 * Starts the system screens the gx screens use.
 */
public class ActivityUtils {

    /** Opens the camera; the photo is written to the app's upload image file. */
    public static void startTakePhotActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(BaseApplication.getInstance().getUploadImageOutputFile()));
        activity.startActivityForResult(intent, requestCode);
    }
}
