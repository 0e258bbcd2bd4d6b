/*
 * Wraps one refreshable view, built by the subclass, between a header label and a footer label
 * whose height starts at zero. The intercept and touch handlers start a pull once a drag passes
 * the slop at an edge the Mode allows and the inner view cannot scroll further that way. While
 * pulling, the chosen label grows with the drag. A release past mThreshold sets mRefreshing and
 * calls a listener; otherwise everything collapses. The caller must call onRefreshComplete to
 * clear mRefreshing, since canPull blocks new pulls until it does.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

/**
 * A vertical layout holding a refreshable view between a header and a footer label. Dragging the
 * view past its start (or end) stretches the label; letting go beyond the threshold puts it into
 * the refreshing state and calls the listener, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** The older name of {@link #PULL_FROM_START}. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        /**
         * BOTH allows pulls from the start and from the end.
         */
        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull is halved on screen, as a resistance. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    /**
     * 60 dp in pixels: 120 px at density 2, which takes a 240 px drag once friction is applied.
     */
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mPullEnabled = true;
    private boolean mShowIndicator = true;
    private boolean mRefreshing;
    private float mDownY;
    /**
     * The label being stretched by the current gesture: mHeader or mFooter, or null when no pull
     * has started.
     */
    private TextView mPulling;
    private int mPullHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = createLabel(context);
        mFooter = createLabel(context);
        T view = createRefreshableView(context, attrs);
        // Gives the inner view the standard list id, so code looking for android.R.id.list finds
        // it.
        view.setId(android.R.id.list);
        // the layout's attributes are this view's: its visibility must not hide the inner view too
        view.setVisibility(VISIBLE);
        // super.addView skips this class's addView override, which would otherwise put the labels
        // inside the refreshable view. With zero height the labels start hidden, and the weight of
        // 1 gives the inner view all the remaining space.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = view;
    }

    private static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given in a layout go into the refreshable view when it holds children. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // During the constructor mRefreshableView is still null, so this falls through to super.
        // AdapterView is excluded because its addView throws; children of a list or grid are
        // therefore added to this layout instead.
        if (mRefreshableView instanceof ViewGroup
                && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        mPullEnabled = enable;
    }

    public final void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing header and refreshes from the start, as a pull down does. */
    public final void setRefreshing() {
        mRefreshing = true;
        // Always uses the header and reports a pull from the start, whatever the mode.
        showLabel(mHeader, mThreshold, R.string.ptr_refreshing);
        callRefreshListener(true);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        // Clearing mPulling and mRefreshing lets the next drag start a new pull.
        mPulling = null;
        showLabel(mHeader, 0, 0);
        showLabel(mFooter, 0, 0);
    }

    private boolean canPull() {
        // Checks mRefreshing so touches reach the inner view normally while a refresh is running.
        return mMode != Mode.DISABLED && mPullEnabled && !mRefreshing && isEnabled();
    }

    /** Starts a pull when the drag goes past the slop at an edge the mode allows. */
    private boolean startPull(float y) {
        float dy = y - mDownY;
        // The drag must point away from an edge the inner view cannot scroll past: with a slop of
        // 16, a 20 px drag down at the top selects the header.
        if (dy > mTouchSlop && mMode.permitsPullFromStart()
                && !mRefreshableView.canScrollVertically(-1)) {
            mPulling = mHeader;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd()
                && !mRefreshableView.canScrollVertically(1)) {
            mPulling = mFooter;
        }
        return mPulling != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mPulling == null) {
            // Returns true once a pull starts, which takes the rest of the gesture away from the
            // inner view.
            return startPull(event.getY());
        }
        return mPulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mPulling = null;
            // Claiming the down event makes sure the following moves are delivered here when no
            // child has taken them.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPulling == null && !startPull(event.getY())) {
                return true;
            }
            // The height comes from the total distance since the down event; with 300 px pulled it
            // is 150, which passes a 120 px threshold and switches the text to release.
            mPullHeight = (int) (Math.abs(event.getY() - mDownY) / FRICTION);
            showLabel(mPulling, mPullHeight,
                    mPullHeight >= mThreshold ? R.string.ptr_release : R.string.ptr_pull);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling == null) {
                return false;
            }
            TextView pulled = mPulling;
            // A cancelled gesture never starts a refresh, even when pulled past the threshold.
            if (mPullHeight >= mThreshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
                mRefreshing = true;
                showLabel(pulled, mThreshold, R.string.ptr_refreshing);
                // A pull from the header counts as from the start, and a pull from the footer as
                // from the end.
                callRefreshListener(pulled == mHeader);
            } else {
                onRefreshComplete();
            }
            return true;
        }
        return false;
    }

    private void callRefreshListener(boolean fromStart) {
        // When both listener kinds are set, only the single-method one is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void showLabel(TextView label, int height, int text) {
        // Text 0, or a hidden indicator, leaves the label blank, but its height is still applied.
        if (text != 0 && mShowIndicator) {
            label.setText(text);
        } else {
            label.setText(null);
        }
        // Never null, because every label is added with layout params in the constructor.
        label.getLayoutParams().height = height;
        label.requestLayout();
    }
}
