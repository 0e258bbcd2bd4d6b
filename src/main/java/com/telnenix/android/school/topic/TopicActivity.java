/*
 * Shows the subscribed topics as swipeable pages of two-column grids in a ScrollLayout, with a
 * MainIndexDotView that tracks the current page. Topics come from the cache; on first run they
 * come from a default JSON string, which TopicConfig parses and the result is cached. refresh
 * splits the topics into pages of PAGE_SIZE and adds a trailing null entry that acts as the "add"
 * cell. Tapping that cell opens TopicListActivity, and an OK result reloads the page. A long press
 * lets the user unsubscribe, and the shortened list is saved back to the cache.
 */
package com.telnenix.android.school.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.activity.LoginActivity;
import com.telnenix.android.school.activity.NewMainActivity;
import com.telnenix.android.school.activity.base.BaseActivity;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.ext.model.Topic;
import com.telnenix.android.school.fragment.dialog.ProgressDialogFragment;
import com.telnenix.android.school.utils.CacheUtil;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	/**
	 * Number of grid cells per page, counting the add cell when it falls on that page.
	 */
	static final int PAGE_SIZE = 6;

	public static final int REQUESTCODE_TOPICLIST = 1;
	public static final int REQUESTCODE_SET = 3;
	private ScrollLayout scrolllayout;
	private TextView btn_profile;
	private MainIndexDotView indexdotview;
	private ArrayList<GridView> gridViews = new ArrayList<GridView>();
	private LinearLayout linearLayout_add;

	LinearLayout.LayoutParams param;
	/**
	 * Static, so it is shared by all instances: start sets it, and onCreate falls back to its last
	 * value when the intent has no extra.
	 */
	private static int pic_type;
	private int currentpage = 0;
	ArrayList<ArrayList<Topic>> pagedata = new ArrayList<ArrayList<Topic>>();
	List<Topic> data = new ArrayList<Topic>();
	protected final SchoolApp mSchoolApp = SchoolApp.getInstance();

	private static final int MENU_ITEM_DELETE = Menu.FIRST + 0;

	public static void start(Context context, int type) {
		pic_type = type;
		context.startActivity(new Intent(context, TopicActivity.class).putExtra("pic_type", type));
	}
	
	private void sendToMainActivity() {
		Intent intent = new Intent(this, NewMainActivity.class);
		startActivity(intent);
	}

	private boolean isEverLogined() {
		getAccountManager().getAccount();
		return false;
	}
	
	private void sendToLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pic_type = getIntent().getIntExtra("pic_type", pic_type);
		ScrollLayout.Configure.init(this);
		init();
		loaddata();
		refresh();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops the background thread it created when this activity was
		// built.
		tExit.cancel();
		super.onDestroy();
	}

	/**
	 * Clears data first so that repeated calls do not duplicate topics. If parsing yields null or
	 * an empty list, data stays empty and refresh shows only the add cell.
	 */
	private void loaddata() {
		data.clear();
		List<Topic> alldata = null;
		if (CacheUtil.isExistDataCache(this, TopicConfig.CACHEKEY_TOPIC)) {
			alldata = (List<Topic>) CacheUtil.readObject(this, TopicConfig.CACHEKEY_TOPIC);
		} else {
			alldata = TopicConfig.gettopicinfolist(getResources().getString(R.string.topicdefault));
			CacheUtil.saveObject(this, alldata, TopicConfig.CACHEKEY_TOPIC);
		}
		if (alldata != null && alldata.size() > 0) {
			data.addAll(alldata);
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		setContentView(R.layout.topicactivity);
		scrolllayout = (ScrollLayout) findViewById(R.id.scroll_layout);
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(20, 20, 20, 10);
		indexdotview = (MainIndexDotView) findViewById(R.id.mainIndexDotView);
		// Tapping a dot scrolls straight to that page; the page listener then updates the dots.
		indexdotview.setOnDotClickListListener(new MainIndexDotView.OnDotClickListListener() {
			@Override
			public void onClick(int position) {
				scrolllayout.setToScreen(position);
			}
		});
		RelativeLayout home_bottombar = (RelativeLayout) findViewById(R.id.home_bottombar);
		home_bottombar.setOnClickListener(this);
		btn_profile = (TextView) findViewById(R.id.btn_profile);
		btn_profile.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout_add:
			startActivityForResult(new Intent(TopicActivity.this, TopicListActivity.class), REQUESTCODE_TOPICLIST);
			break;
		case R.id.btn_profile:
		case R.id.home_bottombar:
			// When pic_type is 0 these buttons go through the login path; any other type just
			// closes this screen.
			if(pic_type == 0) {
				if (isEverLogined()) {
					startLogin();
				} else {
					sendToLoginActivity();
					finish();
				}
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void startLogin() {
		Account account = mAccountManager.getAccount();
		// Logs in automatically only when the stored account has remember set to 1; otherwise the
		// login screen opens. The login reply comes back to onUpdate with what 1.
		if (account != null && account.getRemember() == 1) {
			showDialog(LoginingDialog.class);
			String name = account.getAccountName();
			String password = account.getAccountPassword();
			getTaskManager().login(name, password, 0L, Utilities.model(),
					Utilities.sdk(),
					Utilities.getIMEI(this), Utilities.formatNow(null),
					String.valueOf(account.getUserType()));
		} else {
			sendToLoginActivity();
		}
	}

	@Override
	public void onUpdate(int what, BaseData result, boolean successed) {
		if (what == 1) {
			if (successed) {
				onLoginSucceed();
			} else {
				loginFailed(result);
			}
		}
	}
	
	/**
	 * Cancelling the progress dialog stops every running task, which stops the pending login as
	 * well.
	 */
	public static class LoginingDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.logining);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopAll();
		}
	}

	private void onLoginSucceed() {
		L.d(this, "onLoginSucceed");
		dismissDialog(LoginingDialog.class);
		sendToMainActivity();
		finish();
	}

	private void loginFailed(final BaseData data) {
		L.e(this, "loginFailed");
		dismissDialog(LoginingDialog.class);
		sendToLoginActivity();
		finish();
	}
	
	/**
	 * The order matters. gridViews must be cleared before createPageView runs, because it reads
	 * back gridViews.get(pageIndex), which assumes list positions equal page numbers.
	 */
	private void refresh() {
		gridViews.clear();
		scrolllayout.removeAllViews();
		preparedata();
		setupview();
	}

	private void setupview() {
		for (int i = 0; i < ScrollLayout.Configure.countPages; i++) {
			scrolllayout.addView(createPageView(i));
		}
		indexdotview.setpagesize(ScrollLayout.Configure.countPages);
		// Keeps the remembered page valid after a delete has reduced the number of pages.
		if (currentpage >= ScrollLayout.Configure.countPages) {
			currentpage = ScrollLayout.Configure.countPages - 1;
		}
		indexdotview.setpage(currentpage);
		scrolllayout.setPageListener(new ScrollLayout.PageListener() {
			public void page(int page) {
				setCurPage(page);
			}
		});
	}

	/**
	 * Example with 7 topics: ceil(7/6) gives 2 pages, [0..5] and [6]. The last page has fewer than
	 * 6 entries, so a null is appended, giving [6, null]. With exactly 6 topics the single page is
	 * full, so a third branch adds page 2 holding only null. With 0 topics countPages is 0 and the
	 * else branch creates one page, [null].
	 */
	private void preparedata() {
		ScrollLayout.Configure.countPages = (int) Math
				.ceil(data.size() / (float) PAGE_SIZE);// 计算共多少页
		for (ArrayList<Topic> d : pagedata) {
			d.clear();
		}
		pagedata.clear();
		for (int i = 0; i < ScrollLayout.Configure.countPages; i++) {// 填充多少页
			pagedata.add(new ArrayList<Topic>());
			// The upper bound is the smaller of (i+1)*PAGE_SIZE and data.size(), so the last page
			// takes only the remaining topics.
			for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > data.size() ? data.size() : (i + 1) * PAGE_SIZE); j++) {
				pagedata.get(i).add(data.get(j));
			}
		}
		// 末尾追加一个空项作为添加入口，最后一页已满时另开一页
		if (ScrollLayout.Configure.countPages > 0 && pagedata.get(ScrollLayout.Configure.countPages - 1).size() < PAGE_SIZE) {
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);
		} else {
			ScrollLayout.Configure.countPages++;
			pagedata.add(new ArrayList<Topic>());
			pagedata.get(ScrollLayout.Configure.countPages - 1).add(null);
		}
	}

	private LinearLayout createPageView(int pageIndex) {
		LinearLayout layout = new LinearLayout(this);
		GridView gridView = new GridView(this);
		// The page index stored as the tag is how onItemClick and the context menu find this
		// grid's list in pagedata.
		gridView.setTag(pageIndex);
		gridView.setAdapter(new TopicGridviewAdapter(this, pagedata.get(pageIndex), gridView));
		gridView.setOnItemClickListener(this);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViews.add(gridView);
		layout.addView(gridViews.get(pageIndex), param);

		registerForContextMenu(gridView);
		return layout;
	}

	public void setCurPage(int page) {
		currentpage = page;
		indexdotview.setpage(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on each cell view's tag holding its position in the page list, alongside the
		// grid's page tag.
		int pageIndex = (Integer) parent.getTag();
		int itemIndex = (Integer) view.getTag();
		Topic item = pagedata.get(pageIndex).get(itemIndex);
		// A null entry is the add cell appended by preparedata.
		if (item == null) {
			startActivityForResult(new Intent(TopicActivity.this, TopicListActivity.class), REQUESTCODE_TOPICLIST);
		} else {
			ArticleListActivity.start(TopicActivity.this, item);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the topic list reloads from the cache and rebuilds the pages.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_TOPICLIST:
				loaddata();
				refresh();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (Exception e) {
			return;
		}
		// The cell's parent is the GridView, whose tag is the page index.
		int pageIndex = (Integer) ((View) info.targetView.getParent()).getTag();
		int itemIndex = (Integer) info.targetView.getTag();
		Topic item = pagedata.get(pageIndex).get(itemIndex);
		// The add cell gets no menu, so it cannot be unsubscribed.
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(0, MENU_ITEM_DELETE, 0, "取消订阅");
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		int pageIndex = (Integer) ((View) info.targetView.getParent()).getTag();
		int itemIndex = (Integer) info.targetView.getTag();
		// Works because every page before the last holds exactly PAGE_SIZE real topics: page 1,
		// item 2 gives 8. The add cell falls at data.size(), for example 7 with 7 topics, so the
		// check below excludes it.
		int index = pageIndex * PAGE_SIZE + itemIndex;
		if (index < data.size()) {
			switch (item.getItemId()) {
			case MENU_ITEM_DELETE:
				// The pages are rebuilt from the shortened list before it is saved as the new
				// cached topic list.
				data.remove(index);
				refresh();
				CacheUtil.saveObject(this, data, TopicConfig.CACHEKEY_TOPIC);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	private void loginIm(final String name, final String userName, final int userType) {
		// Waits until the chat service is connected, then logs in; a RemoteException is only
		// printed.
		SchoolApp.getInstance().callWhenServiceConnected(new Runnable() {
			@Override
			public void run() {
				try {
					SchoolApp.getInstance().getChatService().login(name, userName, userType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
	
}
