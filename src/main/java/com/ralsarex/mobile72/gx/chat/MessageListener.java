/*
 * Routes incoming and sent chat messages from the IM client into app broadcasts,
 * NotificationCenter posts and system notifications, and keeps local group and contact tables in
 * step. A single listener registers with IMClient in init, after which onMessageArrival always
 * sends a broadcast. When the app is not in front and another package's task is on top, it stores
 * newly announced temporary groups, fetches their members from the server, and after a short delay
 * builds a notification unless the matching chat is open. Display names come from the thread
 * content provider first and the ORMLite tables second, and member lists are rewritten on
 * AsyncTask background threads.
 */
package com.ralsarex.mobile72.gx.chat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralsarex.lib.util.LogUtils;
import com.ralsarex.mobile72.gx.Consts;
import com.ralsarex.mobile72.gx.R;
import com.ralsarex.mobile72.gx.activity.ChatActivity;
import com.ralsarex.mobile72.gx.app.BaseApplication;
import com.ralsarex.mobile72.gx.data.AccountData;
import com.ralsarex.mobile72.gx.data.ClassRoom;
import com.ralsarex.mobile72.gx.data.Contact;
import com.ralsarex.mobile72.gx.data.Group;
import com.ralsarex.mobile72.gx.datasource.DataHelper;
import com.ralsarex.mobile72.gx.http.WDJsonObjectRequest;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContact;
import com.telnenix.android.school.data.clazzwork.ClazzWorkContactGroup;
import com.telnenix.android.school.im.provider.Ws;
import com.ralsarex.mobile72.gx.utils.DateUtils;
import com.ralsarex.mobile72.gx.utils.StatusUtils;

import info.emm.LocalData.DateUnit;
import info.emm.messenger.IMClient;
import info.emm.messenger.MQ;
import info.emm.messenger.NotificationCenter;
import info.emm.messenger.VYEventListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared listener whose instance fields (cached helper, login name, last parsed ids, temp-group
 * flag) carry state from one callback to the next, so one message can affect how the next is
 * handled.
 */
@SuppressLint("NewApi")
public class MessageListener implements VYEventListener {
	private static String TAG="MessageListener";
    /**
     * Set only by init; the notification, provider and database paths dereference it, so init must
     * run before any message arrives.
     */
    public static Context context;
    private static MessageListener messageCatcher;

    /**
     * Created lazily on first use; SaveContactTask reads this field directly, so it has to be set
     * before any task runs.
     */
    public DataHelper dataHelper;
    /**
     * Cached on the first background message and never refreshed afterwards, so it keeps the first
     * account's user name.
     */
    private String loginName;
    /**
     * Written by getContactName as a side effect of a lookup: the numeric group or sender id left
     * after stripping the prefix.
     */
    private long groupId,fromId;
    protected BaseApplication mApp;	//提供了开关指示与全系统全局变量
    /**
     * Raised when the thread row has thread_type 3 or getContactName finds the group in the Group
     * table; it is cleared only after a group notification's bundle reads it.
     */
    boolean isTempGroup = false;
    
    /**
     * Columns requested from the thread provider; only buddy_name and thread_type are read back.
     */
    private static final String[] THREAD_PORJECTION = new String[] {
		"_id", "buddy_id", "buddy_name",
		"msg_body", "msg_id",
		"msg_is_inbound", "msg_outbound_status",
		"msg_receive_time", "msg_sent_time",
		"msg_type", "unread_count",
		"user_id", "chat_type",
		"thread_type", "unread_count" };

	/**
	 * Double-checked creation that locks on IMClient.class, so concurrent first calls still share
	 * a single instance.
	 */
	public static MessageListener getInstance() {
		if (messageCatcher == null) {
			synchronized (IMClient.class) {
				if (messageCatcher == null) {
					messageCatcher = new MessageListener();
				}
			}
		}
		return messageCatcher;
	}
	
	/**
	 * Stores the context statically and subscribes this listener, so IMClient calls
	 * onMessageArrival and onSendMessageResponse from then on.
	 */
	public void init(final Context context) {
		MessageListener.context = context;
		IMClient.getInstance().registerEventListener(this);
	}

	/**
	 * Handles every incoming message: the broadcast always goes out, and the rest runs only when
	 * BaseApplication reports the app is not running.
	 */
	@Override
	public void onMessageArrival(final MQ.VYMessage MSG) {
				
    	if (mApp == null) {
			mApp = BaseApplication.getInstance();
		}
    	
		// Sent before any check so listeners of MAIN_MESSAGE see each arrival with its
		// MMdd-formatted time, even when no notification follows.
		Intent m = new Intent("MAIN_MESSAGE");
		m.putExtra("isvisible", true);
		m.putExtra("time", DateUtils.formatDateTime(DateUnit.getMMddFormat1(MSG.getMsgTime())));
		if(context!=null) context.sendBroadcast(m);
		
		LogUtils.d("MessageListener, ----->isRunnin="+mApp.isRunning());
		// A running app ends the work here, so no database write, NotificationCenter post or
		// notification happens for this message.
		if (mApp.isRunning())
		{
			//No need to notify
			LogUtils.e("MessageListener, ----->app is in front, no need to notify!!!");
		} else {
			if (dataHelper == null) {
				dataHelper = DataHelper.getHelper(context);
			}
			
			if (loginName == null) {
				loginName = mApp.getDefaultAccount().getUserName();
			}
			
			Log.d(TAG,"chat----->onMessageArrival, id="+MSG.getMsgId()+ " from="+MSG.getFrom()+" to="+MSG.getTo()+" chattype="+MSG.getChatType()+" type="+MSG.getType()+" status="+MSG.getStatus()+ " direct="+MSG.getDirect()+ " attachfilename="+MSG.getAttachFileName()+ " body="+MSG.getBody());
			Log.d(TAG,"Thread id="+Thread.currentThread().getId());
			// Posts the message under id 100 to NotificationCenter observers, only on the
			// background path.
			NotificationCenter.getInstance().postNotificationName(100, MSG);
		
		   ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
	       // Reads the package of the top activity in the most recent task; only when it differs
	       // from the literal package below does storage and notification proceed.
	       ComponentName cn=am.getRunningTasks(1).get(0).topActivity;  
	       String currentPackageName=cn.getPackageName();  
	       Log.e(TAG,"--------->currentPackageName"+currentPackageName);
	       String myPackName="com.ralsarex.mobile72.sx";

	       if(!TextUtils.isEmpty(currentPackageName)&&currentPackageName.equals(myPackName)){  
	           //在栈顶的是宿主程序  
	    	   Log.d(TAG,"--------->1");
	       }else{  
	           //在栈顶的是第三方开放程序
	       	if(MSG!=null&&MSG.getBody()!=null)
	       	{
				 /**
				  * 收到新建临时群组的消息时,
				  * 将发送过来的临时群组信息存入本地
				  */
				 if(MSG.getBody() instanceof MQ.textMessageBody 
						 && (((MQ.textMessageBody) MSG.getBody()).getMessage()).startsWith(context.getResources().getString(R.string.the_new_temp_group))){
					

					 // Everything after the first colon splits again, so only the second segment
					 // becomes the name. A message with no colon gives an empty name.
					 String[] newGroupInfo = ((MQ.textMessageBody) MSG.getBody()).getMessage().split(":");
					 //存入本地
					 Group group=new Group();
					 // The group id is what remains of the recipient id after removing the
					 // Consts.APP_ID0 prefix; for that prefix followed by 42 the id is 42.
					 group.setGroupId(Long.parseLong(MSG.getTo().substring(Consts.APP_ID0.length())));
					 group.setLoginName(loginName);
					 group.setName(newGroupInfo.length > 1 ? newGroupInfo[1] : "");
					 
					 LogUtils.v("createIfNotExists  group id = "+group.getGroupId());
					 try {
						// ORMLite inserts only when no row matches the object's id, so a repeated
						// announcement leaves an existing row in place.
						dataHelper.getGroupDao().createIfNotExists(group);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					 
					 // Runs even when the insert failed, so the member list is still requested for
					 // this group id.
					 syncGroupMember(group.getGroupId());
				 }
								
				// Posts on a Handler of the calling thread's looper; the open-chat check runs 500
				// ms later and sees whichever chat is open at that moment.
				new Handler().postDelayed(new Runnable(){
				    public void run() {	    	
				    	// A group message is suppressed only when getInChat() is 2 and the open
				    	// chat id equals the group id. A single-chat message is
				    	// suppressed only when getInChat() is 1 and the open chat id equals the
				    	// sender.
				    	if ((1 == BaseApplication.getInstance().getInChat() && MSG.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_SINGLE && BaseApplication.getInstance().getImcomeChatId().equals(MSG.getFrom()))
								|| 2 == BaseApplication.getInstance().getInChat() && MSG.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_GROUP && BaseApplication.getInstance().getImcomeChatId().equals(MSG.getTo())) {// 聊天窗口中收到的消息不进行通知栏提示
							Log.d(TAG,"----->no need to notify!!!");
							return;
						} else {
							Log.d(TAG,"--------->2");

							NotificationManager mNotificationManager = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							int icon = R.drawable.ic_launcher;// 通知栏图标
							CharSequence tickerText = context.getResources()
									.getString(R.string.app_name);// 在状态栏内显示的文字
							long when = System.currentTimeMillis();// 创建时间

							// 需要显示的文字，包含标题与内容
							CharSequence contentTitle = "";
							CharSequence contentText = null;

							String gpName = "";
							String sgName = "";
							LogUtils.e("chat---->msg listener, tilte=" + contentTitle);
							// Text messages show their own text; voice, image and document get a
							// fixed label, and any other type leaves the content text null.
							switch (MSG.getType()) {

							case TEXT:
								contentText = ((MQ.textMessageBody) MSG.getBody()).getMessage();
								break;
							case VOICE:
								contentText = "语音";
								break;
							case IMAGE:
								contentText = "图片";
								break;
							case DOCUMENT:
								contentText = "文件";
								break;
							default:
								break;
							}

							// Group messages are named by recipient id and single messages by
							// sender id, both via the buddy_id column of the thread table.
							if (MSG.getChatType() == MQ.VYMessage.ChatType.CHATTYPE_GROUP) {

								String searchId = MSG.getTo();
								Cursor cursor = context.getContentResolver()
										.query(Ws.ThreadTable.CONTENT_URI,
												THREAD_PORJECTION, "buddy_id=?",
												new String[] { searchId }, null);
								// If several rows match, the last row's buddy_name wins; any row
								// with thread_type 3 raises isTempGroup.
								while (cursor.moveToNext()) {

									if (cursor.getInt(cursor.getColumnIndexOrThrow("thread_type")) == 3) {
										isTempGroup = true;

									}
									gpName = cursor.getString(cursor.getColumnIndex("buddy_name"));
								}
								cursor.close();

								// An empty provider name falls back to the database lookup, which
								// may itself set isTempGroup when the group is only in the Group
								// table.
								if (gpName.isEmpty()) {
									gpName = getContactName(MSG.getFrom(),
											MSG.getTo(), MSG.getChatType());
								}

								contentTitle = gpName + " 有新消息";
							} else {
								String searchId = MSG.getFrom();
								Cursor cursor = context.getContentResolver()
										.query(Ws.ThreadTable.CONTENT_URI,
												THREAD_PORJECTION, "buddy_id=?",
												new String[] { searchId }, null);
								while (cursor.moveToNext()) {

									sgName = cursor.getString(cursor.getColumnIndex("buddy_name"));
								}
								cursor.close();
								if (sgName.isEmpty()) {

									sgName = getContactName(MSG.getFrom(),
											MSG.getTo(), MSG.getChatType());
								}
								contentTitle = sgName + " 发来消息";
							}

							LogUtils.e("chat---->msg listener, tilte="
									+ contentTitle);

							// 用来跳转的动作
							Intent notificationIntent = new Intent(context,
									ChatActivity.class);

							Bundle bundle = new Bundle();
							// The default type 1 stays for temporary groups and single chats;
							// ordinary groups are switched to type 0 below.
							bundle.putInt("type", 1);

							if (MQ.VYMessage.ChatType.CHATTYPE_GROUP == MSG.getChatType()) {

								bundle.putInt("chattype", 1);
								bundle.putString("chatid", MSG.getTo());
								// The flag is reset here after being copied into the bundle; a
								// single-chat notification leaves it set for the next group
								// message.
								if (isTempGroup) {
									bundle.putBoolean("isTempGroup", true);
									isTempGroup = false;
								} else {
									bundle.putInt("type", 0);
								}
								bundle.putString("name", gpName);
							} else {

								bundle.putString("chatid",
										MSG.getFrom() + "");
								bundle.putInt("chattype", 0);
								bundle.putString("name", sgName);

							}

							notificationIntent.putExtra("data", bundle);

							// 定义一个PendingIntent，当用户点击通知时，PendingIntent启动一个Activity
							PendingIntent contentIntent = PendingIntent
									.getActivity(
											context,
											0,
											notificationIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							// 通知对象
							Notification.Builder mBuilder = new Notification.Builder(context);

							mBuilder.setContentTitle(contentTitle)
									.setContentText(contentText)
									.setContentIntent(contentIntent)
									.setTicker(context.getResources().getString(R.string.app_name))
									.setWhen(System.currentTimeMillis())
									.setPriority(Notification.PRIORITY_DEFAULT)
									.setAutoCancel(true).setOngoing(false)
									.setSmallIcon(icon)
									.setDefaults(Notification.DEFAULT_ALL);

							// Notifying with R.string.app_name as the id each time replaces the
							// previous notification, and request code 0 with FLAG_UPDATE_CURRENT
							// makes the shared PendingIntent carry the newest bundle, so tapping
							// opens the latest chat.
							Notification notification = mBuilder.build();

							// 发送通知
							mNotificationManager.notify(R.string.app_name, notification);
							Log.d(TAG,"--------->3");
						}
				    }
				}, 500);
			}
			
	       }
	       
	}  
	}

	
	/**
	 * @Description: 根据会话id查询群组或联系人的名称
	 */
	private String getContactName(String from, String to, MQ.VYMessage.ChatType chatType) {
		// Starts empty, and stays empty when the id is too short, nothing matches, or any
		// exception is caught below; only an SQLException in the group lookup returns null
		// instead.
		String strName="";
		 Long chatIdLg;
		 String targetId, head=Consts.APP_ID;
		 if(chatType == MQ.VYMessage.ChatType.CHATTYPE_GROUP)
		 {
			 head=Consts.APP_ID0;
			 targetId=to;
			 
		 }
		 else
		 {
			 head=Consts.APP_ID;
			 targetId=from;
		 }
		 //增加安全判断
		 if(targetId.length()<=head.length())
		 {
			 // An id no longer than its prefix has no numeric part, so no lookup is made and the
			 // empty name is returned.
			 LogUtils.d("chat-----> msglistener invalid chatId! targetId="+targetId);
		 }
		 else
		 {
			 try
			 {
				 // A non-numeric remainder throws NumberFormatException, which the outer catch
				 // swallows, leaving the empty name.
				 chatIdLg=Long.parseLong(targetId.substring(head.length()));
				 LogUtils.d("chat----->msglistener targetId = " + targetId+"   chatIdLg="+chatIdLg);
				 if(chatType==MQ.VYMessage.ChatType.CHATTYPE_GROUP)
				 {
					// 通过classroom获取群组名
					/*
					 * 本机 1.先从classroom中查找 
					 * 2.查不到 从group中查找
					 */
					groupId=chatIdLg;
					 DataHelper helper = DataHelper.getHelper(context);
						try {

							QueryBuilder<ClassRoom, Integer> classroomBuilder = helper.getClassRoomData()
									.queryBuilder();
							// ClassRoom rows store the full prefixed id in taskid, so the prefix
							// is joined back onto the parsed number for the match.
							classroomBuilder.where().eq("taskid",head+groupId);
							ClassRoom classRoom = classroomBuilder
									.queryForFirst();
														
							if(classRoom!=null)
							{
								 strName = classRoom.getName();
							} else {
								QueryBuilder<Group, Integer> groupBuilder = helper.getGroupDao().queryBuilder();
								LogUtils.v("=============continue groupId:"+groupId);
								// Fallback to groups stored locally, such as temporary groups
								// saved on arrival; a hit also marks the chat as a temporary
								// group.
								groupBuilder.where().eq("groupId", groupId);
								Group group = groupBuilder.queryForFirst();
								if(group!=null){
									strName=group.getName();
									isTempGroup=true;

								}else {
									LogUtils.v("=============No Find CHATID:"+groupId);
								}
								
								
							}
							
						} catch (SQLException e) {
							e.printStackTrace();
							return null;
						}
					 
					
				 }
				 else		//单聊
				 {
					 fromId=chatIdLg;
					 Contact contact = null;
						DataHelper helper = DataHelper.getHelper(context);

						try {

							QueryBuilder<Contact, Integer> querenameBuilder = helper.getContactData()
									.queryBuilder();
							// One id can have several Contact rows, one per usertype group;
							// sorting ascending by usertype picks the row with the smallest one.
							querenameBuilder.where().eq("id", fromId);
							 contact = helper.getContactData().queryForFirst(
									querenameBuilder.orderBy("usertype", true).prepare());
							
						} catch (SQLException e) {
							e.printStackTrace();
							LogUtils.v("WARNING!!!!!===========SQLException");
						}
						// With no matching row contact is null; the resulting exception is caught
						// by the outer handler and the name stays empty.
						strName = contact
								.getName();
				 }
			 }catch(Exception e)
			 {
				 e.printStackTrace();
			 }					 
		 }
	        
        LogUtils.d("chat----->msglistener get contact name, contact name="+strName);
		return strName;
	}

	/**
	 * Forwards each send result to NotificationCenter observers under id 100's neighbour id 101
	 * and logs its fields, with no local storage.
	 */
	@Override
	public void onSendMessageResponse(MQ.VYMessage msg) {
		NotificationCenter.getInstance().postNotificationName(101, msg);
		Log.d(TAG, "onSendMessageResponse, id="+
                msg.getMsgId()+ " from="+msg.getFrom()+
                " to="+msg.getTo()+" chattype="+msg.getChatType()+
                " type="+msg.getType()+" status="+msg.getStatus()+
                " direct="+msg.getDirect()+ " attachfilename="+
                msg.getAttachFileName()+ " body="+msg.getBody());
	    Log.d("onSendMessageResponse","Thread id="+Thread.currentThread().getId());
	}
	
	/**
	 * Starts one SaveContactTask per group, each replacing only that group's rows; a group with no
	 * members other than the account starts a task that changes nothing.
	 */
	@SuppressWarnings("deprecation")
	/**同步临时群组成员*/
	/** Stores the account's contacts, group by group, as the gx chat's contacts (not the account itself). */
	public void saveContacts(List<ClazzWorkContactGroup> groups) {
		if (dataHelper == null) {
			dataHelper = DataHelper.getHelper(context);
		}
		AccountData account = BaseApplication.getInstance().getDefaultAccount();
		for (ClazzWorkContactGroup group : groups) {
			List<Contact> contacts = new ArrayList<Contact>();
			for (ClazzWorkContact member : group.group_members) {
				// Compares the member id against the account's user id, so the signed-in user is
				// never stored as a contact.
				if (member.id != account.getUserId()) {
					Contact person = new Contact();
					person.setId(member.id);
					person.setName(member.name);
					person.setAvatar(member.head_image);
					person.setLoginName(account.getLoginname());
					contacts.add(person);
				}
			}
			new SaveContactTask(contacts, group.group_id).execute();
		}
	}

	/**
	 * Requests the member list for a temporary group and, on a result of 1, replaces the stored
	 * members for that group id.
	 */
	private void syncGroupMember(final long groupId) {
			
			/**
			 * commandtype 命令类型
			 * userimg		用户头像
			 * username		用户姓名
			 * userid		用户ID
			 */
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("commandtype", "getTempGroupDetail");
			params.put("groupid", groupId+"");
			WDJsonObjectRequest mRequest = new WDJsonObjectRequest(Consts.SERVER_URL,  Request.Method.POST, params, true,  
	                new Response.Listener<JSONObject>() {
	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	System.out.println("response=" + response);
	                    	List<Contact> contacts = new ArrayList<Contact>();
	                    	// A missing or non-integer result reads as 0, which skips storage
	                    	// without calling the error handler.
	                    	int optInt = response.optInt("result");
	                    	try {
	                    		if (optInt == 1) {
	                    			//成功获取信息
	                    			JSONArray personAs = response.getJSONArray("data");
	                    			// The task starts only after the whole array parses, so a
	                    			// JSONException on any entry leaves the stored members
	                    			// unchanged.
	                    			for(int i = 0; i < personAs.length(); i++){
	                    				Contact person = new Contact();
	                    				JSONObject json = (JSONObject) personAs.get(i);
	                    				// userid arrives as a string and is parsed to int before
	                    				// becoming the contact id.
	                    				person.setId(Integer.parseInt(json.getString("userid")));
	                    				person.setName(json.getString("username"));
	                    				person.setAvatar(json.getString("userimg"));
	                    				person.setLoginName(BaseApplication.getInstance().getDefaultAccount().getLoginname());
	                    				contacts.add(person);
	                    			}
	                    			
	                    			//将成员写入数据库中
	                    			new SaveContactTask(contacts, groupId).execute();
	                    		}
	                    	} catch (JSONException e) {
	                    		e.printStackTrace();
	                    	}
	                    	
	                    }
	                },  
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	// Volley transport failures go to the shared handler; nothing is
	                    	// retried or stored.
	                    	StatusUtils.handleError(error, context);
	                    }
	                }
					);
			// Tagged with TAG, so all requests queued by this listener share one tag in the
			// application queue.
			BaseApplication.getInstance().addToRequestQueue(mRequest, TAG);
			
	}
	
	/**
	 * groupId is the group id passed from syncGroupMember, so stored members are tagged with
	 * usertype = group id.
	 */
	class SaveContactTask extends AsyncTask<Void, Void, Boolean> {

		/**群组id*/
		private long groupId;
		/**
		 * Built by the caller and mutated here: each contact gets usertype set before insertion.
		 */
		private List<Contact> contacts;

		/**
		 * Holds a list and a group id; the work runs off the main thread once execute is called.
		 */
		SaveContactTask(List<Contact> contacts, long groupId) {
			this.contacts = contacts;
			this.groupId = groupId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without an application or default account the task does nothing and still returns
			// true.
			if(BaseApplication.getInstance() != null){
				if(BaseApplication.getInstance().getDefaultAccount() != null){
					String loginName = BaseApplication.getInstance().getDefaultAccount().getLoginname();
					// An empty or null list skips the delete, so existing members of the group are
					// kept rather than cleared.
					if (contacts != null && contacts.size() > 0) {
						
						//删除某个群组的所有成员
						try {
							// Removes every contact of this login whose usertype equals the group
							// id, then inserts the new set, so the stored members match the latest
							// list.
							DeleteBuilder<Contact, Integer> deleteContactBuilder = dataHelper
									.getContactData().deleteBuilder();
							deleteContactBuilder.where().eq("loginName", loginName)
					                .and()
					                .eq("usertype", groupId);
							int result = deleteContactBuilder.delete();
							LogUtils.i("ContactData().deleteBuilder().delete():" + result);

							for (Contact contact : contacts) {
								// usertype carries the group id, which is how the delete above and
								// the ordering in getContactName tell groups apart.
								contact.setUsertype(groupId);
								dataHelper.getContactData().create(contact);

							}

						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
					
			// The result is true on every path, including caught SQLExceptions, and onPostExecute
			// ignores it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}

	}

	
}
