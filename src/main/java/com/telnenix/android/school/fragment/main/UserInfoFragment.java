/*
 * Shows the signed-in user's avatar, name and current class, and lets the user switch class and
 * start sending messages. onViewCreated binds the views and builds the message popup.
 * onActivityCreated then builds the class list popup, wires the listeners and fills the class
 * adapter, so it relies on those views already being bound. For teachers whose classes were never
 * synced, the list is requested through mTaskManager, the reply arrives in onUpdate, and SaveTask
 * stores it before loadUserClass fills the adapter again. Choosing a class writes it into the
 * Account from getAccount(), which onResume reads back into the class label.
 */
package com.telnenix.android.school.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.android.school.activity.NewWriteHomeWorkActivity;
import com.telnenix.android.school.activity.NewWriteSmsActivity;
import com.telnenix.android.school.activity.BgSmsBoxActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.ListTeacherClass;
import com.telnenix.android.school.data.TeacherClass;
import com.telnenix.android.school.data.adapter.UserClassListAdapter;
import com.telnenix.android.school.fragment.SchoolFragment;
import com.telnenix.android.school.utils.AvatarUrlUtils;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.widget.ListPopupWindow;

import java.util.List;

public class UserInfoFragment extends SchoolFragment{

    private TextView mUserNameView;
    private TextView mUserClassesView;
    private ImageView mAvatarView;
    private UserClassListAdapter mAdapter;
    private Animation mRotateUpAnima;
    private Animation mRotateDownAnima;
    private View mArrowDownView;
    private ListPopupWindow mPopWindow;
    private View mClasesContainerView;
    private View mLoadingBar;
    private Button sendSmsBtn;
    private Button jiaButton;
    private PopupWindow jiaPopwindow;
    private Button ButtonClose, ButtonNotice, ButtonHomework, ButtonScore, ButtonComment, ButtonOffice;


    /**
     * Shared by the class label and the arrow, so tapping either one opens the class list.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPopupWindow();
        }
    };
    private View.OnClickListener mAvatarOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Picks one of three paths by role, checked in this order: an agent admin gets a type dialog,
     * a school admin goes straight to BgSmsBoxActivity, and anyone else sees the full-screen popup
     * built by initJiaPop.
     */
    private View.OnClickListener mSendSmsOnClick = new View.OnClickListener() {
		
	@Override
	public void onClick(View v) {
		if(isAgentAdmin()){
			showSMStypeDialog();
		}
		else if(isSchoolAdmin()){
			startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
					2, 3, 0));
		}
		else{
			// The animation style is set on every show, so it replaces the popupWindowAnimation
			// style set in initJiaPop.
			jiaPopwindow.setAnimationStyle(R.style.JiaPop);
			// With Gravity.NO_GRAVITY the popup is placed at x 0, y 10 in window coordinates; the
			// button only supplies the window token.
			jiaPopwindow.showAtLocation(sendSmsBtn, Gravity.NO_GRAVITY, 0, 10);
		}
	}
};

    /**
     * Lists the entries of R.array.manager_sendsms_type and maps the tapped position to the last
     * argument of BgSmsBoxActivity.getIntent; for example, the second entry passes 1. The other
     * arguments match the school-admin path.
     */
    private void showSMStypeDialog(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSchoolActivity(),android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.manager_sendsms_type));

        new AlertDialog.Builder(getSchoolActivity())
                .setTitle("选择短信类型")
                .setAdapter(adapter,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only positions 0 to 2 start an activity; a further entry in the array
                        // would close the dialog without doing anything.
                        switch (which) {
                            case 0:
                            	startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                        				2, 3, 0));
                                break;

                            case 1:
                            	startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                        				2, 3, 1));
                                break;

                            case 2:
                            	startActivity(BgSmsBoxActivity.getIntent(getSchoolActivity(), 2,
                        				2, 3, 2));
                                break;

                        }
                    }
                }).create().show();
    }

    /**
     * Positions index into mAdapter, the same adapter given to mPopWindow.
     */
    private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            updateWidget(mAdapter.getItem(position));
        }
    };

    /**
     * An empty adapter leaves the popup closed and the arrow unrotated, which is the case while a
     * teacher's classes are still loading.
     */
    private void showPopupWindow(){
        if (mAdapter.getCount() > 0) {
            mArrowDownView.startAnimation(mRotateUpAnima);
            mPopWindow.show();
        }
    }

    /**
     * Runs on every dismissal, whether from a pick in updateWidget or a touch outside the modal
     * list, so the arrow turns back down after each upward turn.
     */
    private PopupWindow.OnDismissListener mOnDismiss = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mArrowDownView.startAnimation(mRotateDownAnima);
        }
    };

    /**
     * Applies a chosen class. The id and name go into the account first, so later reads of
     * getAccount(), such as the GetClassTitle request and onResume, see the new class.
     */
    private void updateWidget(UserClassListAdapter.UserClass uc){
        Account a = getAccount();
        a.setClassId(uc.id);
        a.setClassName(uc.name);
        mUserClassesView.setText(a.getClassName());
        // For user type 3, the name shows the entry's child name plus a fixed suffix, the same
        // rule onActivityCreated applies to the first entry.
        if(a.getUserType() == 3)
            mUserNameView.setText(uc.childname+"家长");
        mTaskManager.GetClassTitle(getAccount().getClassId());
        // Dismissing also fires mOnDismiss, which rotates the arrow back down.
        mPopWindow.dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_user_info,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound and the popup is built whenever a new view is created, so a later
        // onViewCreated binds the new set of views.
        if(mAvatarView != view.findViewById(R.id.user_avatar)){
            mAvatarView = (ImageView)view.findViewById(R.id.user_avatar);
            mUserNameView = (TextView)view.findViewById(R.id.user_name);
            mUserClassesView = (TextView)view.findViewById(R.id.user_classes);
            mUserClassesView.setSelected(true);
            mLoadingBar = view.findViewById(R.id.loading_bar);
            mArrowDownView = view.findViewById(R.id.arrow_down);
            mClasesContainerView = view.findViewById(R.id.user_classes_container);
            sendSmsBtn = (Button)view.findViewById(R.id.send_sms_btn);
            if (isTeacher()){
            	sendSmsBtn.setVisibility(View.VISIBLE);
            } else {
            	sendSmsBtn.setVisibility(View.GONE);
            }
            initJiaPop();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRotateUpAnima = AnimationUtils.loadAnimation(getSchoolActivity(), R.anim.arrow_up);
        mRotateDownAnima = AnimationUtils.loadAnimation(getSchoolActivity(), R.anim.arrow_down);
        mPopWindow = new ListPopupWindow(getSchoolActivity());
        mPopWindow.setModal(true);
        mPopWindow.setAnchorView(mUserClassesView);
        mPopWindow.setOnDismissListener(mOnDismiss);
        // The content width comes from a dimension resource, truncated to whole pixels by the
        // cast.
        int popupWidth = (int) getResources().getDimension(com.ralsarex.ui.R.dimen.popup_window_width);
        mPopWindow.setContentWidth(popupWidth);
        mPopWindow.setVerticalOffset(6);
        mPopWindow.setOnItemClickListener(mOnItemClick);
        // The adapter starts empty; loadUserClass below fills it, and a teacher sync may fill it
        // later from SaveTask.
        mAdapter = new UserClassListAdapter(getSchoolActivity());
        mPopWindow.setAdapter(mAdapter);
        Account account = getAccount();
        sendSmsBtn.setOnClickListener(mSendSmsOnClick);
        mUserClassesView.setOnClickListener(mOnClick);
        mArrowDownView.setOnClickListener(mOnClick);
        mAvatarView.setOnClickListener(mAvatarOnClick);
        // The avatar URL is built from the user id turned into a string by concatenation.
        ImageUtils.displayAvatar(AvatarUrlUtils.getXXTMidAvatar(getAccount().getUserId() + ""), mAvatarView);
        loadUserClass();
        mUserNameView.setText(account.getUserName());
        if(account.getUserType() == 3 && mAdapter.getCount() > 0){
            // Runs after loadUserClass() so the adapter already holds the parent classes; for user
            // type 3 with at least one entry, the first entry's child name replaces the
            // account name.
            mUserNameView.setText(mAdapter.getItem(0).childname+"家长");//用户姓名
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the class back from the account on every resume, so the label matches whatever
        // class the account holds at that moment.
        mUserClassesView.setText(getAccount().getClassName());//所在班级
    }

    /**
     * A teacher whose last-sync value is 0 triggers a server request instead of reading stored
     * classes. Parents always use the classes held by the account, and any other role leaves the
     * adapter empty.
     */
    private void loadUserClass(){
        if(isTeacher()){ //老师
            if(getAccount().getLastSyncTeacherClass() == 0){
                syncTeacherClass();
            }else{
                mAdapter.addData(getAccount().getTeacherClass());
            }
        }else if(isParent()){ //家长
            mAdapter.addData(getAccount().getParentClass());
        }
    }

    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
        // A what value of 2 is handled as the reply to getTeacherClass, with its data cast to
        // ListTeacherClass; a what value of 58 is acted on only when successed is true.
        if(what == 2){
            if (successed){
                onGetTeacherClassSucced(data);
            }else{
                onGetTeacherClassFail();
            }
        }else if(what == 58 && successed){
            // Both image caches are cleared before the avatar is shown again, so the loader
            // fetches the image anew instead of reusing the cached copy for the same URL.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            FileUtil.loadUser(getSchoolActivity().getFilesDir() + "/user");//读取用户信息
            ImageUtils.displayAvatar(AvatarUrlUtils.getXXTMidAvatar(getAccount().getUserId() + ""), mAvatarView);
        }
    }

    /**
     * Stores a fetched teacher class list off the main thread, keeping the list reference exactly
     * as passed in.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean>{

        private List<TeacherClass> list;

        public SaveTask(List<TeacherClass> list){
            this.list = list;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean succed = mDataSource.insertTeacherClass(getAccount().getAccountName(), list);
            // The sync time and account sync run only after a successful insert, so a failed
            // insert leaves the last-sync value untouched and skips the reload.
            if(succed){
                mDataSource.updateAccountSyncTeacherClassTime(getAccount().getAccountName(), System.currentTimeMillis());
                mAccountManager.sync(false);
            }
            return succed;
        }

        /**
         * Runs on the main thread, so loadUserClass may touch the adapter; it fills the adapter
         * from stored classes when getLastSyncTeacherClass() is nonzero.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                loadUserClass();
            }
        }
    }

    /**
     * Ends the loading state started by syncTeacherClass before saving; the adapter is filled
     * later, in SaveTask's onPostExecute.
     */
    private void onGetTeacherClassSucced(BaseData data){
        mLoadingBar.setVisibility(View.GONE);
        mClasesContainerView.setVisibility(View.VISIBLE);
        ListTeacherClass list = (ListTeacherClass) data;
        new SaveTask(list.getTeacherClass()).execute();
    }

    /**
     * Ends the loading state only. The adapter keeps whatever it held, so if it was empty the
     * class list popup stays closed.
     */
    private void onGetTeacherClassFail(){
        mLoadingBar.setVisibility(View.GONE);
        mClasesContainerView.setVisibility(View.VISIBLE);
        }
    /**
     * Hides the class container and shows the loading bar until onUpdate reports success or
     * failure for a what value of 2.
     */
    private void syncTeacherClass(){
        //加载动画
        mClasesContainerView.setVisibility(View.GONE);
        mLoadingBar.setVisibility(View.VISIBLE);
        mTaskManager.getTeacherClass();
    }
    /**
     * Builds the full-screen message popup once per bound view set. Each action button starts a
     * compose screen with its own mSmsType value and a sendMode of 0, then dismisses the popup.
     */
    private void initJiaPop(){
    	View view = getActivity().getLayoutInflater().inflate(R.layout.activity_tab_jia, null);
		// The last constructor argument makes the popup focusable.
		jiaPopwindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// 设置触摸外面时消失
		jiaPopwindow.setOutsideTouchable(true);
		// A background drawable must be set for outside touches and the back key to dismiss the
		// popup on older platform versions; a transparent one leaves the layout's own look
		// unchanged.
		jiaPopwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置系统动画
		jiaPopwindow.setAnimationStyle(R.style.popupWindowAnimation);
		jiaPopwindow.update();
		ButtonClose = (Button) view.findViewById(R.id.create_page_close_btn);
		ButtonNotice = (Button) view.findViewById(R.id.create_notice_btn);
		ButtonHomework = (Button) view.findViewById(R.id.create_homework_btn);
		ButtonScore = (Button) view.findViewById(R.id.create_scorce_btn);
		ButtonComment = (Button) view.findViewById(R.id.create_comment_btn);
		ButtonOffice = (Button) view.findViewById(R.id.create_officesms_btn);
		// 取消按钮
		ButtonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				jiaPopwindow.dismiss();
			}
		});
		// Homework is the only action that opens NewWriteHomeWorkActivity, with an mSmsType of 10;
		// the other actions open NewWriteSmsActivity.
		ButtonHomework.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mSmsType",
						10);
				intent.putExtra("sendMode", 0);
				intent.setClass(getActivity(),
						NewWriteHomeWorkActivity.class);
				startActivity(intent);
				jiaPopwindow.dismiss();
				 jiaPopwindow.dismiss();
			}
		});
		ButtonNotice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mSmsType",
						2);
				intent.putExtra("sendMode", 0);
				intent.setClass(getActivity(), NewWriteSmsActivity.class);
				startActivity(intent);
				jiaPopwindow.dismiss();
			}
		});
		ButtonComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mSmsType",
						3);
				intent.putExtra("sendMode", 0);
				intent.setClass(getActivity(), NewWriteSmsActivity.class);
				startActivity(intent);
				jiaPopwindow.dismiss();
			}
		});
		ButtonScore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mSmsType",
						4);
				intent.putExtra("sendMode", 0);
				intent.setClass(getActivity(), NewWriteSmsActivity.class);
				startActivity(intent);
				jiaPopwindow.dismiss();
			}
		});
		ButtonOffice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("mSmsType",
						1);
				intent.putExtra("sendMode", 0);
				intent.setClass(getActivity(), NewWriteSmsActivity.class);
				startActivity(intent);
				jiaPopwindow.dismiss();
			}
		});
    }
}
