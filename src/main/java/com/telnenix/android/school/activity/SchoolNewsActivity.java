/*
 * Shows either a list of school news items or one item's detail, chosen by whether the starting
 * intent carries a SchoolNews under the "news" extra. In list mode the adapter is filled from
 * reply 48. A tap starts this same activity again with the tapped item, so the detail view is a
 * second instance of this class. Detail mode draws the passed item at once, then asks for its
 * detail and redraws when reply 50 arrives. onUpdate tells the modes apart by which of mNews and
 * mAdapter is non-null.
 */
package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListSchoolNewResult;
import com.telnenix.android.school.data.SchoolNews;
import com.telnenix.android.school.utils.ImageUtils;

/**
 * The school reporter station: the news of the class and its school (48), and one item's detail
 * (50) when started with the item.
 */
public class SchoolNewsActivity extends SchoolActivity {
	private static final String EXTRAS_NEWS = "news";

	/**
	 * Non-null only in detail mode; it is replaced by the server's copy when reply 50 succeeds.
	 */
	private SchoolNews mNews;
	/**
	 * Non-null only in list mode, so a reply 48 reaching a detail instance is ignored.
	 */
	private ArrayAdapter<SchoolNews> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNews = (SchoolNews) getIntent().getSerializableExtra(EXTRAS_NEWS);
		// Draw the passed item before any network reply so the fields fill at once; show() runs
		// again with the copy from reply 50.
		if (mNews != null) {
			setContentView(R.layout.school_news_detail);
			setTitle(R.string.school_reporter_station);
			show();
			getTaskManager().getSchoolNewsDetail(getAccount().getUserId(), mNews.getId());
			return;
		}
		setContentView(R.layout.school_news);
		setTitle(R.string.school_reporter_station);
		// The base adapter writes each item's toString() into text1; getView then overwrites text1
		// with the title and text2 with the time.
		mAdapter = new ArrayAdapter<SchoolNews>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
				((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getTime());
				return view;
			}
		};
		ListView list = (ListView) findViewById(R.id.news_list);
		// While the adapter is empty, before reply 48 or when it holds no news, the list hides and
		// the android.R.id.empty view shows.
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// onCreate of the new instance reads this back with getSerializableExtra, which
				// switches it to detail mode.
				startActivity(new Intent(SchoolNewsActivity.this, SchoolNewsActivity.class)
						.putExtra(EXTRAS_NEWS, mAdapter.getItem(position)));
			}
		});
		getTaskManager().getSchoolNewsList(getAccount().getUserId(), getAccount().getClassId());
	}

	private void show() {
		((TextView) findViewById(R.id.title_text)).setText(mNews.getTitle());
		((TextView) findViewById(R.id.date_text)).setText(mNews.getTime());
		((TextView) findViewById(R.id.name_text)).setText(mNews.getAuthor());
		((TextView) findViewById(R.id.content_text)).setText(mNews.getContent());
		ImageView image = (ImageView) findViewById(R.id.content_image);
		// A null or empty image URL removes the image view from the layout; displayWebImage is
		// still called with that URL.
		image.setVisibility(TextUtils.isEmpty(mNews.getImageUrl()) ? View.GONE : View.VISIBLE);
		ImageUtils.displayWebImage(mNews.getImageUrl(), image);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what != 48 && what != 50) {
			return;
		}
		if (!successed) {
			onRequestFail(data);
		} else if (what == 48 && mAdapter != null) {
			// Clear before addAll so a repeated reply replaces the list instead of appending to
			// it.
			mAdapter.clear();
			mAdapter.addAll(((ListSchoolNewResult) data).getSchoolNews());
		} else if (what == 50 && mNews != null) {
			mNews = (SchoolNews) data;
			show();
		}
	}
}
