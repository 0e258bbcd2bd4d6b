package com.ralsarex.mobile72.gx.widget.phview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Contract for a zoomable image view. The scale setters require min < mid < max, for example 1.0,
 * 1.75 and 3.0. Setting one level out of that order breaks the rule stated in the setters' docs.
 */
public interface IPhotoView {

	/**
	 * Returns true if the PhotoView is set to allow zooming of Photos.
	 * 
	 * @return true if the PhotoView allows zooming.
	 */
	public abstract boolean canZoom();

	/**
	 * Gets the Display Rectangle of the currently displayed Drawable. The
	 * Rectangle is relative to this View and includes all scaling and
	 * translations.
	 * 
	 * @return - RectF of Displayed Drawable
	 */
	public abstract RectF getDisplayRect();

	/**
	 * Returns the current maximum scale level.
	 * 
	 * @return float - current maximum scale level.
	 */
	public abstract float getMaxScale();

	/**
	 * Returns the current middle scale level.
	 * 
	 * @return float - current middle scale level.
	 */
	public abstract float getMidScale();

	/**
	 * Returns the current minimum scale level.
	 * 
	 * @return float - current minimum scale level.
	 */
	public abstract float getMinScale();

	/**
	 * Returns the current scale value
	 * 
	 * @return float - current scale value
	 */
	public abstract float getScale();

	/**
	 * Return the current scale type in use by the ImageView.
	 */
	public abstract ImageView.ScaleType getScaleType();

	/**
	 * Allows you to rotate the image by the specified number of degrees.
	 * 
	 * @param degrees
	 *            - The number of degrees to rotate.
	 */
	public abstract void rotateTo(int degrees);

	/**
	 * Allows you to change the ability of the Photo View to allow it's parent
	 * view (e.g., ViewPager) to intercept it's events when the photo is at the
	 * edge of its edges (scale type == edge)
	 * 
	 * @param allow
	 *            - Whether the parent may intercept events at the edge.
	 */
	public abstract void setAllowParentInterceptOnEdge(boolean allow);

	/**
	 * Returns the ImageView that these scale, rotation and listener operations apply to.
	 */
	public abstract ImageView getImageView();

	/**
	 * Changes the Maximum Scale Level
	 * 
	 * @param maxScale
	 *            - Maximum Scale Level. Must be greater than minimum scale
	 *            level.
	 */
	public abstract void setMaxScale(float maxScale);

	/**
	 * Changes the Middle Scale Level
	 * 
	 * @param midScale
	 *            - Middle Scale Level. Must be less than highest scale level
	 *            and greater than minimum scale level.
	 */
	public abstract void setMidScale(float midScale);

	/**
	 * Changes the Minimum Scale Level
	 * 
	 * @param minScale
	 *            - Minimum Scale Level. Must be less than middle scale level.
	 */
	public abstract void setMinScale(float minScale);

	/**
	 * Sets a listener for long presses on the photo view.
	 */
	public abstract void setOnLongClickListener(View.OnLongClickListener listener);

	/**
	 * Set's the photoViewAttachers matrix changed listener.
	 * 
	 * @param listener
	 *            - matrix changed listener.
	 */
	public abstract void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener);

	/**
	 * Set's a listener for taps registered on the photo.
	 * 
	 * @param listener
	 *            - photo tap listener
	 */
	public abstract void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

	/**
	 * Sets a listener for taps registered on the view, separate from the photo tap listener above.
	 */
	public abstract void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

	/**
	 * Controls how the image should be resized or moved to match the size of
	 * the ImageView. Any scaling or panning will happen within the confines of
	 * this {@link android.widget.ImageView.ScaleType}.
	 * 
	 * @param mScaleType
	 *            - The desired scaling mode.
	 */
	public abstract void setScaleType(ImageView.ScaleType mScaleType);

	/**
	 * Allows you to enable/disable the zoom functionality on the ImageView.
	 * When disable the ImageView reverts to using the FIT_CENTER matrix.
	 * 
	 * @param zoomable
	 *            - Whether the zoom functionality is enabled.
	 */
	public abstract void setZoomable(boolean zoomable);

	/**
	 * Zooms to the specified scale, around the focal point given.
	 */
	public abstract void zoomTo(float scale, float focalX, float focalY);

}
