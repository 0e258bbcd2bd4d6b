package com.ralsarex.mobile72.gx;

/**
 * Server settings of the gx screens. Every gx command is a form POST to the terminal URL,
 * dispatched there on its commandtype; the host is the app's one host setting.
 */
public class Consts {

    public static final String SERVER_BASE = "http://" + com.telnenix.android.school.Consts.host() + ":8081";

    public static final String SERVER_URL = SERVER_BASE + "/classSpace/module/terminal/terminal";

    public static final String SERVER_GET_TEACHER_CLASS = SERVER_URL;
    public static final String SERVER_GET_CLASS_DIM = SERVER_URL;
    public static final String SERVER_getLeaveList = SERVER_URL;
    public static final String SERVER_agreeLeave = SERVER_URL;
    public static final String SERVER_getStudentAttendanceByMonthNew = SERVER_URL;
    public static final String SERVER_delAttendanceNew = SERVER_URL;
    public static final String SERVER_getClassAttendanceByDateNew = SERVER_URL;
    public static final String SERVER_updateKQState = SERVER_URL;
    public static final String SERVER_GETUPDOWNTIME = SERVER_URL;
    public static final String SERVER_SETUPDOWNTIME = SERVER_URL;
    public static final String SERVER_getActivityList = SERVER_URL;
    public static final String SERVER_getParamForThird = SERVER_URL;
    public static final String SERVER_ShareLog = SERVER_URL;

    /** Avatar URL prefixes: the raw user or group id is appended. */
    public static final String HOST_AVATAR = SERVER_BASE + "/classSpace/upload/header/small/";
    public static final String HOST_GROUP_AVATAR = SERVER_BASE + "/classSpace/upload/group/";

    /** IM id prefixes: APP_ID + userId is a single-chat peer, APP_ID0 + groupId a group. */
    public static final String APP_ID = "u72_";
    public static final String APP_ID0 = "g72_";
}
