package com.telnenix.android.school.data;

/**
 * 处理时的进度状态
 * 
 * 
 */
public class ProgressData
{
}
