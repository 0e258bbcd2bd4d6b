/*
 * Receives a loaded bitmap together with the ImageView it was loaded for.
 */
package com.ralsarex.mobile72.gx.utils.multipic;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载的回调
 * 
 */
public interface ImgCallBack {

    public void resultImgCall(ImageView imgView, Bitmap imgBitmap);

}
