/*
 * Lists resources of one kind in a pull-to-refresh list, with a radio group choosing the sort
 * order. Every load goes through the task manager and comes back in onUpdate under code 56.
 * mAppend, set by the latest load call, decides whether the reply replaces or extends the rows.
 * mResources and mRows stay index-aligned, so a tapped position maps to its resource id.
 */
package com.telnenix.android.school.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolListActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.shequ.CommonRet;
import com.telnenix.android.school.data.shequ.Resource;
import com.telnenix.android.school.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The learning resources of one kind (0 question bank, 1 weekly, 2 daily, 3 self-study; the
 * community API's type_id is the kind plus one), newest or most viewed first. Pulling up loads the
 * page after the last row; a row opens its details.
 */
public class ResourceMainActivity extends SchoolListActivity {

	private static final String EXTRA_TYPE = "type";
	private int mType;
	private int mSort;
	/**
	 * Set by each load call and read by the next reply, which uses it to choose between replacing
	 * and appending.
	 */
	private boolean mAppend;
	private final List<Resource> mResources = new ArrayList<Resource>();
	/**
	 * One map per resource with its name and type for the two-line SimpleAdapter, in the same
	 * order as mResources.
	 */
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	public static Intent getIntent(Context from, int type) {
		return new Intent(from, ResourceMainActivity.class).putExtra(EXTRA_TYPE, type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_main);
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		// mType indexes the resource_types array, so it must lie within that array's bounds.
		setTitle(getResources().getStringArray(R.array.resource_types)[mType]);
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] { "name", "type" }, new int[] { android.R.id.text1, android.R.id.text2 });
		// BOTH turns on pull down, which reloads from the start, and pull up, which loads the next
		// page.
		mList.setMode(PullToRefreshBase.Mode.BOTH);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(true);
			}
		});
		mList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ResourceMainActivity.this, ResourceInfoActivity.class)
						.putExtra("id", (long) mResources.get(position).res_id));
			}
		});
		((RadioGroup) findViewById(R.id.resource_sort)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// resource_sort_hot gives sort 1 and any other button gives 0; changing the sort
				// reloads from the first page.
				mSort = checkedId == R.id.resource_sort_hot ? 1 : 0;
				load(false);
			}
		});
		load(false);
	}

	private void load(boolean append) {
		mAppend = append;
		showProgressBar(true);
		// Paging is keyed on the last shown res_id rather than on a page number: with the last row
		// at id 120 a pull-up sends 120, while a reload or an empty list sends 0.
		long last = append && !mResources.isEmpty() ? mResources.get(mResources.size() - 1).res_id : 0;
		getTaskManager().getResourcesList(mType + 1, "0", mSort, "", last);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what != 56) {
			return;
		}
		showProgressBar(false);
		// The pull indicator is reset before success is checked, so it also stops after a failed
		// request.
		mList.onRefreshComplete();
		if (!successed) {
			onRequestFail(data);
			return;
		}
		// A reload clears both lists together, which keeps them aligned.
		if (!mAppend) {
			mResources.clear();
			mRows.clear();
		}
		for (Resource r : ((CommonRet<List<Resource>>) data).obj) {
			mResources.add(r);
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", r.res_name);
			row.put("type", r.res_type);
			mRows.add(row);
		}
		mAdapter.notifyDataSetChanged();
		// The empty message shows only when no resources are held after this reply.
		setEmpty(R.string.no_resource);
		showEmpty(mResources.isEmpty());
	}
}
