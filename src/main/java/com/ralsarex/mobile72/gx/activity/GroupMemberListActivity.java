/*
 * The screen has two modes that share one list. In create mode the rows come from the task
 * manager's contact result in onUpdate; otherwise they come from a getTempGroupDetail POST. Both
 * modes go through add(), which keeps mPersons in step with the adapter. In create mode the ok
 * button maps checked rows back to people, stores them in BaseApplication and then sets RESULT_OK.
 */
package com.ralsarex.mobile72.gx.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.Person;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSmsContact;
import com.telnenix.android.school.data.SmsContact;
import com.telnenix.android.school.data.SmsContactGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A temporary group's members. When creating ("isCreate") it lists the account's teacher contacts
 * to pick from and hands the picked ones over through BaseApplication's temporary selection;
 * otherwise it lists the members of the group "groupId".
 */
public class GroupMemberListActivity extends BaseActivity {

	/**
	 * Entry i is the person shown in row i. This is how checked row positions become Person
	 * objects.
	 */
	private final ArrayList<Person> mPersons = new ArrayList<Person>();
	private ArrayAdapter<String> mAdapter;
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		final boolean isCreate = getIntent().getBooleanExtra("isCreate", false);
		((TextView) findViewById(R.id.title_name)).setText(R.string.group_members);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList = (ListView) findViewById(R.id.listview);
		// Rows can be checked only in create mode; viewing a group shows plain rows.
		mList.setChoiceMode(isCreate ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		mAdapter = new ArrayAdapter<String>(this, isCreate ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1);
		mList.setAdapter(mAdapter);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When viewing a group, ok just closes the screen and sets no result.
				if (isCreate) {
					ArrayList<Person> chosen = new ArrayList<Person>();
					SparseBooleanArray checked = mList.getCheckedItemPositions();
					// The loop walks mPersons, so positions follow the order of add(). checked.get
					// returns false for rows that were never touched.
					for (int i = 0; i < mPersons.size(); i++) {
						if (checked.get(i)) {
							chosen.add(mPersons.get(i));
						}
					}
					// The selection is stored before setResult, so a caller that reads it on
					// RESULT_OK finds the new list.
					BaseApplication.getInstance().setTempSelectPersons(chosen);
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		if (isCreate) {
			// The contact list comes back through onUpdate with what 11.
			mTaskManager.getSmsContact(1, 0, 0L);
		} else {
			// A missing groupId reads as 0, and 0 is still sent as the group id.
			loadMembers(getIntent().getLongExtra("groupId", 0));
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only a successful contact result is used; a failure leaves the list empty.
		if (what == 11 && successed) {
			for (SmsContactGroup group : ((ListSmsContact) data).getSmsContact()) {
				for (SmsContact contact : group.getContact()) {
					// The signed-in user is left out. There is no check for duplicates, so a
					// contact that appears in several groups is added once per group.
					if (contact.getId() != BaseApplication.getInstance().getDefaultAccount().getUserId()) {
						add(contact.getId(), contact.getName());
					}
				}
			}
		}
	}

	private void add(long id, String name) {
		Person person = new Person();
		person.setId(id);
		person.setName(name);
		mPersons.add(person);
		mAdapter.add(name);
	}

	private void loadMembers(long groupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getTempGroupDetail");
		params.put("groupid", String.valueOf(groupId));
		BaseApplication.getInstance().addToRequestQueue(new WDJsonObjectRequest(Consts.SERVER_URL,
				Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray members = response.optJSONArray("data");
						// A reply without a data array adds nothing. For each element, a missing
						// userid gives 0 and a missing username gives an empty name.
						for (int i = 0; members != null && i < members.length(); i++) {
							add(members.optJSONObject(i).optLong("userid"), members.optJSONObject(i).optString("username"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						StatusUtils.handleError(error, GroupMemberListActivity.this);
					}
				}), "GroupMemberListActivity");
	}
}
