/*
 * Makes a GridView the pullable content, built in the createRefreshableView hook from this view's
 * context and layout attributes, so grid attributes set in the layout reach it.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A {@link GridView} that refreshes when pulled.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
