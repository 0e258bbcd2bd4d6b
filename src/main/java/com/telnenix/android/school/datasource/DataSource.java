/*
 * Thin facade over the SchoolDB database: each public method forwards to one SchoolDB call, apart
 * from the two contact-group readers that choose between two queries and the account cleanup that
 * runs several deletes. The database object is built lazily by getDb and cached in mSchoolDb, and
 * the constructor calls getDb once so it exists from the start. Most operations are keyed by an
 * account name, so callers pass the same name to write and later read that account's rows.
 */
package com.telnenix.android.school.datasource;

import android.content.ContentValues;
import android.content.Context;

import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.Album;
import com.telnenix.android.school.data.Discuss;
import com.telnenix.android.school.data.JiaXiaoYuanNews;
import com.telnenix.android.school.data.LocalSmsMeta;
import com.telnenix.android.school.data.ParentClass;
import com.telnenix.android.school.data.SchoolNews;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.data.SmsContactGroup;
import com.telnenix.android.school.data.TeacherClass;
import com.telnenix.android.school.data.UserNoticeCount;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.datasource.database.SchoolDB;

import java.util.List;

public class DataSource {

	/**
	 * Context handed to SchoolDB when it is built; kept so getDb can create the database on
	 * demand.
	 */
	private Context mAppContext;

	private SchoolDB mSchoolDb;

	public DataSource(Context app) {
		mAppContext = app;
		getDb();
	}

	/**
	 * Returns the cached SchoolDB, creating it on first use; since the constructor already calls
	 * it, mSchoolDb is normally set before any public method runs.
	 */
	private SchoolDB getDb() {
		if (mSchoolDb == null) {
			mSchoolDb = new SchoolDB(mAppContext);
		}
		return mSchoolDb;
	}

	/**
	 * Goes through replaceAccount, so adding an account uses a replace rather than a plain insert;
	 * the long result is passed back unchanged.
	 */
	public long addAccount(ContentValues cv) {
		return getDb().replaceAccount(cv);
	}

	/**
	 * Sets only the SheQu access token for the named account; the IM token and IM id go through
	 * updateIMAccessToken.
	 */
	public void updateAccountSheQuAccessToken(String accountName, String accessToken) {
		getDb().updateSheQuAccessToken(accountName, accessToken);
	}

	public Account getDefaultAccount() {
		return getDb().getDefaultAccount();
	}

	/**
	 * The teacher insert returns a boolean, while the parent insert below returns nothing, so its
	 * outcome cannot be checked here.
	 */
	public boolean insertTeacherClass(String accountName, List<TeacherClass> clsses) {
		return getDb().insertTeacherClass(accountName, clsses);
	}

	public void insertParentClass(String accountName, List<ParentClass> clsses) {
		getDb().insertParentClass(accountName, clsses);
	}

	public Account[] getAccounts() {
		return getDb().getAccounts();
	}

	/**
	 * Marks one named account; clearDefaultAccount is the separate call that clears the default
	 * without naming an account.
	 */
	public int setDefaultAccount(String accountName, boolean isDefault) {
		return getDb().setDefaultAccount(accountName, isDefault);
	}

	public int deleteAccount(String accountName) {
		return getDb().deleteAccount(accountName);
	}

	/**
	 * Each of the three sync-time setters records the given time for one kind of sync, teacher
	 * classes, HS contacts or JS contacts, and returns the SchoolDB result unchanged.
	 */
	public int updateAccountSyncTeacherClassTime(String accountName, long time) {
		return getDb().updateAccountSyncTeacherClassTime(accountName, time);
	}

	public int updateAccountSyncHSContactTime(String accountName, long time) {
		return getDb().updateAccountSyncHSContactTime(accountName, time);
	}

	public int updateAccountSyncJSContactTime(String accountName, long time) {
		return getDb().updateAccountSyncJSContactTime(accountName, time);
	}

	public boolean insertHomeSmsContact(String accountName, List<SmsContactGroup> groupList) {
		return getDb().insertHomeSmsContact(accountName, groupList);
	}

	public List<SmsContactGroup> getHomeSmsContactGroups(String accountName, boolean onlyGroup,
			boolean withtel) {
		// withtel picks the WithTel query; onlyGroup passes through unchanged to whichever query
		// runs.
		if (withtel) {
			return getDb().getHomeSmsContactGroupsWithTel(accountName, onlyGroup);
		} else {
			return getDb().getHomeSmsContactGroups(accountName, onlyGroup);
		}
	}

	public boolean insertJobSmsContact(String accountName, List<SmsContactGroup> groupList) {
		return getDb().insertJobSmsContact(accountName, groupList);
	}

	public List<SmsContactGroup> getJobSmsContactGroups(String accountName, boolean onlyGroup,
			boolean withtel) {
		// Same selection as the home contact reader, but against the job contact queries.
		if (withtel) {
			return getDb().getJobSmsContactGroupsWithTel(accountName, onlyGroup);
		} else {
			return getDb().getJobSmsContactGroups(accountName, onlyGroup);
		}
	}

	public boolean insertSms(String accountName, int boxType, int smsType, String month,
			List<Sms> smsList, boolean append) {
		// All six arguments pass straight through; boxType uses the same numbers the readers below
		// pass as the box, such as 1 for the home inbox.
		return getDb().insertSms(accountName, boxType, smsType, month, smsList, append);
	}

	public List<LocalSmsMeta> getHomeInboxSms(String accountName, String month, int smsType) {
		// Fixes the box at 1; the outbox reader uses 2, the PA inbox reader 7, and getSms takes
		// the box number directly.
		return getDb().getSms(accountName, 1, month, smsType);
	}

	public List<LocalSmsMeta> getHomeOutboxSms(String accountName, String month, int smsType) {
		return getDb().getSms(accountName, 2, month, smsType);
	}

	public List<LocalSmsMeta> getPAInboxSms(String accountName, String month, int smsType) {
		return getDb().getSms(accountName, 7, month, smsType);
	}

	public List<LocalSmsMeta> getSms(String accountName, int smsBox, String month,
			int smsType) {
		// General form of the three readers above: with smsBox 2 it runs the same query as
		// getHomeOutboxSms.
		return getDb().getSms(accountName, smsBox, month, smsType);
	}

	public boolean insertDiscusses(String accountName, long classId, List<Discuss> discussList,
			boolean append) {
		return getDb().insertDiscusses(accountName, classId, discussList, append);
	}

	public List<Discuss> getDiscusses(String accountName, long classId) {
		return getDb().getDiscusses(accountName, classId);
	}

	/**
	 * 插入相册集
	 */
	public boolean insertAlbums(String accountName, long classId, List<Album> albums,
			boolean append) {
		// Albums are stored per account and class id, the same keys getAlbums reads them back
		// with.
		return getDb().insertAlbumes(accountName, classId, albums, append);
	}

	/**
	 * 获取相册集
	 */
	public List<Album> getAlbums(String accountName, long classId) {
		return getDb().getAlbumes(accountName, classId);
	}

	/**
	 * 插入学校新闻
	 */
	public boolean insertSchoolNews(String accountName, List<SchoolNews> schoolnews,
			boolean append) {
		return getDb().insertSchoolNews(accountName, schoolnews, append);
	}

	/**
	 * 获取学校新闻
	 */
	public List<SchoolNews> getSchoolNews(String accountName) {
		return getDb().getSchoolNews(accountName);
	}

	public void updateIMAccessToken(String accountName, String accessToken, String im_id) {
		getDb().updateIMAccessToken(accountName, accessToken, im_id);
	}

	public boolean insertContact(String accountName, List<ClazzWorkContactGroup> groupList) {
		return getDb().insertContacts(accountName, groupList);
	}

	public int clearDefaultAccount() {
		return getDb().clearDefaultAccount();
	}

	public ClazzWorkContactGroup getContactGroupById(String accountName, long id) {
		// Always passes true as the third argument, so callers cannot choose the other value
		// through this facade.
		return getDb().getContactGroupById(accountName, id, true);
	}

	public ClazzWorkContact getContactById(String accountName, long id) {
		return getDb().getContactById(accountName, id);
	}

	public List<ClazzWorkContactGroup> getContactGroups(String accountName, boolean onlyGroup) {
		return getDb().getContactGroups(accountName, onlyGroup);
	}

	/**
	 * This insert and insertJiaXiaoYuanNews take no account name, while their readers look up by
	 * account name.
	 */
	public boolean insertUserNoticeCount(UserNoticeCount userNoticeCount) {
		return getDb().insertUserNoticeCount(userNoticeCount);
	}

	public UserNoticeCount getUserNoticeCount(String accountName) {
		return getDb().getUserNoticeCount(accountName);
	}

	public boolean insertJiaXiaoYuanNews(JiaXiaoYuanNews jiaXiaoYuanNews) {
		return getDb().insertJiaXiaoYuanNews(jiaXiaoYuanNews);
	}

	public JiaXiaoYuanNews getJiaXiaoYuanNews(String accountName) {
		return getDb().getJiaXiaoYuanNews(accountName);
	}

	public void clearAccountTable() {
		getDb().clearAccountTable();
	}

	/**
	 * Runs eight deletes for one account in order: albums, discussions, parent classes, SMS,
	 * contacts, contact groups, teacher classes, school news. Nothing groups them into one
	 * transaction here, so if one call throws, the earlier deletes have already run and the later
	 * ones are skipped. It does not call deleteAccount, so the account row is removed separately.
	 */
	public void deleteDataByAccountName(String accountName) {
		getDb().deleteAlbum(accountName);
		getDb().deleteDiscuss(accountName);
		getDb().deleteParentClass(accountName);
		getDb().deleteSms(accountName);
		getDb().deleteSmsContact(accountName);
		getDb().deleteSmsContactGroup(accountName);
		getDb().deleteTeacherClass(accountName);
		getDb().deleteSchoolNews(accountName);
	}
}
