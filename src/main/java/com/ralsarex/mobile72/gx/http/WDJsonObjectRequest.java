/*
 * Volley request that sends a form and delivers the answer as a JSONObject. getParams builds the
 * form from the given map and, when needAuth is set, adds the origin and extend fields.
 * parseNetworkResponse parses the body on Volley's worker thread, and deliverResponse hands the
 * result to the listener. Caching is turned off in the constructor.
 */
package com.ralsarex.mobile72.gx.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A form POST whose answer is a JSON object. When needAuth is true it carries origin and extend
 * (the session token, encrypted) the way the terminal API's requests do.
 */
public class WDJsonObjectRequest extends Request<JSONObject> {

    private final Map<String, String> mParams;
    private final boolean mNeedAuth;
    private final Response.Listener<JSONObject> mListener;

    public WDJsonObjectRequest(String url, int method, Map<String, String> params, boolean needAuth,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mNeedAuth = needAuth;
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                // Null values are sent as empty strings so that form encoding never gets a null
                // value.
                params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        if (mNeedAuth) {
            SchoolApp app = SchoolApp.getInstance();
            // The auth fields are put after the caller's entries, so they replace any origin or
            // extend the caller supplied.
            params.put("origin", app.getRequestParamOrigin());
            String token = app.getXxtAccessToken();
            // A new extend is built on every getParams call from the token, the current time and a
            // random int; a null token leaves the first field empty.
            params.put("extend", app.encrypt((token == null ? "" : token) + ","
                    + Utilities.formatNow(null) + "," + Utilities.randomInt()));
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from Content-Type, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), null);
        } catch (Exception e) {
            // Any failure, such as an unknown charset or text that is not a JSON object, becomes a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
