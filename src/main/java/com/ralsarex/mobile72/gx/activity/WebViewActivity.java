package com.ralsarex.mobile72.gx.activity;

/**
 * A page an activity or ad links to: the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends WebViewHdActivity {
}
