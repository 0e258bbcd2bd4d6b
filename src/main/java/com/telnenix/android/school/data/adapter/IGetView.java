package com.telnenix.android.school.data.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * 用途：接口类，实现getView方法
 * 
 */
public interface IGetView {

	/**
	 * 返回VIEW
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	View getView(int position, View view, ViewGroup parent);
	
}
