package com.telnenix.android.school;

import com.telnenix.android.school.data.Account;

/**
 * What a screen or fragment of the app knows about the logged-in user.
 */
public interface ISchoolComponent {

	Account getAccount();

	String getAccountName();

	boolean isTeacher();

	boolean isParent();

	boolean isGuest();

	boolean isSchoolAdmin();

	boolean isAgentAdmin();

	void onTokenExpires();
}
