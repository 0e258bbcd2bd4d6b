package com.telnenix.android.school.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telnenix.android.school.fragment.SchoolFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A main tab showing its entries in a grid; a subclass loads them through {@link #getAdapter()}
 * and handles their clicks.
 */
public abstract class MainBaseFragment extends SchoolFragment implements
        AdapterView.OnItemClickListener {

    private MainGridAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mAdapter = new MainGridAdapter(getActivity());
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    protected MainGridAdapter getAdapter() {
        return mAdapter;
    }

    /** Each row holds a string resource and a drawable resource. */
    protected List<MainGridItem> toList(int[][] items) {
        List<MainGridItem> list = new ArrayList<MainGridItem>();
        for (int[] item : items) {
            list.add(new MainGridItem(item[0], item[1]));
        }
        return list;
    }
}
