package com.ralsarex.mobile72.gx.utils;

import android.net.Uri;

import com.ralsarex.mobile72.gx.app.BaseApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image helpers (web images from the main ImageUtils), plus saving a picked picture.
 */
public class ImageUtils extends com.telnenix.android.school.utils.ImageUtils {

    /** Copies the picture behind uri into the file at filePath. */
    public static void savePictoFile(Uri uri, String filePath) throws IOException {
        InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream out;
        try {
            out = new FileOutputStream(filePath);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
