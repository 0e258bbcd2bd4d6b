/*
 * Shows a circle web page in a WebView and connects that page to native screens and image upload.
 * loadData asks the server for the page address, stores the parsed result in model and loads the
 * page. The page drives the app through the "androidMethod" bridge: navigation, sharing, reloads
 * and photo uploads. An upload request opens a camera or album dialog; camera shots go through an
 * edit screen and a background re-encode, while album picks are sent as they are. sendPic posts
 * the files in filePathes to model.uploadImgUrl and hands the JSON reply back to the page, so it
 * needs loadData to have succeeded first.
 */
package com.ralsarex.mobile72.gx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.lib.util.MD5Utils;
import com.ralsarex.mobile72.gx.ClazzTalkActivity;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.BrowseImageActivity;
import com.ralsarex.mobile72.gx.activity.MainActivity;
import com.ralsarex.mobile72.gx.activity.PublicWebViewActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.app.BaseFragment;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.data.QuanziH5Data;
import com.ralsarex.mobile72.gx.http.ParamItem;
import com.ralsarex.mobile72.gx.http.QuanziMultipartRequest;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.ActivityUtils;
import com.ralsarex.mobile72.gx.utils.BitmapUtils;
import com.ralsarex.mobile72.gx.utils.ImageUtils;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.ShareUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;
import com.ralsarex.mobile72.gx.utils.Utilities;
import com.ralsarex.mobile72.gx.utils.multipic.ImgFileListActivity;
import com.telnenix.android.school.widget.CircularImage;
import com.telnenix.android.school.widget.CustomDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class BanjiFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = BanjiFragment.class.getSimpleName();
	/**
	 * Created on the UI thread in onCreateView. Bridge calls arrive on a WebView thread, so they
	 * post message codes here: 3 opens the class talk screen, 4 reloads the page, 5 passes upload
	 * JSON to the page.
	 */
	private Handler viewHandler;
	/**
	 * Request codes that onActivityResult uses to tell the camera, album and edit results apart.
	 */
	private final int REQUESTCODE_TAKE_PHOTO = 1;// 拍照标记
	private final int REQUESTCODE_SELECT_PICTURE = 2;// 从相册选择
	private final int REQUESTCODE__EDIT_PHOTO = 3;
	// 上传的图片文件
	private List<String> filePathes;
	private WebView pb_webview;
	private String picPath;
	/**
	 * Written by HandleLocalBitmapTask in the background and read back in its onPostExecute; null
	 * means the image could not be prepared.
	 */
	private String pressPath;
	private View baseView;
	private CircularImage avatar;
	private TextView title;
	/**
	 * Stays null until the first successful loadData; sendPic reads its page URL and upload URL.
	 */
	private QuanziH5Data model;
	private AccountData account;
	private CustomDialog choosePicDialog;

	@Override
	public void onResume() {
		super.onResume();
		// The account is read again on every resume, so the avatar picks up changes made on other
		// screens.
		account = getCurAccount();
		if (account != null)
			imageLoader.displayImage(account.getAvatar(), avatar);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.fragment_banji, null);
		avatar = (CircularImage) baseView.findViewById(R.id.user_avater);
		avatar.setOnClickListener(this);
		title = (TextView) baseView.findViewById(R.id.title);
		title.setText("圈子");
		pb_webview = (WebView) baseView.findViewById(R.id.pb_webview);
		WebSettings webSettings = pb_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		pb_webview.setWebViewClient(new WebViewClient() {
			// Links to another host, such as a page on host A linking to host B, open in an
			// outside app; same-host links and non-http schemes return false and load here. When
			// the WebView has no URL yet, String.valueOf turns null into "null", so the host
			// comparison still runs.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the circle's own site stays here, with the bridge; other sites open outside.
				if (url.startsWith("http")
						&& !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
		pb_webview.setWebChromeClient(new WebChromeClient());
		// The page must call methods on a JavaScript object with exactly this name.
		pb_webview.addJavascriptInterface(new JsInteration(), "androidMethod");
		filePathes = new ArrayList<String>();
		viewHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 3:// 调到动态
					ClazzTalkActivity.actionStart(context);
					break;
				case 4:// 刷新页面
					loadData();
					break;
				// msg.obj holds the response JSON text, which is placed as-is into the script, so
				// the page receives it as an object literal: uploadImage({...}).
				case 5:
					pb_webview.loadUrl("javascript:uploadImage(" + msg.obj
							+ ")");
					break;
				}
				// Returning false lets the handler's own handleMessage run as well.
				return false;
			}
		});
		loadData();
		return baseView;
	}

	/**
	 * Posts commandtype getParamForThird with type 1. Only ret 0 updates model and loads its URL;
	 * any other ret is ignored, and model keeps its earlier value or stays null.
	 */
	private void loadData() {
		// 获取webview地址
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getParamForThird");
		params.put("type", "1");
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(
				Consts.SERVER_getParamForThird, Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						int ret = response.optInt("ret");
						if (ret == 0) {
							JSONObject jsonObj = response.optJSONObject("data");
							model = QuanziH5Data.parseFromJson(jsonObj);
							// Checks on the device whether the app named by model.installed is
							// present and stores the result in is_installed.
							model.is_installed = Utilities.isInstalled(context,
									model.installed);
							Log.d(TAG, "webview url:" + model.getUrl());
							pb_webview.loadUrl(model.getUrl());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						StatusUtils.handleError(error,
								BanjiFragment.this.getActivity());
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);

	}

	/**
	 * Runs pressPic off the UI thread behind a progress dialog. On success it replaces filePathes
	 * with the single prepared file and starts sendPic.
	 */
	private class HandleLocalBitmapTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Evaluated when the task is constructed, so each task fixes its output folder at
		 * creation.
		 */
		private String tempDirPath = BaseApplication.getInstance()
				.getWorkspaceImage().getAbsolutePath();
		private String mRawPics;

		public HandleLocalBitmapTask(String rawpics) {
			mRawPics = rawpics;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtils.showProgressDialog("图片处理中", getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			pressPath = pressPic(mRawPics);
			return null;
		}

		/**
		 * Lets BitmapUtils prepare the file in tempDirPath. A path ending in ".png" is decoded and
		 * written again as JPEG; any other path is returned as it is. The ".png" check is
		 * case-sensitive, so ".PNG" files are not converted. Returns null if decoding or writing
		 * fails.
		 */
		private String pressPic(String path) {
			String filePath = BitmapUtils.handleLocalBitmapFile(path,
					tempDirPath);
			if (filePath.endsWith(".png")) {// png文件重新存为jpg
				FileInputStream fileInputStream = null;
				Bitmap bmp = null;
				try {
					fileInputStream = new FileInputStream(filePath);
					FileDescriptor fd = fileInputStream.getFD();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFileDescriptor(fd, null, options);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// bmp is null when the file could not be opened or decoded, and the result is then
				// null.
				if (bmp != null) {
					// The name is a yyyyMMddHHmmss timestamp followed by a random UUID, so two
					// conversions in the same second get different names.
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss",
							Locale.getDefault()).format(Calendar.getInstance()
							.getTime())
							+ UUID.randomUUID() + ".jpg";
					File aimFile = new File(tempDirPath, fileName);
					filePath = aimFile.getAbsolutePath();
					if (!BitmapUtils.writeImageFile(filePath, bmp)) {
						filePath = null;
					}
				} else {
					filePath = null;
				}
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(Void result) {
			ProgressDialogUtils.dismissProgressBar();
			// pressPic signals failure with null; the dialog is already dismissed and nothing is
			// uploaded.
			if (pressPath == null) {
				LogUtils.d("file is invalid, path is null");
				return;
			}
			File file = new File(pressPath);
			boolean flag = false;
			// The prepared path must point to an existing regular file before it replaces the
			// upload list.
			if (file.exists() && file.isFile()) {
				flag = true;
			}

			if (flag) {
				filePathes.clear();
				filePathes.add(pressPath);
				sendPic();
			} else {
				LogUtils.d("file is invalid, file.exists=" + file.exists()
						+ "  file.isFile=" + file.isFile());
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_avater:
			// slideMenu is a static on MainActivity. Showing it is posted to the next message-loop
			// turn and skipped when the menu is already open.
			if (!MainActivity.slideMenu.isMenuShowing()) {
				new Handler().post(new Runnable() {
					public void run() {
						MainActivity.slideMenu.showMenu(true);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("返回成功");
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != android.app.Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_TAKE_PHOTO:
			onTakePhotoSucced(data);
			break;
		case REQUESTCODE_SELECT_PICTURE:
			// The album picker returns its paths under "pic_result". These files are uploaded
			// directly, without the re-encode task, and an empty list uploads nothing.
			if (data != null) {
				ArrayList<String> rawPics = data.getExtras().getStringArrayList(
						"pic_result");
				if (rawPics.size() > 0) {
					picPath = rawPics.get(0);
					filePathes.clear();
					filePathes.addAll(rawPics);
					sendPic();
				}
			}
			break;
		case REQUESTCODE__EDIT_PHOTO:
			onEditImageSucced(data);
			break;
		default:
			break;
		}
	}

	/**
	 * Every method here runs on the WebView's bridge thread, not the UI thread, so UI work goes
	 * through viewHandler or runOnUiThread.
	 */
	public class JsInteration {
		public String name = "androidMethod";

		@JavascriptInterface
		public void controlAndroidView(int tag) {
			viewHandler.sendEmptyMessage(tag);
		}

		@JavascriptInterface
		public void toAndroidWebView(String url) {
			// Opens the URL in a separate web screen titled "圈子" rather than in this WebView.
			PublicWebViewActivity.actionStart(context, url, "圈子", false);
		}

		@JavascriptInterface
		public void shareToSDK000(String id, String name, String subName,
				String content, String url, String picUrl) {
			System.out.println("content=" + content);
			ShareUtils utils = new ShareUtils(getActivity());
			// Of the page's arguments, subName is not passed on; the share dialog gets id, name,
			// url, content and picUrl.
			utils.showShareTypeDialog(id, name, url, content, picUrl);
		}

		@JavascriptInterface
		public void refreshWebview() {
			viewHandler.sendEmptyMessage(4);
		}

		@JavascriptInterface
		public void uploadPicture(final int maxSize) {
			// maxSize caps how many pictures the album may return; zero or negative requests are
			// ignored.
			if (maxSize > 0) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						getPhoto(maxSize);
					}
				});
			}
		}
	}

	/**
	 * Lets the host screen decide whether Back should go through the page history or leave the
	 * screen.
	 */
	public boolean isCanGoBack() {
		return pb_webview.canGoBack();
	}

	public void webviewGoBack() {
		pb_webview.goBack();
	}

	/**
	 * data is only logged; the photo is read from the app's upload output file and sent to the
	 * edit screen.
	 */
	private void onTakePhotoSucced(Intent data) {
		LogUtils.d("onTakePhotoSucced:" + data);
		String filePath = mApp.getUploadImageOutputFile().toString();
		LogUtils.d("filePath:" + filePath);
		// 启动图片编辑Activity
		startActivityForResult(
				BrowseImageActivity.getEditIntent(getActivity(),
						Uri.fromFile(new File(filePath))),
				REQUESTCODE__EDIT_PHOTO);
	}

	/**
	 * Copies the edited image into the workspace under a timestamped .jpeg name, then runs the
	 * re-encode task. Two edits in the same second share that name.
	 */
	private void onEditImageSucced(Intent data) {
		LogUtils.d("onEditImageSucced:" + data);
		if (data != null) {
			Uri uri = data.getData();
			String filePath = "";
			String ly_time;
			ly_time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
					.format(Calendar.getInstance().getTime());
			filePath = mApp.getWorkspaceImage().toString() + "/" + ly_time
					+ ".jpeg";
			try {
				ImageUtils.savePictoFile(uri, filePath);
				new HandleLocalBitmapTask(filePath).execute();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "图片保存失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Needs model from a successful loadData for the cookie URL and upload URL. The WebView's
	 * cookies for the page go into the request header, so the upload belongs to the same web
	 * session.
	 */
	private void sendPic() {
		CookieManager cookieManager = CookieManager.getInstance();
		String CookieStr = cookieManager.getCookie(model.getUrl());
		ProgressDialogUtils.showProgressDialog("正在上传图片",
				BanjiFragment.this.getActivity());
		List<ParamItem> params = new ArrayList<ParamItem>();
		String sign = "";
		// With several files, each part is named "pic[]", so two files give two "pic[]" parts; a
		// single file is sent as "pic".
		for (int i = 0; i < filePathes.size(); i++) {
			File file = new File(filePathes.get(i));
			if (filePathes.size() > 1) {
				params.add(new ParamItem("pic[]", file, 2));
				sign += "pic" + (i + 1);
			} else {
				params.add(new ParamItem("pic", file, 2));
				sign = "pic";
			}
		}
		params.add(new ParamItem("sign", MD5Utils.md5("UPLOAD_SIGN_KEY_PLACEHOLDER")
				.toLowerCase(), 1));
		QuanziMultipartRequest mRequest = new QuanziMultipartRequest(
				model.uploadImgUrl, Method.POST, params, true,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.i(TAG + ":" + "response=" + response);
						// Only code 200 counts as success; the JSON text then goes to the page
						// through message 5. Any other code is passed to StatusUtils.handleStatus.
						if (response.optInt("code") == 200) {
							ProgressDialogUtils.dismissProgressBar();
							Message m = new Message();
							m.what = 5;
							m.obj = response.toString();
							viewHandler.sendMessage(m);
						} else {
							ProgressDialogUtils.dismissProgressBar();
							StatusUtils.handleStatus(response,
									BanjiFragment.this.getActivity());
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleError(error,
								BanjiFragment.this.getActivity());
					}
				});
		// 获取webview的cookies加入到请求头
		mRequest.setCookie(CookieStr);
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}

	/**
	 * Builds a full-width dialog anchored at the bottom with camera, album and cancel buttons.
	 * Only the album choice uses maxSize.
	 */
	private void getPhoto(final int maxSize) {
		choosePicDialog = new CustomDialog(getActivity(), true);
		choosePicDialog.setCustomView(R.layout.pic_select_dlg);
		Window window = choosePicDialog.getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout lyDlg = (LinearLayout) choosePicDialog
				.findViewById(R.id.dialog_layout);
		// Clears the layout padding so the buttons reach the dialog edges.
		lyDlg.setPadding(0, 0, 0, 0);
		Button btnTakePhoto = (Button) choosePicDialog
				.findViewById(R.id.btnTakePhoto);
		Button btnAlbum = (Button) choosePicDialog.findViewById(R.id.btnAlbum);
		Button btnCancel = (Button) choosePicDialog
				.findViewById(R.id.btnCancel);

		btnTakePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button dismisses the dialog before starting its activity, so the dialog is
				// gone when the result returns.
				choosePicDialog.dismiss();
				ActivityUtils.startTakePhotActivity(BanjiFragment.this,
						REQUESTCODE_TAKE_PHOTO);
			}
		});

		btnAlbum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePicDialog.dismiss();
				Intent picIntent = new Intent(getActivity(),
						ImgFileListActivity.class);
				picIntent.putExtra("choose_pic_max", maxSize);
				startActivityForResult(picIntent,
						REQUESTCODE_SELECT_PICTURE);

			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePicDialog.dismiss();
			}
		});
		choosePicDialog.setCancelable(true);
		choosePicDialog.show();
	}

}
