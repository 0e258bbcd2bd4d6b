/*
 * Builds the topic-list POST request. The constructor stores the page, size, site and keyword and
 * sets the command URL, and prepareParams later writes them as form fields.
 */
package com.telnenix.android.school.ext.request;

import android.os.Bundle;

import com.telnenix.android.school.ext.CommandTypeExt;
import com.telnenix.android.school.request.PostRequest;

/**
 * 专题列表请求: one page of a site's topics, filtered by a keyword ("" for all).
 */
public class GettopiclistRequset extends PostRequest {

	private int page;
	private int pageSize;
	private String siteId;
	private String keyword;

	public GettopiclistRequset(int page, int pageSize, String siteId, String keyword) {
		this.page = page;
		this.pageSize = pageSize;
		this.siteId = siteId;
		this.keyword = keyword;
		setUrl(CommandTypeExt.GETTOPICLIST.stringValue());
	}

	@Override
	public void prepareParams(Bundle params) {
		// Every field goes in as a string, so page 2 with page size 20 sends "2" and "20"; the
		// keyword travels under the key "keystring".
		params.putString("page", String.valueOf(page));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("site_id", siteId);
		params.putString("keystring", keyword);
	}
}
