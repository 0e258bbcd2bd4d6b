/*
 * Keeps its own list of grid entries, which loadItems replaces as a whole, and draws each one as a
 * recycled cell. In each cell the name text carries the icon above it, and a second text shows the
 * badge count. setnum changes a count in place without notifying the grid, so the new badge shows
 * only on the next redraw.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a main grid, each an icon over its name, with a badge while it has new items.
 */
public class MainGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<MainGridItem> mItems = new ArrayList<MainGridItem>();

    public MainGridAdapter(Context context) {
        mContext = context;
    }

    public void loadItems(List<MainGridItem> items) {
        // The list is cleared before the copy, so passing null leaves the grid empty rather than
        // keeping the old entries.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Sets the badge number of the entry at position; 0 hides it. */
    public void setnum(int position, int num) {
        // A position at or past the end is ignored, so setting a badge before loadItems has no
        // effect.
        if (position < mItems.size()) {
            mItems.get(position).num = num;
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MainGridItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled cell is passed in; every view is reset below, so a
            // reused cell shows none of its former entry.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        }
        MainGridItem item = mItems.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.grid_item_name);
        name.setText(item.name);
        name.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        TextView num = (TextView) convertView.findViewById(R.id.grid_item_num);
        num.setText(String.valueOf(item.num));
        // A count of 0 or less hides the badge with GONE, so it takes no room; a count of 3 shows
        // "3".
        num.setVisibility(item.num > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
