/*
 * Keeps three matrices. A base matrix fits the drawable to the view by the scale type and is
 * rebuilt on every layout change and on setScaleType. A supplementary matrix holds the user's
 * zoom, drag and rotation. Their product is what apply hands to the view and to the matrix
 * listener. Both detectors see every touch and change only the supplementary matrix, so a relayout
 * refits the picture but keeps the user's zoom. Scale limits bound the supplementary scale alone,
 * so 1 means the fitted size.
 */
package com.ralsarex.mobile72.gx.widget.phview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom, drag and taps for an ImageView. The image is fitted to the view by the scale type, then
 * scaled between the minimum and maximum scale by pinching, or by double taps through the middle
 * scale, and dragged. A tap on the photo reports where it fell within the photo (0 to 1 on each
 * axis); a tap beside it goes to the view tap listener.
 */
public class PhotoViewAttacher implements IPhotoView, View.OnTouchListener {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Only this matrix is changed by gestures, rotateTo and zoomTo; getScale reads its scale.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private float mMinScale = 1f;
	private float mMidScale = 1.75f;
	private float mMaxScale = 3f;
	private int mRotation;
	private boolean mZoomable = true;
	private boolean mAllowParentInterceptOnEdge = true;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// MATRIX makes the view draw through setImageMatrix; the fitting a scale type would do is
		// redone in updateBaseMatrix from mScaleType.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				// Before the first layout the view is 0 by 0, so the fit has to wait for this
				// call.
				updateBaseMatrix();
			}
		});
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale() * detector.getScaleFactor();
						// A step that would leave the limits is dropped, not clamped: at 2.8 with
						// a max of 3, a factor of 1.1 would reach 3.08, so nothing happens.
						if (scale >= mMinScale && scale <= mMaxScale) {
							mSuppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
									detector.getFocusX(), detector.getFocusY());
							apply();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (mImageView.getParent() != null) {
					mImageView.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!mScaleDetector.isInProgress()) {
					mSuppMatrix.postTranslate(-dx, -dy);
					apply();
					if (mImageView.getParent() != null) {
						RectF rect = getDisplayRect();
						// dx is negative when the finger moves right, so the left edge is checked,
						// and the photo counts as at its edge once that side is fully in view.
						// With no drawable it always counts as at an edge.
						boolean atEdge = rect == null
								|| (dx < 0 ? rect.left >= 0 : rect.right <= mImageView.getWidth());
						// At an edge, and only if that is allowed, the parent may take over the
						// swipe; otherwise it stays blocked from intercepting.
						mImageView.getParent().requestDisallowInterceptTouchEvent(!(mAllowParentInterceptOnEdge && atEdge));
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (rect != null && rect.contains(e.getX(), e.getY())) {
					if (mPhotoTapListener != null) {
						// Gives fractions of the shown photo: with it spanning x 100 to 300, a tap
						// at 150 gives 0.25.
						mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
								(e.getY() - rect.top) / rect.height());
					}
				} else if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// With the default limits, scale 1 goes to 1.75, 1.75 goes to 3, and 3 goes back
				// to 1; zoomTo ignores a target outside the limits.
				zoomTo(scale < mMidScale ? mMidScale : scale < mMaxScale ? mMaxScale : mMinScale, e.getX(), e.getY());
				return true;
			}
		});
		updateBaseMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the view and skips both detectors.
		if (!mZoomable || mImageView.getDrawable() == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void updateBaseMatrix() {
		Drawable drawable = mImageView.getDrawable();
		float viewWidth = mImageView.getWidth(), viewHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		// Without a drawable or a measured size the base stays identity, which leaves the image at
		// its intrinsic size in the top-left corner.
		if (drawable != null && viewWidth > 0 && viewHeight > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			if (mScaleType == ImageView.ScaleType.CENTER_CROP) {
				// For a 200x100 image in a 100x100 view the ratios are 0.5 and 1, so the scale is
				// 1 and the horizontal shift is (100 - 200) / 2 = -50; the sides are cut evenly.
				float scale = Math.max(viewWidth / src.width(), viewHeight / src.height());
				mBaseMatrix.postScale(scale, scale);
				mBaseMatrix.postTranslate((viewWidth - src.width() * scale) / 2, (viewHeight - src.height() * scale) / 2);
			} else {
				mBaseMatrix.setRectToRect(src, dst, mScaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
						: mScaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
						: mScaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
			}
		}
		apply();
	}

	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		// The base is applied first and the user's changes after it, so drag offsets and pinch
		// focal points are in view pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
		if (mMatrixChangeListener != null) {
			mMatrixChangeListener.onMatrixChanged(getDisplayRect());
		}
	}

	@Override
	public boolean canZoom() {
		return mZoomable;
	}

	@Override
	public RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public float getMaxScale() {
		return mMaxScale;
	}

	@Override
	public float getMidScale() {
		return mMidScale;
	}

	@Override
	public float getMinScale() {
		return mMinScale;
	}

	@Override
	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// The length of the first column stays the scale under rotation: at scale 2 rotated 90
		// degrees, MSCALE_X is 0 and MSKEW_Y is 2, which gives 2.
		return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return mScaleType;
	}

	@Override
	public void rotateTo(int degrees) {
		// Turns only by the difference from the last requested angle, around the view centre, so
		// calling rotateTo(90) twice turns the image once.
		mSuppMatrix.postRotate(degrees - mRotation, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
		mRotation = degrees;
		apply();
	}

	@Override
	public void setAllowParentInterceptOnEdge(boolean allow) {
		mAllowParentInterceptOnEdge = allow;
	}

	@Override
	public ImageView getImageView() {
		return mImageView;
	}

	@Override
	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	@Override
	public void setMidScale(float midScale) {
		mMidScale = midScale;
	}

	@Override
	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	@Override
	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	@Override
	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
		updateBaseMatrix();
	}

	@Override
	public void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable) {
			mSuppMatrix.reset();
			mRotation = 0;
			apply();
		}
	}

	@Override
	public void zoomTo(float scale, float focalX, float focalY) {
		if (scale >= mMinScale && scale <= mMaxScale) {
			// The factor is relative to the current scale: going from 1.75 to 3 it is about 1.71.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, focalX, focalY);
			apply();
		}
	}
}
