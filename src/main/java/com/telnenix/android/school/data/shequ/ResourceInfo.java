package com.telnenix.android.school.data.shequ;

/**
 * 
 * ClassName: ResourceInfo <br/>
 * Function: 资源详情内容
 */
public class ResourceInfo {

	/**
	 * Separate from res_id below. Size, version and upload time are kept as text, so they need
	 * parsing before any numeric comparison.
	 */
	public long id;
	
	/**
	 * 资源ID
	 */
	public long res_id;
	
	/**
	 * 版本
	 */
	public String version;
	
	
	/**
	 * 指定年级
	 */
	public String grade;
	
	/**
	 * 指定学科
	 */
	public String subject;
	
	/**
	 * 描述
	 */
	public String res_info;
	
	/**
	 * 资源名称
	 */
	public String res_name;
	
	/**
	 * 资源格式
	 */
	public String res_type;
	
	/**
	 * 资源大小
	 */
	public String res_size;
	
	/**
	 * 远程url
	 */
	public String remote_res_url;
	
	/**
	 *上传时间
	 */
	public String upload_time;
	
	/**
	 * 查看次数
	 */
	public int view_count;
	
	/**
	 * 下载次数
	 */
	public int down_count;
}
