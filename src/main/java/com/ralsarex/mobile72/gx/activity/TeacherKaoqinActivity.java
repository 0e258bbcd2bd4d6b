/*
 * Shows a teacher's monthly attendance screen: a month label that the left and right arrows move
 * one month back or forward through the shared Calendar, a list of fixed names, and a popup list
 * of classes whose chosen entry replaces the class name label. The order in onCreate matters:
 * initPopwindow must inflate popView before initView looks up the popup's list inside it, and
 * initData must fill data and classList before the two adapters wrap them.
 */
package com.ralsarex.mobile72.gx.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TeacherKaoqinActivity extends Activity implements View.OnClickListener {

	private TextView monthText;
	private Calendar cal;
	private Button back;
	private Spinner spinner;
	private ListView listView;
	private List<String> data;
	private List<String> classList;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterPop;
	/** 左箭头 */
	private LinearLayout btnLeft;
	/** 右箭头 */
	private LinearLayout btnRight;
	private LayoutInflater mInflater;
	private PopupWindow popupWindow;
	private View popView;
	private ListView popListView;
	private TextView title;
	private TextView tv_switch_class;
	private TextView tv_classname;

	final String arr[] = new String[] { "一班", "二班" };
	private int month;
	private int year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_kaoqin);
		mInflater = LayoutInflater.from(this);
		initPopwindow();
		initView();
		initData();
		// The -1 layout id is never inflated, because getView is overridden to inflate the row
		// layout itself and reuse convertView when the list recycles a row.
		adapter = new ArrayAdapter<String>(this, -1, data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.item_kaoqin_teacher, null);
				}
				TextView item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				item_name.setText(data.get(position));
				return convertView;
			}
		};
		listView.setAdapter(adapter);

		// Positions in this adapter index classList, the same list the item click handler reads,
		// so a tapped row and the name written to the label always match.
		adapterPop = new ArrayAdapter<String>(this, -1, classList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.class_item, null);
				}
				TextView class_item = (TextView) convertView
						.findViewById(R.id.class_item);
				class_item.setText(classList.get(position));
				return convertView;
			}
		};
		popListView.setAdapter(adapterPop);
	}

	/**
	 * Builds the popup once, full width and as tall as its content, so each later toggle only
	 * shows or dismisses the same window.
	 */
	private void initPopwindow() {
		popView = mInflater.inflate(R.layout.class_choose_popwindow, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Together with the outside-touch and focus flags, a non-null background lets the popup
		// react to touches outside it and to the back key on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initData() {
		data = new ArrayList<String>();
		data.add("张三");
		data.add("张三-");
		data.add("张三--");
		data.add("张三");
		data.add("张三");
		classList = new ArrayList<String>();
		classList.add("示例学校一班");
		classList.add("示例学校二班");
	}

	private void initView() {
		btnLeft = (LinearLayout) findViewById(R.id.btn_left);
		btnRight = (LinearLayout) findViewById(R.id.btn_right);
		monthText = (TextView) findViewById(R.id.time_text);
		listView = (ListView) findViewById(R.id.kaoqin_listview);
		back = (Button) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		tv_switch_class = (TextView) findViewById(R.id.tv_switch_class);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_switch_class.setOnClickListener(this);
		cal = Calendar.getInstance();
		// Adding zero months leaves the calendar at the current date, so the current month is
		// shown first.
		cal.add(Calendar.MONTH, 0);
		showMonthTitle();
		title.setText("考勤");
		popListView = (ListView) popView.findViewById(R.id.popListView);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a class only copies its name into the label and closes the popup; the
				// attendance list is not reloaded.
				tv_classname.setText(classList.get(position));
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Calendar carries across years, so stepping back from month 0 gives month 11 of the
			// previous year and the year shown drops by one.
			cal.add(Calendar.MONTH, -1);
			showMonthTitle();
			break;
		case R.id.btn_right:
			cal.add(Calendar.MONTH, 1);
			showMonthTitle();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_switch_class:
			// 切换班级
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(tv_switch_class, 0, 0);
			}
			break;
		}
	}

	/**
	 * Refreshes the cached year and month from cal and writes them with the 年 and 月 suffixes.
	 */
	private void showMonthTitle() {
		year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added for display: a month value of 0 is shown
		// as 1.
		month = cal.get(Calendar.MONTH) + 1;
		monthText.setText(new StringBuilder().append(year).append("年")
				.append(month).append("月").toString());

	}

}
