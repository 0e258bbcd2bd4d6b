/*
 * Lets a teacher pick one of their classes, fetch that class's invite link and QR code image, and
 * share them. Startup hides the share buttons and tip, then requests the class list; the reply is
 * merged into dataJSON, the first class is shown and its QR code requested. Tapping the class
 * label opens a chooser that, on confirm, shows the chosen class and requests its QR code again.
 * Only a successful QR reply fills fxljVal and fxdimVal and shows the share buttons, whose
 * handlers read those fields and the class label text.
 */
package com.ralsarex.mobile72.gx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.ralsarex.mobile72.gx.utils.ImageUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description: 班级邀请
 * </p>
 */
public class ClassInvitateActivity extends BaseActivity implements OnClickListener {

    private static final String TAG = ClassInvitateActivity.class.getSimpleName();
    private Button back;
    private ImageView imageView;
    private TextView bjqh;
    private TextView bjmc;
    private TextView ewmtip;
    private Button fxljBtn;
    private Button fxewmBtn;
    /**
     * Index into dataJSON of the chosen class; it starts at 0 to match the first class shown, and
     * the chooser opens with it preselected.
     */
    private int position;
    /**
     * QR code image URL from the last successful QR reply, used by the image share.
     */
    private String fxdimVal;
    /**
     * Invite link from the last successful QR reply, used by the link and SMS shares.
     */
    private String fxljVal;
    /**
     * All classes from both lists of the server reply, in order; the chooser builds its entries
     * from it by index.
     */
    private JSONArray dataJSON = new JSONArray();

    /*
     * (non-Javadoc)
     * @see
     * com.ralsarex.mobile72.gx.app.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_invi_activity);
        setTitle("班级邀请");
        back = (Button) findViewById(R.id.back);
        ewmtip = (TextView)findViewById(R.id.ewmtip);
        ewmtip.setVisibility(View.INVISIBLE);
        back.setOnClickListener(this);
        getTeacherClass();
        fxljBtn = (Button)findViewById(R.id.fxlj);
        fxewmBtn = (Button)findViewById(R.id.fxewm);
        // The share buttons stay hidden until a QR reply succeeds, since both shares need its
        // values.
        fxljBtn.setVisibility(View.GONE);
        fxewmBtn.setVisibility(View.GONE);
        fxljBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				doShareLinkDialog();
			}
		});
        fxewmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareImgDialog();
			}
		});
        imageView = (ImageView) this.findViewById(R.id.ewm);
    }
    
    private void getTeacherClass() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "getJoinedClassroomListNew");
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_GET_TEACHER_CLASS, Request.Method.POST,
                params,
                true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A ret of 0 marks success; any other value shows the server message and
                        // closes the screen.
                        if (response.optInt("ret") == 0) {
                            JSONArray jArr1 = response.optJSONArray("data");
                            JSONArray jArr2 = response.optJSONArray("data2");
                            try {
								for(int n =0; n <jArr1.length(); n ++){
									dataJSON.put(n, jArr1.optJSONObject(n));
								}
								for(int m = 0; m <jArr2.length(); m ++){
									// The second list is placed after the first, so with three
									// entries in data the first entry of data2 lands at index 3.
									dataJSON.put(jArr1.length() + m, jArr2.optJSONObject(m));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
                            if(dataJSON.length() > 0){
								bjmc = (TextView) findViewById(R.id.bjmc);
								bjmc.setText(dataJSON.optJSONObject(0).optString("schoolName") + "-" + dataJSON.optJSONObject(0).optString("className"));
								// The first class is shown and its QR code fetched at once, so the
								// screen is usable without opening the chooser.
								getClassDim(Long.parseLong(dataJSON.optJSONObject(0).optString("classroomId")));
                            }
							bjqh = (TextView) findViewById(R.id.bjqh);
                            bjqh.setOnClickListener(new OnClickListener() {
                            	AlertDialog dialog;
								@Override
								public void onClick(View v) {
									dialog = createSingleDialog();
									dialog.show();
									
								}
							});
							
                        } else {
                            Toast.makeText(ClassInvitateActivity.this, response.optString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Toast.makeText(ClassInvitateActivity.this, "获取班级列表异常",
                        Toast.LENGTH_SHORT).show();
                finish();
            }

        });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }
    
    public AlertDialog createSingleDialog() {  
    	// Prints each class id and name to standard output.
    	for(int n =0; n<dataJSON.length(); n++){
    		JSONObject jsonObj = dataJSON.optJSONObject(n);
    		System.out.println(jsonObj.optString("classroomId") + "  " + jsonObj.optString("className"));
    	}
    	final String[] classNames = new String[dataJSON.length()];  
    	// classNames and classID are filled at matching indexes, so position picks both the label
    	// and the id of one class.
    	final Long[] classID = new Long[dataJSON.length()];
    	for(int n = 0; n<dataJSON.length(); n++){
    		classNames[n] = dataJSON.optJSONObject(n).optString("schoolName") + "-" + dataJSON.optJSONObject(n).optString("className");
    		classID[n] = dataJSON.optJSONObject(n).optLong("classroomId");
    	}
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);  
    	// The dialog can only be closed with one of its buttons.
    	builder.setCancelable(false);
        builder.setTitle("班级选择");  
        builder.setSingleChoiceItems(classNames, position, new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	// Tapping an entry only records it; the label and QR code change when the confirm
            	// button is pressed.
            	position = which;
                
            }  
        });  
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int id) {  
            	// With no classes both arrays are empty, and indexing them would fail.
            	if (classNames.length == 0) {
            		return;
            	}
            	bjmc.setText(classNames[position]);
            	getClassDim(classID[position]);
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int id) {  
                // User cancelled the dialog  
            }  
        });  
        return builder.create();
    }  
            

	private void getClassDim(long classID) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("commandtype", "classqrcode");
        // The class id goes to the server as decimal text.
        params.put("classid", String.valueOf(classID));
        WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_GET_CLASS_DIM, Request.Method.POST,
                params,
                true, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("ret") == 0) {
                            JSONObject ewm = response.optJSONObject("data");
                            try {
	                            // getString throws when a key is absent, which lands in the catch
	                            // and keeps both share buttons hidden.
	                            fxljVal = ewm.getString("qrcodeurl");
	                            fxdimVal = ewm.getString("qrcodeimgurl");
	                            ewmtip.setVisibility(View.VISIBLE);
	                            ImageUtils.displayWebImage(fxdimVal, imageView);
	                            fxljBtn.setVisibility(View.VISIBLE);
		                        fxewmBtn.setVisibility(View.VISIBLE);
							} catch (JSONException e) {
								fxljBtn.setVisibility(View.GONE);
								fxewmBtn.setVisibility(View.GONE);
							}
                        } else {
                        	// A refused request hides the tip and share buttons and shows the
                        	// server's message; the screen stays open, unlike a failed class list.
                        	ewmtip.setVisibility(View.INVISIBLE);
                        	ImageUtils.displayWebImage("", imageView);
                            Toast.makeText(ClassInvitateActivity.this, response.optString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            fxljBtn.setVisibility(View.GONE);
	                        fxewmBtn.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure hides both share buttons so no share runs with stale values.
                Toast.makeText(ClassInvitateActivity.this, "获取班级信息失败", Toast.LENGTH_SHORT).show();
                fxljBtn.setVisibility(View.GONE);
                fxewmBtn.setVisibility(View.GONE);
            }

        });
        BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
    }
    
    private void doShareLinkDialog() {
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("示例学习平台");
		// The link share sends the invite link along with text made of the class label and the
		// link.
		oks.setUrl(fxljVal);
		oks.setImageUrl("http://" + com.telnenix.android.school.Consts.host() + "/xxt/gx/activity/xxt/hjy_logo.png");
		oks.setText(bjmc.getText() + "邀请您加入 " + fxljVal);
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC); // 设置主题
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		// 设置自定义的外部回调
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.short_sms);

		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.short_sms);
		String morelabel = "短信";
		// Adds a text-message entry to the share panel that opens the messaging app with a body
		// naming the current account's user, the class and the invite link.
		OnClickListener morelistener = new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
				sendIntent.putExtra("sms_body", getCurAccount().getUserName() + "老师邀请您加入" + bjmc.getText() + "。" + fxljVal);
				startActivity(sendIntent);
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, morelabel, morelistener);
		oks.show(this);
	}

	private void showShareImgDialog() {
		OnekeyShare oks = new OnekeyShare();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("示例学习平台");
		// The image share sends the QR code image URL with the class label text but no link.
		oks.setImageUrl(fxdimVal);
		oks.setText(bjmc.getText() + "邀请您加入");
		oks.setSilent(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC); // 设置主题
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the back button is routed here; the share buttons have their own listeners.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
