/*
 * Plain holder for a user's notice prompt: an account name, notice counts for parents and for
 * teachers kept as strings, and a message content and type. The fields are only set and read
 * through accessors, and nothing here parses JSON.
 */
package com.telnenix.android.school.data;

public class UserNoticeCount extends BaseData {

    /**
     * 用户数字提示消息
     */
    private static final long serialVersionUID = -6991593940619897996L;
    private String accountname;
    /**
     * Both counts are strings, so callers must parse them before any arithmetic.
     */
    private String msg_notice_bgdx_count;// 家长数字提示通知公告条数
    private String msg_notice_jshd_count;// 老师数字提示通知公告条数
    private String msg_content;// 内容
    private String msg_type;// 类型

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getMsg_notice_bgdx_count() {
        return msg_notice_bgdx_count;
    }

    public void setMsg_notice_bgdx_count(String msg_notice_bgdx_count) {
        this.msg_notice_bgdx_count = msg_notice_bgdx_count;
    }

    public String getMsg_notice_jshd_count() {
        return msg_notice_jshd_count;
    }

    public void setMsg_notice_jshd_count(String msg_notice_jshd_count) {
        this.msg_notice_jshd_count = msg_notice_jshd_count;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    /**
     * Defers to the parent's toString, so none of these fields appear in the output.
     */
    @Override
    public String toString() {

        return super.toString();
    }

}
