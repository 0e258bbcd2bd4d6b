/*
 * Serializable push payload with public fields; only messageType has an explicit SerializedName,
 * and Gson maps the others by their own field names.
 */
package com.ralsarex.mobile72.gx.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessageContentWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public String content;
    
    public String name;
    
    @SerializedName("messageType")
    public int messageType;
    
    public long id;
    
    public String title;
}
