package com.telnenix.android.school.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Repeats the pages of a {@link MyPagerAdapter} without end: position p shows page p modulo the
 * page count.
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

    private final MyPagerAdapter mAdapter;

    /** No pages until the pager has its adapter, so it never lays out page 0 before the start. */
    boolean started;

    public InfiniteLoopViewPagerAdapter(MyPagerAdapter adapter) {
        mAdapter = adapter;
    }

    int getRealCount() {
        return mAdapter.getCount();
    }

    @Override
    public int getCount() {
        return !started || getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mAdapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return mAdapter.isViewFromObject(view, object);
    }
}
