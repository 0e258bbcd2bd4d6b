/*
 * Holds unread message counts by category and fills them from JSON according to the user type.
 * Type 1 reads the leave-message and teacher-interaction counts. Type 3 reads five parent
 * categories and replaces homemsg_count with their sum. Any other type reads homemsg_count only.
 * The reads are strict, so a missing key for the chosen type throws JSONException. Fields that are
 * not read stay 0.
 */
package com.telnenix.android.school.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读短信提醒数量--老师
 * 
 * 
 */
public class SmsCount extends BaseData {

    private static final long serialVersionUID = 9209292895527566712L;

    private int homemsg_count; // 家长留言 --老师 班主任

    private int jobmsg_count; // 教师互动--班主任

    private int safemsg_count; // 安全提醒--家长

    private int notice_count; // 公告通知 --家长

    private int homework_count;// 作业--家长

    private int score_count; // 成绩提示--家长

    public int getHomemsg_count() {
        return homemsg_count;
    }

    public void setHomemsg_count(int homemsg_count) {
        this.homemsg_count = homemsg_count;
    }

    public int getJobmsg_count() {
        return jobmsg_count;
    }

    public void setJobmsg_count(int jobmsg_count) {
        this.jobmsg_count = jobmsg_count;
    }

    public int getSafemsg_count() {
        return safemsg_count;
    }

    public void setSafemsg_count(int safemsg_count) {
        this.safemsg_count = safemsg_count;
    }

    public int getNotice_count() {
        return notice_count;
    }

    public void setNotice_count(int notice_count) {
        this.notice_count = notice_count;
    }

    public int getHomework_count() {
        return homework_count;
    }

    public void setHomework_count(int homework_count) {
        this.homework_count = homework_count;
    }

    public int getScore_count() {
        return score_count;
    }

    public void setScore_count(int score_count) {
        this.score_count = score_count;
    }

    public int getRemark_count() {
        return remark_count;
    }

    public void setRemark_count(int remark_count) {
        this.remark_count = remark_count;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Declared after the accessors, and filled only for user type 3.
     */
    private int remark_count; // 评语 --家长

    public static SmsCount fromJsonObject(int usertype, JSONObject jsonObject)
            throws JSONException {
        SmsCount smsCount = new SmsCount();
        // This key is read for every user type, so it must be present even for type 3, where the
        // value is overwritten.
        smsCount.homemsg_count = jsonObject.getInt("homemsg_count");
        if (usertype == 1) {
            smsCount.jobmsg_count = jsonObject.getInt("jobmsg_count");
        } else if (usertype == 3) {
            smsCount.safemsg_count = jsonObject.getInt("safemsg_count");
            smsCount.notice_count = jsonObject.getInt("notice_count");
            smsCount.homework_count = jsonObject.getInt("homework_count");
            smsCount.score_count = jsonObject.getInt("score_count");
            smsCount.remark_count = jsonObject.getInt("remark_count");
            // For example, safemsg 1, notice 2, homework 0, score 3 and remark 1 give
            // homemsg_count 7, and the value read from the JSON is discarded.
            smsCount.homemsg_count = smsCount.safemsg_count
                    + smsCount.notice_count + smsCount.homework_count
                    + smsCount.score_count + smsCount.remark_count;
        }
        return smsCount;
    }

    /**
     * One public field per category for changes in counts. Nothing in this file fills or reads it.
     */
    public static class SmsCountDelta {
        public int homemsg_delta;
        public int homework_delta;
        public int jobmsg_delta;
        public int notice_delta;
        public int remark_delta;
        public int safemsg_delta;
        public int score_delta;
    }

}
