/*
 * Base for class-work requests: subclasses name a path through getRequestPath and turn the reply
 * text into T through onHandleResponse, while this class builds the HttpPost or HttpGet that the
 * parent task runs. Both builders first append the path to mRequestUrl. For authenticated requests
 * they then add a token, and optionally an MD5 "sig", to mParams before encoding it. POST sends a
 * multipart body when the parameters carry a file path under mUploadFileKey, a form-encoded body
 * when other parameters exist, and the raw JSON string data otherwise. GET encodes the parameters
 * into the query string.
 */
package com.telnenix.android.school.task.clazzwork;

import com.telnenix.android.school.Consts;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Account;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;
import com.telnenix.android.school.utils.FileUtil;
import com.telnenix.android.school.utils.L;
import com.telnenix.android.school.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 作业Task基类
 */
public abstract class BaseClazzWorkRequestTask<T> extends
		AbstractAsyncRequestTask<T> {
	/**
	 * Raw JSON body. Only the first constructor sets it, and POST sends it only when mParams is
	 * null.
	 */
	private String data;
	private Bundle mParams;

	/**
	 * Targets the default host on port 6200 without auth; mParams stays null, so getHttpPost sends
	 * data as an application/json body.
	 */
	public BaseClazzWorkRequestTask(RequestMethod requestMethod, String data) {
		super("http://" + Consts.host() + ":6200", false, requestMethod);
		this.data = data;
	}

	/**
	 * 
	 * @param uri
	 *            请求的地址
	 * @param needAuth
	 *            是否需要认证
	 * @param requestMethod
	 *            请求方法
	 * @param params
	 *            请求参数
	 */
	public BaseClazzWorkRequestTask(String uri, boolean needAuth,
			RequestMethod requestMethod, Bundle params) {
		super(uri, needAuth, requestMethod);
		mParams = params;
	}

	/**
	 * Authenticated request to the default host, since the three-argument constructor it delegates
	 * to passes needAuth true.
	 */
	public BaseClazzWorkRequestTask(Bundle params, RequestMethod requestMethod) {
		this("http://" + Consts.host() + ":6200", requestMethod, params);

		L.d("", "BaseSheQuApiRequestTask===========");

	}

	public BaseClazzWorkRequestTask(boolean needAuth,
			RequestMethod requestMethod, Bundle params) {
		this("http://" + Consts.host() + ":6200", needAuth, requestMethod, params);
	}

	public BaseClazzWorkRequestTask(String uri, RequestMethod requestMethod,
			Bundle params) {
		this(uri, true, requestMethod, params);
	}

	private void handleRequestUrl() {
		String path = getRequestPath();
		if (!TextUtils.isEmpty(path)) {
			if (mRequestUrl.endsWith("/")) {
				mRequestUrl += path;
			} else {
				mRequestUrl += "/" + path;
			}
		}
	}

	/**
	 * Bundle key whose value is a local file path; when that value is present, POST goes
	 * multipart.
	 */
	protected String mUploadFileKey = UPLOAD_FILE_KEY;

	public void setUploadFileKey(String uploadFileKey) {
		mUploadFileKey = uploadFileKey;
	}
	
	/**
	 * 是否需要签名
	 */
	protected  boolean needsig=false;

	@Override
	protected HttpPost getHttpPost() throws Exception {
		// 追加操作名称到服务器URI的最后面
		handleRequestUrl();

		HttpPost post = new HttpPost(mRequestUrl);
		L.w(this, "============================================");
		String filePath = "";
		// The file path is taken out of mParams so it is not sent a second time as a plain string
		// part or form field.
		if (mParams != null) {
			filePath = mParams.getString(mUploadFileKey);
			mParams.remove(mUploadFileKey);
		}
		// 需要用户状态的url才带token
		if (mNeedAuth) {
			// The token is the stored account's IM access token; with no account, an empty token
			// is still sent.
			String token = "";
			 Account
			 account=SchoolApp.getInstance().getAccountManager().getAccountFromdb();
			 if(account!=null){
				 token=account.getImAccessToken();
				 Log.d("clazzwork", "getClazzWorkToken loaded");
			 }
			mParams.putString("token", token);
			// Signature: the sorted keys, each written as key=value with no separator, then the
			// app secret, hashed with MD5. For example, {token=t, a=1} gives
			// md5("a=1token=t"+secret). It runs after the token is added, so the token is covered.
			if(needsig){
	             StringBuilder sb = new StringBuilder();
	            TreeSet<String> treeSet = new TreeSet<String>(mParams.keySet());
				for (String key : treeSet) {
					if (mUploadFileKey.equals(key)) {
						continue;
					}
					sb.append(key + "=" + mParams.getString(key));
				}
				sb.append(SchoolApp.getInstance().getSQAppSerect());
				mParams.putString("sig", Utilities.md5(sb.toString()));

			}
			

			// The multipart body is built after token and sig are added, so both travel as string
			// parts.
			if (!TextUtils.isEmpty(filePath)) {
				return multipartPost(post, filePath);
			} else {

				post.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				for (String key : mParams.keySet()) {
					if (!key.equalsIgnoreCase("attachments")) {
						params.add(new BasicNameValuePair(key, mParams
								.getString(key)));		
					} else {
						// Attachment ids arrive as one comma-joined string whose last character is
						// dropped before splitting, e.g. "12,34," becomes two "attachments"
						// fields, 12 and 34; an empty string adds no field.
						String attchments  = mParams.getString("attachments");
						if("".equalsIgnoreCase(attchments)){
							 continue; 
						}
						attchments = attchments.substring(0, attchments.length()-1);
						String[] obj = attchments.split(",");
						for(int i = 0 ; i<obj.length ; i++){
							L.d("", "BaseSheQuApiRequestTask=========:=="+obj[i]);
							params.add(new BasicNameValuePair("attachments",obj[i]));
						}						
					}
				}
				
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						params, "UTF-8");
				post.setEntity(formEntity);
				return post;
			}
		} else {
			// Without auth no token or sig is added; the same multipart, form or JSON choice
			// applies.
			if (!TextUtils.isEmpty(filePath)) {
				return multipartPost(post, filePath);
			}
			if (mParams != null) {
				ArrayList<NameValuePair> parmas = new ArrayList<NameValuePair>();
				post.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				for (String key : mParams.keySet()) {

					parmas.add(new BasicNameValuePair(key, mParams.getString(key)));
					
				}
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						parmas, "UTF-8");
				post.setEntity(formEntity);
				return post;
			} else {
				post.addHeader("Content-Type", "application/json");
				StringEntity se = new StringEntity(data, "UTF-8");
				post.setEntity(se);
				return post;
			}
		}
	}

	/** The post's body: every parameter, then the file under the upload key. */
	private HttpPost multipartPost(HttpPost post, String filePath) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		for (String key : mParams.keySet()) {
			entity.addPart(key,
					new StringBody(mParams
							.getString(key)));
		}
		entity.addPart(mUploadFileKey, new FileBody(new File(
				filePath)));
		post.setEntity(entity);
		return post;
	}

	@Override
	protected HttpGet getHttpGet() throws Exception {
		// 追加操作名称到服务器URI的最后面
		handleRequestUrl();

		// GET takes its token from the app's access token, not from the stored account as POST
		// does.
		if (mNeedAuth) {
			mParams.putString(
					"token",
					SchoolApp.getInstance().getSQAccessToken());
			// 需要用户状态的url才带token
			if (needsig) {
				// Same signature scheme as POST, taken over every key including the token.
				StringBuilder sb = new StringBuilder();
               	TreeSet<String> treeSet = new TreeSet<String>(mParams.keySet());
				for (String key : treeSet) {
					sb.append(key + "=" + mParams.getString(key));
				}
				sb.append(SchoolApp.getInstance().getSQAppSerect());
				mParams.putString("sig", Utilities.md5(sb.toString()));

			}

			// Values are URL-encoded as UTF-8 while keys go in unchanged; String.valueOf turns a
			// null value into the text "null". Order follows the Bundle's key set, not the sorted
			// order used for the signature.
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for(String key : mParams.keySet()){
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append("&");
				}
				sb.append(key+"="+URLEncoder.encode(String.valueOf(mParams.getString(key)), "UTF-8"));
			}
			mRequestUrl+="?"+sb.toString();
		} else {
			if (mParams != null) {		
				StringBuilder sb = new StringBuilder();
				boolean isFirst = true;
				for(String key : mParams.keySet()){
					if (isFirst) {
						isFirst = false;
					} else {
						sb.append("&");
					}
					sb.append(key+"="+URLEncoder.encode(String.valueOf(mParams.getString(key)), "UTF-8"));
				}
				mRequestUrl+="?"+sb.toString();
			}
		}
		
		// 查询参数可能含有token等敏感信息, 日志中不输出
		int queryStart = mRequestUrl.indexOf('?');
		Log.i("*********url********", queryStart < 0 ? mRequestUrl : mRequestUrl.substring(0, queryStart));
		HttpGet get = new HttpGet(mRequestUrl);
		// The Referer repeats the full URL, query included.
		get.setHeader("Referer", mRequestUrl);
		return get;
	}
	
	/**
	 * 处理服务器返回response
	 */
	protected abstract T onHandleResponse(String response) throws Exception;

	@Override
	protected T handleResponse(String response) throws Exception {
		// Logs the raw reply before the subclass parses it; any exception from onHandleResponse
		// reaches the caller.
		L.d(this, "handleResponse**********:"+response);
		return onHandleResponse(response);
	}

	@Override
	protected void HandleServerException(int httpStatusCode,
			String responseText) throws Exception {
		super.HandleServerException(httpStatusCode, responseText);
	}

	private static final String MULTIPART_FORM_DATA = "multipart/form-data";

	private static final String BOUNDARY = "7cd4a6d158c";

	private static final String MP_BOUNDARY = "--" + BOUNDARY;

	private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

	/**
	 * Writes one hand-built multipart part named "file" holding the file's bytes, then the closing
	 * boundary, into out; no Content-Type is written for the part.
	 */
	protected void HandleFile(ByteArrayOutputStream out, String filePath)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append("file").append("\"\r\n");

		sb.append("\r\n");
		out.write(sb.toString().getBytes());
		out.write(FileUtil.LoadFilebyte(filePath));
		out.write("\r\n\r\n".getBytes());
		out.write(END_MP_BOUNDARY.getBytes());
	}

	protected abstract String getRequestPath();

	private final static int MAX_UPLOAD_IMAGE_SIZE = 400;

	private static final String UPLOAD_FILE_KEY = "file";
	private static final String ERROR_EXPIRED_TOKEN = "expired_token";

	private static final String ERROR_ACCESS_DENIED = "access_denied";
}
