/*
 * Shows one topic's articles in a list and, on a tap, that article's HTML in a web view that
 * replaces the list until back is pressed. One inner task type does both network calls off the
 * main thread and branches on what it got back: an error goes to onRequestFail, an Article fills
 * the web view, and anything else is taken as the article list. The list is held twice, as Article
 * objects for taps and as title/time rows for the adapter, and both are refilled together so that
 * positions match.
 */
package com.telnenix.android.school.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.webkit.WebView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.RemoteErrorData;
import com.telnenix.android.school.exception.SchoolException;
import com.telnenix.android.school.ext.model.Article;
import com.telnenix.android.school.ext.model.Topic;
import com.telnenix.android.school.ext.request.GetinfodetailRequest;
import com.telnenix.android.school.ext.request.GettopicinfolistRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A topic's articles from the ext API (gettopicinfolist); tapping one shows it (getinfodetail)
 * in place of the list, and back returns to the list.
 */
public class ArticleListActivity extends SchoolActivity {

	private Topic mTopic;
	private ListView mListView;
	private WebView mWebView;
	/**
	 * Kept in the same order as mRows, so a tapped list position indexes the matching Article
	 * here.
	 */
	private final List<Article> mArticles = new ArrayList<Article>();
	private final List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	public static void start(Activity from, Topic topic) {
		from.startActivity(new Intent(from, ArticleListActivity.class).putExtra("topic", topic));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		// The topic comes from the extra put by start; its id drives the list request, and its
		// title is restored on back.
		mTopic = (Topic) getIntent().getSerializableExtra("topic");
		setTitle(mTopic.getTitle());
		mListView = (ListView) findViewById(R.id.list);
		mWebView = (WebView) findViewById(R.id.webView);
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] { "title", "time" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh task is made each time, since an AsyncTask instance can be executed only
				// once.
				new ExtTask().execute(mArticles.get(position));
			}
		});
		new ExtTask().execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes the detail while the web view is showing; otherwise the activity
		// handles it as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			setTitle(mTopic.getTitle());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Without an argument fetches the list; with an article fetches and shows its detail. */
	private class ExtTask extends AsyncTask<Article, Void, Object> {
		/**
		 * Set on the background thread and read in onPostExecute, which runs after doInBackground,
		 * so each task sees only its own failure.
		 */
		private RemoteErrorData errorData;

		@Override
		protected Object doInBackground(Article... params) {
			try {
				if (params.length == 0) {
					return SchoolApp.mXxtApisExt.gettopicinfolist(new GettopicinfolistRequest(mTopic.getId()));
				}
				return SchoolApp.mXxtApisExt.getinfodetail(new GetinfodetailRequest(params[0].getId()));
			} catch (SchoolException e) {
				errorData = new RemoteErrorData(e);
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			if (errorData != null) {
				onRequestFail(errorData);
			} else if (result instanceof Article) {
				Article article = (Article) result;
				setTitle(article.getTitle());
				// With a null base URL and history URL, the content is loaded as plain HTML and
				// decoded as UTF-8.
				mWebView.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
				mListView.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			} else {
				mArticles.clear();
				mArticles.addAll((List<Article>) result);
				// The adapter wraps mRows itself, so the rows are rebuilt in place and then
				// announced by notifyDataSetChanged.
				mRows.clear();
				for (Article a : mArticles) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", a.getTitle());
					row.put("time", a.getTime());
					mRows.add(row);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
