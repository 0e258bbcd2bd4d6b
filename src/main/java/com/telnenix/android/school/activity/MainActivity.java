package com.telnenix.android.school.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.SmsCount;
import com.telnenix.android.school.fragment.main.AddressBookFragment;
import com.telnenix.android.school.fragment.main.ClassSpaceFragment;
import com.telnenix.android.school.fragment.main.HomeSchoolInteractFragment;
import com.telnenix.android.school.fragment.main.JobSmsFragment;
import com.telnenix.android.school.fragment.main.PersonalSettingFragment;
import com.telnenix.android.school.fragment.main.StudySpaceFragment;
import com.telnenix.android.school.skin.SkinManager;
import com.telnenix.android.school.task.PullService;
import com.telnenix.android.school.utils.DateUtils;
import com.telnenix.android.school.utils.SmsCountUtils;
import com.telnenix.android.school.utils.UIUtilities;
import com.telnenix.android.school.widget.SchoolTabPager;

import java.util.Calendar;

public class MainActivity extends SchoolActivity {

	private static final int EXIT_LIFECYCLE = 3000;

	private static Handler sHandler = new Handler();

	private SchoolTabPager mTabPager;

	private ViewPager mViewPager;

	private int mTabPageNum;
	
	private updateSmsCountdelta task;

	private int theme = -1;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gx);
		mTabPager = (SchoolTabPager) findViewById(R.id.tab_pager);

		if(!isAgentAdmin() && !isSchoolAdmin()){
			 //普通用户
		    //家校互动
			mTabPager.addPage(HomeSchoolInteractFragment.class,
                    R.drawable.main_tab_home_school_interact);
	        if (isParent()) {
	            //家长版
	        	//班级空间
	            mTabPager.addPage(ClassSpaceFragment.class,
	                    R.drawable.main_tab_class_space);
	            mTabPager.addPage(AddressBookFragment.class,
	                    R.drawable.main_tab_address_book);
	        } else if (isTeacher()) {
	        	//教师版
	            //教师寄语
	            mTabPager.addPage(JobSmsFragment.class,
	                    R.drawable.main_tab_job_sms);
	            //班级空间
	            mTabPager.addPage(ClassSpaceFragment.class,
	                    R.drawable.main_tab_class_space);
	        }
	        //学习空间
	        mTabPager.addPage(StudySpaceFragment.class,
	                R.drawable.main_tab_study_space);
	        mTabPager.addPage(PersonalSettingFragment.class,
	                R.drawable.main_tab_personal_setting);

			mViewPager = (ViewPager) findViewById(R.id.pager);
			mTabPageNum=5;
		}
		else{
			//家校互动
		    mTabPager.addPage(HomeSchoolInteractFragment.class,
	                R.drawable.main_tab_home_school_interact);
	        mTabPager.addPage(PersonalSettingFragment.class,
	                R.drawable.main_tab_personal_setting);
	        mViewPager = (ViewPager) findViewById(R.id.pager);
		    mTabPageNum = 2;
		}
		mViewPager.setOffscreenPageLimit(mTabPageNum - 1);
		startService(new Intent(MainActivity.this, PullService.class));
	}

	@Override
	protected void onResume() {
		int currenttheme = SkinManager.getCurrentTheme();
		if (currenttheme != theme) {
			theme = currenttheme;
			SkinManager.SetBackground(this, R.id.pager);
		}
		updateSmsCountdelta();
		super.onResume();
	}
	
	@Override
	public boolean isTaskRoot() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mInExitLifecycle) {
				finish();
			} else {
				UIUtilities.showToast(this,
						R.string.hit_again_to_exit);
				mInExitLifecycle = true;
				sHandler.postDelayed(mExitTask, EXIT_LIFECYCLE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean mInExitLifecycle = false;

	private Runnable mExitTask = new Runnable() {

		@Override
		public void run() {
			mInExitLifecycle = false;
		}
	};

	

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		case 60:
			if (successed) {
				updateSmsCountdelta();
			}
			break;

		default:
			break;
		}
	}

	void updateSmsCountdelta(){

		if(task == null || task.getStatus() != AsyncTask.Status.RUNNING){
			task = new updateSmsCountdelta();
			task.execute();
			//返回比较差值 old lasted，如果差值为大零，则需要设置相应的字段值。
		}
	} 
	
	private class updateSmsCountdelta extends AsyncTask<Void, Void, SmsCount.SmsCountDelta>{

		@Override
		protected SmsCount.SmsCountDelta doInBackground(Void... params) {

			SmsCount.SmsCountDelta delta = null;

			try{
					SmsCount old = SmsCountUtils.getinstance(getApplicationContext()).getCountOld(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
					SmsCount lasted = SmsCountUtils.getinstance(getApplicationContext()).getCountLasted(getAccountName(), DateUtils.getSmsMonthRequestFormat(Calendar.getInstance()));
					delta = SmsCountUtils.compare(old,lasted);

			}catch (Exception e) {
			}
			return delta;
		}

		@Override
		protected void onPostExecute(SmsCount.SmsCountDelta result) {
			super.onPostExecute(result);

			if(result != null){
				if(isTeacher()){
					if(result.homemsg_delta > 0){
						mTabPager.showNumAt(0);
						mTabPager.setNumAt(0, result.homemsg_delta);
					}else{
						mTabPager.hideNumAt(0);
					}
					if(result.jobmsg_delta > 0){
						mTabPager.showNumAt(1);
						mTabPager.setNumAt(1, result.jobmsg_delta);
					}else{
						mTabPager.hideNumAt(1);
					}
				}else if(isParent()){
					if(result.homemsg_delta > 0){
						mTabPager.showNumAt(0);
						mTabPager.setNumAt(0, result.homemsg_delta);
					}else{
						mTabPager.hideNumAt(0);
					}
				}
				
			}

		}		
	}

}
