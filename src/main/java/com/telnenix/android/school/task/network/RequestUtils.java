/*
 * Builds the Bundle parameter sets that request tasks take in their constructors, mostly one
 * static factory per server request, plus a builder for outgoing message parameters. Every value
 * is stored as a String, so numbers go through String.valueOf, and a null object converted that
 * way becomes the text "null". Each call returns a fresh Bundle, and no state is shared between
 * calls. A few factories transform input first: the login password goes through Utilities.md5, and
 * new passwords go through SchoolApp's encrypt. All the paged mailbox queries funnel through
 * createParams.
 */
package com.telnenix.android.school.task.network;

import android.os.Bundle;

import com.telnenix.android.school.SchoolApp;
import com.telnenix.android.school.data.Sms;
import com.telnenix.android.school.utils.Utilities;

public class RequestUtils {

	/**
	 * The password passes through Utilities.md5 before it is stored, so the Bundle holds that
	 * result rather than the text as given. classId is converted to text.
	 */
	public static Bundle createLoginParams(String userName, String password,
			long classId, String deviceModel, String os,
			String token, String key, String userType) {
		Bundle params = new Bundle();
		params.putString("username", userName);
		params.putString("password",
				Utilities.md5(password));
		params.putString("classid", String.valueOf(classId));

		// for login
		params.putString("login_imei", token);
		params.putString("login_key", key);
		params.putString("phone_model", deviceModel);
		params.putString("phone_system", os);
		params.putString("user_type", userType);

		return params;
	}
	public static Bundle createLoginClazzWorkParams(String uid) {
		Bundle params = new Bundle();
		params.putString("userid", uid);
		return params;
	}

	/**
	 * The province value is a fixed literal added on every call, whatever the arguments. clazzId
	 * is sent under the groupid key.
	 */
	public static Bundle createGetGroupParams(String userId, String displayType, String clazzId){
		Bundle params = new Bundle();
		params.putString("userid", userId);
		params.putString("type", displayType);
		params.putString("groupid", clazzId);
		params.putString("province", "广西");
        return params;
	}
	/**
	 * Takes no arguments: type is always "2" and grouptype is always "1".
	 */
	public static Bundle createGetTeacherClassParams() {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(2));
		params.putString("grouptype", String.valueOf(1));
		return params;
	}

	/**
	 * schoolid is fixed at "0" here. createGetSmsContactSchoolParams below supplies a real school
	 * id and omits groupid.
	 */
	public static Bundle createGetSmsContactParams(int type, int groupType,
			long groupId) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		params.putString("grouptype", String.valueOf(groupType));
		params.putString("groupid", String.valueOf(groupId));
		params.putString("schoolid", String.valueOf(0));
		return params;
	}
	public static Bundle createGetSmsContactSchoolParams(int type, int schoolLevelId,
			String schoolId) {
		Bundle params = new Bundle();
		params.putString("type", String.valueOf(type));
		// The school level travels under the grouptype key, the same key the class variant uses
		// for its group type.
		params.putString("grouptype", String.valueOf(schoolLevelId));
		params.putString("schoolid", schoolId);
		return params;
	}

	/**
	 * Shared builder for paged mailbox queries. A null queryKey becomes an empty string, so
	 * keystring is always present. For example, createParams(2, m, 25, 100, null) gives query_type
	 * "2", page_size "25", msgid "100" and keystring "".
	 */
	public static Bundle createParams(int queryType, String month, int pageSize,
			long minMsgId, String queryKey) {
		Bundle params = new Bundle();
		params.putString("query_type",
				String.valueOf(queryType));
		params.putString("month", month);
		params.putString("page_size",
				String.valueOf(pageSize));
		params.putString("msgid",
				String.valueOf(minMsgId));
		params.putString("keystring", queryKey == null ? ""
				: queryKey);
		return params;
	}

	/**
	 * The inbox, outbox and favbox factories below all fix the page size at 25 and differ only in
	 * query type. Matching inbox, outbox and favbox variants produce identical Bundles, so the box
	 * itself is not encoded in these parameters.
	 */
	public static Bundle createJSInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(1, month,
				25, minMsgId, queryKey);
	}

	public static Bundle createHSInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(2, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSNoticeInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(3, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSCommentInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(4, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSGradeInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(5, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSHomeWrokInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(6, month,
				25, minMsgId, queryKey);
	}
	/**
	 * Query type 7 appears only on the inbox side; the outbox factories stop at 6 and the favbox
	 * ones at 2.
	 */
	public static Bundle createPingAnInboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(7, month,
				25, minMsgId, queryKey);
	}
	/**
	 * For equal arguments, this gives the same Bundle as createJSInboxParams.
	 */
	public static Bundle createJSOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(1, month,
				25, minMsgId, queryKey);
	}

	public static Bundle createHSOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(2, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSNoticeOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(3, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSCommentOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(4, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSGradeOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(5, month,
				25, minMsgId, queryKey);
	}
	public static Bundle createHSHomeWrokOutboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(6, month,
				25, minMsgId, queryKey);
	}
	
	public static Bundle createJSFavboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(1, month,
				25, minMsgId, queryKey);
	}

	public static Bundle createHSFavboxParams(String month, long minMsgId,
			String queryKey) {
		return createParams(2, month,
				25, minMsgId, queryKey);
	}
	/**
	 * Only username and a fixed msgtype of 11 are sent. The two-argument overload below adds the
	 * caller's type on top of the same two keys.
	 */
	public static Bundle createVCodeParams(String userName){
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		// 手机短信类型
		bundle.putString("msgtype", String.valueOf(11));
		return bundle;
	}
	public static Bundle createVCodeParams(String userName,int type){
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		// 手机短信类型
		bundle.putString("msgtype", String.valueOf(11));
		bundle.putString("type", String.valueOf(type));
		return bundle;
	}
	/**
	 * Its body is the same as createForgetPwdParams. The new password is stored only after
	 * SchoolApp's encrypt has processed it.
	 */
	public static Bundle createResetPwdParams(String userName,int userType,String dentifyCode,String password,int type){
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		bundle.putString("usertype", String.valueOf(userType));
		bundle.putString("dentify", dentifyCode);
		//发送加密后的新密码
		try {
			bundle.putString("newpassword", SchoolApp.getInstance().encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("type", String.valueOf(type));
		return bundle;
	}
	/**
	 * Builds the same five keys, with the same encryption and failure handling, as
	 * createResetPwdParams.
	 */
	public static Bundle createForgetPwdParams(String userName,int userType,String dentifyCode,String password,int type){
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		bundle.putString("usertype", String.valueOf(userType));
		bundle.putString("dentify", dentifyCode);
		//发送加密后的新密码
		try {
			bundle.putString("newpassword", SchoolApp.getInstance().encrypt(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("type", String.valueOf(type));
		return bundle;
	}
	/**
	 * Both values are stored exactly as passed in; this factory applies no hashing or encryption
	 * itself.
	 */
	public static Bundle createUpdatePwdParams(String oldPwd,String newPwd){
		Bundle bundle = new Bundle();
		bundle.putString("original_pwd", oldPwd);
		bundle.putString("new_pwd", newPwd);
		return bundle;
	}
	/**
	 * Copies a message's id, type, sender, content, timestamp and student id. Numeric getters are
	 * converted with String.valueOf, and a null sms throws a NullPointerException at the first
	 * getter.
	 */
	public static Bundle createFavoriteSmsParams(Sms sms) {
		Bundle params = new Bundle();
		params.putString("msg_id", String.valueOf(sms.getId()));
		params.putString("msg_type", String.valueOf(sms.getType()));

		params.putString("send_id", String.valueOf(sms.getSenderId()));
		params.putString("send_name", sms.getSender());
		params.putString("send_content", sms.getContent());
		params.putString("send_date", sms.getTimestamp());
		
	    params.putString("student_id", String.valueOf(sms.getStudentId()));

		return params;
	}

	public static Bundle createUnFavoriteSmsParams(long smsId) {
		Bundle params = new Bundle();
		params.putString("msg_id", String.valueOf(smsId));
		return params;
	}

	/**
	 * clazzId is sent as query_id and scope as type, while minId and pageSize go under msgid and
	 * page_size.
	 */
	public static Bundle createGetDiscussListParams(long clazzId, long minId,
			int pageSize, int scope) {
		Bundle params = new Bundle();
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("query_id", String.valueOf(clazzId));
		params.putString("type", String.valueOf(scope));
		return params;
	}

	public static Bundle createGetAlbumsParams(long classId, long minId,
			int pageSize) {
		Bundle params = new Bundle();
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		params.putString("clazz_id", String.valueOf(classId));
		return params;
	}

    /**
     * The album id goes under aid, and the class id under clazz_id.
     */
    public static Bundle createGetAlbumImagesParams(long clazzid, long albumId, long minId,
                                      int pageSize) {
        Bundle params = new Bundle();
        params.putString("aid", String.valueOf(albumId));
        params.putString("msgid", String.valueOf(minId));
        params.putString("page_size", String.valueOf(pageSize));
        params.putString("clazz_id", String.valueOf(clazzid));
        return params;
    }

	/**
	 * id is the photo and is sent as photo_id, while albumId goes under aid.
	 */
	public static Bundle createGetImageCommentsParams(long id, long albumId,
			long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("aid", String.valueOf(albumId));
		params.putString("photo_id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}

	/**
	 * origin carries the fixed literal a01, as the sendorigin key does in several factories below.
	 */
	public static Bundle createAddImageCommentParams(long imageId,
			String content, String username) {
		Bundle params = new Bundle();
		params.putString("photo_id", String.valueOf(imageId));
		params.putString("content", content);
		params.putString("username", username);
		params.putString("origin", "a01");
		return params;
	}

	public static Bundle createGetDiscussDetailParams(long id) {
		Bundle params = new Bundle();
		params.putString("discuss_id", String.valueOf(id));
		return params;
	}
	
	public static Bundle createGetDiscussComments(long id, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}
	/**
	 * ishid is sent under the forwardflag key, and sendorigin is the fixed a01 literal.
	 */
	public static Bundle createAddDiscussComment(long id, String comment, String username, long clazzId, int ishid) {
		Bundle params = new Bundle();
		params.putString("content", comment);
		params.putString("forwardflag", String.valueOf(ishid));
		params.putString("id", String.valueOf(id));
		params.putString("username", username);
		params.putString("clazz_id", String.valueOf(clazzId));
		params.putString("sendorigin", "a01");
		return params;
	}
	/**
	 * A null picPath becomes an empty string. forwardId goes under o_id, and userId under the
	 * username key.
	 */
	public static Bundle createWriteDiscussParams(String title, String content,
			long clazzId, String picPath, long forwardId, String userId) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("content", content);
		params.putString("clazz_id", String.valueOf(clazzId));
		params.putString("picpath", picPath == null ? "" : picPath);
		params.putString("o_id", String.valueOf(forwardId));
		params.putString("username", userId);
		params.putString("sendorigin", "a01");
		return params;
	}

	/**
	 * The image is referenced by its path string, not by its bytes.
	 */
	public static Bundle createUploadDiscussImageParams(String imagePath, long classId) {
		Bundle params = new Bundle();
		params.putString("fileupload", imagePath);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("sendorigin", "a01");
		return params;
	}
	//校园新闻查询
	public static Bundle createGetSchoolNewsParams(long userId, long clazzId, long minMsgId,
			int pageSize) {
		// The keys here start with capitals (User_id, Clazz_id), unlike most other factories.
		// minMsgId goes under news_id.
		Bundle params = new Bundle();
		params.putString("User_id", String.valueOf(userId));
		params.putString("Clazz_id", String.valueOf(clazzId));
		params.putString("news_id", String.valueOf(minMsgId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}
	//校园新闻详情
    public static Bundle createGetSchoolNewsDetailParams(long userId, long newsId) {
        // News_id is capitalised here, while the list query above uses lower-case news_id.
        Bundle params = new Bundle();
        params.putString("User_id", String.valueOf(userId));
        params.putString("News_id", String.valueOf(newsId));
        return params;
    }

	public static Bundle createAddAlbumParams(String albumName, long classId, String userName) {
		Bundle params = new Bundle();
		params.putString("username", userName);
		params.putString("clazz_id", String.valueOf(classId));
		params.putString("album_name", albumName);
		return params;
	}

	/**
	 * ======================================================
	 * 检查APK更新
	 * @param clientinfo
	 * @return
	 * ======================================================
	 */
	public static Bundle createCheckUpdateParams(String clientinfo) {
		Bundle params = new Bundle();
		params.putString("clientinfo", clientinfo);
		return params;
	}

	/**
	 * ======================================================
	 * 教务管理 - 课程表查询
	 * @param clazzId
	 * @param date
	 * @return
	 * ======================================================
	 */
	public static Bundle createGetSchoolTimeTableParams(long clazzId, String date) {
		// The date string is passed through as given, with no formatting or checking.
		Bundle params = new Bundle();
		params.putString("Clazz_id", String.valueOf(clazzId));
		params.putString("Date", date);
		return params;
	}
	/**
	 * create Params for getting netdisk list
	 * @param folder_id, file_id
	 * @return
	 */
	public static Bundle createGetNetDiskListParams(String folder_id, String file_id) {
		// Both ids are stored as given, so null values go into the Bundle unchanged.
		Bundle params = new Bundle();
		params.putString("folder_id", folder_id);
        params.putString("file_id", file_id);
		return params;
	}
	/**
	 * create Params for getting resources list
     * @param typeId, subjectId, tag, keyword, last_id
	 * @return
	 */
	public static Bundle createGetResourcesListParams(int typeId, String subjectId, int tag, String keyword, long last_id) {
		// keyword is stored as given, so a null stays null here. createParams, by contrast, maps a
		// null key to an empty string.
		Bundle params = new Bundle();
		params.putString("type_id", String.valueOf(typeId));
		params.putString("subject_id", subjectId);
        params.putString("tag", String.valueOf(tag));
        params.putString("keystring", keyword);
        params.putString("last_id", String.valueOf(last_id));
		return params;
	}
	/**
	 * create Params for getting resource info
	 * @param resId
	 * @return
	 */
	public static Bundle createGetResourcesInfoParams(long resId) {
		Bundle params = new Bundle();
		params.putString("res_id", String.valueOf(resId));
		return params;
	}

	/**
	 * 上传头像
	 *
	 */

	public static Bundle createUploadAvatarParams(String imgPath, String createuserid) {
		Bundle params = new Bundle();
		params.putString("fileupload", imgPath);
		params.putString("createuserid",createuserid);
		return params;
	}

	/**
	 * 上传图片
	 *
	 */
	public static Bundle createUploadPhotoParams(String imgPath, String albumId, String aid, String caption, String clazzid, String username){
		Bundle params = new Bundle();
		params.putString("fileupload", imgPath);
		params.putString("album_id", albumId);
		params.putString("aid", aid);
		// A space is appended to the caption, so "cat" is sent as "cat ", and a null caption
		// becomes "null ".
		params.putString("caption", caption+" ");
		params.putString("clazz_id", clazzid);
		params.putString("username", username);
		params.putString("sendorigin", "a01");
		return params;
	}

	/**
	 * 获取用户信息
	 *
	 */
	public static Bundle getUserInfo(String path){
		// Only builds a Bundle holding the path under the pic key.
		Bundle params = new Bundle();
		params.putString("pic", path);
		return params;
	}

	/**
	 * 作业批改 提示信息接口
	 * @param msgId
	 * @param score
	 * @return
	 */
	public static Bundle createHomeworkTipsParams(long msgId,float score) {
		// score is formatted by String.valueOf(float), so 90 is sent as "90.0" and 85.5 as "85.5".
		Bundle params = new Bundle();
		params.putString("msgid", String.valueOf(msgId));
		params.putString("score", String.valueOf(score));
		return params;
	}

	public static Bundle createUploadAttachmentParams(String path, String contentType) {
		Bundle params = new Bundle();
		params.putString("file",path);
		params.putString("contentType", contentType);
		return params;
	}

	public static Bundle getCardRecordParams(String userId,String studentName,String time){
		Bundle params=new Bundle();
		params.putString("userid",userId);
		params.putString("studentname",studentName);
		params.putString("time", time);
		return params;
	}
	/**
	 * Has the same keys and shape as createGetDiscussComments.
	 */
	public static Bundle createGetDiscussPraises(long id, long minId, int pageSize) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("msgid", String.valueOf(minId));
		params.putString("page_size", String.valueOf(pageSize));
		return params;
	}
	
	/**
	 * Both username and userid are sent, alongside the fixed a01 sendorigin.
	 */
	public static Bundle createAddDiscussPraise(long id, String username, long clazzId, String userid) {
		Bundle params = new Bundle();
		params.putString("id", String.valueOf(id));
		params.putString("username", username);
		params.putString("userid", userid);
		params.putString("clazz_id", String.valueOf(clazzId));
		params.putString("sendorigin", "a01");
		return params;
	}
	public static Bundle createGetClassTitle(long class_id) {
		Bundle params = new Bundle();
		params.putString("class_id", String.valueOf(class_id));
		return params;
	}
	public static Bundle createGetNearActivities(String affirmtime) {
		Bundle params = new Bundle();
		params.putString("affirmtime", affirmtime);
		return params;
	}

	public static Bundle createAffrimHomeWork(String id){
		Bundle params = new Bundle();
		// The id argument is sent under the parentdn key.
		params.putString("parentdn", id);
		return params;
	}

	//获取未确认的accountId集合
	public static Bundle createGetNoAffirmParent(String affirmtime){
		Bundle params = new Bundle();
		params.putString("affirmtime",affirmtime);
		return params;
	}

	public static Bundle createGetAffirmHomeWorkCount(String affirmtime){
		Bundle params = new Bundle();
		params.putString("affirmtime", affirmtime);
		return params;
	}
	public static Bundle createGetOtherAppParams(String roleScope, String cityCodes, String grades,String uId){
		Bundle params = new Bundle();
		params.putString("roleScope", roleScope);
		params.putString("cityCodes", cityCodes);
		params.putString("grades", grades);
		params.putString("uId", uId);
		return params;
	}
	public static Bundle createThirdAppVisit(int appId){
		Bundle params = new Bundle();
		params.putString("appid", String.valueOf(appId));
		return params;
	}
	/*****************************
	 * 推送 相关 Http 消息
	 **************************************************/
	public static Bundle createPushNewsParams(String month,
			String queryKey) {
		// page is always 1 and pageSize is always 25, so each call asks for the first page only.
		// month goes under time, and queryKey, which may be null, under keyValue.
		Bundle params = new Bundle();
		params.putString("page", String.valueOf(1));
		params.putString("pageSize", String.valueOf(25));
		params.putString("time", month);
		params.putString("keyValue", queryKey);
		return params;
	}

	/*
		考勤明细查询
		@param classId 班级id
		@param time 日期

	 */
	public static Bundle createGetAttendDetailParams(long classId, String time) {
		Bundle params = new Bundle();
		params.putString("time", time);
		params.putString("classid", String.valueOf(classId));
		return params;
	}

	/**
	 * create params for deleting photo in album
	 */

	public static Bundle createDelPhoneParams(long aid, long pid, String uid, long classid, String uname){
		// uname goes through String.valueOf, so a null is sent as "null", while a null uid is
		// stored as null.
		Bundle bdl = new Bundle();
		bdl.putString("aid", String.valueOf(aid));
		bdl.putString("pid", String.valueOf(pid));
		bdl.putString("uid",uid);
		bdl.putString("classid",String.valueOf(classid));
		bdl.putString("uname",String.valueOf(uname));
		return bdl;
	}

	/**
	 * create params to get user point
	 * @param userId
	 * @return
	 */

	public static Bundle createGetPointParams(String userId){
		Bundle bdl = new Bundle();
		bdl.putString("uid", userId);
		return bdl;
	}

	/**
	 * create params to use user point
	 * @param userId, phoneNumber, type, dentify
	 * @return
	 */

	public static Bundle createUsePointParams(String userId, String phoneNumber, int type, String dentify){
		Bundle bdl = new Bundle();
		bdl.putString("uid", userId);
		bdl.putString("phone", phoneNumber);
		bdl.putString("type", String.valueOf(type));
		bdl.putString("dentify", dentify);
		return bdl;
	}


	/**
	 * Returns a new Bundle with no keys.
	 */
	public static Bundle createCommonParams() {
		return new Bundle();
	}

	/**
	 * Fluent builder for outgoing message parameters. Every setter except setMsgTips returns this
	 * for chaining. build() reads the fields into a fresh Bundle each time, so one builder can be
	 * built more than once.
	 */
	public static class SendSmsBuilder {
		private int smsType;

		// 发送者用户Id
		private long senderId;

		private int sendMode;

		// 收件人用户ID串
		private String receiverIds;

		// 收件班级Id串
		private String receivedClassIds;

		private long replyedSmsId;

		// 定时发送时间串
		private String sendTime;

		// 短信内容
		private String content;
		/**
		 * This is the only field with a getter and a non-chaining setter, so it needs a separate
		 * call before build().
		 */
		private String msgTips;

		public SendSmsBuilder setSmsType(int smsType) {
			this.smsType = smsType;
			return this;
		}

		public SendSmsBuilder setSenderId(long senderId) {
			this.senderId = senderId;
			return this;
		}

		public SendSmsBuilder setSendMode(int sendMode) {
			this.sendMode = sendMode;
			return this;
		}

		public SendSmsBuilder setReceiverIds(String receiverIds) {
			this.receiverIds = receiverIds;
			return this;
		}

		public SendSmsBuilder setReceivedClassIds(String receivedClassIds) {
			this.receivedClassIds = receivedClassIds;
			return this;
		}

		public SendSmsBuilder setReplyedSmsId(long replyedSmsId) {
			this.replyedSmsId = replyedSmsId;
			return this;
		}

		public SendSmsBuilder setSendTime(String sendTime) {
			this.sendTime = sendTime;
			return this;
		}

		public SendSmsBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public String getMsgTips() {
			return msgTips;
		}

		public void setMsgTips(String msgTips) {
			this.msgTips = msgTips;
		}

		/**
		 * Unset numeric fields go out as "0". receivedClassIds and receiverIds pass through
		 * String.valueOf, so an unset one is sent as "null", while an unset sendTime, msgTips or
		 * content is stored as a null value. For example, calling only setContent("hi") gives
		 * msgtype "0", recivid "null" and sendtime null.
		 */
		public Bundle build() {
			Bundle params = new Bundle();
			params.putString("msgtype", String.valueOf(smsType));
			params.putString("sendid", String.valueOf(senderId));
			params.putString("sendmode", String.valueOf(sendMode));
			params.putString("recivclassid", String.valueOf(receivedClassIds));
			params.putString("recivid", String.valueOf(receiverIds));
			params.putString("msgid", String.valueOf(replyedSmsId));
			params.putString("sendtime", sendTime);

			params.putString("messagetips", msgTips);
			params.putString("messagecontent", content);
			return params;
		}
	}
}
