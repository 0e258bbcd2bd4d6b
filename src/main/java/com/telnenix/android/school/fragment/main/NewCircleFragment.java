package com.telnenix.android.school.fragment.main;

import android.app.Activity;

import com.ralsarex.mobile72.gx.fragment.BanjiFragment;
import com.telnenix.android.school.utils.OtherAppUtils;

/**
 * The main screen's "circle" tab: the gx class circle ("圈子") page.
 */
public class NewCircleFragment extends BanjiFragment {

	/** Whether the 校园家 app is installed (asked by the web pages' JS bridge). */
	public static boolean isXiaoYuanInstalled(Activity activity) {
		return OtherAppUtils.isXiaoYuanInstalled(activity);
	}
}
