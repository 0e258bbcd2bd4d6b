/*
 * Lists praises from an internal list. add replaces or extends the list and refreshes the view.
 * getView reuses the comment row layout, filling in the avatar, name and relative date and hiding
 * the text line. Unlike the comment adapter, this one offers no paging cursor.
 */
package com.telnenix.android.school.data.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.Praise;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Who praised a discussion, and when.
 */
public class PraiseListAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<Praise> mData = new ArrayList<Praise>();

	public PraiseListAdapter(Activity activity) {
		mActivity = activity;
	}

	/** Appends a further page, or replaces the list with a first page. */
	public void add(List<Praise> praises, boolean append) {
		// With append false the list is cleared first, so it then shows exactly the given page; a
		// null page leaves it empty.
		if (!append) {
			mData.clear();
		}
		if (praises != null) {
			mData.addAll(praises);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Praise getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the praises themselves, not from positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
		}
		Praise praise = getItem(position);
		ImageUtils.displayAvatar(praise.getAvatarUrl(), (ImageView) convertView.findViewById(R.id.avatar_image));
		((TextView) convertView.findViewById(R.id.name_text)).setText(praise.getUserName());
		((TextView) convertView.findViewById(R.id.date_text)).setText(DateUtils.getRelativeDate(praise.getCreatedAt()));
		// A praise has no text, so the layout's content line is hidden. Doing this on every bind
		// keeps new and reused rows alike.
		convertView.findViewById(R.id.content_text).setVisibility(View.GONE);
		return convertView;
	}
}
