/*
 * Shows a paged list of activities loaded from the server, lets the user filter that list, and
 * opens a tapped entry in a detail or ad screen. fetchActivityList posts the page number, the page
 * size and four filter codes (city, time, online type, order). It clears the shared list on page 1
 * and appends the parsed items on success, and the adapter draws the same list object. The filter
 * dialog writes the filter fields as options are tapped and mirrors each choice into summary
 * labels in the fragment header. Its OK button reloads page 1 with those values.
 */
package com.ralsarex.mobile72.gx.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.MainActivity;
import com.ralsarex.mobile72.gx.activity.WebViewHdActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.app.BaseFragment;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.data.ActivityModel;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.AdActionUtils;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshBase.Mode;
import com.telnenix.android.school.widget.PullToRefreshBase.OnRefreshListener2;
import com.telnenix.android.school.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for two views, the header avatar and the filter selector bar, both registered in
 * initView.
 */
public class ActivityFragment extends BaseFragment implements OnClickListener {

	/**
	 * Used as the Volley request tag, so onDestroy can cancel this fragment's requests, and sent
	 * as the "from" extra to the detail screen.
	 */
	private final static String TAG = ActivityFragment.class.getSimpleName();
	/**
	 * Pull-to-refresh list. Pull-down reloads page 1 and pull-up loads the page after
	 * curPageIndex.
	 */
	private PullToRefreshListView listview;
	private CircularImage avatar;
	private CircularImage avatar2;
	private LinearLayout selector;
	/**
	 * Root view inflated in onCreateView. showPopupWindow also uses it as the anchor for the
	 * popup.
	 */
	private View view;
	/**
	 * Filter dialog, built once by showDialog and reused on later calls. It is null until the
	 * selector is first tapped.
	 */
	private Dialog dialog;
	
	/**
	 * The same list instance is handed to ActivityAdapter, so clearing or appending here changes
	 * what the adapter shows once notifyDataSetChanged is called.
	 */
	private List<ActivityModel> datas;
	private ActivityAdapter adapter;
	/**
	 * Number of items asked for per page, sent as the "pageSize" parameter.
	 */
	private final int pageSize = 20;
	/**
	 * Last page that loaded with ret == 0. It starts at 1 because onCreateView loads page 1, and
	 * pull-up requests curPageIndex + 1.
	 */
	private long curPageIndex = 1;
	/**
	 * The four header labels (city, rank, time, type) show the current filter choices. The option
	 * handlers in the filter dialog and popup set their text.
	 */
	private TextView tvCity1;
	private TextView tvRank1;
	private TextView tvTime1;
	private TextView tvType1;
	/**
	 * 0 means all cities. Otherwise it holds the current account's city id, as set by the city
	 * option.
	 */
	private int cityId;
	/**
	 * 0 = all, 1 = the "Up" option, 2 = the "Down" option. The codes are written by the type
	 * options in the filter panel.
	 */
	private int onlineType;
	/**
	 * 0 = all, 1 = the "Undo" option, 2 = the "Doing" option, 3 = the "Over" option. The codes are
	 * written by the time options in the filter panel.
	 */
	private int qryTime;
	/**
	 * 0 = all, 1 = the "Time" option, 2 = the "Hot" option. The codes are written by the rank
	 * options in the filter panel.
	 */
	private int orderType;
	
	/**
	 * Popup form of the filter panel. It is built on the first showPopupWindow call, along with
	 * its listeners.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Account read once in initView. Its avatar is shown in the header and in the filter panel.
	 */
	private AccountData account;
	
	/**
	 * Factory that returns a new fragment with an empty arguments bundle attached.
	 */
	public static ActivityFragment create(int titleRes) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


	/**
	 * Builds the view, wires it up, and starts loading the first page at once, so the list fills
	 * without a pull.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the layout's root element are not
		// applied against the container.
		view=inflater.inflate(R.layout.fragment_activity,null);
		initView(view);

		// Page 1 with all filter fields at their default of 0, which the option handlers treat as
		// "all".
		fetchActivityList(1);

		return view;
	}



	/**
	 * Finds the header and list views, loads the avatar, binds the adapter to the shared data
	 * list, and installs the refresh and item-click listeners. onCreateView must call it before
	 * fetchActivityList, because the fetch callbacks use listview and adapter.
	 */
	private void initView(View view) {

		setTitle(view, "活动");
		listview =  (PullToRefreshListView) view.findViewById(R.id.listview);	
		avatar=(CircularImage)view.findViewById(R.id.user_avater);
		
		selector=(LinearLayout)view.findViewById(R.id.selector);
		tvCity1 = (TextView) view.findViewById(R.id.city);
		tvTime1 = (TextView) view.findViewById(R.id.time);
		tvType1 = (TextView) view.findViewById(R.id.type);
		tvRank1 = (TextView) view.findViewById(R.id.rank);
		
		selector.setOnClickListener(this);
		
		// getCurAccount is called again in showDialog for the city name and in the city option for
		// the city id, so those reads see the account at that moment rather than this cached copy.
		account=getCurAccount();
		imageLoader.displayImage(account.getAvatar(), avatar);
		
		avatar.setOnClickListener(this);
		
		// A new empty list. The adapter keeps this same reference, so fetchActivityList must
		// change it in place rather than replace it.
		datas = new ArrayList<ActivityModel>();
		adapter = new ActivityAdapter(getActivity(), datas,listview);
		
		listview.getRefreshableView().setVerticalScrollBarEnabled(false);
		listview.setAdapter(adapter);
		
		// Both pull directions start out enabled. After each successful load, fetchActivityList
		// switches to pull-down only when the list is empty.
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts at page 1, so the response handler clears the list
				// before adding the new items.
				fetchActivityList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// curPageIndex is advanced once the page has loaded
				fetchActivityList(curPageIndex + 1);
			}
		});
		
		// Opens the tapped activity. The position is used directly as an index into datas.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityModel item = datas.get(position);
				// Type 1 entries go to AdActionUtils with the detail URL, the monitor parameter as
				// a string, the type, the sub id and the title. All other types open the web
				// detail screen.
				if (item.getType() == 1) {
					AdActionUtils.open(
							context, item.getDetailUrl(),
							String.valueOf(item.getMonitorParam()), item.getType(), item.getSubid(), item.getTitle());
				} else {
					// The detail screen gets the URL, the title, the application's current access
					// token, and this fragment's tag as "from".
					Intent mIntent=new Intent(context,WebViewHdActivity.class);
					mIntent.putExtra("url", item.getDetailUrl());
					mIntent.putExtra("title", item.getTitle());
					mIntent.putExtra("token", BaseApplication.getInstance().getAccessToken());
					mIntent.putExtra("from", TAG);
					Bundle mBundle=new Bundle();
					// The whole model is also passed under "res". putSerializable requires
					// ActivityModel to be Serializable.
					mBundle.putSerializable("res", item);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}
				
			}
		});
	}



	/**
	 * Dispatches on view id: the avatar opens the side menu and the selector bar toggles the
	 * filter dialog. Other ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.user_avater:
			// Reads the static slide menu on MainActivity, so it assumes that activity has already
			// set it. Nothing happens when the menu is already open.
			if (!MainActivity.slideMenu.isMenuShowing()) {
				// Opening the menu is posted to the main looper, so it runs after the current
				// click has finished dispatching.
				new Handler().post(new Runnable() {
					public void run() {
						MainActivity.slideMenu.showMenu(true);
					}
				});
			}
			break;
		case R.id.selector:
			showDialog();
			break;
		}
	}
	
	
	 /**
	  * Builds the dialog on first use, then on every call fetches its views again, rebinds every
	  * option and button listener, and toggles the dialog's visibility. Because setOnClickListener
	  * replaces the previous listener, each call leaves one set of handlers. Those handlers close
	  * over the values captured on this call, including the snapshot that Cancel restores.
	  */
	 public void showDialog(){
		 // The dialog is created once and the same view tree is reused, so selected-option colours
		 // and label texts set on earlier openings stay in place.
		 if(dialog==null){
		 dialog = new Dialog(getActivity(),R.style.MyDialogStyle_1);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.popwin_activity_menu);
		 dialog.setCanceledOnTouchOutside(true);

		 // Places the dialog at the top of the screen, at full width.
		 Window window = dialog.getWindow();
		 LayoutParams wlp = window.getAttributes();  
		 wlp.gravity = Gravity.TOP;  
		 wlp.width = LayoutParams.FILL_PARENT;    
		 window.setAttributes(wlp);  
		 }
		 
		 // The dialog shows its own avatar view, loaded again from the cached account each time
		 // the dialog is opened.
		 avatar2=(CircularImage)dialog.getWindow().findViewById(R.id.user_avater);
		 imageLoader.displayImage(account.getAvatar(), avatar2);
			
		 RelativeLayout titleLayout = (RelativeLayout)dialog.getWindow().findViewById(R.id.relativelayout1);
		 
		 TextView tvSelCityAll = (TextView) dialog.getWindow().findViewById(R.id.tvSelCityAll);
		 TextView tvSelCity = (TextView) dialog.getWindow().findViewById(R.id.tvSelCity);
		 TextView tvSelTimeAll = (TextView) dialog.getWindow().findViewById(R.id.tvSelTimeAll);
		 TextView tvSelTimeUndo = (TextView) dialog.getWindow().findViewById(R.id.tvSelTimeUndo);
		 TextView tvSelTimeOver = (TextView) dialog.getWindow().findViewById(R.id.tvSelTimeOver);
		 TextView tvSelTimeDoing = (TextView) dialog.getWindow().findViewById(R.id.tvSelTimeDoing);
		 TextView tvSelTypeAll = (TextView) dialog.getWindow().findViewById(R.id.tvSelTypeAll);
		 TextView tvSelTypeDown = (TextView) dialog.getWindow().findViewById(R.id.tvSelTypeDown);
		 TextView tvSelTypeUp = (TextView) dialog.getWindow().findViewById(R.id.tvSelTypeUp);
		 TextView tvSelRankAll = (TextView) dialog.getWindow().findViewById(R.id.tvSelRankAll);
		 TextView tvSelRankHot = (TextView) dialog.getWindow().findViewById(R.id.tvSelRankHot);
		 TextView tvSelRankTime = (TextView) dialog.getWindow().findViewById(R.id.tvSelRankTime);
		 Button btCancel = (Button) dialog.getWindow().findViewById(R.id.btCancel);
		 Button btOk = (Button) dialog.getWindow().findViewById(R.id.btOk);
		 final TextView tvCity = (TextView) dialog.getWindow().findViewById(R.id.tvCity);
		 final TextView tvTime = (TextView) dialog.getWindow().findViewById(R.id.tvTime);
		 final TextView tvType = (TextView) dialog.getWindow().findViewById(R.id.tvType);
		 final TextView tvRank = (TextView) dialog.getWindow().findViewById(R.id.tvRank);

		 String cityName = getCurAccount().getCityName();
		 // "".equals(null) is false, so a null name reaches the second check without a
		 // NullPointerException. With no city name, only the "all cities" option stays visible.
		 if("".equals(getCurAccount().getCityName())||getCurAccount().getCityName()==null)
		 {
			 tvSelCity.setVisibility(View.GONE);
		 }
		 else
		 {
			 tvSelCity.setText(getCurAccount().getCityName());
		 }
		 //设置背景
		 titleLayout.setBackgroundResource(R.drawable.title_top_bg);
		 TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
		 if (titleView != null) {
			 titleView.setText("活动");
		 }

		 // City "all": sets cityId to 0, copies the option text into the dialog label and the
		 // header label, and highlights this option (blue background, white text) while greying
		 // the other.
		 tvSelCityAll.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 cityId = 0;
				 tvCity.setText(tvSelCityAll.getText().toString());
				 tvCity1.setText(tvSelCityAll.getText().toString());
				 tvSelCityAll.setBackgroundResource(R.drawable.blue_button_sel);
				 tvSelCityAll.setTextColor(getResources().getColor(R.color.white)); 
				 tvSelCity.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelCity.setTextColor(getResources().getColor(R.color.normal_grey)); 
			 }
		 });

		 // City option: takes cityId from the current account at tap time, not from the cached
		 // account field.
		 tvSelCity.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 cityId = getCurAccount().getCityId();
				 tvCity.setText(tvSelCity.getText().toString());
				 tvCity1.setText(tvSelCity.getText().toString());
				 tvSelCityAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelCityAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelCity.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelCity.setTextColor(getResources().getColor(R.color.white));  
			 }
		 });


		 // Each time option writes its code into qryTime (All 0, Undo 1, Doing 2, Over 3), copies
		 // its text into both labels, and highlights itself while greying the other three. The
		 // order of these codes must match timeOptions below.
		 tvSelTimeAll.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 qryTime = 0;
				 tvTime.setText(tvSelTimeAll.getText().toString());
				 tvTime1.setText(tvSelTimeAll.getText().toString());
				 tvSelTimeAll.setBackgroundResource(R.drawable.blue_button_sel);
				 tvSelTimeAll.setTextColor(getResources().getColor(R.color.white));   
				 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey)); 
				 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey ));
				 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey ));
			 }
		 });
		 
		 tvSelTimeUndo.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 qryTime = 1;
				 tvTime.setText(tvSelTimeUndo.getText().toString());
				 tvTime1.setText(tvSelTimeUndo.getText().toString());
				 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelTimeUndo.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.white));  
				 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey )); 
				 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey ));
			 }
		 });
		 
		 tvSelTimeDoing.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 qryTime = 2;
				 tvTime.setText(tvSelTimeDoing.getText().toString());
				 tvTime1.setText(tvSelTimeDoing.getText().toString());
				 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey)); 
				 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey )); 
				 tvSelTimeDoing.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.white ));
			 }
		 });
		 
		 tvSelTimeOver.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 qryTime = 3;
				 tvTime.setText(tvSelTimeOver.getText().toString());
				 tvTime1.setText(tvSelTimeOver.getText().toString());
				 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey)); 
				 tvSelTimeOver.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelTimeOver.setTextColor(getResources().getColor(R.color.white )); 
				 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey ));
			 }
		 });

		 // Type options write onlineType: All 0, Up 1, Down 2. typeOptions below lists them in
		 // that same order.
		 tvSelTypeAll.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onlineType = 0;
				 tvType.setText(tvSelTypeAll.getText().toString());
				 tvType1.setText(tvSelTypeAll.getText().toString());
				 tvSelTypeAll.setBackgroundResource(R.drawable.blue_button_sel);
				 tvSelTypeAll.setTextColor(getResources().getColor(R.color.white));   
				 tvSelTypeDown.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTypeDown.setTextColor(getResources().getColor(R.color.normal_grey));
				 tvSelTypeUp.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTypeUp.setTextColor(getResources().getColor(R.color.normal_grey));   
			 }
		 });

		 tvSelTypeUp.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onlineType = 1;
				 tvType.setText(tvSelTypeUp.getText().toString());
				 tvType1.setText(tvSelTypeUp.getText().toString());
				 tvSelTypeAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelTypeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelTypeDown.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTypeDown.setTextColor(getResources().getColor(R.color.normal_grey));  
				 tvSelTypeUp.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelTypeUp.setTextColor(getResources().getColor(R.color.white));    
			 }
		 });

		 tvSelTypeDown.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 onlineType = 2;
				 tvType.setText(tvSelTypeDown.getText().toString());
				 tvType1.setText(tvSelTypeDown.getText().toString());
				 tvSelTypeAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelTypeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelTypeDown.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelTypeDown.setTextColor(getResources().getColor(R.color.white));
				 tvSelTypeUp.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelTypeUp.setTextColor(getResources().getColor(R.color.normal_grey));
			 }
		 });
		 
		 // Rank options write orderType: All 0, Time 1, Hot 2. rankOptions below lists them in
		 // that same order.
		 tvSelRankAll.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 orderType = 0;
				 tvRank.setText(tvSelRankAll.getText().toString());
				 tvRank1.setText(tvSelRankAll.getText().toString());
				 tvSelRankAll.setBackgroundResource(R.drawable.blue_button_sel);
				 tvSelRankAll.setTextColor(getResources().getColor(R.color.white));   
				 tvSelRankHot.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelRankHot.setTextColor(getResources().getColor(R.color.normal_grey));
				 tvSelRankTime.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelRankTime.setTextColor(getResources().getColor(R.color.normal_grey));   
			 }
		 });

		 tvSelRankTime.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 orderType = 1;
				 tvRank.setText(tvSelRankTime.getText().toString());
				 tvRank1.setText(tvSelRankTime.getText().toString());
				 tvSelRankAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelRankAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelRankHot.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelRankHot.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelRankTime.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelRankTime.setTextColor(getResources().getColor(R.color.white));
			 }
		 });

		 tvSelRankHot.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 orderType = 2;
				 tvRank.setText(tvSelRankHot.getText().toString());
				 tvRank1.setText(tvSelRankHot.getText().toString());
				 tvSelRankAll.setBackgroundResource(R.drawable.gray_button_sel);
				 tvSelRankAll.setTextColor(getResources().getColor(R.color.normal_grey));   
				 tvSelRankHot.setBackgroundResource(R.drawable.blue_button_sel); 
				 tvSelRankHot.setTextColor(getResources().getColor(R.color.white)); 
				 tvSelRankTime.setBackgroundResource(R.drawable.gray_button_sel); 
				 tvSelRankTime.setTextColor(getResources().getColor(R.color.normal_grey));   
			 }
		 });

		 // Cancel closes the dialog and puts back the filter values, labels and selected options
		 // that were in place when the dialog was opened.
		 final int oldCityId = cityId;
		 final int oldQryTime = qryTime;
		 final int oldOnlineType = onlineType;
		 final int oldOrderType = orderType;
		 // Both label sets are saved: the four labels inside the dialog and the four summary
		 // labels in the fragment header.
		 final TextView[] labels = { tvCity, tvTime, tvType, tvRank, tvCity1, tvTime1, tvType1, tvRank1 };
		 final CharSequence[] oldLabels = new CharSequence[labels.length];
		 for (int i = 0; i < labels.length; i++) {
			 oldLabels[i] = labels[i].getText();
		 }
		 // Each array is indexed by the code its options write. For example, qryTime 2 selects
		 // timeOptions[2], which is tvSelTimeDoing. The fields only ever hold codes written by
		 // these handlers, so the saved values are always valid indexes.
		 final TextView[] timeOptions = { tvSelTimeAll, tvSelTimeUndo, tvSelTimeDoing, tvSelTimeOver };
		 final TextView[] typeOptions = { tvSelTypeAll, tvSelTypeUp, tvSelTypeDown };
		 final TextView[] rankOptions = { tvSelRankAll, tvSelRankTime, tvSelRankHot };
		 // At most two city options exist, so the saved choice is taken from whether the old
		 // cityId was 0.
		 final TextView cityOption = oldCityId == 0 ? tvSelCityAll : tvSelCity;
		 btCancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Clicking the saved options runs their handlers again, which restores the codes
				 // and the highlight colours. For example, if the dialog opened with qryTime 2 and
				 // the user tapped Over (3), Cancel clicks tvSelTimeDoing and qryTime goes back to
				 // 2.
				 cityOption.performClick();
				 timeOptions[oldQryTime].performClick();
				 typeOptions[oldOnlineType].performClick();
				 rankOptions[oldOrderType].performClick();
				 // The city handler reads the account's city id at click time, so the saved value
				 // is written back explicitly to restore exactly what was there before.
				 cityId = oldCityId;
				 // The handlers that just ran overwrote the labels with option texts, so the saved
				 // texts are put back last.
				 for (int i = 0; i < labels.length; i++) {
					 labels[i].setText(oldLabels[i]);
				 }
				 if (dialog.isShowing()) {
					 dialog.dismiss();
				 }
			 }
		 });

		 // OK keeps the values already written by the option handlers and reloads from page 1, so
		 // results from earlier pages are dropped.
		 btOk.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 fetchActivityList(1);
				 if (dialog.isShowing()) {
					 dialog.dismiss();
				 }
			 }
		 });
		 
          // The same call both opens and closes the dialog, so a second tap on the selector while
          // it is showing hides it.
          if(dialog.isShowing()) {
        	  dialog.dismiss();
		  } else {
            dialog.show();
		 }  
		 
	}





	/**
	 * Popup form of the filter panel, built from the same layout. Unlike showDialog, it creates
	 * its views and listeners only once. While it is showing, the activity window is dimmed to
	 * half opacity.
	 */
	private void showPopupWindow(View v){
		// The first call builds the content view, the popup and all its handlers. Later calls only
		// toggle visibility.
		if(popupWindow==null){    
			View contentView = LayoutInflater.from(context).inflate(R.layout.popwin_activity_menu, null);
			avatar2=(CircularImage)contentView.findViewById(R.id.user_avater);
			 imageLoader.displayImage(account.getAvatar(), avatar2);
				
			 RelativeLayout titleLayout = (RelativeLayout)contentView.findViewById(R.id.relativelayout1);
			 
			 TextView tvSelCityAll = (TextView) contentView.findViewById(R.id.tvSelCityAll);
			 TextView tvSelCity = (TextView) contentView.findViewById(R.id.tvSelCity);
			 TextView tvSelTimeAll = (TextView) contentView.findViewById(R.id.tvSelTimeAll);
			 TextView tvSelTimeUndo = (TextView) contentView.findViewById(R.id.tvSelTimeUndo);
			 TextView tvSelTimeOver = (TextView) contentView.findViewById(R.id.tvSelTimeOver);
			 TextView tvSelTimeDoing = (TextView) contentView.findViewById(R.id.tvSelTimeDoing);
			 TextView tvSelTypeAll = (TextView) contentView.findViewById(R.id.tvSelTypeAll);
			 TextView tvSelTypeDown = (TextView) contentView.findViewById(R.id.tvSelTypeDown);
			 TextView tvSelTypeUp = (TextView) contentView.findViewById(R.id.tvSelTypeUp);
			 TextView tvSelRankAll = (TextView) contentView.findViewById(R.id.tvSelRankAll);
			 TextView tvSelRankHot = (TextView) contentView.findViewById(R.id.tvSelRankHot);
			 TextView tvSelRankTime = (TextView) contentView.findViewById(R.id.tvSelRankTime);
			 Button btCancel = (Button) contentView.findViewById(R.id.btCancel);
			 Button btOk = (Button) contentView.findViewById(R.id.btOk);
			 final TextView tvCity = (TextView) contentView.findViewById(R.id.tvCity);
			 final TextView tvTime = (TextView) contentView.findViewById(R.id.tvTime);
			 final TextView tvType = (TextView) contentView.findViewById(R.id.tvType);
			 final TextView tvRank = (TextView) contentView.findViewById(R.id.tvRank);

			 String cityName = getCurAccount().getCityName();
			 if("".equals(getCurAccount().getCityName())||getCurAccount().getCityName()==null)
			 {
				 tvSelCity.setVisibility(View.GONE);
			 }
			 else
			 {
				 tvSelCity.setText(getCurAccount().getCityName());
			 }

			 //设置背景
			 titleLayout.setBackgroundResource(R.drawable.title_top_bg);
			 TextView titleView = (TextView) contentView.findViewById(R.id.title);
			 if (titleView != null) {
				 titleView.setText("活动");
			 }
			 
			 // Full width, height wrapped to the content, and focusable, so the popup takes key
			 // and touch input while it is open.
			 popupWindow = new PopupWindow(contentView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
			 popupWindow.setTouchable(true);
			 // A background drawable is set. On older platform versions a popup only responds to
			 // outside touches and the Back key when it has one.
			 popupWindow.setBackgroundDrawable(new BitmapDrawable());
			 popupWindow.setOutsideTouchable(true);
			 // Returning false lets every touch go through normal popup handling. The interceptor
			 // consumes nothing.
			 popupWindow.setTouchInterceptor(new OnTouchListener() {

				 @SuppressLint("ClickableViewAccessibility")
					@Override  
			        public boolean onTouch(View v, MotionEvent event) {  
			            return false;  
			        }  
			});  
			// Brings the activity window back to full opacity whenever the popup closes, whether
			// by Cancel, OK, an outside touch or toggling.
			popupWindow.setOnDismissListener(new poponDismissListener());
			tvSelCityAll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 cityId = 0;
					 tvCity.setText(tvSelCityAll.getText().toString());
					 tvCity1.setText(tvSelCityAll.getText().toString());
					 tvSelCityAll.setBackgroundResource(R.drawable.blue_button_sel);
					 tvSelCityAll.setTextColor(getResources().getColor(R.color.white)); 
					 tvSelCity.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelCity.setTextColor(getResources().getColor(R.color.normal_grey)); 
				 }
			 });

			 tvSelCity.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 cityId = getCurAccount().getCityId();
					 tvCity.setText(tvSelCity.getText().toString());
					 tvCity1.setText(tvSelCity.getText().toString());
					 tvSelCityAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelCityAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelCity.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelCity.setTextColor(getResources().getColor(R.color.white));  
				 }
			 });


			 tvSelTimeAll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 qryTime = 0;
					 tvTime.setText(tvSelTimeAll.getText().toString());
					 tvTime1.setText(tvSelTimeAll.getText().toString());
					 tvSelTimeAll.setBackgroundResource(R.drawable.blue_button_sel);
					 tvSelTimeAll.setTextColor(getResources().getColor(R.color.white));   
					 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey)); 
					 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey ));
					 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey ));
				 }
			 });
			 
			 tvSelTimeUndo.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 qryTime = 1;
					 tvTime.setText(tvSelTimeUndo.getText().toString());
					 tvTime1.setText(tvSelTimeUndo.getText().toString());
					 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelTimeUndo.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.white));  
					 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey )); 
					 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey ));
				 }
			 });
			 
			 tvSelTimeDoing.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 qryTime = 2;
					 tvTime.setText(tvSelTimeDoing.getText().toString());
					 tvTime1.setText(tvSelTimeDoing.getText().toString());
					 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey)); 
					 tvSelTimeOver.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeOver.setTextColor(getResources().getColor(R.color.normal_grey )); 
					 tvSelTimeDoing.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.white ));
				 }
			 });
			 
			 tvSelTimeOver.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 qryTime = 3;
					 tvTime.setText(tvSelTimeOver.getText().toString());
					 tvTime1.setText(tvSelTimeOver.getText().toString());
					 tvSelTimeAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelTimeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelTimeDoing.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeDoing.setTextColor(getResources().getColor(R.color.normal_grey)); 
					 tvSelTimeOver.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelTimeOver.setTextColor(getResources().getColor(R.color.white )); 
					 tvSelTimeUndo.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTimeUndo.setTextColor(getResources().getColor(R.color.normal_grey ));
				 }
			 });

			 tvSelTypeAll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 onlineType = 0;
					 tvType.setText(tvSelTypeAll.getText().toString());
					 tvType1.setText(tvSelTypeAll.getText().toString());
					 tvSelTypeAll.setBackgroundResource(R.drawable.blue_button_sel);
					 tvSelTypeAll.setTextColor(getResources().getColor(R.color.white));   
					 tvSelTypeDown.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTypeDown.setTextColor(getResources().getColor(R.color.normal_grey));
					 tvSelTypeUp.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTypeUp.setTextColor(getResources().getColor(R.color.normal_grey));   
				 }
			 });

			 tvSelTypeUp.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 onlineType = 1;
					 tvType.setText(tvSelTypeUp.getText().toString());
					 tvType1.setText(tvSelTypeUp.getText().toString());
					 tvSelTypeAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelTypeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelTypeDown.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTypeDown.setTextColor(getResources().getColor(R.color.normal_grey));  
					 tvSelTypeUp.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelTypeUp.setTextColor(getResources().getColor(R.color.white));    
				 }
			 });

			 tvSelTypeDown.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 onlineType = 2;
					 tvType.setText(tvSelTypeDown.getText().toString());
					 tvType1.setText(tvSelTypeDown.getText().toString());
					 tvSelTypeAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelTypeAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelTypeDown.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelTypeDown.setTextColor(getResources().getColor(R.color.white));
					 tvSelTypeUp.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelTypeUp.setTextColor(getResources().getColor(R.color.normal_grey));
				 }
			 });
			 
			 tvSelRankAll.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 orderType = 0;
					 tvRank.setText(tvSelRankAll.getText().toString());
					 tvRank1.setText(tvSelRankAll.getText().toString());
					 tvSelRankAll.setBackgroundResource(R.drawable.blue_button_sel);
					 tvSelRankAll.setTextColor(getResources().getColor(R.color.white));   
					 tvSelRankHot.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelRankHot.setTextColor(getResources().getColor(R.color.normal_grey));
					 tvSelRankTime.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelRankTime.setTextColor(getResources().getColor(R.color.normal_grey));   
				 }
			 });

			 tvSelRankTime.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 orderType = 1;
					 tvRank.setText(tvSelRankTime.getText().toString());
					 tvRank1.setText(tvSelRankTime.getText().toString());
					 tvSelRankAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelRankAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelRankHot.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelRankHot.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelRankTime.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelRankTime.setTextColor(getResources().getColor(R.color.white));
				 }
			 });

			 tvSelRankHot.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 orderType = 2;
					 tvRank.setText(tvSelRankHot.getText().toString());
					 tvRank1.setText(tvSelRankHot.getText().toString());
					 tvSelRankAll.setBackgroundResource(R.drawable.gray_button_sel);
					 tvSelRankAll.setTextColor(getResources().getColor(R.color.normal_grey));   
					 tvSelRankHot.setBackgroundResource(R.drawable.blue_button_sel); 
					 tvSelRankHot.setTextColor(getResources().getColor(R.color.white)); 
					 tvSelRankTime.setBackgroundResource(R.drawable.gray_button_sel); 
					 tvSelRankTime.setTextColor(getResources().getColor(R.color.normal_grey));   
				 }
			 });

			 // Cancel here only closes the popup. Filter codes already chosen stay in the fields
			 // and are used by the next fetch.
			 btCancel.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 if (popupWindow.isShowing()) {
						 popupWindow.dismiss();
					 }
				 }
			 });

			 btOk.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 fetchActivityList(1);
					 if (popupWindow.isShowing()) {
						 popupWindow.dismiss();
					 }
				 }
			 });
		}
		if(popupWindow.isShowing()) {  
			popupWindow.dismiss();
		} else {  
			// Shown near the top of the fragment's root view, centred horizontally, 50 pixels
			// down. The activity window is then dimmed until the dismiss listener restores it.
			popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);    
			WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();    
			lp.alpha=0.5f;    
			getActivity().getWindow().setAttributes(lp); 
		}    
	}
	

	/**
	 * Posts one page request with the current filter fields and shows a progress dialog until a
	 * callback arrives. On success, page 1 replaces the list, a later page is appended, and
	 * curPageIndex becomes targetPage. Because the index only moves on success, a failed pull-up
	 * for page 3 leaves it at 2, and the next pull-up asks for page 3 again.
	 */
	private void fetchActivityList(final long targetPage) {
		try {
			// Both callbacks hide this progress indicator and end the pull animation, so a stalled
			// refresh cannot stay on screen.
			ProgressDialogUtils.showProgressDialog("", context, false);
			
			// Every request reads the four filter fields at send time. The options in the filter
			// panel write those fields as soon as they are tapped, and Cancel puts back the values
			// from when the panel was opened.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("commandtype", "getActivityList");
			params.put("page", String.valueOf(targetPage));
			params.put("pageSize", String.valueOf(pageSize));
			params.put("cityId", String.valueOf(cityId));
			params.put("qryTime", String.valueOf(qryTime));
			params.put("onlineType", String.valueOf(onlineType));
			params.put("orderType", String.valueOf(orderType));
			
			// The URL comes from Consts and the parameters are sent as a POST. Response and error
			// are handled in the two listeners below.
			WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_getActivityList, Request.Method.POST,
					params, true, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							ProgressDialogUtils.dismissProgressBar();
							listview.onRefreshComplete();
							try {
								System.out.println("response=  "+response);
								// The list is cleared for page 1 before ret is checked. If a
								// page-1 reload fails, the list stays empty and handleStatus
								// reports the failure.
								if(targetPage == 1)
								{
									(ActivityFragment.this.datas).clear();
									adapter.notifyDataSetChanged();
								}

								// Only ret == 0 counts as success. Any other value goes to
								// StatusUtils, and the list and page index are left as they are.
								if (response.optInt("ret") == 0) {
									// Set before parsing. If parseJson throws, the catch below
									// logs the exception, the items are not added, and the index
									// has still moved.
									curPageIndex = targetPage;
									(ActivityFragment.this.datas).addAll(ActivityModel.parseJson(response));
									adapter.notifyDataSetChanged();
									// An empty result disables pull-up, so only a pull-down
									// refresh is possible until some items arrive.
									if (datas.size() > 0) {
										listview.setMode(Mode.BOTH);
									} else {
										listview.setMode(Mode.PULL_DOWN_TO_REFRESH);
									}
								} else {
									StatusUtils.handleStatus(response, context);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or HTTP failures stop the spinner and the pull animation,
							// then are reported by StatusUtils. The list is not touched.
							ProgressDialogUtils.dismissProgressBar();
							listview.onRefreshComplete();
							StatusUtils.handleError(error, context);
						}
					});
			
			// Tagged with TAG so onDestroy can cancel any requests still in flight.
			BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * List adapter over the fragment's data list. It keeps the list reference, so it sees every
	 * clear and append done in fetchActivityList.
	 */
	public class ActivityAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<ActivityModel> datas;
		
		
		/**
		 * The list view argument is accepted but not stored. Only the inflater and the list
		 * reference are kept.
		 */
		public ActivityAdapter(Context context, List<ActivityModel> datas,PullToRefreshListView adlistview) {
			mInflater = LayoutInflater.from(context);
			this.datas = datas;
	
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids move when page 1 reloads or items are added
			// above.
			return position;
		}

		/**
		 * Binds one row, reusing a recycled view and its holder when the list supplies one. It
		 * sets the title, a status text chosen from the item's flag, and the picture loaded
		 * through the shared image loader.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder on the tag.
			// Recycled rows read the holder back, which avoids findViewById on every scroll.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_activity, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.tView2 = (TextView) convertView.findViewById(R.id.isOron);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ActivityModel item = datas.get(position);
			// A null entry leaves the row with whatever a recycled view already showed.
			if (item != null) {
				holder.title.setText(item.getTitle());
				// Flags 0, 1 and 2 each map to a fixed status text. The inline notes give their
				// meanings.
				if(item.getFlag() == 0){//已结束
					holder.tView2.setText("已结束");
				}
				else if(item.getFlag() == 1){//进行中
					holder.tView2.setText("进行中");
				}
				else if(item.getFlag() == 2){//未开始
					holder.tView2.setText("未开始");
				}
				// The image is requested for every bind, including recycled rows, so the loader
				// replaces the previous row's picture on the same ImageView.
				BaseApplication.getInstance().imageLoader.displayImage(item.getPicUrl(), holder.imageView);

			}
			
			return convertView;
		}
		
		/**
		 * Holds the picture, title and status views of one row, kept on the row view's tag.
		 */
		class ViewHolder {
			public   ImageView imageView;
			public TextView title;
			public TextView tView2;

		}
		


	}
	
	/**
	 * Restores the activity window's opacity to 1 after the filter popup closes, undoing the 0.5
	 * set in showPopupWindow.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			 WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();    
			    lp.alpha= 1f;    
			    getActivity().getWindow().setAttributes(lp);   
		}
		
		 }



	/**
	 * Cancels this fragment's pending requests and closes the filter dialog if it is showing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by TAG means Volley does not deliver the responses of those requests, so
		// their listeners will not touch listview or the adapter after the fragment is gone.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		// The dialog may never have been built if the selector was never tapped, hence the null
		// check.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
