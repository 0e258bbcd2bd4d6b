/*
 * Keeps per-account SMS counter snapshots in a process-wide singleton holding the first Context
 * passed in. For each account and month, two SmsCount objects, "old" and "lasted", are stored
 * through CacheUtil under keys derived by getcachekey. They can be saved synchronously or on a new
 * thread. compare turns a pair of snapshots into per-field growth. The same object also stores a
 * refresh-rate setting in per-account SharedPreferences and deletes cached files by account name.
 */
package com.telnenix.android.school.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.data.SmsCount;

import java.io.File;

public class SmsCountUtils implements Consts.RATE_SMSCOUNT_NOTICE{
	private Context mContext;

	private static SmsCountUtils instance = null;
	private static final String CACHE_TYPE_OLD = "smscount_old";
	private static final String CACHE_TYPE_LASTED = "smscount_lasted";

	/**
	 * Lazy creation is not synchronized. Later Context arguments are ignored once the instance
	 * exists.
	 */
	public static SmsCountUtils getinstance(Context context) {
		if (instance == null) {
			instance = new SmsCountUtils(context);
		}
		return instance;
	}

	private SmsCountUtils(Context context) {
		mContext = context;
	}

	/******** 自动刷新时间设置频率 *********
	 */

	public int getRateType(String accountname) {
		SharedPreferences sf = mContext.getSharedPreferences(
				accountname + "_pull_setting", Context.MODE_PRIVATE);
		// Returns 3 until setRateType has stored a value for this account.
		return sf.getInt("rate_type", 3);
	}

	public void setRateType(String accountname, int type) {
		mContext.getSharedPreferences(accountname + "_pull_setting",
				Context.MODE_PRIVATE).edit()
				.putInt("rate_type", type).commit();
	}

	/***********************  清除缓存 *************************
	 */
	public int clearCache(String accountname) {
		// Deletes every file in the app's files directory whose name contains accountname as a
		// substring. A short name can therefore match other accounts' files, and an empty name
		// matches every file. Returns how many deletions succeeded.
		int deletedFiles = 0;
		File dir = mContext.getFilesDir();
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.getName().contains(accountname)) {
						if (child.delete())
							deletedFiles++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	// 检查缓存内是否有smsCount
	public boolean isOldExist(String accountname, String month) {
		return CacheUtil.isExistDataCache(mContext,
				getOldKey(accountname, month));
	}

	/**
	 * Returns a new default SmsCount rather than null when nothing is cached under the key.
	 */
	public synchronized SmsCount getCountOld(String accountname, String month) {
		SmsCount old = new SmsCount();
		Object o = CacheUtil.readObject(mContext,
				getOldKey(accountname, month));
		if(o != null){
			old = (SmsCount) o;
		}
		return old;
	}

	/**
	 * With async set, the save runs on a fresh thread and this method returns at once. The stored
	 * value may not be readable yet. savecache locks the same instance as the getters, so reads
	 * wait for a save in progress.
	 */
	public synchronized void setCountOld(boolean async, String accountname,
			String month, SmsCount old) {
		if (async)
			new Thread(new saveRunable(old, getOldKey(accountname, month)))
					.start();
		else
			savecache(old, getOldKey(accountname, month));
	}

	public synchronized SmsCount getCountLasted(String accountname, String month) {
		SmsCount lasted = new SmsCount();
		Object o = CacheUtil.readObject(mContext,
				getLastedKey(accountname, month));
		if(o != null){
			lasted = (SmsCount) o;
		}
		return lasted;
	}

	public synchronized void setCountLasted(boolean async, String accountname,
			String month, SmsCount lasted) {
		if (async)
			new Thread(new saveRunable(lasted, getLastedKey(
					accountname, month))).start();
		else
			savecache(lasted, getLastedKey(accountname, month));
	}

	private class saveRunable implements Runnable {
		private String key;
		private SmsCount count;
		public saveRunable(SmsCount count,String key){
			this.key = key;
			this.count = count;
		}
		
		@Override
		public void run() {
			savecache(count, key);
		}
		
	}
	private synchronized void savecache(SmsCount count,String key){
		CacheUtil.saveObject(mContext, count, key);
	}
	public static String getOldKey(String accountname, String month) {
		StringBuilder sb = new StringBuilder();
		sb.append(getcachekey(accountname, month)).append("_")
				.append(CACHE_TYPE_OLD);
		return sb.toString();
	}

	public static String getLastedKey(String accountname, String month) {
		StringBuilder sb = new StringBuilder();
		sb.append(getcachekey(accountname, month)).append("_")
				.append(CACHE_TYPE_LASTED);
		return sb.toString();
	}

	/**
	 * Example: ("acc", "05") gives "acc_05", which getOldKey extends to "acc_05_smscount_old". A
	 * null month gives "acc", and both nulls give an empty key.
	 */
	public static String getcachekey(String accountname, String month) {
		StringBuffer s = new StringBuffer();
		if (accountname != null) {
			s.append(accountname);
		}
		if (month != null) {
			s.append("_").append(month);
		}
		return s.toString();
	}
	/**
	 * If either snapshot is null, the delta is returned with its default field values.
	 */
	public static SmsCount.SmsCountDelta compare(SmsCount o,SmsCount n){
		SmsCount.SmsCountDelta delta = new SmsCount.SmsCountDelta();
		if(o!=null&&n!=null){
			delta.homemsg_delta = compare(o.getHomemsg_count(),n.getHomemsg_count());
			delta.homework_delta = compare(o.getHomework_count(),n.getHomework_count());
			delta.jobmsg_delta = compare(o.getJobmsg_count(),n.getJobmsg_count());
			delta.notice_delta = compare(o.getNotice_count(),n.getNotice_count());
			delta.remark_delta = compare(o.getRemark_count(),n.getRemark_count());
			delta.score_delta = compare(o.getScore_count(),n.getScore_count());
			delta.safemsg_delta = compare(o.getSafemsg_count(),n.getSafemsg_count());
		}
		return delta;
	}
	// an old count of -1 means no previous value, so the new count is returned as is
	public static int compare(int o,int n){
		return (o!=-1)?((o<n)?(n-o):0):n;
	}

}
