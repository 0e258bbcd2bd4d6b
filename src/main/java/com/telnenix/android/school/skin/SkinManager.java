/*
 * Maps the user's chosen skin, stored as an int in a private preferences file, to drawable or
 * colour resources for a fixed set of view ids, and applies them as view backgrounds. One shared
 * instance holds the preferences and is built lazily from the first context given. The static
 * helpers always fetch that instance through the application object, so callers never need a
 * context of their own.
 */
package com.telnenix.android.school.skin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;

public class SkinManager {

	/**
	 * Each resource table is indexed by skin type, so all four must keep the same length and order
	 * as the SHIN_TYPE constants.
	 */
	private int[] res_splash = { R.drawable.app_page_bg,
			R.drawable.app_page_bg_orange, R.drawable.app_page_bg_green,
			R.drawable.app_page_bg_gd };
	private int[] res_title = { R.color.new_blue, R.color.new_blue,
			R.color.new_blue, R.color.new_blue };
	private int[] res_main_title = { R.drawable.main_title_bg,
			R.drawable.main_title_bg_orange, R.drawable.main_title_bg_green,
			R.drawable.main_title_bg_gd };

	private int[] res_main_grid_item_bg = { R.drawable.main_grid_item_bg,
			R.drawable.main_grid_item_bg_orange, R.drawable.main_grid_item_bg_green,
			R.drawable.main_grid_item_bg_gd };

	private final static int SHIN_TYPE_BLUE = 0;
	private final static int SHIN_TYPE_ORANGE = 1;
	private final static int SHIN_TYPE_GREEN = 2;
	private final static int SHIN_TYPE_GD = 3;
	private final static int SHIN_COUNT = 4;

	public SharedPreferences skinSettingPreference;
	public final static String SKIN_PREF = "skinsetting";

	private static SkinManager instance;

	private Context mContext;

	private SkinManager(Context context) {
		mContext = context;
		skinSettingPreference = context.getSharedPreferences(SKIN_PREF,
				Context.MODE_PRIVATE);
	}

	/**
	 * Creates the single instance lazily and without synchronisation; later calls ignore their
	 * context argument and reuse the first one.
	 */
	public static SkinManager getinstance(Context context) {
		if (instance == null) {
			instance = new SkinManager(context);
		}
		return instance;
	}

	/**
	 * 获取当前皮肤的类型
	 */
	public int getSkinType() {
		String key = "skin_type";
		// Returns blue (0) when no skin has been stored yet.
		return skinSettingPreference.getInt(key, SHIN_TYPE_BLUE);
	}

	/**
	 * 设定当前皮肤的类型
	 */
	public void setSkinType(int value) {
		SharedPreferences.Editor editor = skinSettingPreference.edit();
		String key = "skin_type";
		editor.putInt(key, value);
		// commit writes synchronously, so the new type can be read back as soon as this returns.
		editor.commit();
	}

	/**
	 * 获取当前的皮肤资源Id
	 * 
	 * @param viewid
	 *            控件的id
	 * @return int
	 */
	public int getCurrentSkinRes(int viewid) {

		int resid = 0;
		int type = getSkinType();

		// Guards the table lookups: a stored value of 4 or more falls back to blue, so 7 reads
		// res_splash[0].
		if (type >= SHIN_COUNT)
			type = SHIN_TYPE_BLUE;

		switch (viewid) {
		case R.id.app_bg:
		case R.id.ll_splash:
		case R.id.ll_login:
		case R.id.pager:
			resid = res_splash[type];
			break;

		case R.id.commen_title:
			resid = res_title[type];
			break;
		case R.id.main_title:
			resid = res_main_title[type];
			break;
		case R.id.main_grid_item_bg:
			resid = res_main_grid_item_bg[type];
			break;
		// Ids not listed yield 0, which the SetBackground helpers pass straight to
		// setBackgroundResource.
		default:
			break;
		}

		return resid;
	}

	/*
	 * 根据 ID 设置 显示皮肤 static 方法 不再需要实例化
	 */
	public static void setCurrentTheme(int theme) {
		getinstance(SchoolApp.getInstance()).setSkinType(theme);
	}

	public static int getCurrentTheme() {
		return getinstance(SchoolApp.getInstance()).getSkinType();
	}

	/**
	 * Does nothing when the activity has no view with this id; otherwise it applies the skin
	 * resource for that id.
	 */
	public static void SetBackground(Activity context, int viewid) {

		View view = context.findViewById(viewid);
		if (view != null)
			view.setBackgroundResource(getinstance(SchoolApp.getInstance())
					.getCurrentSkinRes(viewid));
	}
	
	public static void SetViewBackground(View v, int viewid) {

		View view = v.findViewById(viewid);
		if (view != null)
			view.setBackgroundResource(getinstance(SchoolApp.getInstance())
					.getCurrentSkinRes(viewid));
	}
}
