package com.telnenix.android.school.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.android.school.SchoolApp;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers: shows web images and avatars through the app's image loader, and shrinks an
 * image before upload.
 */
public class ImageUtils {

	private static final int UPLOAD_JPEG_QUALITY = 80;

	public static void displayAvatar(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, SchoolApp.getInstance().defaultOptions);
	}

	/** The contact type does not change how the avatar is shown. */
	public static void displayAvatar(String url, ImageView view, int contactType) {
		displayAvatar(url, view);
	}

	public static void displayWebImage(String url, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, SchoolApp.getInstance().defaultOptionsPhoto);
	}

	/**
	 * The image at path as JPEG bytes, scaled down so that its longer side is at most maxSize
	 * pixels.
	 */
	public static byte[] processUploadImage(String path, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int longer = Math.max(bounds.outWidth, bounds.outHeight);
		while (longer / (options.inSampleSize * 2) >= maxSize) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image: " + path);
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > maxSize) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / side,
					bitmap.getHeight() * maxSize / side, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
