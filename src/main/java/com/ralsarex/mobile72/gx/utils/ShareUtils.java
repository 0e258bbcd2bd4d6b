/*
 * Builds and shows a ShareSDK OnekeyShare dialog for one topic, adds a custom SMS entry to it,
 * shows the outcome of each share as a toast and posts a share log to the server.
 * showShareTypeDialog fills curTopicInfo, and the SMS click handler, the result callback and
 * sendShareLog all read that field later, so the dialog method has to run first. Platform results
 * arrive in OneKeyShareCallback, which passes them to handler as message codes. Successful shares
 * and SMS clicks call sendShareLog, which queues a Volley POST through the application's request
 * queue.
 */
package com.ralsarex.mobile72.gx.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.Topic;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareUtils {

    /**
     * Used as the request tag when share-log requests are added to the application queue.
     */
    private final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Used to decode the logo resources, start the SMS activity, show the dialog and show toasts.
     */
    private Context mContext;

    public ShareUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Topic from the most recent showShareTypeDialog call, replaced on each call; share logs send
     * its id.
     */
    private Topic curTopicInfo;

    /**
     * Comment count, read count and comment URL are set to fixed literal strings rather than taken
     * from the arguments, and the date is the current time.
     */
    public void showShareTypeDialog(String id, String name, String url, String content, String picUrl) {
        curTopicInfo = new Topic();
        curTopicInfo.setId(id);
        curTopicInfo.setTitle(name);
        curTopicInfo.setCommentNum("commentNum");
        curTopicInfo.setReadNum("clickNum");
        curTopicInfo.setDetailUrl(url);
        curTopicInfo.setCommentUrl("commentsUrl");
        curTopicInfo.setDate(DateUtils.getCurrentDatetime());
        curTopicInfo.setContent(content);
        curTopicInfo.setPicUrl(picUrl);

        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(curTopicInfo.getTitle());

        // The picture loads asynchronously through Universal Image Loader. On success the original
        // URL, not the bitmap, is given to the share; on failure an empty URL is given.
        ImageLoader.getInstance().loadImage(curTopicInfo.getPicUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                oks.setImageUrl("");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                oks.setImageUrl(curTopicInfo.getPicUrl());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        oks.setUrl(curTopicInfo.getDetailUrl());
        // The text falls back to an empty string whenever StringUtils.isEmpty reports the content
        // as empty.
        oks.setText(StringUtils.isEmpty(content) ? "" : content);
        oks.setSilent(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();

        oks.setCallback(mShareCallback);
        // The same drawable serves as both the enabled and the disabled logo of the SMS entry.
        Bitmap enableLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.short_sms);
        Bitmap disableLogo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.short_sms);
        String label = "短信";
        // The SMS entry skips ShareSDK: it opens an SMS composer with the detail URL as the body
        // and logs the share when the composer is started, not when a message is sent.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri smsToUri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", curTopicInfo.getDetailUrl() + "");
                mContext.startActivity(intent);
                sendShareLog("短信");
            }
        };
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
        oks.show(mContext);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates ShareUtils, so toasts
     * run there even if ShareSDK calls back on another thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These codes must match the ones OneKeyShareCallback sends: 291 shows success, 290
            // failure and 289 cancel; any other code shows nothing.
            if (msg.what == 291) {
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
            } else if (msg.what == 290) {
                Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 289) {
                Toast.makeText(mContext, "分享取消", Toast.LENGTH_LONG).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One callback instance is shared by every dialog this object shows.
     */
    private OneKeyShareCallback mShareCallback = new OneKeyShareCallback();

    /**
     * 分享结果回调
     */
    class OneKeyShareCallback implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> arg2) {
            handler.sendEmptyMessage(291);
            // Only successful shares are logged; a null platform is logged under the name
            // "Wechat".
            sendShareLog(platform == null ? "Wechat" : platform.getName());
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Errors print the stack trace and show a toast, but send no share log.
            t.printStackTrace();
            handler.sendEmptyMessage(290);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            handler.sendEmptyMessage(289);
        }
    }

    /**
     * Sends the default account's user id and type, the current topic id, a fixed shareType of "2"
     * and the target name. The response is only printed and errors are ignored.
     */
    private void sendShareLog(String shareToName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("commandtype", "shareLog");
        params.put("userId", BaseApplication.getInstance().getDefaultAccount().getUserId()+"");
        params.put("userType", BaseApplication.getInstance().getDefaultAccount().getUserType()+"");
        params.put("shareTypeId", curTopicInfo.getId() + "");
        params.put("shareType", 2+"");
        params.put("shareToName", shareToName);

        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_ShareLog, Request.Method.POST, params, true, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response=" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }


}
