/*
 * Backs a grid of album covers from an in-memory list that add replaces wholesale and clear
 * empties, and each of these calls tells the attached view to redraw. getView reuses a recycled
 * cell or inflates a new one, then fills it with the cover image, the album name and a photo
 * count. getMinId reads the id of the last album in the list.
 */
package com.telnenix.android.school.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.Album;
import com.telnenix.android.school.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<Album> mAlbums;
	/**
	 * Returned by getMinId when the list holds no albums.
	 */
	public static final int NO_DATA = -1;

	public AlbumListAdapter(Context context) {
		mAlbums = new ArrayList<Album>();
		mLayoutInflater = LayoutInflater.from(context);

	}

	public void clear() {
		mAlbums.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces rather than appends: the previous contents are dropped before the new list is
	 * copied in, so an empty argument behaves like clear.
	 */
	public void add(List<Album> albums) {

		mAlbums.clear();
		mAlbums.addAll(albums);
		notifyDataSetChanged();
	}

	public long getMinId() {
		// Takes the id of the last album in list order, so ids 30, 20, 10 give 10; an empty list
		// yields NO_DATA (-1) and is never indexed.
		return mAlbums.size() > 0 ? getItem(getCount() - 1).getId() : NO_DATA;
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public Album getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever add swaps the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Only a null convertView is inflated; a recycled cell keeps its layout and is
			// refilled below.
			convertView = mLayoutInflater.inflate(
					R.layout.album_grid_cover_item, parent, false);
		}

		Album album = getItem(position);
		ImageView coverImage = (ImageView) convertView
				.findViewById(R.id.album_cover_image);
		ImageUtils.displayWebImage(album.getCoverUrl(), coverImage);
		TextView name = (TextView) convertView.findViewById(R.id.album_name);
		name.setText(album.getName());
		TextView size = (TextView) convertView.findViewById(R.id.album_size);
		// albums of this uid hide the photo count
		if (album.getUid() == 9999L) {
			// Visibility is set in both branches because a recycled cell may still carry the state
			// of the album it last showed.
			size.setVisibility(View.GONE);
		} else {
			size.setVisibility(View.VISIBLE);
			size.setText(album.getSize() + "张照片");
		}

		return convertView;
	}
}
