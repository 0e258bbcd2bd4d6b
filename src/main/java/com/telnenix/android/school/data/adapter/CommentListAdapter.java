/*
 * Feeds a list view from one internal list of comments. add either replaces or extends that list
 * and refreshes the view. getMinId reads the last entry's id as the paging cursor. getView
 * inflates or reuses a row and fills in the avatar, name, relative date and text with face codes
 * replaced. The list belongs to the adapter, so callers change it only through add.
 */
package com.telnenix.android.school.data.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.utils.FaceUtils;
import com.telnenix.android.school.data.Comment;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a discussion or a photo, newest first: avatar, name, time and text.
 */
public class CommentListAdapter extends BaseAdapter {

	private final Activity mActivity;
	/**
	 * Entries keep the order in which pages were added, so the last entry is the oldest only if
	 * each page arrives newest first.
	 */
	private final List<Comment> mData = new ArrayList<Comment>();

	public CommentListAdapter(Activity activity) {
		mActivity = activity;
	}

	/** Appends a further page, or replaces the list with a first page. */
	public void add(List<Comment> comments, boolean append) {
		if (!append) {
			// Clearing first makes a non-append call a full reset; a null page with append false
			// leaves the adapter empty.
			mData.clear();
		}
		if (comments != null) {
			mData.addAll(comments);
		}
		notifyDataSetChanged();
	}

	/** Id of the oldest comment shown, the cursor of the next page; 0 when empty. */
	public long getMinId() {
		// For example, after pages with ids 50 to 41 and 40 to 31, the last entry's id 31 is
		// returned. With no entries, 0 is returned instead of indexing an empty list.
		return mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getId();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Comment getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false for attachToRoot lets the list view attach the row itself. A reused
			// convertView keeps its old values until each field below is overwritten.
			convertView = mActivity.getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
		}
		Comment comment = getItem(position);
		ImageUtils.displayAvatar(comment.getAvatarUrl(), (ImageView) convertView.findViewById(R.id.avatar_image));
		((TextView) convertView.findViewById(R.id.name_text)).setText(comment.getUserName());
		((TextView) convertView.findViewById(R.id.date_text)).setText(DateUtils.getRelativeDate(comment.getCreatedAt()));
		((TextView) convertView.findViewById(R.id.content_text)).setText(FaceUtils.replaceFace(mActivity, comment.getContent()));
		return convertView;
	}
}
