/*
 * Runs one screen in two modes, chosen by the "isCreate" extra: it either builds a new temporary
 * chat group or shows and manages an existing one. In create mode, the name and intro come back
 * from GroupEditActivity and the members from GroupMemberListActivity through onActivityResult.
 * The chosen members are turned into a JSON string and posted as tempGroupCreate, and an
 * announcement message is then sent to the new group's chat id. In show mode, syncGroup fills the
 * shared persons list that AvatarAdapter draws. The bottom button then calls quitGroup, which also
 * clears the local thread rows and the conversation for that group.
 */
package com.ralsarex.mobile72.gx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.app.BaseActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.Person;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.telnenix.android.school.im.provider.Ws.ThreadTable;
import com.ralsarex.mobile72.gx.utils.ProgressDialogUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;

import info.emm.messenger.ChatManager;
import info.emm.messenger.IMClient;
import info.emm.messenger.MQ.VYMessage;
import info.emm.messenger.MQ.VYMessage.ChatType;
import info.emm.messenger.MQ.textMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CreateAndShowGroupActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = CreateAndShowGroupActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult: EDITTXT (1000) for name or intro edits and EDITAVA
	 * (1001) for member picking. onActivityResult dispatches on them.
	 */
	private static final int EDITTXT = 1000;
	private static final int EDITAVA = EDITTXT+1;
	private Context mContext;
	private GridView gridAvaters;
	private TextView groupName,groupIntro,txtMember,menberNum;
	private LinearLayout linearName,linearIntro;
	private RelativeLayout linearMember;
	/**
	 * Backing list for AvatarAdapter. In create mode it is replaced wholesale by a member pick; in
	 * show mode syncGroup clears and refills it.
	 */
	private ArrayList<Person> persons;
	private AvatarAdapter avaAdapter;
	private boolean isCreate;
	private Button configButton;
	/**
	 * groupId is never assigned in create mode, so it stays 0 there and is passed to child screens
	 * as 0. mangerId holds the user id of the member whose userrole is 1.
	 */
	private long groupId,mangerId;
	/**
	 * JSON array string built by arrayToJsonString. createGroup refuses to post while it is null
	 * or empty.
	 */
	private String memberlistStr;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_show_group);
		// Must be read before init(), which branches on it.
		isCreate=getIntent().getBooleanExtra("isCreate",false);
		
		mContext=this;
		init();
	}

	private void init(){
		configButton=(Button)findViewById(R.id.config_button);
		gridAvaters=(GridView)findViewById(R.id.grid_avaters);
		groupName=(TextView)findViewById(R.id.group_name);
		groupIntro=(TextView)findViewById(R.id.group_intro);
		linearName=(LinearLayout)findViewById(R.id.linear_group_name);
		linearIntro=(LinearLayout)findViewById(R.id.linear_group_intro);
		linearMember=(RelativeLayout)findViewById(R.id.linear_mng_member);
		menberNum=(TextView)findViewById(R.id.number);
		linearName.setOnClickListener(this);
		linearIntro.setOnClickListener(this);
		linearMember.setOnClickListener(this);
		avaAdapter=new AvatarAdapter();
		persons=new ArrayList<Person>();
		gridAvaters.setAdapter(avaAdapter);
		if(isCreate){
			setTitle("创建群组");
			txtMember=(TextView)findViewById(R.id.txt_member);
			txtMember.setText("添加群组成员");
			menberNum.setText("");
			configButton.setText("完成群组创建");
			configButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					createGroup();
				}
			});
		}
		else{
			setTitle("群组设置");
			gridAvaters.setVisibility(View.VISIBLE);
			
			// Defaults to 0 when the caller did not supply the extra.
			groupId=getIntent().getLongExtra("groupId",0);
			configButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					quitGroup();
				}
				
			});
			syncGroup();
		}
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	/**
	 * GroupEditActivity returns its own launching intent with "retString" added, so the
	 * "isGroupName" extra comes back with it. The intro launch never sets that extra, so it reads
	 * false and the text goes to the intro field.
	 */
	private void setGroupData(Intent data){
		String retString = data.getStringExtra("retString");
		if (data.getBooleanExtra("isGroupName", false)) {
			groupName.setText(retString);
		}
		else
			groupIntro.setText(retString);
	}
	
	private void syncGroup(){
		ProgressDialogUtils.showProgressDialog("", mContext, false);
		// Cleared before refetching so that a re-sync after an edit does not append duplicate
		// members.
		persons.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getTempGroupDetail");
		params.put("groupid", ""+groupId);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						System.out.println("response=" + response);
						// Only result 1 is handled; any other result just dismisses the dialog.
						if (response.optInt("result") == 1) {
							try {
								groupName.setText(response.getString("groupname"));
								groupIntro.setText(response.getString("groupDesc"));
								JSONArray personAs=response.getJSONArray("data");
								for(int i=0;i<personAs.length();i++){
									Person person=new Person();
									JSONObject json=(JSONObject) personAs.get(i);
									person.setId(Integer.parseInt(json.getString("userid")));
									person.setName(json.getString("username"));
									person.setUseravatar(json.getString("userimg"));
									// The manager is the member with userrole 1; if several match,
									// the last one wins. If none match, mangerId keeps its
									// previous value.
									if(1==json.getInt("userrole")){
										mangerId=person.getId();
									}
									persons.add(person);
								}
								menberNum.setText(String.valueOf(persons.size())+"人");
								avaAdapter.notifyDataSetChanged();
								// Only the label differs between the manager and other members;
								// both cases run quitGroup on click.
								if(mangerId==getCurAccount().getUserId()){
									configButton.setText("解散群组");
								}
								else configButton.setText("退出群组");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleError(arg0, mContext);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}
	
	private void createGroup(){
		if(memberlistStr!=null&&!memberlistStr.isEmpty()){
			ProgressDialogUtils.showProgressDialog("", mContext, false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("commandtype", "tempGroupCreate");//合成私聊临时群
			params.put("groupname", groupName.getText().toString());
			params.put("groupDesc", groupIntro.getText().toString());
			params.put("memberlist", memberlistStr);
			WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST, params,
					true, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							ProgressDialogUtils.dismissProgressBar();
							System.out.println("response=" + response);
							if (response.optInt("result") == 1) {
								try {
									// The chat id is Consts.APP_ID0 followed by the numeric group
									// id. For example, server groupid 42 gives APP_ID0 + "42".
									// quitGroup builds the same form for buddy_id and
									// deleteConversation.
									String chatGroupid = Consts.APP_ID0 + response.getInt("groupid");

									String  content=getResources().getString(R.string.the_new_temp_group)+":"+response.getString("groupname");
									VYMessage  message = VYMessage.createSendMessage(VYMessage.Type.TEXT);
									textMessageBody  msgbody = new textMessageBody(content);
									message.addBody(msgbody);
									message.setChatType(ChatType.CHATTYPE_GROUP);
									LogUtils.v("group sendTextChatId="+chatGroupid+" content="+content);
									message.setTo(chatGroupid);
									IMClient.getInstance().SendMessage(message);
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							ProgressDialogUtils.dismissProgressBar();
							StatusUtils.handleError(arg0, mContext);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
		}
		else Toast.makeText(mContext,"你还未选择成员，不可创建",Toast.LENGTH_SHORT)
		.show();	
	}
	
	private void quitGroup(){
		ProgressDialogUtils.showProgressDialog("", mContext, false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "exitTempGroup");
		params.put("groupid",""+groupId);
		WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL, Request.Method.POST, params,
				true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ProgressDialogUtils.dismissProgressBar();
						System.out.println("response=" + response);
						if (response.optInt("result") == 1) {
							// Runs on a background thread. It deletes this account's thread rows
							// for the group chat id with the listed msg_type values, broadcasts
							// THREAD_CONTENT_CHAGED so listeners can reload, then drops the
							// conversation and its messages.
							new Thread()
							{
								@Override
								public void run() {
									String msgtype = "(1,3,2)";
									mContext.getContentResolver().delete(ThreadTable.CONTENT_URI,
											"account_name=? AND buddy_id=? AND msg_type in " + msgtype,
											new String[]{getAccountName(),Consts.APP_ID0+groupId});
									mContext.sendBroadcast(new Intent("THREAD_CONTENT_CHAGED"));
									ChatManager.getInstance().deleteConversation(Consts.APP_ID0+groupId,true);
								}
							}.start();
							// Finishes the static ChatActivity instance if one is open, then this
							// screen. The screen closes without waiting for the background
							// cleanup.
							if (ChatActivity.activityInstance != null){
								ChatActivity.activityInstance.finish();
							}
							finish();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialogUtils.dismissProgressBar();
						StatusUtils.handleError(arg0, mContext);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child results are ignored in both modes.
		if (resultCode == Activity.RESULT_OK) {
			if(isCreate){
				if(EDITTXT==requestCode){
					setGroupData(data);
				}
				else if(EDITAVA==requestCode){
					// The member picker hands its selection through an application-wide field
					// rather than the result intent. The field is reset to null after reading, so
					// a later pick cannot see stale data.
					ArrayList<Person> selected=BaseApplication.getInstance().getTempSelectPersons();
					// If nothing was stored, the current list is kept.
					if(selected!=null) persons=selected;
					BaseApplication.getInstance().setTempSelectPersons(null);
					LogUtils.v(String.valueOf(persons.size()));
					// An empty selection leaves the grid, the count and memberlistStr unchanged,
					// so createGroup still blocks.
					if(persons!=null&&persons.size()>0){
						gridAvaters.setVisibility(View.VISIBLE);
						menberNum.setText(String.valueOf(persons.size())+"人");
						memberlistStr=arrayToJsonString(persons);
						LogUtils.v(String.valueOf(persons.size()));
						avaAdapter.notifyDataSetChanged();
					}
				}
				
			}
			else syncGroup();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			finish();
		}
		else{
			// Only teachers can open the editors; the back button works for everyone.
			if(isTeacher()){
				switch (v.getId()) {
				case R.id.linear_group_name:
					Intent intent = new Intent(mContext, GroupEditActivity.class);
					intent.putExtra("isGroupName", true);
					intent.putExtra("groupId", groupId);
					intent.putExtra("isCreate", isCreate);
					intent.putExtra("input", groupName.getText().toString());
					startActivityForResult(intent, EDITTXT);
					break;
				case R.id.linear_group_intro:
					intent = new Intent(mContext, GroupEditActivity.class);
					intent.putExtra("isCreate", isCreate);
					intent.putExtra("groupId", groupId);
					intent.putExtra("input",  groupIntro.getText().toString());
					startActivityForResult(intent, EDITTXT);
					break;
				case R.id.linear_mng_member:
					intent = new Intent(mContext, GroupMemberListActivity.class);
					intent.putExtra("isCreate", isCreate);
					intent.putExtra("groupId", groupId);
					startActivityForResult(intent, EDITAVA);
					break;
				}
			}
		}
		
	}
	
	/**
	 * Puts the current account first, then each picked person as {userid, username}. For example,
	 * two picked members produce a three-element array: [creator, p1, p2].
	 */
	private String arrayToJsonString(ArrayList<Person> getArray) {		
		JSONArray jsonArr = new JSONArray();
		try {
			JSONObject jsonCreater = new JSONObject();
			jsonCreater.put("userid",BaseApplication.getInstance().getDefaultAccount().getUserId());
			jsonCreater.put("username",
					BaseApplication.getInstance().getDefaultAccount().getUserName());
			jsonArr.put(jsonCreater);
			for (int i=0;i<getArray.size();i++){
			    JSONObject json = new JSONObject();
				json.put("userid",getArray.get(i).getId());
				json.put("username",getArray.get(i).getName()+"");
				jsonArr.put(json);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr.toString();
	}
	
	class AvatarAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Shows up to four avatars plus one trailing "more" cell. For 0, 3, 4 and 7 members
			// the counts are 1, 4, 5 and 5.
			return persons.size()<5?persons.size()+1:5;
		}

		@Override
		public Person getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call; convertView is not reused.
			LinearLayout grview=(LinearLayout)View.inflate(mContext, R.layout.grid_item_img,null);
			ImageView img = (ImageView)grview.findViewById(R.id.item_img);
			int lastRN;
			// Index of the "more" cell. With 2 members, cells 0 and 1 are avatars and cell 2 is
			// "more". With 7 members, cells 0 to 3 are avatars and cell 4 is "more". getItem is
			// therefore only called below persons.size().
			lastRN = persons.size() < 5 ? persons.size() : 4;
			
			if (lastRN == position) {
				img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_more));
                img.setOnClickListener(new OnClickListener(){
                	@Override
                	public void onClick(View v) {
                		if (isTeacher()) {
                			Intent intent = new Intent(mContext, GroupMemberListActivity.class);
        					intent.putExtra("isCreate", isCreate);
        					intent.putExtra("groupId", groupId);
        					startActivityForResult(intent, EDITAVA);
                		}
                	}
                });				
			} else {
				imageLoader.displayImage(getItem(position).getUseravatar(), img);
			}
			return grview;
		}
		
	}

}
