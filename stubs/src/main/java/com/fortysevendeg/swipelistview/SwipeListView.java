/*
 * Stand-in for SwipeListView (com.fortysevendeg.swipelistview), written for this project with only
 * the members its code uses: a ListView whose rows open when swiped left (sliding over by the
 * width less the left offset) and close when swiped back, and that refreshes when pulled down
 * from its top. The refresh header is the list's first row, so row positions count from 1.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Slides the whole row view, opens rows only on leftward swipes and never reads the layout's swipe
 * attributes, unlike SwipeListView, which slides each row's front view over its back view and
 * takes its swipe mode and actions from those attributes; onDismiss is never called here, onOpened
 * always gets false and onClosed always gets true.
 */
public class SwipeListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int NONE = 0, PULL = 1, SWIPE = 2;

    private final TextView mHeader;
    private final int mTouchSlop;
    private final int mThreshold;
    private final Set<Integer> mOpened = new HashSet<Integer>();
    private BaseSwipeListViewListener mSwipeListener = new BaseSwipeListViewListener();
    private OnRefreshListener mRefreshListener;
    private int mOffsetLeft;
    private boolean mRefreshing;
    private int mDrag;
    private float mDownX, mDownY;
    private int mDownPosition;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addHeaderView(mHeader, null, false);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSwipeListener.onClickFrontView(position);
            }
        });
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.setTranslationX(0);
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mSwipeListener = listener;
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** How much of an opened row stays in view, in pixels. */
    public void setOffsetLeft(int offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    /** Shows the refreshing header and refreshes, as a pull does: the listener is called. */
    public void startRefreshing() {
        mRefreshing = true;
        showHeader(mThreshold, R.string.ptr_refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showHeader(1, 0);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private void showHeader(int height, int text) {
        mHeader.setText(text == 0 ? null : getContext().getString(text));
        mHeader.getLayoutParams().height = Math.max(1, height);
        mHeader.requestLayout();
    }

    private View rowAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void open(int position) {
        View row = rowAt(position);
        if (row != null && mOpened.add(position)) {
            row.animate().translationX(mOffsetLeft - row.getWidth());
            mSwipeListener.onOpened(position, false);
        }
    }

    public void closeAnimate(int position) {
        View row = rowAt(position);
        if (mOpened.remove(position)) {
            if (row != null) {
                row.animate().translationX(0);
            }
            mSwipeListener.onClosed(position, true);
        }
    }

    public void closeOpenedItems() {
        for (Integer position : mOpened.toArray(new Integer[0])) {
            closeAnimate(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            mDrag = NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mDrag == NONE) {
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
                        && mDownPosition >= getHeaderViewsCount()) {
                    mDrag = SWIPE;
                } else if (dy > mTouchSlop && !mRefreshing && !canScrollVertically(-1)) {
                    mDrag = PULL;
                }
                if (mDrag != NONE) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mDrag == PULL) {
                showHeader((int) (dy / 2), dy / 2 >= mThreshold ? R.string.ptr_release : R.string.ptr_pull);
            }
            if (mDrag != NONE) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int drag = mDrag;
            mDrag = NONE;
            boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
            if (drag == PULL) {
                if (up && dy / 2 >= mThreshold) {
                    startRefreshing();
                } else {
                    onRefreshComplete();
                }
                return true;
            }
            if (drag == SWIPE) {
                if (up && dx < -getWidth() / 4f) {
                    open(mDownPosition);
                } else if (up && dx > getWidth() / 4f) {
                    closeAnimate(mDownPosition);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
