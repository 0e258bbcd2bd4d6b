package com.ralsarex.mobile72.gx.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.R;

import org.json.JSONObject;

/**
 * Tells the user why a server call failed: a request that did not get through, or an answer whose
 * "ret" is not 0 (its "msg" is shown).
 */
public class StatusUtils {

    public static void handleError(VolleyError error, Context context) {
        int text = error instanceof NoConnectionError || error instanceof TimeoutError
                ? R.string.status_network_error : R.string.status_server_error;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void handleStatus(JSONObject response, Context context) {
        String msg = response.optString("msg");
        if (msg.length() == 0) {
            msg = context.getString(R.string.status_server_error);
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
