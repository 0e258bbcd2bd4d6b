package com.ralsarex.mobile72.gx.activity;

import android.support.v4.view.ViewPager;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.NewMainActivity;

/**
 * The main screen the gx screens name. In this app it is the app's main screen, which hosts the
 * gx circle and activities tabs; the user's side menu there is the main screen's "mine" tab.
 */
public class MainActivity extends NewMainActivity {

	private static final int MINE_TAB = 4;

	public static final SlideMenu slideMenu = new SlideMenu();

	/** The user's menu: the "mine" tab of the main screen last opened. */
	public static class SlideMenu {

		private ViewPager pager() {
			return (ViewPager) NewMainActivity.instance.findViewById(R.id.pager);
		}

		public boolean isMenuShowing() {
			return pager().getCurrentItem() == MINE_TAB;
		}

		public void showMenu(boolean animate) {
			pager().setCurrentItem(MINE_TAB, animate);
		}
	}
}
