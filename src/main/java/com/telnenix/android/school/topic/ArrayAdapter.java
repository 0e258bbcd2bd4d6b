package com.telnenix.android.school.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic screens' list adapter: the items (a null list starts empty) and an inflater, both
 * open to the subclasses that draw them.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

	protected final List<T> mObjects;
	protected final LayoutInflater mInflater;

	public ArrayAdapter(Context context, List<T> objects) {
		mObjects = objects != null ? objects : new ArrayList<T>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		mObjects.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		mObjects.addAll(items);
		notifyDataSetChanged();
	}
}
