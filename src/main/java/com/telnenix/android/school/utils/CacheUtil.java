package com.telnenix.android.school.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in the app's private files, one file per key.
 */
public class CacheUtil {

    private static File file(Context context, String key) {
        return context.getFileStreamPath("cache_" + key);
    }

    public static boolean isExistDataCache(Context context, String key) {
        return file(context, key).exists();
    }

    /** Saves a {@link Serializable} object under key; false when it could not be written. */
    public static boolean saveObject(Context context, Object object, String key) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)));
            try {
                out.writeObject((Serializable) object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            Log.w("CacheUtil", "saveObject " + key, e);
            return false;
        }
    }

    /** The object saved under key, or null when there is none or it cannot be read. */
    public static Object readObject(Context context, String key) {
        if (!isExistDataCache(context, key)) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file(context, key));
            try {
                ObjectInputStream in = new ObjectInputStream(fis);
                return in.readObject();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.w("CacheUtil", "readObject " + key, e);
            return null;
        }
    }
}
