/*
 * Fills a grid of shortcuts chosen by the user's role and starts the matching screen when one is
 * tapped. Teachers get six entries, and parents get the same first five without the address book;
 * the adapter comes from the parent class. A tap is routed by grid position through the POS_
 * constants, which must match the row order of both arrays.
 */
package com.telnenix.android.school.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.AlbumActivity;
import com.telnenix.android.school.activity.ContactsActivity;
import com.telnenix.android.school.activity.DiscussAreaActivity;
import com.telnenix.android.school.activity.NetworkDiskActivity;
import com.telnenix.android.school.activity.SchoolNewsActivity;

import java.util.List;

public class ClassSpaceFragment extends MainBaseFragment {
	/**
	 * Grid positions, which are also the row indexes into TEACHER and PARENT.
	 */
	private static final int POS_NETWORK_DISK = 0;
	private static final int POS_DISCUSS_AREA = 1;
	private static final int POS_CHAT = 2;
	private static final int POS_ALBUM = 3;
	private static final int POS_SCHOOL_REPORTER_STATION = 4;
	private static final int POS_CONTACTS = 5;

	/**
	 * Each row pairs a label string with an icon drawable, in the order given by the POS_
	 * constants.
	 */
	private static final int[][] TEACHER = {
			{ R.string.personal_network_disk, R.drawable.ic_network_disk },
			{ R.string.discuss_area, R.drawable.ic_discuss_area },
			{ R.string.real_time_chat, R.drawable.ic_chat },
			{ R.string.album, R.drawable.ic_album },
			{ R.string.school_reporter_station,
					R.drawable.ic_school_repoter_station },
			{ R.string.address_book, R.drawable.ic_contacts } };

	private static final int[][] PARENT = {
			{ R.string.personal_network_disk, R.drawable.ic_network_disk },
			{ R.string.discuss_area, R.drawable.ic_discuss_area },
			{ R.string.real_time_chat, R.drawable.ic_chat },
			{ R.string.album, R.drawable.ic_album },
			{ R.string.school_reporter_station,
					R.drawable.ic_school_repoter_station } };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A user who is neither teacher nor parent gets null passed to loadItems.
		List<MainGridItem> itemList = null;
		if (isTeacher()) {
			itemList = toList(TEACHER);
		} else if (isParent()) {
			itemList = toList(PARENT);
		}
		getAdapter().loadItems(itemList);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 2 (POS_CHAT) has no case, so tapping that entry starts nothing.
		switch (position) {
		case POS_NETWORK_DISK:
			startActivity_sq(new Intent(getSchoolActivity(),
					NetworkDiskActivity.class));
			break;
		case POS_DISCUSS_AREA:
			startActivity_sq(new Intent(getSchoolActivity(),
					DiscussAreaActivity.class));
			break;
		case POS_ALBUM:
			startActivity_sq(new Intent(getSchoolActivity(),
					AlbumActivity.class));
			break;
		case POS_SCHOOL_REPORTER_STATION:
			startActivity_sq(new Intent(getSchoolActivity(),
					SchoolNewsActivity.class));
			break;
		// Only teachers have an entry at this position, and it is the one screen started with
		// startActivity instead of startActivity_sq.
		case POS_CONTACTS:
			startActivity(new Intent(getSchoolActivity(),
					ContactsActivity.class));
			break;
		}
	}

}
