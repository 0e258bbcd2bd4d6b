/*
 * Builds HTTP requests for the API on Consts.host() and turns JSON error replies into exceptions;
 * subclasses supply the request path and parse successful replies. First handleRequestUrl adds
 * getRequestPath to the base URL, then getHttpPost or getHttpGet writes the parameter Bundle into
 * a form body or a query string. When auth is needed, v and access_token are added, and the sorted
 * key=value pairs plus the app secret are hashed with Utilities.md5 into sig. A POST with a file
 * path under mUploadFileKey goes out as multipart with the processed image. handleResponse checks
 * for an error pair before onHandleResponse runs.
 */
package com.telnenix.android.school.task.shequ;

import com.telnenix.android.school.Consts;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.exceptions.SchoolException;
import com.telnenix.android.school.exceptions.TokenExpiresException;
import com.telnenix.android.school.exceptions.shequ.OAuthException;
import com.telnenix.android.school.task.AbstractAsyncRequestTask;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class BaseSheQuApiRequestTask<T> extends AbstractAsyncRequestTask<T> {
    /**
     * Limit handed to ImageUtils.processUploadImage when the upload image is encoded.
     */
    private static final int MAX_UPLOAD_IMAGE_SIZE = 400;

    private static final String BOUNDARY = "7cd4a6d158c"; // 随意字符串

    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Opens each multipart part; END_MP_BOUNDARY, with its extra trailing "--", ends the body, and
     * both must match the boundary declared in the Content-Type header.
     */
    private static final String MP_BOUNDARY = "--" + BOUNDARY;
    private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";

    /**
     * Values of the reply's "error" field that handleResponse maps to OAuthException and
     * TokenExpiresException; any other code becomes a SchoolException.
     */
    private static final String ERROR_ACCESS_DENIED = "access_denied";
    private static final String ERROR_EXPIRED_TOKEN = "expired_token";

    private static final String UPLOAD_FILE_KEY = "pic";
    /**
     * Bundle key whose value is the local path of the image to upload; getHttpPost removes that
     * entry before signing. Subclasses may reassign it, or call setUploadFileKey, before the
     * request is built.
     */
    protected String mUploadFileKey = UPLOAD_FILE_KEY;

    /**
     * Stored as given, not copied, and changed in place: getHttpPost removes the file key, and
     * signed requests gain v, access_token and sig.
     */
    private Bundle mParams;

    public BaseSheQuApiRequestTask(String requestUrl, boolean needAuth, RequestMethod method, Bundle params) {
        super(requestUrl, needAuth, method);

        mParams = params;
    }

    public BaseSheQuApiRequestTask(boolean needAuth, RequestMethod method, Bundle params) {
        this("http://" + Consts.host() + "/api", needAuth, method, params);
    }

    public BaseSheQuApiRequestTask(Bundle params, RequestMethod method) {
        // Goes through the (String, RequestMethod, Bundle) constructor, so needAuth is true.
        this("http://" + Consts.host() + "/api", method, params);
    }

    public BaseSheQuApiRequestTask(String requestUrl, RequestMethod method, Bundle params) {
        this(requestUrl, true, method, params);
    }

    /**
     * 给 mRequestUrl 添加请求路径
     */
    private void handleRequestUrl() {
        String requestPath = getRequestPath();
        if (!TextUtils.isEmpty(requestPath)) {
            if (mRequestUrl.endsWith("/")) {
                mRequestUrl = mRequestUrl + requestPath;
            } else {
                mRequestUrl = mRequestUrl + '/' + requestPath;
            }
        }
    }

    /**
     * 设置上传文件路径在参数中对应的 key
     */
    public void setUploadFileKey(String key) {
        mUploadFileKey = key;
    }

    //注:此方法已经进行了自身签名
    @Override
    protected HttpPost getHttpPost() throws Exception {
        handleRequestUrl();

        HttpPost post = new HttpPost(mRequestUrl);
        // The path is read and removed before signing, so it is neither in sig nor sent as a text
        // field. This happens even when mNeedAuth is false, so mParams must be non-null here.
        String filePath = mParams.getString(mUploadFileKey);
        mParams.remove(mUploadFileKey);
        // 当需要带有 access_token 参数的时候
        if (mNeedAuth) {
            // Put in before the signature is computed so that sig covers both.
            mParams.putString("v", "1.0");
            mParams.putString("access_token", SchoolApp.getInstance().getSQAccessToken());
            StringBuilder stringBuilder = new StringBuilder();
            // Keys are sorted in natural String order and joined with no separator, e.g. {b=2,
            // a=1, v=1.0, access_token=t} gives "a=1access_token=tb=2v=1.0".
            TreeSet<String> keySet = new TreeSet<String>(mParams.keySet());
            for (String key : keySet) {
                if (!mUploadFileKey.equals(key)) {
                    stringBuilder.append(key + "=" + mParams.getString(key));
                }
            }
            // The app secret ends the hashed string; sig is stored afterwards, so it never feeds
            // into its own value.
            stringBuilder.append(SchoolApp.getInstance().getSQAppSerect());
            mParams.putString("sig", Utilities.md5(stringBuilder.toString()));
            // A missing key and an empty path both take the URL-encoded branch.
            if (!TextUtils.isEmpty(filePath)) {// 当包含图片时，以 multipart/form-data 方式提交
                // 设置上传头信息
                post.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Every remaining parameter, sig included, becomes its own named text part, so the
                // unspecified Bundle key order does no harm.
                for (String key : mParams.keySet()) {
                    if (!mUploadFileKey.equals(key)) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(MP_BOUNDARY).append("\r\n");
                        stringBuilder.append("content-disposition: form-data; name=\"").append(key)
                                .append("\"");
                        stringBuilder.append("\r\n\r\n");
                        // 参数值
                        stringBuilder.append(mParams.getString(key)).append("\r\n");
                        byteArrayOutputStream.write(stringBuilder.toString().getBytes());
                    }
                }

                // 先构造一个 头的BODY
                stringBuilder = new StringBuilder();
                stringBuilder.append(MP_BOUNDARY).append("\r\n");
                // The file part is always named "file" with a fixed file name and content type,
                // whatever mUploadFileKey is.
                stringBuilder
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append("news_image.jpg").append("\"\r\n");
                stringBuilder.append("Content-Type: ").append("image/png").append("\r\n\r\n");
                byteArrayOutputStream.write(stringBuilder.toString().getBytes());
                // Any exception from the image processing propagates out of getHttpPost.
                byteArrayOutputStream.write(ImageUtils.processUploadImage(filePath, MAX_UPLOAD_IMAGE_SIZE));
                // 再获取末尾插入内容
                byteArrayOutputStream.write(("\r\n\r\n" + END_MP_BOUNDARY).getBytes());
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArrayOutputStream
                        .toByteArray());
                post.setEntity(byteArrayEntity);
            } else {// 当不包含图片时，以 application/x-www-form-urlencoded 方式提交
                // 设置上传头信息
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                for (String key : mParams.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, mParams.getString(key)));
                }
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                post.setEntity(urlEncodedFormEntity);
            }
        } else {
            // Unsigned requests send the remaining parameters as they are, without v, access_token
            // or sig.
            if (mParams != null) {
                // 设置上传头信息
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                for (String key : mParams.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, mParams.getString(key)));
                }
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                post.setEntity(urlEncodedFormEntity);
            }
        }
        return post;
    }

    @Override
    protected HttpGet getHttpGet() throws Exception {
        handleRequestUrl();

        // Unlike getHttpPost, nothing is removed from mParams, so a file-key entry, if present, is
        // signed and sent in the query like any other value.
        if (mNeedAuth) {
            mParams.putString("v", "1.0");
            mParams.putString("access_token", SchoolApp.getInstance().getSQAccessToken());
            StringBuilder stringBuilder = new StringBuilder();
            TreeSet<String> keySet = new TreeSet<String>(mParams.keySet());
            for (String key : keySet) {
                stringBuilder.append(key + "=" + mParams.getString(key));
            }
            stringBuilder.append(SchoolApp.getInstance().getSQAppSerect());
            mParams.putString("sig", Utilities.md5(stringBuilder.toString()));
            stringBuilder = new StringBuilder();
            boolean isFirstLine = true;
            for (String key : mParams.keySet()) {
                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    stringBuilder.append("&");
                }
                // Keys are written raw and only values are URL-encoded, e.g. {a=1, q=x y} gives
                // "a=1&q=x+y"; a missing or non-String value is sent as "null".
                stringBuilder.append(key + "=" + URLEncoder.encode(String.valueOf(mParams.getString(key)), "UTF-8"));
            }
            // The base URL must not already carry a query string, since '?' is appended
            // unconditionally.
            mRequestUrl = mRequestUrl + "?" + stringBuilder.toString();
        } else {
            if (mParams != null) {
                StringBuilder stringBuilder = new StringBuilder();
                boolean isFirstLine = true;
                for (String key : mParams.keySet()) {
                    if (isFirstLine) {
                        isFirstLine = false;
                    } else {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(key + "=" + URLEncoder.encode(String.valueOf(mParams.getString(key)), "UTF-8"));
                }
                mRequestUrl = mRequestUrl + "?" + stringBuilder.toString();
            }
        }
        // 查询参数含 access_token，不写入日志
        int queryStart = mRequestUrl.indexOf('?');
        Log.i("*********url********", queryStart < 0 ? mRequestUrl : mRequestUrl.substring(0, queryStart));
        return new HttpGet(mRequestUrl);
    }


    @Override
    protected T handleResponse(JSONObject responseJsonObject) throws Exception {
        // A reply counts as an error only if it has both fields; with just one of them it goes on
        // to onHandleResponse.
        if (responseJsonObject.has("error") && responseJsonObject.has("error_description")) {
            String error = responseJsonObject.getString("error");
            String description = responseJsonObject.getString("error_description");
            if (ERROR_ACCESS_DENIED.equals(error)) {
                throw new OAuthException(description);
            } else if (ERROR_EXPIRED_TOKEN.equals(error)) {
                // The description is not passed on for expired tokens.
                throw new TokenExpiresException();
            } else {
                throw new SchoolException(description);
            }
        }
        return onHandleResponse(responseJsonObject);
    }

    /**
     * Called only for replies without the error pair.
     */
    protected abstract T onHandleResponse(JSONObject responseJsonObject) throws Exception;

    /**
     * Appended by handleRequestUrl; null or empty leaves the base URL unchanged.
     */
    protected abstract String getRequestPath();

}
