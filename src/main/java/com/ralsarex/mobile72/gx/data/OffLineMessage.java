/*
 * Serializable holder for one OffLineImMessage with a private _id; only a getter is provided for
 * _id, so no method here changes it and it starts at 0.
 */
package com.ralsarex.mobile72.gx.data;

import java.io.Serializable;

/**
 * 注释：离线消息对象
 */
public class OffLineMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private int _id;
    
    public OffLineImMessage message;

    public int get_id() {
        return _id;
    }

    public OffLineImMessage getMessage() {
        return message;
    }

    public void setMessage(OffLineImMessage message) {
        this.message = message;
    }
}
