/*
 * Lays out each child one view-width apart and shows them by horizontal scrolling. Touches pass
 * through to the children until a horizontal move goes past the touch slop; after that, this
 * layout takes the gesture and scrolls with the finger. On release, snapToScreen animates to the
 * nearest allowed page through the Scroller, which computeScroll advances frame by frame.
 * mCurScreen is the state shared by layout, touch handling and snapping.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and pages between them by horizontal
 * swipes. The listener hears each new screen, and a swipe on past the last screen finishes.
 */
public class GuideScrollLayout extends ViewGroup {

    public interface GuideScrollChangeListener {
        void OnViewChange(int position);

        void doWhenFinish();
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private GuideScrollChangeListener mListener;
    /**
     * The index of the page currently shown; onLayout scrolls to it, and snapToScreen updates it.
     */
    private int mCurScreen;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public GuideScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(GuideScrollChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the parent's own measure specs, so every child can be as wide as the
            // layout.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans from i*width to (i+1)*width; with a width of 480, child 2 sits at 960
            // to 1440.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Re-applying the scroll on every layout keeps the current page in view when the width
        // changes.
        scrollTo(mCurScreen * width, 0);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw; while the Scroller is still moving, the next position is applied
        // and another frame is requested.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = mLastX = event.getX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            // Only horizontal distance is checked, so a vertical drag of any length stays with the
            // child.
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger left (smaller x) gives a positive delta, which scrolls the content
            // to the right.
            scrollBy((int) (mLastX - x), 0);
            mLastX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float moved = mDownX - x;
            int page = mCurScreen;
            // The release must have travelled a quarter of the width: with a width of 480, a 121
            // px swipe left moves on one page. A cancel is judged like a release.
            if (moved > getWidth() / 4f) {
                if (mCurScreen == getChildCount() - 1 && mListener != null) {
                    // On the last page the finish callback runs; the page++ that follows is
                    // clamped back by snapToScreen.
                    mListener.doWhenFinish();
                }
                page++;
            } else if (moved < -getWidth() / 4f) {
                page--;
            }
            snapToScreen(page);
            mDragging = false;
            break;
        }
        return true;
    }

    protected void snapToScreen(int screen) {
        // Clamps the page to the children's range, so a swipe past either end springs back.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int delta = screen * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels, so a 480 px snap lasts 480
        // ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        // The listener hears only a real change of page, not a snap back to the same page.
        if (screen != mCurScreen) {
            mCurScreen = screen;
            if (mListener != null) {
                mListener.OnViewChange(screen);
            }
        }
        invalidate();
    }
}
