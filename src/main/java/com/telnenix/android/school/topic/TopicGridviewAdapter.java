/*
 * Turns a list of topics into grid cells, each one third of the grid's height. A null entry in the
 * list is drawn as an "add" tile with no shadow. Any other topic gets its icon and title from the
 * shared TopicIconUtil map, keyed by the topic id, with a fixed fallback icon and title when the
 * id has no mapping. exchange swaps two entries of the backing list in place and leaves refreshing
 * the grid to the caller.
 */
package com.telnenix.android.school.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.ext.model.Topic;

import java.util.List;

public class TopicGridviewAdapter extends ArrayAdapter<Topic> {

	private GridView mGgridview;
	private TopicIconUtil iconUtil;

	public TopicGridviewAdapter(Context ctx, List<Topic> node, GridView gview) {
		super(ctx, node);
		iconUtil = TopicIconUtil.getinstance(ctx);
		mGgridview = gview;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so after exchange an item's id changes with its new slot.
		return position;
	}

	@SuppressWarnings("unchecked")
	public void exchange(int startPosition, int endPosition) {
		Object endObject = getItem(endPosition);
		Object startObject = getItem(startPosition);
		mObjects.add(startPosition, (Topic) endObject);
		mObjects.remove(startPosition + 1);
		mObjects.add(endPosition, (Topic) startObject);
		mObjects.remove(endPosition + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is never reused, so every bind pays
		// for a full inflate.
		convertView = mInflater.inflate(R.layout.topicgridview_item, null);
		TextView title = (TextView) convertView
				.findViewById(R.id.main_item_title);
		ImageView icon = (ImageView) convertView
				.findViewById(R.id.main_item_icon);
		View shadow = convertView.findViewById(R.id.main_item_shadow);
		Topic t = mObjects.get(position);
		if (t == null) {
			icon.setBackgroundResource(R.drawable.topicgrid_add_bg);
			icon.setImageResource(R.drawable.topicgrid_add);
			shadow.setVisibility(View.GONE);
		} else {
			icon.setImageResource(R.drawable.transparent);
			// Ids are looked up by their decimal string form, matching the string-array keys in
			// TopicIconUtil.
			TopicIconUtil.TopicIcon ti = iconUtil.getTopicIcon(String.valueOf(t.getId()));
			if (ti != null) {
				title.setText(ti.title);
				icon.setBackgroundResource(ti.iconid);
			} else {
				title.setText("Item" + t.getTitle());
				icon.setBackgroundResource(R.drawable.home_icon_hdzq);
			}
			shadow.setVisibility(View.VISIBLE);
		}
		convertView.setTag(position);
		// 每个格子高度为 GridView 高度的三分之一
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (mGgridview.getHeight() - 20) / 3);
		// With a grid height of 620 pixels, each cell gets (620 - 20) / 3 = 200 pixels.
		convertView.setLayoutParams(param);
		return convertView;
	}
}
