/*
 * Holds a secure-message notice. The count is kept as a string, alongside mobile, title, message
 * and notify content. Only the count has a getter, so the other four fields can be set but not
 * read here.
 */
package com.telnenix.android.school.data;

/**
 * 用户安全消息数字提示
 */
public class UserSecureCount extends BaseData {

    private static final long serialVersionUID = -4390137164126071875L;

    /**
     * A string, not a number; callers that compare or add counts must parse it and handle empty or
     * non-numeric text.
     */
    private String msg_notice_count;// 安全消息条数
    private String mobile;
    private String title;
    private String message;
    private String notify_content;

    public String getMsg_notice_count() {
        return msg_notice_count;
    }

    public void setMsg_notice_count(String msg_notice_count) {
        this.msg_notice_count = msg_notice_count;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotify_content(String notify_content) {
        this.notify_content = notify_content;
    }
}
