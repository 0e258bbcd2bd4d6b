/*
 * Shows the class circle page inside this fragment. create stores a string resource id as the
 * "title" argument, and onCreateView shows that string and sets up a WebView. It then posts a
 * getParamForThird request with type 1 through the shared Volley queue. When the answer's ret is
 * 0, the WebView loads the url parsed from the data object; any other ret leaves the page empty,
 * and network errors go to StatusUtils.handleError.
 */
package com.ralsarex.mobile72.gx.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.app.BaseFragment;
import com.ralsarex.mobile72.gx.data.QuanziH5Data;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.StatusUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The class's news in the circle ("动态"): the circle page under the title the creator names.
 */
public class ClazzTalkFragment extends BaseFragment {

	private static final String TAG = ClazzTalkFragment.class.getSimpleName();

	public static Fragment create(int title) {
		ClazzTalkFragment fragment = new ClazzTalkFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_clazz_talk, container, false);
		// getArguments is null unless the fragment was built through create, so it must be
		// constructed that way.
		setTitle(view, getString(getArguments().getInt("title")));
		final WebView webView = (WebView) view.findViewById(R.id.pb_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getParamForThird");
		params.put("type", "1");
		// needAuth true adds origin and the encrypted extend field to the form, and TAG lets
		// cancelPendingRequests drop this request.
		BaseApplication.getInstance().addToRequestQueue(new WDJsonObjectRequest(Consts.SERVER_getParamForThird,
				Method.POST, params, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("ret") == 0) {
							webView.loadUrl(QuanziH5Data.parseFromJson(response.optJSONObject("data")).getUrl());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						StatusUtils.handleError(error, getActivity());
					}
				}), TAG);
		return view;
	}
}
