package com.telnenix.android.school.task.shequ;

import android.os.Bundle;

import com.telnenix.android.school.utils.Utilities;

/**
 * Parameters of the SheQu requests.
 */
public class SheQuRequestUtils {

	/** username, password (MD5 hex, as at login; "" when none is stored), user_type. */
	public static Bundle createOAuthParams(String username, String password, int userType) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("password", password == null ? "" : Utilities.md5(password));
		params.putString("user_type", String.valueOf(userType));
		return params;
	}
}
