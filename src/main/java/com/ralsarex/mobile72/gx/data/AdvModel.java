/*
 * Gson-mapped advertisement record: each SerializedName gives the JSON key, and the string fields
 * start as empty strings, so a response without a key leaves "" rather than null.
 */
package com.ralsarex.mobile72.gx.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 类名: AdvModel
 * 
 * 功能: 广告实体
 * 
 */
public class AdvModel extends BaseModel implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** 广告id */
    @SerializedName("id")
    public long id;

    /** 图片地址 */
    @SerializedName("pic_url")
    public String pic_url = "";

    /** 点击后访问地址 */
    @SerializedName("visit_url")
    public String visit_url = "";

    /** 描述 */
    @SerializedName("describe")
    public String describe = "";
}
