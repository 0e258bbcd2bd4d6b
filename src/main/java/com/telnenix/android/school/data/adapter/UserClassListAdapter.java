/*
 * Feeds a flat ListView of classes, turning ParentClass or TeacherClass arrays into one UserClass
 * shape with an id, a name and, for parent entries, a child name. Each addData call replaces the
 * list, and rows show only the class name.
 */
package com.telnenix.android.school.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.data.ParentClass;
import com.telnenix.android.school.data.TeacherClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户班级列表数据适配器
 */
public class UserClassListAdapter extends BaseAdapter {
	/**
	 * childname is set only for entries built from ParentClass; teacher entries leave it null.
	 */
	public static class UserClass {
		public long id;
		public String name;
		public String childname;
	}

	private List<UserClass> mData = new ArrayList<UserClass>();
	private LayoutInflater mInflater;

	public UserClassListAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Clears before adding, so the list is replaced and an empty input empties it.
	 */
	public void addData(List<UserClass> data) {
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(ParentClass[] array) {
		addData(toUserClassList(array));
	}

	public void addData(TeacherClass[] array) {
		addData(toUserClassList(array));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserClass getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must use getItem(position).id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.class_list_item, parent,
					false);
		}
		UserClass item = getItem(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.item_text);
		// Marks the text selected, which a TextView needs for marquee scrolling when its layout
		// uses that ellipsize mode.
		nameView.setSelected(true);
		nameView.setText(item.name);
		return convertView;
	}

	/**
	 * The array must be non-null; output order matches array order and the list is pre-sized to
	 * its length.
	 */
	static List<UserClass> toUserClassList(ParentClass[] array) {
		List<UserClass> ret = new ArrayList<UserClass>(array.length);
		for (int i = 0; i < array.length; i++) {
			UserClass uc = new UserClass();
			uc.id = array[i].getClassId();
			uc.name = array[i].getClassName();
			uc.childname = array[i].getChildName();
			ret.add(uc);
		}
		return ret;
	}

	/**
	 * Uses getId and getName; there is no child name for teacher classes.
	 */
	static List<UserClass> toUserClassList(TeacherClass[] array) {
		List<UserClass> ret = new ArrayList<UserClass>(array.length);
		for (int i = 0; i < array.length; i++) {
			UserClass uc = new UserClass();
			uc.id = array[i].getId();
			uc.name = array[i].getName();
			ret.add(uc);
		}
		return ret;
	}
}
