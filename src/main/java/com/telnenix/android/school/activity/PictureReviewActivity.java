/*
 * Pages through local image files passed under RES, starting at the position extra, and lets the
 * user delete images before returning the rest. The activity and its ImageAdapter share one
 * ArrayList, so removing from imgList changes the adapter's count directly, and getItemPosition
 * makes every page rebuild after notifyDataSetChanged. The title is the TITLE extra when given,
 * otherwise a "current / total" counter updated on page change and deletion. Leaving by the title
 * back button or the back key, or deleting the last image, sets RESULT_OK with the remaining list
 * under pic_result.
 */
package com.telnenix.android.school.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;

import java.io.File;
import java.util.ArrayList;

public class PictureReviewActivity extends SchoolActivity implements
		View.OnClickListener {

	public static final String RES = "res";
	public static final String TITLE = "title";

	private ViewPager pager;
	private ArrayList<String> imgList = new ArrayList<String>();
	private ImageAdapter imageAdapter;
	private String title;//标题
	/**
	 * Starts from the position extra and follows onPageSelected; the delete button removes the
	 * path at this index.
	 */
	private int position;//点哪个图片进来的，默认显示该图片

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_review);
		Intent i = getIntent();
		imgList = i.getExtras().getStringArrayList(
				PictureReviewActivity.RES);
		position=i.getExtras().getInt("position",0);
		// A null or empty list finishes at once and no pager is set up.
		if(imgList == null||imgList.size()<1){
			finish();
		}else{
			title = i.getExtras().getString(
					PictureReviewActivity.TITLE);
			LogUtils.e("PictureReviewNetActivity"+position);
			if(title != null && !"".equals(title)){
				setTitle(title);
				
			}else{
				// The counter is 1-based: position 0 of 4 images shows "1 / 4".
				setTitle((position+1) + " / " + imgList.size());
			}
			
			pager = (ViewPager) findViewById(R.id.view_pager);
			// The adapter gets the same list object, so later removals here are seen by getCount.
			imageAdapter = new ImageAdapter(imgList, this,position);
			pager.setAdapter(imageAdapter);
			// Set after setAdapter so the pager has pages to jump to.
			pager.setCurrentItem(position);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					if(title != null && !"".equals(title)){
						setTitle(title);
					}else{
						int mPosition = pager.getCurrentItem()+1;
						String text = mPosition + " / "
								+ pager.getAdapter().getCount();
						setTitle(text);
					}
					// Stored so the delete button acts on the image now shown.
					position=arg0;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			setRightButton(R.string.delete,mOnClickListener);
			findViewById(R.id.title_btn_left).setOnClickListener(this);

	}
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PictureReviewActivity.this,
					NewWriteHomeWorkActivity.class);
			Bundle bundle = new Bundle();
			// Removes the shown path from the shared list, then notifies the adapter, which
			// rebuilds all pages because getItemPosition returns POSITION_NONE.
			imgList.remove(position);
			imageAdapter.notifyDataSetChanged();
			// With no image left, the empty list goes back as pic_result and the activity
			// finishes; otherwise the counter is redone from the new count.
			if(imgList.size()<1){
				bundle.putStringArrayList("pic_result", imgList);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				if(title != null && !"".equals(title)){
					setTitle(title);
				}else{
					String text = (pager.getCurrentItem()+1)+" / "+pager.getAdapter().getCount();
					setTitle(text);
				}
			}
			
		}
	};
	@Override
	public void onClick(View v) {

		Intent intent = new Intent(PictureReviewActivity.this,
				NewWriteHomeWorkActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Returns the list as it now stands, after any deletions.
		case R.id.title_btn_left:
			bundle.putStringArrayList("pic_result", imgList);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one ImageView per page from the file path at that index of the shared list.
	 */
	class ImageAdapter extends PagerAdapter {

		private ArrayList<String> imgList;
		private Context mContext;
		private int deletePosition;

		public ImageAdapter(ArrayList<String> imgList, Context mContext,int deletePosition) {
			this.imgList = imgList;
			this.mContext = mContext;
			this.deletePosition = deletePosition;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page object is the ImageView itself, so matching is an equality test.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);

		}
		@Override
		public int getItemPosition(Object object) {
			// 总是重建页面，删除图片后刷新显示
			return POSITION_NONE;
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			
			super.finishUpdate(container);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The file is decoded on every instantiation with no cache; Drawable.createFromPath
			// returns null when decoding fails, leaving the view empty.
			ImageView i = new ImageView(mContext);
			String iFilePath = imgList.get(position);
			Drawable d = Drawable.createFromPath((new File(iFilePath))
					.getAbsolutePath());
			i.setImageDrawable(d);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			container.addView(i);

			return i;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Handles the back key on release, with no repeat, the same way as the title button, and
		// returns true so the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent(PictureReviewActivity.this,
					NewWriteHomeWorkActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("pic_result", imgList);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;

		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
