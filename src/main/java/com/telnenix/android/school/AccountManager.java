package com.telnenix.android.school;

import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.datasource.DataSource;

/**
 * Holds the logged-in (default) account, read from the database.
 */
public class AccountManager {

	private final DataSource mDataSource;
	private Account mAccount;

	public AccountManager(DataSource dataSource) {
		mDataSource = dataSource;
		sync(false);
	}

	/**
	 * The default account as last read by sync; null when nobody is logged in.
	 */
	public synchronized Account getAccount() {
		return mAccount;
	}

	/**
	 * Reads the default account straight from the database, without touching the held one.
	 */
	public Account getAccountFromdb() {
		return mDataSource.getDefaultAccount();
	}

	/**
	 * Reloads the held account from the database. Callers pass true when the change was made
	 * elsewhere (another process or a background save); both reload the same way.
	 */
	public synchronized void sync(boolean changedElsewhere) {
		mAccount = mDataSource.getDefaultAccount();
	}
}
