/*
 * One day's student attendance totals: a date string plus three counters. The counters default to
 * 0 and the date to null. The class only stores what its setters receive, with no parsing or
 * cross-checking between the counts.
 */
package com.ralsarex.mobile72.gx.data;

public class StudentAttenSum
{
    
    String date; // 日期 yyyy-MM-dd 格式的
    
    int stuCount = 0; // 考勤人数
    
    int askLeave = 0; // 事假
    
    int leave = 0; // 病假

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getStuCount()
    {
        return stuCount;
    }

    public void setStuCount(int stuCount)
    {
        this.stuCount = stuCount;
    }

    public int getAskLeave()
    {
        return askLeave;
    }

    public void setAskLeave(int askLeave)
    {
        this.askLeave = askLeave;
    }

    public int getLeave()
    {
        return leave;
    }

    public void setLeave(int leave)
    {
        this.leave = leave;
    }
}
