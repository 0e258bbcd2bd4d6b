/*
 * Holds a user's account record as it is stored in a local database row, together with parent and
 * teacher class arrays that are attached separately. fromCursor is the only code here that reads
 * storage. It copies named columns through CursorHelper onto the fields and leaves both class
 * arrays null; those arrays are set only through setParentClass and setTeacherClass. toString
 * writes out every scalar field and then, for each class array that is present, a bracketed,
 * comma-separated list. Everything else is plain getters and setters over the same fields.
 */
package com.telnenix.android.school.data;

import android.database.Cursor;

import com.telnenix.android.school.data.utils.CursorHelper;

public class Account extends BaseData {
    /**
     * Fixed value, so Java serialization treats a serialized Account as compatible as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -2245077908630633334L;
    private String accountName;
    private String accountPassword;
    private long userId;
    private String userName;
    private int userType;
    /**
     * fromCursor fills this from the current_class_name column, so it holds a single current
     * class, not one of the arrays below.
     */
    private String className;
    /**
     * fromCursor fills this from current_class_id; it pairs with className.
     */
    private long classId;
    private int schooltype;
    /**
     * Read with getInt from current_mobile_id, so the stored value has to fit in an int.
     */
    private int mobileid;
    private String xxtAccessToken;
    private String sqAccessToken;
    private long lastLoginTime;
    private long lastSyncTeacherClass;
    /**
     * fromCursor never fills this or teacherClass. Both stay null until their setters run, and
     * toString leaves out their sections while they are null.
     */
    private ParentClass[] parentClass;
    private TeacherClass[] teacherClass;
    // 最后同步家校短信联系人数据时间
    private long lastSyncHomeSmsContact;
    // 最后同步工作消息联系人数据时间
    private long lastSyncJobSmsContact;
    private String imAccessToken;
    private long imId;
    private String tel;
    /**
     * Read with getInt from the remember column and kept as an int, not a boolean.
     */
    private int remember;
    private int isfirstlogin;
    private int isconvertfirst;
    private String pointsdn;

    public int getIsfirstlogin() {
        return isfirstlogin;
    }

    public void setIsfirstlogin(int isfirstlogin) {
        this.isfirstlogin = isfirstlogin;
    }

    public int getIsconvertfirst() {
        return isconvertfirst;
    }

    public void setIsconvertfirst(int isconvertfirst) {
        this.isconvertfirst = isconvertfirst;
    }

    public String getPointsdn() {
        return pointsdn;
    }

    public void setPointsdn(String pointsdn) {
        this.pointsdn = pointsdn;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public long getImId() {
        return imId;
    }

    public void setImId(long imId) {
        this.imId = imId;
    }

    public String getImAccessToken() {
        return imAccessToken;
    }

    public void setImAccessToken(String imAccessToken) {
        this.imAccessToken = imAccessToken;
    }


    public int getRemember() {
        return remember;
    }

    public void setRemember(int remember) {
        this.remember = remember;
    }

    /**
     * Builds an Account from the row the cursor currently points at. Each field is fetched by a
     * fixed column name through CursorHelper, so renaming a table column means changing the
     * matching string here. The two class arrays are not read from the row.
     */
    public static Account fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        Account accountMeta = new Account();
        accountMeta.accountName = helper.getString("account_name");
        accountMeta.accountPassword = helper.getString("account_password");
        accountMeta.userId = helper.getLong("user_id");
        accountMeta.userName = helper.getString("user_name");
        accountMeta.userType = helper.getInt("user_type");
        accountMeta.xxtAccessToken = helper.getString("xxt_access_token");
        accountMeta.sqAccessToken = helper.getString("sq_access_token");
        // The stored columns carry a current_ prefix, while the fields are just classId,
        // className, schooltype and mobileid.
        accountMeta.classId = helper.getLong("current_class_id");
        accountMeta.className = helper.getString("current_class_name");
        accountMeta.schooltype = helper.getInt("current_school_type");
        accountMeta.mobileid = helper.getInt("current_mobile_id");
        // The column is last_login_date, but the field is a long named lastLoginTime.
        accountMeta.lastLoginTime = helper.getLong("last_login_date");
        accountMeta.lastSyncTeacherClass = helper.getLong("last_sync_teacher_class_date");
        accountMeta.lastSyncHomeSmsContact = helper.getLong("last_sync_home_sms_contact");
        accountMeta.lastSyncJobSmsContact = helper.getLong("last_sync_job_sms_contact");
        accountMeta.remember = helper.getInt("remember");
        accountMeta.imAccessToken = helper.getString("im_token");
        accountMeta.imId = helper.getLong("im_id");
        accountMeta.tel = helper.getString("tel");
        accountMeta.isconvertfirst = helper.getInt("isconvertfirst");
        accountMeta.isfirstlogin = helper.getInt("isfirstlogin");
        accountMeta.pointsdn = helper.getString("pointsdn");
        return accountMeta;
    }

    @Override
    public String toString() {
        // Builds "label:value " pairs, each followed by one space. For example, userId 5 comes out
        // as "id:5 " and a null userName as "name:null ", because StringBuilder appends null as
        // that text.
        StringBuilder sb = new StringBuilder();
        sb.append("accountName:").append(accountName).append(" ");
        sb.append("accountPassword:").append(accountPassword).append(" ");
        sb.append("id:").append(userId).append(" ");
        sb.append("name:").append(userName).append(" ");
        sb.append("type:").append(userType).append(" ");
        sb.append("className:").append(className).append(" ");
        sb.append("classId:").append(classId).append(" ");
        sb.append("schooltype:").append(schooltype).append(" ");
        sb.append("mobileid:").append(mobileid).append(" ");
        sb.append("xxtAccessToken").append(xxtAccessToken).append(" ");
        sb.append("sqAccessToken").append(sqAccessToken).append(" ");
        sb.append("lastLoginTime:").append(lastLoginTime).append(" ");
        sb.append("lastSyncTeacherClass:").append(lastSyncTeacherClass).append(" ");
        sb.append("lastSyncHomeSmsContact:").append(lastSyncHomeSmsContact).append(" ");
        sb.append("lastSyncJobSmsContact:").append(lastSyncJobSmsContact).append(" ");
        // Only present arrays are printed. Two elements print as parentClass:[{a},{b}], where a
        // and b are the elements' own toString, and an empty array prints as parentClass:[]. The
        // first flag puts commas between elements only. Any null element would fail at its
        // toString call.
        if (parentClass != null) {
            sb.append("parentClass:[");
            boolean first = true;
            for (ParentClass pc : parentClass) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append("{").append(pc.toString()).append("}");
            }
            sb.append("]");
        }
        // Works the same way as the parentClass block above and is appended directly after it.
        if (teacherClass != null) {
            sb.append("teacherClass:[");
            boolean first = true;
            for (TeacherClass tc : teacherClass) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append("{").append(tc.toString()).append("}");
            }
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Leaves every field at its Java default (null for references, 0 for numbers) until a setter
     * or fromCursor assigns it.
     */
    public Account() {
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long id) {
        this.userId = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String name) {
        this.userName = name;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int type) {
        this.userType = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public int getSchooltype() {
        return schooltype;
    }

    public void setSchooltype(int schooltype) {
        this.schooltype = schooltype;
    }

    public int getMobileid() {
        return mobileid;
    }

    public void setMobileid(int mobileid) {
        this.mobileid = mobileid;
    }

    public String getXxtAccessToken() {
        return xxtAccessToken;
    }

    public void setXxtAccessToken(String accessToken) {
        this.xxtAccessToken = accessToken;
    }

    public String getSqAccessToken() {
        return sqAccessToken;
    }

    public void setSqAccessToken(String sqAccessToken) {
        this.sqAccessToken = sqAccessToken;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public ParentClass[] getParentClass() {
        return parentClass;
    }

    public void setParentClass(ParentClass[] parentClass) {
        this.parentClass = parentClass;
    }

    public TeacherClass[] getTeacherClass() {
        return teacherClass;
    }

    public void setTeacherClass(TeacherClass[] teacherClass) {
        this.teacherClass = teacherClass;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public long getLastSyncTeacherClass() {
        return lastSyncTeacherClass;
    }

    public void setLastSyncTeacherClass(long lastSyncTeacherClass) {
        this.lastSyncTeacherClass = lastSyncTeacherClass;
    }

    public long getLastSyncHomeSmsContact() {
        return lastSyncHomeSmsContact;
    }

    public void setLastSyncHomeSmsContact(long lastSyncHomeSmsContact) {
        this.lastSyncHomeSmsContact = lastSyncHomeSmsContact;
    }

    public long getLastSyncJobSmsContact() {
        return lastSyncJobSmsContact;
    }

    public void setLastSyncJobSmsContact(long lastSyncJobSmsContact) {
        this.lastSyncJobSmsContact = lastSyncJobSmsContact;
    }


}
