/*
 * Draws up to five adapter items around mCurrentItem and changes the current item from finger
 * drags. onTouchEvent turns vertical movement into whole item steps and keeps the leftover
 * distance in mLastY. It moves the current item through setCurrentItem, which tells every changed
 * listener the old and new index. Scroll listeners are told once at the first move of a gesture
 * and once at its up or cancel.
 */
package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of WheelAdapter items, the current one in the middle. Dragging by an item's
 * height turns it by one item; changed listeners hear every new current item, scroll listeners the
 * start and end of a drag.
 */
public class WheelView extends View {

	/**
	 * This count also sets the item height: the view's height divided by it.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangedListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();
	private WheelAdapter mAdapter;
	private int mCurrentItem;
	/**
	 * This is the Y already turned into steps, not the Y of the last event, so slow drags add up
	 * until they reach an item's height.
	 */
	private float mLastY;
	private boolean mScrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indexes and calls without an adapter are ignored rather than clamped, and
		// an unchanged index fires no listener.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangedListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangedListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollListeners.add(listener);
	}

	private float itemHeight() {
		// The height is at least one pixel, so before layout a drag is measured against a 1-pixel
		// item instead of a zero height.
		return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// Dragging up brings the next items into the middle.
			int steps = (int) ((mLastY - event.getY()) / itemHeight());
			// steps is truncated toward zero. With 100-pixel items, a 250-pixel drag up gives 2
			// steps and moves mLastY by 200, leaving 50 for the next move; a 90-pixel drag down
			// gives 0.
			if (steps != 0 && mAdapter != null) {
				mLastY -= steps * itemHeight();
				// The target is clamped to the first and last item, so a long drag stops at the
				// ends instead of being ignored by setCurrentItem.
				setCurrentItem(Math.max(0, Math.min(mCurrentItem + steps, mAdapter.getItemsCount() - 1)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null) {
			return;
		}
		float height = itemHeight();
		mPaint.setTextSize(height * 0.6f);
		// i runs from -2 to 2: two items above and two below the current one, each skipped when it
		// falls past either end of the list.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = mCurrentItem + i;
			if (index >= 0 && index < mAdapter.getItemsCount()) {
				mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// drawText takes the baseline, so adding 0.2 of an item lowers text of 0.6 item
				// height into its slot. At 100-pixel items, the current item's baseline is 20
				// below the view's centre.
				float y = getHeight() / 2f + i * height + height * 0.2f;
				canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y, mPaint);
			}
		}
	}
}
