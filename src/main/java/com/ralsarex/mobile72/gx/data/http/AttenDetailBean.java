/*
 * Per-student attendance detail parsed from JSON: the student's identity, attendance state and
 * reason, sign-in and leave times, the leave record id and whether it is confirmed. parseFromJson
 * fills every field except isChecked through its setter, and the JSONArray overload applies it to
 * each element in order. isChecked is an in-memory selection flag: it starts false, no JSON key
 * sets it, and because it is not transient it is still included when the object is serialized.
 */
package com.ralsarex.mobile72.gx.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤学生明细信息
 * 
 */
public class AttenDetailBean implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    /** 0未确认，1已确认 */
    public static final int LEAVE_STS_WTCONFIRM = 0;
    
    /**
     * Pairs with LEAVE_STS_WTCONFIRM above. parseFromJson stores isConfirm as the raw optInt
     * value, so a response without the isConfirm key reads as 0, the unconfirmed value.
     */
    public static final int LEAVE_STS_CONFIRMED = 1;
    
    public String name; // 姓名
    
    public String studentId; // 学生id
    
    public String studentPic; // 头像地址
    
    public int state; // 考勤事由记录 (缺席,未知,事假,病假)
    
    public String reason; // 事由(状态)
    
    public String signTime; // 签到时间 只有用户状态是迟到,出勤才有时间 (yyyy-mm-dd hh:mm:ss)
    
    public String leaveTime; // 请假时间
    
    public String applyTime; // 请假提交时间 只有用户状态是病假,事假才有
    
    public String applyId; // 请假记录id
    
    public int isConfirm; // 0：未确认，1：已确认
    
    public String getName()
    {
        return name;
    }
    
    public String getStudentId()
    {
        return studentId;
    }
    
    /**
     * The avatar accessors use the StudentAcatar spelling but read and write the studentPic field,
     * which parseFromJson fills from the studentPic key.
     */
    public String getStudentAcatar()
    {
        return studentPic;
    }
    
    public int getState()
    {
        return state;
    }
    
    public String getReason()
    {
        return reason;
    }

    public String getSignTime()
    {
        return signTime;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setStudentId(String studentId)
    {
        this.studentId = studentId;
    }
    
    public void setStudentAcatar(String studentAcatar)
    {
        this.studentPic = studentAcatar;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public void setSignTime(String signTime)
    {
        this.signTime = signTime;
    }
    
    
    public String getLeaveTime()
    {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime)
    {
        this.leaveTime = leaveTime;
    }

    public String getApplyTime()
    {
        return applyTime;
    }

    public void setApplyTime(String applyTime)
    {
        this.applyTime = applyTime;
    }

    public String getApplyId()
    {
        return applyId;
    }

    public void setApplyId(String applyId)
    {
        this.applyId = applyId;
    }


    public int getIsConfirm()
    {
        return isConfirm;
    }

    public void setIsConfirm(int leaveState)
    {
        this.isConfirm = leaveState;
    }


    private boolean isChecked = false;
    
    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    /**
     * The name field comes from the studentName key; every other field's key matches its own name.
     * When keys are absent, state and isConfirm default to 0 and the strings to "".
     */
    public static AttenDetailBean parseFromJson(JSONObject jsonObj)
    {
        AttenDetailBean clazz = new AttenDetailBean();
        clazz.setName(jsonObj.optString("studentName"));
        clazz.setReason(jsonObj.optString("reason"));
        clazz.setSignTime(jsonObj.optString("signTime"));
        clazz.setState(jsonObj.optInt("state"));
        clazz.setStudentAcatar(jsonObj.optString("studentPic"));
        clazz.setStudentId(jsonObj.optString("studentId"));
        clazz.setLeaveTime(jsonObj.optString("leaveTime"));
        clazz.setApplyTime(jsonObj.optString("applyTime"));
        clazz.setApplyId(jsonObj.optString("applyId"));
        clazz.setIsConfirm(jsonObj.optInt("isConfirm"));
        return clazz;
    }
    
    /**
     * Null or empty input gives an empty list; otherwise the list holds one bean per array
     * position, in the same order.
     */
    public static List<AttenDetailBean> parseFromJson(JSONArray jsonArray)
    {
        List<AttenDetailBean> clazzs = new ArrayList<AttenDetailBean>();
        if (jsonArray != null && jsonArray.length() > 0)
        {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++)
            {
                AttenDetailBean clazz = parseFromJson(jsonArray.optJSONObject(i));
                if (clazz != null)
                {
                    clazzs.add(clazz);
                }
            }
        }
        return clazzs;
    }

}
