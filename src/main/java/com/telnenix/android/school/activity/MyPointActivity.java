/*
 * Shows the user's point balance, lets them pick one of eight exchange options and a phone number,
 * and submits an exchange request; it also loads a web page in an embedded WebView. onCreate runs
 * initView, which reads the intent extras, wires the views and asks for current point data, and
 * then webViewJFXQ configures and loads the page. Replies arrive asynchronously in onUpdate, keyed
 * by an integer code: one branch refreshes the balance, phone field and m_IsShow, one reports the
 * exchange outcome, and one confirms a code send. submit reads m_IsShow and mType, so the latest
 * values from onUpdate and the radio clicks decide what is sent.
 */
package com.telnenix.android.school.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsarex.mobile72.gx.R;
import com.telnenix.android.school.Consts;
import com.telnenix.android.school.widget.PullToRefreshBase;
import com.telnenix.android.school.widget.PullToRefreshScrollView;
import com.telnenix.android.school.activity.base.SchoolActivity;
import com.telnenix.android.school.data.BaseData;
import com.telnenix.android.school.data.GetPointResult;
import com.telnenix.android.school.data.Result;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.UIUtilities;

import java.net.URISyntaxException;

public class MyPointActivity extends SchoolActivity {

	/**
	 * Extra keys written by getIntent and read back in initView; both sides must use the same
	 * strings.
	 */
	private static final String EXTRA_POINT = "point";
	private static final String EXTRA_SHOW = "show";
	private EditText mTel;
	private PullToRefreshScrollView scrollView;
	private LinearLayout layoutCan;
	private LinearLayout layoutCanNot;
	private EditText mDentify;
	private Button mExChange;
	private RadioButton m30mRadioButton;
	private RadioButton m70mRadioButton;
	private RadioButton m150mRadioButton;
	private RadioButton m280mRadioButton;
	private RadioButton m5cRadioButton;
	private RadioButton m10cRadioButton;
	private RadioButton m20cRadioButton;
	private RadioButton m30cRadioButton;
	private TextView txtGetDentify, textPointTextView;
	/**
	 * Equal to 1 when exchange is allowed; it starts from the intent extra and is overwritten by
	 * the point reply in onUpdate.
	 */
	private int m_IsShow;

	private WebView webView;

	/**
	 * Static factory taking different parameters from Activity.getIntent(), which initView calls
	 * with no arguments to read these extras back.
	 */
	public static Intent getIntent(Context from, String point, int show) {
		Intent intent = new Intent(from, MyPointActivity.class);
		intent.putExtra(EXTRA_POINT, point);
		intent.putExtra(EXTRA_SHOW, show);
		return intent;
	}

	private String mPoint;

	/**
	 * Option code 1 to 8 sent by submit, set by the radio listeners; the default 1 is the code the
	 * 30m button also sets.
	 */
	private int mType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_my_point);
		setTitle("积分兑换");
		initView();
		// Runs after initView even when initView has called finish for missing extras.
		webViewJFXQ();
	}

	public void webViewJFXQ() {
		webView = (WebView) findViewById(R.id.webViewJFXQ);

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);

		webView.getSettings().setBuiltInZoomControls(true);

		// Only the client set last stays attached, so URL handling comes from
		// strategyWebViewClient.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebViewClient(new strategyWebViewClient());
		webView.setWebChromeClient(new strategyWebChromeClient());

		// Page address is built from Consts.host() on port 2880 over http.
		String url = "http://" + Consts.host() + ":2880/xxt/gx/activity/firstlogin/jf.html";
		webView.loadUrl(url);
	}

	private void initView() {

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the activity logs, finishes and skips all view wiring below.
		if (extras == null) {
			L.e(this, "intent extras is null");
			finish();
		} else {
			mPoint = extras.getString(EXTRA_POINT);
			m_IsShow = extras.getInt(EXTRA_SHOW);
			scrollView = (PullToRefreshScrollView) findViewById(R.id.layout_point_scroll);
			layoutCan = (LinearLayout) findViewById(R.id.layout_point_can);
			layoutCanNot = (LinearLayout) findViewById(R.id.layout_point_cannot);
			textPointTextView = (TextView) findViewById(R.id.user_name_tv);
			textPointTextView.setText(mPoint);
			txtGetDentify = (TextView) findViewById(R.id.txtGetDentify);
			mTel = (EditText) findViewById(R.id.input_point_tel);

			String dnStr;
			// A missing phone and the literal text "null" are both shown as an empty field.
			if (getAccount().getTel() != null
					&& !getAccount().getTel().equals("null")) {
				dnStr = getAccount().getTel();
			} else {
				dnStr = "";
			}

			mTel.setText(dnStr);
			mDentify = (EditText) findViewById(R.id.input_dentify);
			scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			// Both branches show the code field and attach the same listener; they differ only in
			// whether the phone field stays editable, which it does when no pointsdn is stored.
			if (TextUtils.isEmpty(getAccount().getPointsdn())) {
				mDentify.setVisibility(View.VISIBLE);
				txtGetDentify.setVisibility(View.VISIBLE);
				txtGetDentify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mTel.getText().toString())) {
							// Requests a verification code for the typed number with mode 2; the
							// reply comes back in onUpdate under code 12.
							getTaskManager().getVCode(
									mTel.getText().toString(), 2);
						} else {
							UIUtilities.showToast(MyPointActivity.this, "请输入手机号");
						}
					}
				});
				mTel.setEnabled(true);
			} else {
				mDentify.setVisibility(View.VISIBLE);
				txtGetDentify.setVisibility(View.VISIBLE);
				txtGetDentify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(mTel.getText().toString())) {
							getTaskManager().getVCode(
									mTel.getText().toString(), 2);
						} else {
							UIUtilities.showToast(MyPointActivity.this, "请输入手机号");
						}
					}
				});
				mTel.setEnabled(false);
			}
			m30mRadioButton = (RadioButton) this.findViewById(R.id.radio_30m);
			m70mRadioButton = (RadioButton) this.findViewById(R.id.radio_70m);
			m150mRadioButton = (RadioButton) this.findViewById(R.id.radio_150m);
			m280mRadioButton = (RadioButton) this.findViewById(R.id.radio_280m);
			m5cRadioButton = (RadioButton) this.findViewById(R.id.radio_5c);
			m10cRadioButton = (RadioButton) this.findViewById(R.id.radio_10c);
			m20cRadioButton = (RadioButton) this.findViewById(R.id.radio_20c);
			m30cRadioButton = (RadioButton) this.findViewById(R.id.radio_30c);

			// Listeners map the buttons in order 30m, 70m, 150m, 280m, 5c, 10c, 20c, 30c to mType
			// 1 through 8, then repaint the selection.
			m30mRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 1;
					SetSelect(m30mRadioButton);
				}
			});
			m70mRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 2;
					SetSelect(m70mRadioButton);
				}
			});
			m150mRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 3;
					SetSelect(m150mRadioButton);
				}
			});
			m280mRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 4;
					SetSelect(m280mRadioButton);
				}
			});
			m5cRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 5;
					SetSelect(m5cRadioButton);
				}
			});
			m10cRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 6;
					SetSelect(m10cRadioButton);
				}
			});
			m20cRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 7;
					SetSelect(m20cRadioButton);
				}
			});
			m30cRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				@SuppressLint("NewApi")
				public void onClick(View v) {
					mType = 8;
					SetSelect(m30cRadioButton);
				}
			});
			mExChange = (Button) findViewById(R.id.exchange);
			mExChange.setOnClickListener(mOkClickListener);
			// Fetches balance and exchange settings for this user; the reply is handled in
			// onUpdate under code 98.
			getTaskManager().getPoint(String.valueOf(getAccount().getUserId()));
		}
	}

	/**
	 * Sends an exchange only when a phone number is present and m_IsShow is 1; otherwise it just
	 * shows the cannot-exchange layout. For example, with m_IsShow 0 and a number entered, nothing
	 * is sent and layoutCanNot becomes visible.
	 */
	private void submit() {

		String tel = mTel.getEditableText().toString();
		if (TextUtils.isEmpty(tel)) {
			UIUtilities.showToast(this, "请输入电话号码");
		} else {
			if (m_IsShow == 1) {
				// 添加兑换的接口
				if (TextUtils.isEmpty(getAccount().getPointsdn())) {
					if (TextUtils.isEmpty(mDentify.getText().toString())) {
						UIUtilities.showToast(this, "请输入验证码");
						return;
					}
					getTaskManager().UsePoint(getUserOrChildId(), tel, mType,
							mDentify.getText().toString());
				} else {
					getTaskManager().UsePoint(getUserOrChildId(), tel, mType,
							"linkage");
				}
				// The layouts switch right after the request is queued, before the server has
				// answered.
				layoutCan.setVisibility(View.VISIBLE);
				layoutCanNot.setVisibility(View.GONE);
			} else {
				layoutCan.setVisibility(View.GONE);
				layoutCanNot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces the exchange button's label with the given text.
	 */
	private void ExchageNeed(String message) {
		mExChange.setText(message);
	}

	private View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			submit();
		}
	};

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Code 99 carries the exchange reply, which is checked further in onSucced.
		if (what == 99) {
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		} else if (what == 98) {
			if (!successed) {
				onRequestFail(data);
			} else {
				GetPointResult result = (GetPointResult) data;
				textPointTextView.setText(result.getPoint());
				// A non-empty convertdn from the server wins and locks the phone field; otherwise
				// the account's pointsdn is shown, editable only when it is blank.
				if (!TextUtils.isEmpty(result.getConvertdn())) {
					mTel.setText(result.getConvertdn());
					mTel.setEnabled(false);
				} else {
					if (getAccount().getPointsdn().trim().equals("")) {
						mTel.setText(getAccount().getPointsdn());
						mTel.setEnabled(true);
					} else {
						mTel.setText(getAccount().getPointsdn());
						mTel.setEnabled(false);
					}

				}
				// From here on submit uses the server's flag rather than the intent extra.
				m_IsShow = result.getIs_show();
			}
		} else if (what == 12) {
			if (successed) {
				UIUtilities.showToast(this, "获取验证码成功，已经发送至账号绑定手机上，请注意查收。");
			} else {
				onRequestFail(data);
			}
		}
	}

	/**
	 * Success closes the activity; a refused exchange stays open and shows the server's summary
	 * text.
	 */
	private void onSucced(BaseData data) {
		Result result = (Result) data;
		if (result.isSucced()) {
			UIUtilities.showToast(this, R.string.use_point_success);
			finish();
		} else {
			UIUtilities.showToast(this, result.getSummary());
		}
	}

	/**
	 * View.setBackground needs API 16, hence the lint suppression on this method and its callers.
	 */
	@SuppressLint("NewApi")
	private void SetSelect(RadioButton v) {
		// Every button is reset to the off drawable and black text, then only v is marked on with
		// white text, so exactly one shows as selected when v is one of the eight.
		m30mRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m30mRadioButton.setTextColor(Color.BLACK);
		m70mRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m70mRadioButton.setTextColor(Color.BLACK);
		m150mRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m150mRadioButton.setTextColor(Color.BLACK);
		m280mRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m280mRadioButton.setTextColor(Color.BLACK);
		m5cRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m5cRadioButton.setTextColor(Color.BLACK);
		m10cRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m10cRadioButton.setTextColor(Color.BLACK);
		m20cRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m20cRadioButton.setTextColor(Color.BLACK);
		m30cRadioButton.setBackground(getResources().getDrawable(
				R.drawable.point_btn_off));
		m30cRadioButton.setTextColor(Color.BLACK);
		v.setBackground(getResources().getDrawable(R.drawable.point_btn_on));
		v.setTextColor(Color.WHITE);

	}

	// webview 下载监听
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whichever app handles ACTION_VIEW for the URL instead of
			// being fetched inside the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private class strategyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			String titleNew;
			// Titles longer than 8 characters are cut to their first 8 plus "...", so a
			// 10-character title becomes 11 characters.
			if (title.length() > 8) {
				titleNew = title.substring(0, 8);
				titleNew += "...";
			}
		}
	}

	private class strategyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Web and ftp addresses keep loading inside this WebView.
				if (url.startsWith("http") || url.startsWith("https")
						|| url.startsWith("ftp")) {
					view.loadUrl(url);
				} else {
					// Any other scheme is parsed as an intent: URI and launched as an external
					// activity.
					Intent intent = Intent.parseUri(url,
							Intent.URI_INTENT_SCHEME);
					// Adding BROWSABLE and clearing the component and selector means the intent
					// resolves only by its action, data and categories, not by a target named in
					// the URI.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					// Intent.setSelector exists only from API 15, so older devices skip it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					startActivity(intent);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
				view.loadUrl(url);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returning true for every URL means the WebView never navigates on its own; each load
			// goes through this method.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
