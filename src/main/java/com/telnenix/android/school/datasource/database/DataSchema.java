/*
 * Describes the app's local SQLite database as compile-time constants: a file name and version,
 * then one nested interface per table holding its name, its column names and ready-made CREATE and
 * DROP statements built by joining those names. Every table interface extends BaseColumns, so
 * every table gets an _id integer primary key autoincrement column, and every table ties its rows
 * to a user through an account_name text column. Two tables also carry trigger statements that
 * keep related rows consistent inside SQLite. A trigger can only be created after the table it is
 * attached to exists.
 */
package com.telnenix.android.school.datasource.database;

import android.provider.BaseColumns;

public interface DataSchema {
	String DATABASE_NAME = "school_gx.db ";
	int DATABASE_VERSION = 33;
	/**
	 * Prefix only: a table name must be appended, and the trailing space keeps the two apart, so
	 * DROP_TABLE + "sms" gives "drop table if exists sms".
	 */
	String DROP_TABLE = "drop table if exists ";
	
	public interface HistoryAccountTable extends BaseColumns {
		String TABLE_NAME = "historyaccounts";
		String ACCOUNT_NAME = "account_name";
		String CREATE_TABLE_SQL = ("CREATE TABLE " + TABLE_NAME + "("
				+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ACCOUNT_NAME + " TEXT"
				+ ");");
		/**
		 * Written as a literal instead of being built from TABLE_NAME, so renaming the table means
		 * editing this string too, or the drop would target the old name.
		 */
		String DROP_TABLE_SQL = "drop table if exists historyaccounts";
	}

	public interface JiaXiaoYuanNewsTable extends BaseColumns {
		String TABLE_NAME = "jia_xiao_yuan_news";
		String ACCOUNT_NAME = "account_name";
		String LAST_NEWS_ID = "last_news_id";
		String IS_READ = "is_read";
		/**
		 * account_name is required but nothing is unique here, so one account may have several
		 * rows. is_read is an INTEGER with no default, so a row inserted without it reads back as
		 * null.
		 */
		String CREATE_JIA_XIAO_YUAN_NEWS_TABLE_SQL = "create table "
                + TABLE_NAME
                + "("
                + _ID
                + " integer primary key autoincrement,"
                + ACCOUNT_NAME
                + " text not null,"
                + LAST_NEWS_ID
				+ " text,"
                + IS_READ
				+ " INTEGER"
                + ");";
		String DROP_JIA_XIAO_YUAN_NEWS_SQL = "drop table if exists " + TABLE_NAME;
	}
    
	public interface AccountTable extends BaseColumns {
		String TABLE_NAME = "account";

		String ACCOUNT_NAME = "account_name";
		String ACCOUNT_PASSWORD = "account_password";
		String XXT_ACCESS_TOKEN = "xxt_access_token";
		String SQ_ACCESS_TOKEN = "sq_access_token";
		String USER_ID = "user_id";
		String USER_NAME = "user_name";
		String USER_TYPE = "user_type";
		String IM_TOKEN = "im_token";
		String IS_DEFAULT = "flag_is_default";
		String LAST_LOGIN_DATE = "last_login_date";
		String TEL = "tel";
		String POINTDN = "pointsdn";
		String ISFIRST_LOGIN = "isfirstlogin";
        String ISCONVERTFIRST = "isconvertfirst";

        // 上次教师拉取班级的时间
		String LAST_SYNC_TEACHER_CLASS_DATE = "last_sync_teacher_class_date";
		// 班牌的当前班级id
		String CURRENT_CLASS_ID = "current_class_id";
		// 班牌的当前班级Name
		String CURRENT_CLASS_NAME = "current_class_name";
		//IM
		String IM_ID = "im_id";

		String SQ_ID = "shequ_id";
       //记住密码
		String REMEMBER="remember";

		// 上次家校通讯录同步的最新数据时间
		String LAST_SYNC_HOME_SMS_CONTACT = "last_sync_home_sms_contact";
		// 上次教职工通讯录同步的最新数据时间
		String LAST_SYNC_JOB_SMS_CONTACT = "last_sync_job_sms_contact";

		String CURRENT_SCHOOL_TYPE = "current_school_type";
		String CURRENT_MOBILE_ID = "current_mobile_id";

		/**
		 * The two values written to flag_is_default. The insert trigger below clears every row
		 * holding FLAG_IS_DEFAULT_ACCOUNT, so any other value would survive that reset.
		 */
		int FLAG_IS_DEFAULT_ACCOUNT = 1;
		int FLAG_NOT_DEFAULT_ACCOUNT = 0;
		/**
		 * unique (account_name) makes the account name the natural key. A plain insert of a name
		 * already present fails with a constraint error, so saving an existing account again needs
		 * an update or a conflict clause. Dates such as last_login_date and the sync marks are
		 * kept as integers.
		 */
		String CREATE_ACCOUNT_TABLE_SQL = "create table "
				+ TABLE_NAME + "("
				+ _ID
				+ " integer primary key autoincrement,"
				+ ACCOUNT_NAME
				+ " text not null,"
				+ ACCOUNT_PASSWORD
				+ " text,"
				+ XXT_ACCESS_TOKEN
				+ " text,"
				+ SQ_ACCESS_TOKEN
				+ " text,"
				+ USER_ID
				+ " integer,"
				+ USER_NAME
				+ " text,"
				+ USER_TYPE
				+ " integer,"
				+ IS_DEFAULT
				+ " integer,"
				+ LAST_LOGIN_DATE
				+ " integer,"
				+ CURRENT_CLASS_ID
				+ " integer,"
				+ CURRENT_CLASS_NAME
				+ " text,"
				+ CURRENT_SCHOOL_TYPE
				+ " integer,"
				+ CURRENT_MOBILE_ID
				+ " integer,"
				+ LAST_SYNC_TEACHER_CLASS_DATE
				+ " integer,"
				+ LAST_SYNC_HOME_SMS_CONTACT
				+ " integer,"
				+ LAST_SYNC_JOB_SMS_CONTACT
				+ " integer,"
                + SQ_ID
                + " integer,"
				+ REMEMBER
			    + " integer,"
			    + IM_TOKEN
			    + " text,"
			    + IM_ID
			    + " text,"
				+ TEL
				+ " text,"
				+ POINTDN
				+ " text,"
				+ ISFIRST_LOGIN
				+ " integer,"
                + ISCONVERTFIRST
                + " integer,"
				+ "unique (" + ACCOUNT_NAME
				+ ")"
				+ ");";
		/**
		 * Runs before every insert into account and sets flag_is_default to 0 on all rows that
		 * currently hold 1, so the row being inserted is the only one that can end up as default.
		 * With rows A=1 and B=0, inserting C with 1 leaves A=0, B=0, C=1. Inserting C with 0
		 * leaves no default at all. If the insert then fails on the unique name, SQLite aborts the
		 * statement, and the reset is undone with it.
		 */
		String CREATE_TRIGGER_ACCOUNT_INSERT = "create trigger " + TABLE_NAME+ "_insert"
				+ " before insert on " + TABLE_NAME
				+ " begin update " + TABLE_NAME
				+ " set " + IS_DEFAULT + " = " + FLAG_NOT_DEFAULT_ACCOUNT
				+ " where " + IS_DEFAULT + " = " + FLAG_IS_DEFAULT_ACCOUNT
				+ "; end;";
		String DROP_ACCOUNT_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface TeacherClassTable extends BaseColumns {
		String TABLE_NAME = "teacher_class";
		// 外键，对应AccountTable.ACCOUNT_NAME
		String ACCOUNT_NAME = "account_name";

		String CLASS_ID = "class_id";
		String CLASS_NAME = "class_name";

		/**
		 * No foreign-key clause is declared, so the link to account.account_name exists only by
		 * convention, and SQLite removes nothing here when an account is deleted. All three data
		 * columns are not null, so inserting a class without a name fails.
		 */
		String CREATE_TEACHER_CLASS_TABLE_SQL = "create table "
				+ TABLE_NAME + "("
				+ _ID
				+ " integer primary key autoincrement,"
				+ ACCOUNT_NAME
				+ " text not null,"
				+ CLASS_ID
				+ " integer not null,"
				+ CLASS_NAME
				+ " text not null"
				+ ");";
		String DROP_TEACHER_CLASS_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface ParentClassTable extends BaseColumns {
		String TABLE_NAME = "parent_class";
		String ACCOUNT_NAME = "account_name";

		String CHILD_ID = "id";
		String CHILD_NAME = "name";
		String CLASS_ID = "class_id";
		String SCHOOL_TYPE = "school_type";
		String MOBILE_ID = "mobile_id";
		String CLASS_NAME = "class_name";

		/**
		 * Unlike the teacher table, no column here is not null, so partial rows are accepted.
		 * CHILD_ID and CHILD_NAME map to the bare column names id and name.
		 */
		String CREATE_PARENT_CLASS_TABLE_SQL = "create table "
				+ TABLE_NAME + "("
				+ _ID
				+ " integer primary key autoincrement,"
				+ ACCOUNT_NAME
				+ " text,"
				+ CHILD_ID
				+ " integer,"
				+ CHILD_NAME
				+ " text,"
				+ CLASS_ID
				+ " integer,"
				+ SCHOOL_TYPE
				+ " integer,"
				+ MOBILE_ID
				+ " integer,"
				+ CLASS_NAME
				+ " text"
				+ ");";
		/**
		 * Despite its name, this drops the parent_class table.
		 */
		String DROP_CHILDREN_CLASS_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface ChildTable extends BaseColumns {
		String TABLE_NAME = "child";

		String ACCOUNT_NAME = "account_name";
		String NAME = "name";
		String DN = "dn";
		/**
		 * name is required next to account_name, while dn may be left null.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID + " integer primary key autoincrement,"
				+ ACCOUNT_NAME + " text not null," + NAME + " text not null,"+ DN  + " text " + ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface YnNoticeCountTable extends BaseColumns {
		String TABLE_NAME = "yn_notice_count";
		//当前用户的用户名
		String ACCOUNT_NAME = "account_name";
		String MSG_NOTICE_BGDX_COUNT = "msg_notice_bgdx_count"; // 班级告诉你
		String MSG_NOTICE_JXHD_COUNT = "msg_notice_jxhd_count"; // 教学活动
		String MSG_TYPE = "msg_type"; // 消息类型ID
		String MSG_CONTENT = "msg_content"; // 消息内容

		/**
		 * msg_content is created before msg_type, the reverse of the declaration order above.
		 * Reads by column name are unaffected, but positional cursor indexes follow the CREATE
		 * order.
		 */
		String CREATE_YN_NOTICE_COUNT_TABLE_SQL = "create table "
				+ TABLE_NAME + "("
				+ _ID
				+ " integer primary key autoincrement,"
				+ ACCOUNT_NAME
				+ " text not null,"
				+ MSG_NOTICE_BGDX_COUNT
				+ " INTEGER,"
				+ MSG_NOTICE_JXHD_COUNT
				+ " INTEGER,"
				+ MSG_CONTENT
				+ " text,"
				+ MSG_TYPE
				+ " text"
				+ ");";
		String DROP_YN_NOTICE_COUNT_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface SmsTable extends BaseColumns {

		String TABLE_NAME = "sms";
		String ACCOUNT_NAME = "account_name";

		String SMS_ID = "sms_id";
		String SMS_TYPE = "sms_type";
		String SMS_BOX_TYPE = "sms_box_type";
		String SMS_CONTENT = "sms_content";
		String SMS_TIMESTAMP = "sms_timestamp";
		String SMS_RECEIVER_NAME = "sms_receiver_name";

		String SMS_SENDER_ID = "sms_sender_id";
		String SMS_SENDER_NAME = "sms_sender_name";
		String SMS_STUDENT_ID = "sms_student_id";
		String SMS_MONTH = "sms_month";

		String SMS_FLAG_READ = "sms_flag_read";
		String SMS_FLAG_FAVORITE = "sms_flag_favorite";

        //成绩单
		String SMS_TIPS = "sms_tips";
		String SMS_TIPS_SCORE = "sms_tips_score";

		String FAV_TYPE = "fav_type";

        //配置老师
		String SEND_CLASS = "send_class";

		/**
		 * 所有的消息类型ID
		 */
		// 家长短信接收箱
		int TYPE_PA_INBOX = 7;
		// 家长短信收藏箱
		int TYPE_PA_FAVBOX = 8;

		// 华山接收箱
		int TYPE_HS_INBOX = 1;
		// 华山发送箱
		int TYPE_HS_OUTBOX = 2;
		// 华山收藏箱
		int TYPE_HS_FAVBOX = 3;

		// 教师短信接收箱
		int TYPE_JS_INBOX = 4;
		// 教师短信发送箱
		int TYPE_JS_OUTBOX = 5;
		// 教师短信收藏箱
		int TYPE_JS_FAVBOX = 6;

		// 信息的已读标志位
		int FLAG_READED = 1;
		/**
		 * Both flags use the value 1 but go in separate columns, sms_flag_read and
		 * sms_flag_favorite, so a message can be read and favorited on its own terms.
		 */
		int FLAG_FAVORITED = 1;

		/**
		 * The type codes declared above run from 1 to 8 and none is 0, so a type column that holds
		 * 0 or null matches no box. sms_timestamp and sms_month are text, so ordering by them
		 * compares strings, not numbers.
		 */
		String CREATE_SMS_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID + " integer primary key autoincrement,"
				+ ACCOUNT_NAME + " text not null," + SMS_ID + " integer," + SMS_TYPE + " integer," + SMS_BOX_TYPE
				+ " integer," + SMS_CONTENT + " text," + SMS_TIMESTAMP + " text," + SMS_RECEIVER_NAME + " text,"
				+ SMS_SENDER_ID + " integer," + SMS_SENDER_NAME + " text," + SMS_STUDENT_ID + " integer,"
				+ SMS_FLAG_READ + " INTEGER," + SMS_FLAG_FAVORITE + " INTEGER," + SMS_MONTH + " text," + SMS_TIPS
				+ " text," + SMS_TIPS_SCORE + " INTEGER," + FAV_TYPE + " text,"+ SEND_CLASS + " text"
				+ ");";
		String DROP_SMS_TABLE_SQL = "drop table if exists " + TABLE_NAME;

	}
	
	public interface PositionTable extends BaseColumns {

		String TABLE_NAME = "position";
		String ACCOUNT_NAME = "account_name";
		String DN = "dn";
		String LONGITUDE = "longitude";
		String LATITUDE = "latitude";
		String REPORTDATE = "reportdate";
		String REPORTTYPE = "reporttype";
		String ADDRESS = "address";

		/**
		 * dn is required next to account_name. Coordinates and the report date are stored as text,
		 * so numeric comparison or range queries on them need a cast.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID + " integer primary key autoincrement,"
				+ ACCOUNT_NAME + " text not null," + DN + " text not null," + LONGITUDE + " text," + LATITUDE + " text,"
				+ REPORTDATE + " text," + REPORTTYPE + " text," + ADDRESS + " text" + ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

	}

	public interface AlbumTable extends BaseColumns {
		String TABLE_NAME = "album";

		String ACCOUNT_NAME = "account_name";
		String CLASS_ID = "class_id";
		String ALBUM = "album";

		/**
		 * album is a BLOB, so SQLite keeps whatever bytes are written without structure, and no
		 * query can filter on their contents.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + CLASS_ID + " INTEGER," + ALBUM + " BLOB"
				+ ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface SmsContactGroupTable extends BaseColumns {
		String TABLE_NAME = "sms_contact_group";

		String ACCOUNT_NAME = "account_name";
		String ID = "id";
		String NAME = "name";
		String MEMBER_COUNT = "member_count";
		String CONTACT_TYPE = "contact_type";

		//家长
		int TYPE_HOME = 1;
		//教职工
		int TYPE_JOB = 2;

		/**
		 * id is the group's own identifier that sms_contact.group_id refers to, separate from the
		 * local _id. contact_type takes TYPE_HOME or TYPE_JOB.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
				+ " integer primary key autoincrement," + ACCOUNT_NAME
				+ " TEXT NOT NULL," + ID + " INTEGER," + NAME + " TEXT,"
				+ MEMBER_COUNT + " INTEGER," + CONTACT_TYPE + " integer"
				+ ");";

		/**
		 * After a group row is deleted, this removes every sms_contact row whose group_id equals
		 * the deleted row's id. Deleting group id 5 removes all contacts with group_id 5. The
		 * match uses only group_id, not account_name. sms_contact must exist when the trigger
		 * fires, or the delete fails.
		 */
		String CREATE_TRIGGER_GROUP_DELETE = "create trigger group_delete after delete on "
				+ TABLE_NAME
				+ " begin  delete from sms_contact where group_id=old.id; end;";

		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface SmsContactTable extends BaseColumns {
		String TABLE_NAME = "sms_contact";

		String ACCOUNT_NAME = "account_name";
		String GROUP_ID = "group_id";
		String ID = "id";
		String NAME = "name";
		String PROVINCE = "province";
		String TELPHONE = "telphone";

		/**
		 * 联系人的状态:
		 * 1=下载通讯录订制包
		 */
		String ORDER_STATE = "order_state";
		String ORDER_DESC = "order_desc";

		/**
		 * order_state is an integer code and order_desc its text. The group link is a plain
		 * integer with no constraint, so the cleanup is done only by the group_delete trigger.
		 */
		String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + GROUP_ID + " INTEGER," + ID + " INTEGER," + NAME
				+ " TEXT," + PROVINCE + " TEXT," + TELPHONE + " TEXT,"
				+ ORDER_STATE + " INTEGER," + ORDER_DESC + " TEXT" + ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface ClazzWorkContactGroupTable extends BaseColumns {
		String TABLE_NAME = "clazzwork_contact_group";

		String ACCOUNT_NAME = "account_name";			//老师账号
		String ID = "id";								//班级id
		String NAME = "name";							//组群名字
		String TYPE = "type";							//组群类型 如：班级：sys-class  讨论组：biz-group  待分配：biz-pending
		String DESC="desc";								//组群描述
		String ROLE="role";								//组群中用户角色
		String MEMBER_COUNT = "member_count";			//组群人员数量

		/**
		 * member_count is a stored number, not derived from clazzwork_contact, so it stays as
		 * written when the delete trigger below removes contacts.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
				+ " integer primary key autoincrement," + ACCOUNT_NAME
				+ " TEXT NOT NULL," + ID + " INTEGER," + NAME + " TEXT,"
				+ TYPE + " TEXT,"+ DESC + " TEXT,"+ ROLE + " INTEGER," + MEMBER_COUNT + " INTEGER" + ");";

		/**
		 * The same cascade as group_delete, for the class-work tables: deleting a group row
		 * removes the clazzwork_contact rows whose group_id equals its id, whatever their account.
		 */
		String CREATE_TRIGGER_GROUP_DELETE = "create trigger clgroup_delete after delete on "
				+ TABLE_NAME
				+ " begin  delete from clazzwork_contact where group_id=old.id; end;";

		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface ClazzWorkContactTable extends BaseColumns {
		String TABLE_NAME = "clazzwork_contact";

		String ACCOUNT_NAME = "account_name";			//老师账号
		String GROUP_ID = "group_id";					//班级id
		String ID = "id";								//用户id
		String REMOTEID = "remote_id";					//IM id
		String NAME = "name";							//联系人名字
		String HEAD_IMAGE = "head_image";				//联系人头像
		String TYPE = "type";							//联系人类型  老师：1   家长：2



		/**
		 * remote_id is stored as an integer, while type separates teacher and parent contacts as
		 * the codes noted above.
		 */
		String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + GROUP_ID + " INTEGER," + ID
				+ " INTEGER," + REMOTEID + " INTEGER," + NAME
				+ " TEXT," + HEAD_IMAGE + " TEXT," + TYPE + " INTEGER"
				+ ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface SchoolNewsTable extends BaseColumns{
		String TABLE_NAME = "schoolnews";
		String ACCOUNT_NAME = "account_name";
		String SCHOOL_NEWS = "school_news";
		/**
		 * school_news is a BLOB, so the stored bytes are opaque to SQLite. Rows are found only by
		 * account_name.
		 */
		String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + SCHOOL_NEWS + " BLOB"
				+ ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}

	public interface DiscussTable extends BaseColumns{
		String TABLE_NAME = "discuss";
		String ACCOUNT_NAME = "account_name";
		String CLASS_ID = "class_id";
		String DISCUSS = "discuss";
		String FORWARDED_DISCUSS = "forwarded_discuss";
		/**
		 * Two BLOB columns, discuss and forwarded_discuss, keyed by account and class id. Both are
		 * nullable, so a row may hold either one alone.
		 */
		String CREATE_TABLE_SQL = "create TABLE " + TABLE_NAME + "(" + _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNT_NAME
				+ " TEXT," + CLASS_ID + " INTEGER," + DISCUSS + " BLOB,"
				+ FORWARDED_DISCUSS + " BLOB"
				+ ");";
		String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	}
}
