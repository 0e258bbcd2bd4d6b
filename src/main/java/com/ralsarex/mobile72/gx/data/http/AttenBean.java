/*
 * Per-class attendance summary parsed from JSON: class and school identity, the day it refers to
 * and four counters. parseFromJson(JSONObject) copies each key through the matching setter, using
 * optString and optInt, so absent keys become empty strings and 0. The JSONArray overload walks
 * the array in order, parses each element with the single-object overload and collects the results
 * into a new list.
 */
package com.ralsarex.mobile72.gx.data.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤班级项信息
 * 
 */
public class AttenBean implements Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    public String className; // 班级名称 例如:一年一班
    
    public String classId; // 班级id
    
    public String schoolid; // 学校id
    
    public String schoolName; // 学校名称
    
    public String today; // 当前时间 例如:2010-10-25
    
    public int displayKqCount;// 出勤人数
    
    public int displayKqDx;// 迟到人数
    
    public int displayKqCD;// 缺席人数

    /**
     * Fourth counter with no inline note; parseFromJson fills it from the displayKqWDx key.
     */
    public int displayKqWDx;
    
    /**
     * getClassid and getClassId both read the single classId field, and setClassid and setClassId
     * both write it, so either spelling sees the other's writes.
     */
    public String getClassid()
    {
        return classId;
    }
    
    public String getClassName()
    {
        return className;
    }
    
    public String getSchoolName()
    {
        return schoolName;
    }
    
    public String getSchoolid()
    {
        return schoolid;
    }
    
    public void setSchoolid(String schoolid)
    {
        this.schoolid = schoolid;
    }
    
    public String getToday()
    {
        return today;
    }
    
    public int getDisplayKqCount()
    {
        return displayKqCount;
    }
    
    public int getDisplayKqCD()
    {
        return displayKqCD;
    }
    
    public void setClassid(String classid)
    {
        this.classId = classid;
    }
    
    public void setClassName(String className)
    {
        this.className = className;
    }
    
    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }
    
    public void setToday(String today)
    {
        this.today = today;
    }
    
    public void setDisplayKqCount(int displayKqCount)
    {
        this.displayKqCount = displayKqCount;
    }
    
    public void setDisplayKqCD(int displayKqCD)
    {
        this.displayKqCD = displayKqCD;
    }
    
    public String getClassId()
    {
        return classId;
    }
    
    public void setClassId(String classId)
    {
        this.classId = classId;
    }
    
    public int getDisplayKqDx()
    {
        return displayKqDx;
    }
    
    public void setDisplayKqDx(int displayKqDx)
    {
        this.displayKqDx = displayKqDx;
    }
    
    
    public int getDisplayKqWDx()
    {
        return displayKqWDx;
    }
    
    public void setDisplayKqWDx(int displayKqWDx)
    {
        this.displayKqWDx = displayKqWDx;
    }
    /**
     * JSON keys match the field names except schoolId, whose value lands in schoolid via
     * setSchoolid. Missing string keys give "" and missing int keys give 0, so a partial object
     * still yields a full bean.
     */
    public static AttenBean parseFromJson(JSONObject jsonObj)
    {
        AttenBean clazz = new AttenBean();
        clazz.setClassName(jsonObj.optString("className"));
        clazz.setClassid(jsonObj.optString("classId"));
        clazz.setSchoolName(jsonObj.optString("schoolName"));
        clazz.setSchoolid(jsonObj.optString("schoolId"));
        clazz.setToday(jsonObj.optString("today"));
        clazz.setDisplayKqCount(jsonObj.optInt("displayKqCount"));// 出勤
        clazz.setDisplayKqDx(jsonObj.optInt("displayKqDx"));// 迟到
        clazz.setDisplayKqCD(jsonObj.optInt("displayKqCD")); // 缺席
        clazz.setDisplayKqWDx(jsonObj.optInt("displayKqWDx"));
        return clazz;
    }
    
    /**
     * Returns an empty list, never null, when the array is null or has no elements. Otherwise the
     * output keeps the array order; for example, an array of two class objects yields a two-item
     * list with the first object first.
     */
    public static List<AttenBean> parseFromJson(JSONArray jsonArray)
    {
        List<AttenBean> clazzs = new ArrayList<AttenBean>();
        if (jsonArray != null && jsonArray.length() > 0)
        {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++)
            {
                AttenBean clazz = parseFromJson(jsonArray.optJSONObject(i));
                if (clazz != null)
                {
                    clazzs.add(clazz);
                }
            }
        }
        return clazzs;
    }
    
}
