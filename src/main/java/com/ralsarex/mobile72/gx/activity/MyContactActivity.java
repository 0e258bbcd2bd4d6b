package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.data.Contact;

import java.sql.SQLException;

/** The account's contacts (通讯录), as the chat list's title button opens it: their names. */
public class MyContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_contact);
		((TextView) findViewById(R.id.title)).setText("通讯录");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayAdapter<String> names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		try {
			for (Contact contact : getDBHelper().getContactData().queryForEq("loginName", getAccountName())) {
				names.add(contact.getName());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.listview)).setAdapter(names);
	}
}
