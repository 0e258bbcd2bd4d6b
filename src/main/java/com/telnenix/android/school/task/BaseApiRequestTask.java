/*
 * Builds the POST request for the school server's terminal endpoint and checks its JSON reply;
 * subclasses supply only a command type and turn a successful reply into T. Every request carries
 * commandtype, origin and an encrypted extend value. The caller's Bundle is sent as a url-encoded
 * form, or as a hand-built multipart body when it holds a fileupload path. handleResponse sends
 * result 1 to onHandleResponse, turns -10000 into TokenExpiresException and anything else into
 * SchoolException carrying desc.
 */
package com.telnenix.android.school.task;

import com.telnenix.android.school.Consts;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.exceptions.SchoolException;
import com.telnenix.android.school.exceptions.TokenExpiresException;
import com.telnenix.android.school.utils.ImageUtils;
import com.telnenix.android.school.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public abstract class BaseApiRequestTask<T> extends AbstractAsyncRequestTask<T> {

    /**
     * 文件key
     */
    private static final String FILE_KEY = "fileupload";
    /**
     * Parts are separated by --BOUNDARY lines and closed by --BOUNDARY--, matching the boundary
     * named in the Content-Type header.
     */
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String BOUNDARY = "7cd4a6d158c";
    private static final String MP_BOUNDARY = "--" + BOUNDARY;
    private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
    /**
     * Passed to ImageUtils.processUploadImage as its size limit for the uploaded image.
     */
    private static final int MAX_UPLOAD_IMAGE_SIZE = 400;

    private static final int RESULT_OK = 1;
    private static final int TOKEN_EXPIRES = -10000;

    private Bundle mParams;

    /**
     * Both short constructors target port 8081 on Consts.host(); the one without needAuth defaults
     * to sending the access token.
     */
    public BaseApiRequestTask(Bundle params) {
        this("http://" + Consts.host() + ":8081/classSpace/module/terminal/terminal", params);
    }

    public BaseApiRequestTask(boolean needAuth, Bundle params) {
        this("http://" + Consts.host() + ":8081/classSpace/module/terminal/terminal", needAuth, params);
    }

    public BaseApiRequestTask(String url, Bundle params) {
        this(url, true, params);
    }

    public BaseApiRequestTask(String url, boolean needAuth, Bundle params) {
        super(url, needAuth, RequestMethod.POST);
        mParams = params;
    }

    @Override
    protected HttpGet getHttpGet() throws Exception {
        // Returns null because the super constructor fixes the method to POST.
        return null;
    }

    @Override
    protected HttpPost getHttpPost() throws Exception {
        HttpPost httppost = new HttpPost(mRequestUrl);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String commandType = getCommandType();
        // Fails fast on a null or blank command type, before any parameter is built.
        if (commandType == null || commandType.trim().length() == 0)
            throw new IllegalStateException("command type can't be null");

        nvps.add(new BasicNameValuePair("commandtype", commandType));

        String origin = SchoolApp.getInstance().getRequestParamOrigin();
        nvps.add(new BasicNameValuePair("origin", origin));

        // TODO when to urlencode and when to base64

        // TODO 使用统一的token格式和获取token的借口
        StringBuilder sb = new StringBuilder();
        // extend is accessToken,timestamp,random, encrypted by the app; without auth the token
        // slot stays empty, giving ",timestamp,random". A missing token is only logged, and the
        // request still goes out.
        if (mNeedAuth) {
            String accessToken = SchoolApp.getInstance().getXxtAccessToken();
            if (TextUtils.isEmpty(accessToken))
                Log.e(BaseApiRequestTask.class.getSimpleName(), "need an accessToken, but now is null");
            sb.append(accessToken);
        }
        sb.append(",");
        sb.append(Utilities.formatNow(null));
        sb.append(",");
        sb.append(Utilities.randomInt());
        nvps.add(new BasicNameValuePair("extend", SchoolApp.getInstance().encrypt(sb.toString())));

        // With a null Bundle no entity or Content-Type is set, so the body carries none of the
        // commandtype, origin or extend pairs.
        if (null != mParams) {
            if (mParams.containsKey(FILE_KEY)) { // 有文件需要上传
                // set header
                httppost.setHeader(HTTP.CONTENT_TYPE, MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                // build data
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StringBuilder keyValueBuilder;
                // Caller parameters come first, each as a form-data part read with getString, so
                // every Bundle value must be a String; the file key is skipped here and written
                // last.
                for (String key : mParams.keySet()) {
                    if (!FILE_KEY.equals(key)) { // 数据类型
                        keyValueBuilder = new StringBuilder();
                        keyValueBuilder.append(MP_BOUNDARY).append("\r\n");
                        keyValueBuilder.append("content-disposition: form-data; name=\"").append(key).append("\"");
                        keyValueBuilder.append("\r\n\r\n");
                        keyValueBuilder.append(mParams.getString(key)).append("\r\n");
                        out.write(keyValueBuilder.toString().getBytes());
                    }
                }

                // The fixed commandtype, origin and extend pairs follow as ordinary parts;
                // getBytes uses the platform default charset, unlike the UTF-8 of the form branch.
                for (NameValuePair nvp : nvps) {
                    keyValueBuilder = new StringBuilder();
                    keyValueBuilder.append(MP_BOUNDARY).append("\r\n");
                    keyValueBuilder.append("content-disposition: form-data; name=\"").append(nvp.getName()).append(
                            "\"");
                    keyValueBuilder.append("\r\n\r\n");
                    keyValueBuilder.append(nvp.getValue()).append("\r\n");
                    out.write(keyValueBuilder.toString().getBytes());
                }

                // file
                String filePath = mParams.getString(FILE_KEY);
                StringBuilder fileSb = new StringBuilder();
                fileSb.append(MP_BOUNDARY).append("\r\n");
                fileSb.append("Content-Disposition: form-data; name=\"").append(FILE_KEY).append("\"; filename=\"")
                        .append(new File(filePath).getName()).append("\"\r\n");
                // The file part is always labelled image/jpeg, and its bytes come from ImageUtils
                // rather than straight from the file.
                String contentType = "image/jpeg";
                fileSb.append("Content-Type: ").append(contentType).append("\r\n\r\n");
                out.write(fileSb.toString().getBytes());
                // get file data
                out.write(ImageUtils.processUploadImage(filePath, MAX_UPLOAD_IMAGE_SIZE));
                out.write("\r\n\r\n".getBytes());

                // end
                out.write(END_MP_BOUNDARY.getBytes());

                ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
                httppost.setEntity(entity);

            } else { // 不需要上传文件
                // Without a file, every Bundle entry is appended after the fixed pairs, and all
                // are encoded as UTF-8 form fields.
                httppost.setHeader(HTTP.CONTENT_TYPE, URLEncodedUtils.CONTENT_TYPE);
                for (String key : mParams.keySet()) {
                    nvps.add(new BasicNameValuePair(key, mParams.getString(key)));
                }
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
                httppost.setEntity(entity);
            }
        }
        return httppost;
    }

    @Override
    protected T handleResponse(JSONObject json) throws Exception {
        // A reply lacking result throws JSONException from getInt; desc is read only when the
        // result is neither 1 nor -10000.
        int result = json.getInt("result");
        if (result == TOKEN_EXPIRES) {
            throw new TokenExpiresException();
        }
        if (result == RESULT_OK) {
            return onHandleResponse(json);
        } else {
            throw new SchoolException(json.getString("desc"));
        }
    }

    protected abstract String getCommandType();

    /**
     * 请求成功的返回结果
     * 
     * @param result
     *            请求返回的json结果
     */
    protected abstract T onHandleResponse(JSONObject result) throws Exception;
}
