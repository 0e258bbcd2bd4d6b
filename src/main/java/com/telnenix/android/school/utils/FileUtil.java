package com.telnenix.android.school.utils;

import android.os.Environment;

import com.telnenix.android.school.data.shequ.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: the photo folder on the external storage, copies, the saved SheQu user.
 */
public class FileUtil {

	/** Folder of the photos taken or picked for upload. */
	public static final String PHOTO = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/school/photo";

	/** Creates the folder when it is missing. */
	public static void checksdfilepath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void copy(InputStream in, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean doesExisted(File file) {
		return file.exists();
	}

	/** The text after the last dot of the name, "" when it has none. */
	public static String getFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		int slash = name.lastIndexOf('/');
		return dot > slash ? name.substring(dot + 1) : "";
	}

	/** A file name (without extension) made from the current time. */
	public static String getfilename() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static byte[] LoadFilebyte(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}

	/** Writes the stream to path + fileName (path ends with a separator); null on failure. */
	public static File write2SDFromInput(String path, String fileName, InputStream in) {
		checksdfilepath(path);
		File file = new File(path + fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			copy(in, out);
			return file;
		} catch (IOException e) {
			L.e(FileUtil.class, e);
			return null;
		}
	}

	/** Saves the SheQu user to the file; a failure is logged. */
	public static void saveUser(User user, String path) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(user);
		} catch (IOException e) {
			L.e(FileUtil.class, e);
		}
	}

	/** The SheQu user saved by saveUser, or null when there is none. */
	public static User loadUser(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream fis = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fis)) {
			return (User) in.readObject();
		} catch (Exception e) {
			L.e(FileUtil.class, e);
			return null;
		}
	}
}
