/*
 * Backs a pull-to-refresh discussion list from an in-memory list that add replaces wholesale and
 * clear empties, each followed by a redraw. getView inflates a row once and caches its child views
 * in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. The first three
 * positions get a hot icon, and each row shows the avatar, user name, title, a relative creation
 * date and the comment count. getMinId reads the id of the last discussion, or 0 when the list is
 * empty.
 */
package com.telnenix.android.school.data.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.BigImageActivity;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表适配器
 * 
 */
public class DiscussListAdapter extends BaseAdapter{
	
	private Context mContext;
	private PullToRefreshListView mList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Created at declaration, so getCount is 0 and getView is not called before the first add.
	 */
	private List<Discuss> mData = new ArrayList<Discuss>();
	
	public DiscussListAdapter(Context context, PullToRefreshListView list) {
		
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Drops the previous items before copying the new ones in, so calls replace the list and never
	 * accumulate it.
	 */
	public void add(List<Discuss> temp) {
		mData.clear();
		mData.addAll(temp);
		notifyDataSetChanged();
	}

	public void clear(){
		mData.clear();
		notifyDataSetChanged();
	}
	
	public long getMinId() {
		// Takes the id of the last item in list order. An empty list returns 0, not the -1 that
		// the album adapter uses.
		return mData.size() > 0 ? getItem(getCount()-1).getId() : 0;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Discuss getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row looks up each child view once and keeps them in the holder set as the tag; a
		// recycled row gets the holder back from its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.discuss_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.huati_avatar_image);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.title_text);
			holder.hotView = (ImageView) convertView.findViewById(R.id.huati_hot);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.data_text);
			holder.commentCountView = (TextView) convertView
					.findViewById(R.id.comment_count);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Discuss item = getItem(position);
		// Positions 0, 1 and 2 show the hot icon. The else branch hides it so that a recycled top
		// row does not carry its icon further down.
		if (position < 3) {
			holder.hotView.setVisibility(View.VISIBLE);
		} else {
			holder.hotView.setVisibility(View.GONE);
		}
		ImageUtils.displayAvatar(item.getAvatarUrl(), holder.avatarView);
		holder.nameView.setText(item.getUserName());
		holder.titleView.setText(item.getTitle());
		// The creation time is passed to DateUtils to produce a date relative to now, not an
		// absolute one.
		holder.dateView.setText(DateUtils.getRelativeDate(item.getCreatedAt()));
		// Produces the label with the count in parentheses, e.g. a count of 5 gives "评论 (5)".
		holder.commentCountView.setText("评论 (" + item.getCommentCount()
				+ ")");
		
		return convertView;
	}
	
	/**
	 * Per-row cache kept in the row's tag. getView fills only the avatar, title, hot, name, date
	 * and comment-count views.
	 */
	private class ViewHolder {
		ImageView avatarView;// 头像
		TextView titleView; // 标题
		ImageView hotView;  // 热点图标
		TextView nameView; // 名字
		TextView sourceView; // 订阅
		TextView dateView; // 日期
		ImageView contentImageView;// 图片
		TextView contentTextView;// 内容
		TextView commentCountView;// 评论数
		TextView zanCountView;// 赞数
		TextView zanView; // 赞
	}

	/**
	 * open big image
	 * 
	 * @param path
	 */
	private void viewBigImage(String path) {
		// Parses the path into a Uri and starts the intent that BigImageActivity.getViewIntent
		// builds for it.
		mContext.startActivity(BigImageActivity.getViewIntent(mContext,
				Uri.parse(path)));
	}

}
