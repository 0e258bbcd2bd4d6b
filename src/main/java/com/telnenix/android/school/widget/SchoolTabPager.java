/*
 * Shows a swipeable pager above a bar of equal-width icon tabs, one tab for each page class given
 * to addPage. The lists mPages, mTabs and mNums are kept in step, so one index names a page, its
 * tab and its badge. A tab click moves the pager, and every page change, by click or by swipe,
 * goes through selectTab. The pager's adapter builds each page's fragment from its class.
 */
package com.telnenix.android.school.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages ({@link #addPage}) over a bar of tabs, one icon each; a tab shows its
 * page and is drawn selected while its page is shown, and can carry a number badge.
 */
public class SchoolTabPager extends LinearLayout {

    private final List<Class<? extends Fragment>> mPages = new ArrayList<Class<? extends Fragment>>();
    private final List<View> mTabs = new ArrayList<View>();
    private final List<TextView> mNums = new ArrayList<TextView>();
    private final ViewPager mPager;
    private final LinearLayout mTabBar;
    private final FragmentPagerAdapter mAdapter;

    public SchoolTabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.school_tab_pager, this, true);
        mPager = (ViewPager) findViewById(R.id.pager);
        mTabBar = (LinearLayout) findViewById(R.id.tab_bar);
        // The cast throws ClassCastException if this view is inflated in a context that is not a
        // FragmentActivity.
        mAdapter = new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The fragment is built by class name with no arguments.
                return Fragment.instantiate(getContext(), mPages.get(position).getName());
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    public void addPage(Class<? extends Fragment> page, int icon) {
        // Read before the add, so it is the new page's index, for example 2 for the third page;
        // the click listener below keeps this value.
        final int position = mPages.size();
        mPages.add(page);
        mAdapter.notifyDataSetChanged();

        FrameLayout tab = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setImageResource(icon);
        // Lets the icon take on the tab's selected state, so a state-list icon changes as the tab
        // is selected.
        image.setDuplicateParentStateEnabled(true);
        tab.addView(image, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView num = new TextView(getContext());
        num.setBackgroundColor(Color.RED);
        num.setTextColor(Color.WHITE);
        num.setVisibility(GONE);
        tab.addView(num, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position, false);
            }
        });
        // A width of 0 with weight 1 gives each tab an equal share of the bar.
        mTabBar.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        mTabs.add(tab);
        mNums.add(num);
        // Sets the selection again so the new tab starts out correct; after the first addPage the
        // current item is 0 and tab 0 is selected.
        selectTab(mPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == position);
        }
    }

    /**
     * Sets only the badge text, which stays hidden until showNumAt is called. A position with no
     * page throws IndexOutOfBoundsException.
     */
    public void setNumAt(int position, int num) {
        mNums.get(position).setText(String.valueOf(num));
    }

    public void showNumAt(int position) {
        mNums.get(position).setVisibility(VISIBLE);
    }

    public void hideNumAt(int position) {
        mNums.get(position).setVisibility(GONE);
    }
}
