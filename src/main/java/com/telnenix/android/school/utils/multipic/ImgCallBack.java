/*
 * Callback that hands a loaded Bitmap back together with the ImageView it belongs to.
 */
package com.telnenix.android.school.utils.multipic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	public void resultImgCall(ImageView img, Bitmap bitmap);

}
