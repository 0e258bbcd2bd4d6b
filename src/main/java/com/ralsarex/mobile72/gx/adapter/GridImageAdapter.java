/*
 * Fills a grid with one cell per class member, showing the avatar through the loader passed in,
 * the nickname, and a marker for members whose role is 1. Tapping a cell opens
 * PersonalInfoActivity with that member's user id. Each getView call inflates a new cell and
 * ignores convertView, so no views are reused between cells.
 */
package com.ralsarex.mobile72.gx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.PersonalInfoActivity;
import com.ralsarex.mobile72.gx.data.http.ClassInfoBean;
import com.ralsarex.mobile72.gx.data.http.ClassMemberBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridImageAdapter extends BaseAdapter {

	private List<ClassMemberBean> clazzMembers;
	private ImageLoader imageLoader;
	private boolean isJoin;
	private Context mContext;
	private ClassInfoBean clazz;

	public GridImageAdapter(Context con, ImageLoader imageLoader,
			List<ClassMemberBean> clazzMembers, boolean isJoin, ClassInfoBean clazz) {
		this.clazzMembers = clazzMembers;
		this.imageLoader = imageLoader;
		this.mContext = con;
		this.isJoin = isJoin;
		this.clazz = clazz;
	}

	public int getCount() {
		return clazzMembers.size();
	}

	public Object getItem(int position) {
		// Returns the index itself, not the member record at that index.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View grview = View.inflate(mContext,
				R.layout.grid_item_img, null);
		ImageView img = (ImageView) grview.findViewById(R.id.item_img);
		TextView tView = (TextView) grview.findViewById(R.id.item_nickname);

		ImageView imgtip = (ImageView) grview.findViewById(R.id.item_t_tip);
		// Role 1 shows the marker; any other role removes it from the layout.
		imgtip.setVisibility(clazzMembers.get(position).getUserRole() == 1 ? View.VISIBLE
				: View.GONE);

		imageLoader.displayImage(
				clazzMembers.get(position).getAvatar(), img);

		tView.setText(clazzMembers.get(position).getNickName());

		// The listener keeps only the position, so the member's user id is read from the list when
		// the cell is tapped, not when it is bound.
		grview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				// The user id travels under the extra key "id".
				intent.putExtra("id", clazzMembers.get(position).getUserId());
				mContext.startActivity(intent);
			}
		});
		return grview;
	}

}
