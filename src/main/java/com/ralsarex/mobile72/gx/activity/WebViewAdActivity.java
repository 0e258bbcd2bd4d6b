package com.ralsarex.mobile72.gx.activity;

/**
 * An ad's page (opened when the ad asks for a post): the page at the "url" extra.
 */
public class WebViewAdActivity extends WebViewActivity {
}
