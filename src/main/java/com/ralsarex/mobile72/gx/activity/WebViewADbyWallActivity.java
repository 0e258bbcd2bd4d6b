package com.ralsarex.mobile72.gx.activity;

/**
 * An ad's photo-wall page (opened when the ad asks for a post): the wall page, which posts the
 * app token and takes pictures.
 */
public class WebViewADbyWallActivity extends WebViewbyWallActivity {
}
