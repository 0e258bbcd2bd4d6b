/*
 * Binds a list of MyAppModel entries to item_myapp rows and groups them into sections by typeid,
 * showing a title bar carrying typename on the first row of each section. The same list, replaced
 * as a whole by updateData, feeds the row views and the pinned-header queries. While the list
 * scrolls, onScroll passes the first visible position to the PinnedHeaderListView. That list can
 * then ask getPinnedHeaderState, which compares an item's typeid with the next item's.
 */
package com.ralsarex.mobile72.gx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.data.MyAppModel;
import com.ralsarex.mobile72.gx.widget.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyAppAdapter extends BaseAdapter implements OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private Context context = null;
	LayoutInflater mInflater = null;
	ImageLoader imageLoader = null;

	/**
	 * Holds whatever list reference the constructor or updateData last assigned, so changes made
	 * to that list by its owner show up here after notifyDataSetChanged.
	 */
	private ArrayList<MyAppModel> datas = new ArrayList<MyAppModel>();

	public MyAppAdapter(Context context, ArrayList<MyAppModel> entityList,
			ImageLoader imageLoader) {
		this.context = context;
		this.datas = entityList;
		this.imageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference, then notifies observers so the ListView asks for rows again and
	 * re-evaluates the section headers against the new neighbours.
	 */
	public void updateData(ArrayList<MyAppModel> datas) {
		this.datas = datas;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying an
		// entry.
		return position;
	}

	/**
	 * 返回当前应该显示的item的布局如果title和上一个item一样就不会返回header的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Inflation and view lookups happen only for a new row; recycled rows get their cached
		// holder back from the tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_myapp, null);
			mViewHolder.ll_bar_title = (LinearLayout) convertView
					.findViewById(R.id.ll_bar_title);
			mViewHolder.ll_bar_title.setVisibility(View.VISIBLE);
			mViewHolder.bar_title = (TextView) convertView
					.findViewById(R.id.bar_title);
			
			mViewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			mViewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			mViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			mViewHolder.imIcon = (ImageView) convertView
					.findViewById(R.id.imIcon);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		MyAppModel entity = datas.get(position);
		if (entity != null) {
			mViewHolder.tvTitle.setText(entity.title);
			mViewHolder.tvTime.setText(entity.downcount);
			mViewHolder.tvContent.setText(entity.content);
			this.imageLoader.displayImage(entity.pic1url, mViewHolder.imIcon);
			// For typeids [A, A, B], the rows at positions 0 and 2 show the title bar and position
			// 1 hides it.
			if (needTitle(position)) {
				mViewHolder.bar_title.setText(entity.typename);
				mViewHolder.ll_bar_title.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.ll_bar_title.setVisibility(View.GONE);
			}
			mViewHolder.ll_bar_title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
		}

		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Other AbsListView types are ignored, so this adapter also works with a plain ListView.
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view)
					.controlPinnedHeader(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 when the list is empty or the position is negative, 2 when the next item's
		// typeid differs from this one's, and 1 otherwise.
		int count = getCount();
		if (count == 0 || position < 0) {
			// 没有组则不显示Header
			return 0;
		} else if (isMove(position)) {
			return 2;
		}

		return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
	}

	/**
	 * 判断是否跟上一个不一样 不一样要返回HEADER的VIEW 一样就不需要
	 */

	private boolean needTitle(int position) {
		// The first row always starts a section, so it needs a header without any comparison.
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		}
		MyAppModel currentEntity = (MyAppModel) getItem(position);
		MyAppModel previousEntity = (MyAppModel) getItem(position - 1);
		if (currentEntity == null || previousEntity == null) {
			return false;
		}
		String currentTitle = currentEntity.typeid;
		String previousTitle = previousEntity.typeid;
		// A missing typeid on either side never starts a new section, so that row shows no header.
		if (previousTitle == null || currentTitle == null) {
			return false;
		}
		return !currentTitle.equals(previousTitle);
	}

	/**
	 * 判断是否跟下一个不一样
	 */
	private boolean isMove(int position) {
		if (datas != null && datas.size() == 1) {
			return false;
		}
		// the last item has no next item to compare with
		if (datas != null && position + 1 >= datas.size()) {
			return false;
		}

		MyAppModel currentEntity = (MyAppModel) getItem(position);
		MyAppModel nextEntity = (MyAppModel) getItem(position + 1);
		if (currentEntity == null || nextEntity == null) {
			return false;
		}
		String currentTitle = currentEntity.typeid;
		String nextTitle = nextEntity.typeid;
		if (currentTitle == null || nextTitle == null) {
			return false;
		}
		// With typeids [A, A, B], position 1 returns true and positions 0 and 2 return false, the
		// last one because it has no next item.
		return !currentTitle.equals(nextTitle);
	}

	/**
	 * Caches the child views found in an inflated row so that rebinding skips findViewById.
	 */
	private class ViewHolder {
		LinearLayout ll_bar_title;
		TextView bar_title;

		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
		ImageView imIcon;
	}
}
