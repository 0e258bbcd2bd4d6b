package com.ralsarex.mobile72.gx.utils;

import android.net.Uri;

import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.telnenix.android.school.utils.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's image helpers (web images from the main ImageUtils), plus saving a picked picture.
 */
public class ImageUtils extends com.telnenix.android.school.utils.ImageUtils {

    /** Copies the picture behind uri into the file at filePath. */
    public static void savePictoFile(Uri uri, String filePath) throws IOException {
        try (InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                FileUtil.copy(in, out);
            }
        }
    }
}
