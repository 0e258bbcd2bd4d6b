/*
 * Binds a list of class member records to list rows, each showing an avatar, a nickname and a
 * marker that appears only for members whose role is 1. The adapter keeps a reference to the
 * caller's list and reads it on every call. getView inflates a row only when no recycled view is
 * offered, stores its child views in a holder set as the view's tag, and reuses that holder for
 * later rows.
 */
package com.ralsarex.mobile72.gx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.http.ClassMemberBean;
import com.telnenix.android.school.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassMemberAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassMemberBean> mMemberBeans;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public ClassMemberAdapter(Context context, List<ClassMemberBean> memberBeans) {
		mContext = context;
		mMemberBeans = memberBeans;

		// Loader and display options come from the application singleton, so every row uses the
		// same loader and options.
		mImageLoader = BaseApplication.getInstance().imageLoader;
		mOptions = BaseApplication.getInstance().defaultOptions;
	}

	@Override
	public int getCount() {
		return mMemberBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mMemberBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_class_member_list, null);

			holder.face = (CircularImage) convertView
					.findViewById(R.id.item_class_member_iv_face);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_class_member_tv_name);
			holder.tip = (ImageView) convertView
					.findViewById(R.id.item_class_member_iv_tip);

			convertView.setTag(holder);
		} else {
			// The cast holds because every view this adapter inflates has its holder set as its
			// tag before it is returned.
			holder = (ViewHolder) convertView.getTag();
		}

		mImageLoader.displayImage(
				mMemberBeans.get(position).getAvatar(), holder.face,
				mOptions);
		// A null or empty nickname shows as an empty string.
		holder.name.setText(TextUtils.isEmpty(mMemberBeans.get(position).getNickName()) ? ""
				: mMemberBeans.get(position).getNickName());
		// Visibility is set on both branches so that a row recycled from a role-1 member does not
		// keep its marker.
		holder.tip.setVisibility(mMemberBeans.get(position).getUserRole() == 1 ? View.VISIBLE
				: View.GONE);

		return convertView;
	}

	/**
	 * Caches the row's three child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		private CircularImage face;
		private TextView name;
		private ImageView tip;
	}

}
