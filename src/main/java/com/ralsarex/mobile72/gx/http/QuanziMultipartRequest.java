/*
 * Sends a multipart form through Volley. The constructor builds the whole body once from the
 * ParamItem list, and getBody serialises it on each call. Auth fields are added as text parts
 * here, because the superclass is built with null params and needAuth false. setCookie has to be
 * called before the request is performed for the Cookie header to be sent.
 */
package com.ralsarex.mobile72.gx.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.utils.Utilities;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A multipart POST of the circle's pictures: type 1 items are text fields, type 2 files. The web
 * page's cookie goes along; the answer is a JSON object, read as WDJsonObjectRequest reads it.
 */
public class QuanziMultipartRequest extends WDJsonObjectRequest {

    private final HttpEntity mEntity;
    private String mCookie;

    public QuanziMultipartRequest(String url, int method, List<ParamItem> params, boolean needAuth,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, method, null, false, listener, errorListener);
        ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (ParamItem p : params) {
            if (p.type == 2) {
                // For type 2 the value must be a File; the part takes the file's own name and is
                // always labelled image/jpeg.
                builder.addBinaryBody(p.name, (File) p.value, ContentType.create("image/jpeg"), ((File) p.value).getName());
            } else {
                // Any type other than 2 becomes a text part, and String.valueOf turns a null value
                // into the text "null".
                builder.addTextBody(p.name, String.valueOf(p.value), text);
            }
        }
        if (needAuth) {
            SchoolApp app = SchoolApp.getInstance();
            String token = app.getXxtAccessToken();
            builder.addTextBody("origin", app.getRequestParamOrigin(), text);
            // extend joins the token, the current time and a random int with commas and then
            // encrypts the result; a missing token leaves the first field empty.
            builder.addTextBody("extend", app.encrypt((token == null ? "" : token) + ","
                    + Utilities.formatNow(null) + "," + Utilities.randomInt()), text);
        }
        mEntity = builder.build();
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (mCookie != null) {
            headers.put("Cookie", mCookie);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(out);
        } catch (IOException e) {
            // A write failure is reported as an AuthFailureError, the only checked exception
            // getBody is allowed to throw.
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }
}
