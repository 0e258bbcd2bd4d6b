package com.telnenix.android.school.widget.viewpager;

import android.support.v4.view.PagerAdapter;

/**
 * The pages an {@link InfiniteLoopViewPagerAdapter} repeats without end.
 */
public abstract class MyPagerAdapter extends PagerAdapter {
}
