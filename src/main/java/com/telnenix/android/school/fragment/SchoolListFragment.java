/*
 * List screen base that inflates a pull-to-refresh list layout and keeps its list, empty text and
 * progress views in fields. onViewCreated looks them up through the view returned by onCreateView.
 * The show methods toggle each view between VISIBLE and GONE, so callers choose which of the three
 * is shown.
 */
package com.telnenix.android.school.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.widget.PullToRefreshListView;

public class SchoolListFragment extends SchoolFragment {

    protected TextView mEmpty;
    protected PullToRefreshListView mList;
    protected View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_pull_load_list_layout, container, false);
    }

    /**
     * The fields are set only here, so setEmpty and the show methods fail if called before the
     * view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty view uses the platform android.R.id.empty id, while the list and progress
        // views use ids from this app.
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mProgressBar = findViewById(R.id.progress_container);
    }

    public PullToRefreshListView getList() {
        return mList;
    }

    public void setEmpty(int resId){
        this.mEmpty.setText(resId);
    }

    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showList(boolean show) {
        mList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showEmpty(boolean show) {
        mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
