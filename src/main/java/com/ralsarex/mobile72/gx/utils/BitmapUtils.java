package com.ralsarex.mobile72.gx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares local pictures for upload.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Writes a copy of the picture at path into dirPath, shrunk to at most 1280 pixels a side and
     * in its own format (PNG stays PNG, the rest becomes JPEG); returns the copy's path, or path
     * itself when it cannot be decoded or written.
     */
    public static String handleLocalBitmapFile(String path, String dirPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        boolean png = path.toLowerCase().endsWith(".png");
        File out = new File(dirPath, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        out.getParentFile().mkdirs();
        return write(out.getPath(), bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
                ? out.getPath() : path;
    }

    /** Writes bitmap to filePath as a JPEG; false when it cannot be written. */
    public static boolean writeImageFile(String filePath, Bitmap bitmap) {
        return write(filePath, bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static boolean write(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(format, 85, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
