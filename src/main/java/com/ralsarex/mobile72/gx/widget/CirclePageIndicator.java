/*
 * Draws a row of circles for a ViewPager's pages and keeps the filled one on the current page by
 * registering itself as the pager's page-change listener. Each pager callback is forwarded to the
 * optional mListener. onPageSelected also updates mCurrentPage, redraws and reports to
 * mExtraListener. setViewPager must be called before setCurrentItem, which drives the pager
 * directly. With no pager or no adapter, nothing is drawn.
 */
package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewPager, the current page's filled. Page changes are passed on to the
 * listener set through setOnPageChangeListener and, by position, to the ExtraListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/** Hears the position of each newly selected page. */
	public interface ExtraListener {
		void PageChanged(int position);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private ExtraListener mExtraListener;
	private int mCurrentPage;
	private boolean mCentered;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCentered(boolean centered) {
		mCentered = centered;
		invalidate();
	}

	public void setViewPager(ViewPager view, ExtraListener listener) {
		// The extra listener is set before the pager is attached, so it is in place for the first
		// selection after attaching.
		mExtraListener = listener;
		setViewPager(view);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener set on the pager directly; other listeners must go through
		// setOnPageChangeListener to keep hearing the pager.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// mCurrentPage is set here as well as in onPageSelected, so the filled circle follows this
		// call even when the pager reports no selection for it.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		if (mExtraListener != null) {
			mExtraListener.PageChanged(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// The radius is a quarter of the view's height, and centres are three radii apart. At
		// height 40 the radius is 10 and the step 30, and 4 centered pages in a 200-wide view
		// start at (200 - 120) / 2 = 40.
		float radius = getHeight() / 4f;
		float step = radius * 3;
		float left = mCentered ? (getWidth() - step * count) / 2 : getPaddingLeft();
		for (int i = 0; i < count; i++) {
			mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.LTGRAY);
			// Each circle sits in the middle of its step-wide slot, so the first centre is at left
			// + step / 2.
			canvas.drawCircle(left + step * i + step / 2, getHeight() / 2f, radius, mPaint);
		}
	}
}
