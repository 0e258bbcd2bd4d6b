package com.telnenix.android.school;

import com.ralsarex.mobile72.gx.R;

/**
 * Settings and type groups shared by the app's parts.
 */
public interface Consts {

	/**
	 * Host of every server the app talks to (terminal, clazzwork, chat, SheQu, video, web pages):
	 * the string resource server_host. Ports and paths stay where the code names them.
	 */
	static String host() {
		return SchoolApp.getInstance().getString(R.string.server_host);
	}

	/**
	 * Marks the classes that report or receive TaskManager results; the type codes are the
	 * numbers TaskManager passes to updateResult.
	 */
	interface DATA_TYPE {
	}

	/**
	 * Marks the classes that deal with the rate at which new-message counts are pulled.
	 */
	interface RATE_SMSCOUNT_NOTICE {
	}
}
