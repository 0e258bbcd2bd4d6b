/*
 * Inflates the mine layout and, on first creation only, adds the user card and the settings list
 * as child fragments in its two containers.
 */
package com.telnenix.android.school.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.fragment.SchoolFragment;

/**
 * The main screen's "mine" tab: the user's card (avatar, name, class switch) above the settings
 * list.
 */
public class NewMineFragment extends SchoolFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_fragment_mine, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped on restore because the child fragment manager recreates its saved children
		// itself; adding them again would put a second copy in each container.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.mine_user_info, new UserInfoFragment())
					.add(R.id.mine_settings, new PersonalSettingFragment())
					.commit();
		}
	}
}
