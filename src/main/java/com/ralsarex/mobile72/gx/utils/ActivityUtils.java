package com.ralsarex.mobile72.gx.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.ralsarex.mobile72.gx.app.BaseApplication;

/**
 * Starts the system screens the gx screens use.
 */
public class ActivityUtils {

    /** Opens the camera; the photo is written to the app's upload image file. */
    public static void startTakePhotActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(takePhotoIntent(), requestCode);
    }

    /** Opens the camera for a fragment, so that its result reaches that fragment alone. */
    public static void startTakePhotActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(takePhotoIntent(), requestCode);
    }

    private static Intent takePhotoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(BaseApplication.getInstance().getUploadImageOutputFile()));
        return intent;
    }
}
