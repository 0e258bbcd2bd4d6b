/*
 * onCreate reads the current account's contacts from the local database, drops repeated ids, and
 * fills mContacts in the same order as the adapter, so a tapped position maps to its contact. A
 * tap builds the bundle ChatActivity reads for a single chat.
 */
package com.ralsarex.mobile72.gx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.data.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's contacts (通讯录), as the chat list's title button opens it: their names, each once;
 * a row opens the chat with that contact.
 */
public class MyContactActivity extends BaseActivity {

	/**
	 * Row i of the list is mContacts entry i, holding the first contact found for each id.
	 */
	private final List<Contact> mContacts = new ArrayList<Contact>();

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
			List<Long> listed = new ArrayList<Long>();
			for (Contact contact : getDBHelper().getContactData().queryForEq("loginName", getAccountName())) {
				// The first row with a given id wins; later rows with the same id are skipped, so
				// the list and mContacts stay aligned.
				if (!listed.contains(contact.getId())) {
					listed.add(contact.getId());
					mContacts.add(contact);
					names.add(contact.getName());
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact contact = mContacts.get(position);
				Bundle bundle = new Bundle();
				// The contact id is prefixed to form the chat peer, so id 42 gives u72_42.
				// ChatActivity sends to that id and its sender() turns it back into this name;
				// chattype 0 opens a single chat.
				bundle.putString("chatid", Consts.APP_ID + contact.getId());
				bundle.putInt("chattype", 0);
				bundle.putString("name", contact.getName());
				bundle.putInt("type", 0);
				startActivity(new Intent(MyContactActivity.this, ChatActivity.class).putExtra("data", bundle));
			}
		});
	}
}
