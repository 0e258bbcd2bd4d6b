/*
 * Plain field holder for one file entry: ids, name, URL, size and upload time as text.
 */
package com.telnenix.android.school.data.shequ;

/**
 * 磁盘接口返回后的对象
 */
public class DiskRet{

	public int file_id;

	public String file_name;

	public String file_url;

	public String file_size;

	public String upload_time;

	public int id;
}
