/*
 * The screen requests the full contact list through the task manager. When the result arrives in
 * onUpdate, every group is scanned for the intent's id, and matches fill the name and telephone
 * views.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;

/**
 * A class member's details: the user "id" is looked up among the account's contacts, and its name
 * and telephone are shown.
 */
public class PersonalInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		((TextView) findViewById(R.id.title_name)).setText(R.string.personal_info);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTaskManager.getSmsContact(1, 0, 0L);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 11 && successed) {
			// A missing id reads as 0. If no contact has the id, the views are left unchanged.
			long id = getIntent().getLongExtra("id", 0);
			for (SmsContactGroup group : ((ListSmsContact) data).getSmsContact()) {
				for (SmsContact contact : group.getContact()) {
					// The loop does not stop at the first match, so a person listed in several
					// groups is written once per match and the last entry's details remain.
					if (contact.getId() == id) {
						((TextView) findViewById(R.id.personal_name)).setText(contact.getName());
						((TextView) findViewById(R.id.personal_tel)).setText(contact.getTelphone());
					}
				}
			}
		}
	}
}
