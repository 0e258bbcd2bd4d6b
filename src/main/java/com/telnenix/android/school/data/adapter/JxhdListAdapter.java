/*
 * Shows messages from a list owned by the caller. Each row has the sender, receive time and
 * content, plus a delete button. getView takes the item and passes its strings to the static row
 * helper, which PushNewsAdapter reuses. Deleting is left to the DeleteListener: it gets the row
 * position and must change the list and notify the adapter itself.
 */
package com.telnenix.android.school.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.JXBean;

import java.util.List;

/**
 * 家校互动列表适配器：前视图显示发送人、时间和内容，后视图是删除按钮
 */
public class JxhdListAdapter extends ArrayAdapter<JXBean> {

    /**
     * Called with the adapter position of the row whose delete button was pressed.
     */
    public interface DeleteListener {
        void delete(int position);
    }

    private LayoutInflater mInflater;
    private DeleteListener mDeleteListener;

    /**
     * data is the caller's list; the caller changes it and then calls notifyDataSetChanged.
     */
    public JxhdListAdapter(Activity context, int type, List<JXBean> data,
            SwipeListView listView, DeleteListener listener) {
        // Resource id 0 is passed because getView is overridden and never inflates through
        // ArrayAdapter's own layout.
        super(context, 0, data);
        mInflater = LayoutInflater.from(context);
        mDeleteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JXBean item = getItem(position);
        return row(mInflater, convertView, parent, position, mDeleteListener,
                item.getSendUserName(), item.getRecvTime(), item.getMessageContent());
    }

    /** 填充一行：标题、时间、内容，删除按钮回调 listener */
    static View row(LayoutInflater inflater, View convertView, ViewGroup parent,
            final int position, final DeleteListener listener, String title, String date, String content) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.swipe_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(title);
        ((TextView) convertView.findViewById(R.id.date)).setText(date);
        ((TextView) convertView.findViewById(R.id.content)).setText(content);
        // A fresh click listener is set on every bind, so a recycled row reports the position it
        // shows now, not the one it was first inflated for.
        convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is invoked directly, so callers must pass a non-null one.
                listener.delete(position);
            }
        });
        return convertView;
    }
}
