/*
 * Adapts an array to a list view. The count and items come from the array, and ids are the
 * positions. Each row view is built entirely by the IGetView callback, which receives the
 * position, the reusable view and the parent.
 */
package com.telnenix.android.school.data.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 用途：数组数据的列表适配器，每一项的视图交给IGetView生成
 */
public class ListDataAdapter<T> extends BaseAdapter {

	private final T[] mData;
	private final IGetView mGetView;

	public ListDataAdapter(T[] data, IGetView getView) {
		mData = data;
		mGetView = getView;
	}

	public static <T> ListDataAdapter<T> createAdapter(T[] data, IGetView getView) {
		return new ListDataAdapter<T>(data, getView);
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list. getItem indexes the array directly, so it relies on
		// being asked only for positions below this count.
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mGetView.getView(position, convertView, parent);
	}
}
