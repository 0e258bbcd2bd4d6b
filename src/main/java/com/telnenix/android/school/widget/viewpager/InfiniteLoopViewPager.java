package com.telnenix.android.school.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose pages come round again without end. It starts in the middle of its range, so it
 * can be swiped either way; while the user touches it, the auto-play handler given is held
 * (its messages removed) and told with message 1 to go on when the touch ends.
 */
public class InfiniteLoopViewPager extends MyViewPager {

    private Handler mHandler;

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfinateAdapter(Handler handler, InfiniteLoopViewPagerAdapter adapter) {
        mHandler = handler;
        // Set empty, then filled: pages made for position 0 here and again for the start position
        // in the next layout would put one page view in the pager twice.
        setAdapter(adapter);
        adapter.started = true;
        adapter.notifyDataSetChanged();
        int count = adapter.getRealCount();
        if (count > 0) {
            setCurrentItem(count * 1000, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mHandler != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacksAndMessages(null);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.sendEmptyMessage(1);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
