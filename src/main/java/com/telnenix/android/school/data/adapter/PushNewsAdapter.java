/*
 * Shows push news from a list owned by the caller, using the same swipe row as JxhdListAdapter.
 * getView passes the title, time and content to JxhdListAdapter.row. A tap on delete reaches the
 * listener with the row position.
 */
package com.telnenix.android.school.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.telnenix.android.school.data.PushNews;

import java.util.List;

/**
 * 推送新闻列表适配器：前视图显示标题、时间和摘要，后视图是删除按钮
 */
public class PushNewsAdapter extends ArrayAdapter<PushNews> {

    /**
     * Extends the message adapter's listener so the shared row helper can call it; it adds no
     * methods.
     */
    public interface DeleteListener extends JxhdListAdapter.DeleteListener {
    }

    private LayoutInflater mInflater;
    private DeleteListener mDeleteListener;

    /**
     * data is the caller's list; the caller changes it and then calls notifyDataSetChanged.
     */
    public PushNewsAdapter(Activity context, List<PushNews> data, SwipeListView listView,
            DeleteListener listener) {
        // Resource id 0 is passed because rows are built by the shared helper and not by
        // ArrayAdapter's layout.
        super(context, 0, data);
        mInflater = LayoutInflater.from(context);
        mDeleteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushNews item = getItem(position);
        return JxhdListAdapter.row(mInflater, convertView, parent, position, mDeleteListener,
                item.getTitle(), item.getTime(), item.getContent());
    }
}
