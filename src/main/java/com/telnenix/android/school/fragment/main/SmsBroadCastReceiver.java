/*
 * On any received broadcast, logs a marker and asks the app's task manager to run getAVATAR_chage.
 */
package com.telnenix.android.school.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnenix.android.school.Consts;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.task.TaskManager;

public class SmsBroadCastReceiver extends BroadcastReceiver  implements TaskManager.DataUpdateListener , Consts.DATA_TYPE  {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("" , "SmsBroadCastReceiver===========");
		SchoolApp.getInstance().getTaskManager().getAVATAR_chage();
		
	}

	/**
	 * Empty callback, so any results delivered to this receiver are dropped.
	 */
	@Override
	public void onUpdate(int what, BaseData date, boolean successed) {
		
	}

}
