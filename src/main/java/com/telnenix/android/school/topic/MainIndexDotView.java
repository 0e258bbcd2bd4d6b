/*
 * A horizontal row of tappable page dots. setpagesize rebuilds one TextView per page, each tagged
 * with its index, and setpage restyles them so the selected dot is larger and shows its 1-based
 * number. A tap reports the dot's tag to the registered OnDotClickListListener. Both constructors
 * run init, which builds three dots with the first one selected.
 */
package com.telnenix.android.school.topic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

public class MainIndexDotView extends LinearLayout {
	LinearLayout.LayoutParams param;
	private int size = 3;
	private int page = 0;
	private OnDotClickListListener mOnDotClickListListener;

	public MainIndexDotView(Context context) {
		super(context);
		init();
	}

	public MainIndexDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only a left margin is set, which spaces the dots apart without padding the end of the
		// row.
		param.setMargins(16, 4, 0, 4);
		setpagesize(size);
		setpage(page);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the index that setpagesize gave each dot; with no listener set, taps do
			// nothing.
			Integer tag = (Integer) v.getTag();
			if (mOnDotClickListListener != null && tag != null) {
				mOnDotClickListListener.onClick(tag);
			}

		}
	};

	/**
	 * 设置圆点数量
	 * 
	 * @param size
	 */
	public void setpagesize(int size) {
		this.size = size;
		// Removes the old dots first so that getChildAt(i) in setpage matches dot i.
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < size; i++) {
			TextView tView = new TextView(getContext());
			tView.setTextSize(4);
			tView.setGravity(Gravity.CENTER);
			tView.setBackgroundResource(R.drawable.home_page_dot_normal);
			tView.setTag(i);
			tView.setOnClickListener(onClickListener);
			addView(tView, param);
		}
		// Keeps page in range when the row shrinks: with page 4 and a new size of 3, page becomes
		// 2 and is restyled. A size of 0 gives -1, which setpage ignores. New dots all start
		// unselected, so callers call setpage after this.
		if (page >= size) {
			page = size - 1;
			setpage(page);
		}
	}

	/**
	 * 设置当前显示圆点
	 * 
	 * @param page
	 */
	public void setpage(int page) {
		// An out-of-range page is ignored, and the current selection stays as it is.
		if (!(page >= 0 && page < size)) {
			return;
		}
		this.page = page;
		for (int i = 0; i < size; i++) {
			TextView tView = (TextView) getChildAt(i);
			if (i == page) {
				tView.setBackgroundResource(R.drawable.home_page_dot_select);
				tView.setTextSize(10);
				tView.setTextColor(Color.rgb(255, 255, 255));
				tView.setText(String.valueOf(i + 1));
			} else {
				tView.setTextSize(4);
				tView.setBackgroundResource(R.drawable.home_page_dot_normal);
			}
		}
	}

	public interface OnDotClickListListener {
		public void onClick(int position);
	}

	public OnDotClickListListener getOnDotClickListListener() {
		return mOnDotClickListListener;
	}

	public void setOnDotClickListListener(OnDotClickListListener mOnDotClickListListener) {
		this.mOnDotClickListListener = mOnDotClickListListener;
	}

}
