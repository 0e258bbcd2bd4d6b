/*
 * Stand-in for SwipeListView's (com.fortysevendeg.swipelistview) listener base class, written for
 * this project with only the members its code uses: every callback does nothing by default.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onDismiss(int[] reverseSortedPositions) {
    }
}
