package com.ralsarex.mobile72.gx.utils;

import com.telnenix.android.school.utils.FileUtil;

/**
 * The app's file helpers under the name the gx downloader uses.
 */
public class FileUtils extends FileUtil {
}
