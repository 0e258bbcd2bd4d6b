/*
 * Sends Apache GET and POST requests through one static AndroidHttpClient that follows redirects.
 * Before each request it reads the app's active network. If the network type differs from the last
 * one recorded, the client is closed and rebuilt. On any network other than Wi-Fi, the app's Cwap
 * flag is cleared. With no active network, neither step runs.
 */
package com.telnenix.android.school.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.telnenix.android.school.SchoolApp;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpExecuter {

	private static AndroidHttpClient mClient;

	/**
	 * Starts at -1, so the first request made on a network whose type is not -1 rebuilds the
	 * client.
	 */
	private static int sLastNetworkType = -1;

	static {
		mClient = AndroidHttpClient.newInstance("xt-android");
		mClient.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
	}

	public static HttpResponse executeGet(HttpGet get) throws ClientProtocolException, IOException {
		NetworkInfo networkInfo = SchoolApp.getInstance().getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != sLastNetworkType) {
			sLastNetworkType = networkInfo.getType();
			resetClient();
		}
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			SchoolApp.getInstance().setIsCwap(false);
		}
		return mClient.execute(get);
	}

	public static HttpResponse executePost(HttpPost post) throws ClientProtocolException,
			IOException {
		NetworkInfo networkInfo = SchoolApp.getInstance().getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != sLastNetworkType) {
			sLastNetworkType = networkInfo.getType();
			resetClient();
		}
		if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			SchoolApp.getInstance().setIsCwap(false);
		}

		return mClient.execute(post);
	}

	/**
	 * Closes the old client before creating the replacement, so its connections are released. The
	 * settings must match the static initializer so that rebuilt clients behave like the first
	 * one.
	 */
	public static void resetClient() {
		if (mClient != null) {
			mClient.close();
		}
		mClient = AndroidHttpClient.newInstance("xt-android");
		mClient.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
	}


}
