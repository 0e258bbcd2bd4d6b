/*
 * Tests three custom widgets inside a bare Application and Activity: the pull gestures and refresh
 * state of PullToRefreshListView, the buttons of CustomDialog, and tab switching in
 * SchoolTabPager. Gestures are built as MotionEvent sequences and sent through dispatchTouchEvent.
 * The main looper is idled after setup and clicks, so work the views post runs before the
 * assertions look.
 */
package com.telnenix.android.school.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance per test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends DOWN at fromY, four MOVE events at quarter steps and UP at toY, 10 ms apart, all at x
     * 10; from 20 to 400 the moves land at 115, 210, 305 and 400, and a rising y pulls down.
     */
    public static void drag(PullToRefreshListView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullingTheListCallsItsListenerUntilRefreshCompletes() {
        PullToRefreshListView list = new PullToRefreshListView(activity, null);
        activity.setContentView(list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b"}));
        // BOTH enables pulling from the top and from the bottom, so both listener methods can be
        // reached.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        final List<String> calls = new ArrayList<String>();
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });
        // Idling lets the work the list posted while being attached and filled run before the
        // first drag.
        shadowOf(Looper.getMainLooper()).idle();

        drag(list, 20, 80); // too short: springs back
        assertTrue(calls.isEmpty());
        assertFalse(list.isRefreshing());

        // A pull of 380 pixels goes far enough to call onPullDownToRefresh once and leave the list
        // refreshing.
        drag(list, 20, 400);
        assertEquals("[down]", calls.toString());
        assertTrue(list.isRefreshing());
        drag(list, 20, 400); // no second call while refreshing
        assertEquals(1, calls.size());

        // onRefreshComplete clears the refreshing state, which is what lets the next pull be
        // accepted.
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());
        // Dragging from 400 up to 20 pulls up, calling onPullUpToRefresh.
        drag(list, 400, 20);
        assertEquals("[down, up]", calls.toString());

        list.onRefreshComplete();
        // With DISABLED the same long pull calls neither listener method, so the count stays at
        // two.
        list.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(list, 20, 400);
        assertEquals(2, calls.size());
    }

    @Test
    public void customDialogButtonsCallTheirListenersAndClose() {
        final List<Integer> clicks = new ArrayList<Integer>();
        // Each setter returns the dialog, so it is configured in one chain; the negative button
        // gets no listener.
        CustomDialog dialog = new CustomDialog(activity).setTitle("t").setMessage("m")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicks.add(which);
                    }
                }).setNegativeButton("no", null);
        dialog.show();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The positive listener gets BUTTON_POSITIVE as its which value, and the click also closes
        // the dialog.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", clicks.toString());
        assertFalse(dialog.getDialog().isShowing());

        // The same dialog can be shown again; its negative button, which has no listener, only
        // closes it, leaving one click recorded.
        dialog.show();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.getDialog().isShowing());
        assertEquals(1, clicks.size());
    }

    public static class PageA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The text shows the runtime class's simple name, so a PageB shows PageB.
            TextView text = new TextView(getActivity());
            text.setText(getClass().getSimpleName());
            return text;
        }
    }

    /**
     * Differs from PageA only in its class, which makes its name and text distinct.
     */
    public static class PageB extends PageA {
    }

    @Test
    public void tabPagerShowsThePageOfTheTabClicked() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built in code with no attribute set; addPage takes the fragment class and an icon for
        // that page's tab.
        SchoolTabPager tabs = new SchoolTabPager(host, null);
        host.setContentView(tabs);
        tabs.addPage(PageA.class, android.R.drawable.star_on);
        tabs.addPage(PageB.class, android.R.drawable.star_off);
        // Idling lets the pager attach its first fragment and mark the first tab selected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tabs.findViewById(R.id.pager);
        ViewGroup bar = tabs.findViewById(R.id.tab_bar);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(bar.getChildAt(0).isSelected());

        // Clicking the second tab moves the pager to page 1 and moves the selected state to that
        // tab.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bar.getChildAt(1).isSelected());
        assertFalse(bar.getChildAt(0).isSelected());
        // A fragment's toString begins with its class's simple name, so this shows a PageB
        // fragment was added.
        assertTrue(host.getSupportFragmentManager().getFragments().toString().contains("PageB"));
    }
}
