/*
 * Keeps one extra header view that is not a list child: it is measured and laid out with the list
 * and drawn by hand over the rows after they are drawn. controlPinnedHeader asks a
 * PinnedHeaderAdapter for the state at a position, then stores visibility and a vertical offset.
 * It lets the adapter fill the header and redraws. It runs on every layout for the first visible
 * position. Without a header, or with another kind of adapter, it does nothing.
 */
package com.ralsarex.mobile72.gx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a header view pinned at its top: the adapter says for the first visible row
 * whether the header is hidden (0), shown (1) or pushed up by the next section (2).
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderY;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs, so it takes the list's width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is always placed at the top edge; any push-up is applied only at draw
            // time through mHeaderY.
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    public void controlPinnedHeader(int position) {
        ListAdapter adapter = getAdapter();
        if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int state = pinned.getPinnedHeaderState(position);
        mHeaderVisible = state != 0;
        mHeaderY = 0;
        // In state 2 the header rides up with the bottom of the first visible row. With a 40-pixel
        // header and that row ending at 25, mHeaderY is 25 - 40 = -15, hiding 15 pixels above the
        // top. Once the row's bottom is at 40 or more, the header sits at 0.
        if (state == 2 && getChildCount() > 0) {
            int bottom = getChildAt(0).getBottom();
            int height = mHeaderView.getHeight();
            mHeaderY = bottom < height ? bottom - height : 0;
        }
        if (mHeaderVisible) {
            // The alpha passed is always 255.
            pinned.configurePinnedHeader(mHeaderView, position, 255);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            // Saving and restoring keeps the header's shift from reaching later drawing on this
            // canvas.
            canvas.save();
            canvas.translate(0, mHeaderY);
            drawChild(canvas, mHeaderView, getDrawingTime());
            canvas.restore();
        }
    }
}
