/*
 * Makes an ExpandableListView the pullable content. The base class's createRefreshableView hook
 * builds it from the same context and layout attributes this view was inflated with.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An {@link ExpandableListView} that refreshes when pulled.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context, attrs);
    }
}
