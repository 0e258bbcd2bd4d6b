/*
 * Gson-mapped app entry record whose SerializedName keys match the field names; downcount and
 * typeid arrive as strings, and every string field defaults to empty. It carries its own id
 * alongside the _id inherited from BaseModel.
 */
package com.ralsarex.mobile72.gx.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyAppModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @SerializedName("id")
    public long id;

    @SerializedName("pic1url")
    public String pic1url = "";

    @SerializedName("title")
    public String title = "";

    @SerializedName("content")
    public String content = "";

    @SerializedName("downcount")
    public String downcount = "";

    @SerializedName("typeid")
    public String typeid = "";
    
    @SerializedName("typename")
    public String typename = "";
}
