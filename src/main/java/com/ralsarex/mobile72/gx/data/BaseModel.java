/*
 * Shared base for record models: holds a numeric _id and prints only that value in toString.
 */
package com.ralsarex.mobile72.gx.data;

import java.io.Serializable;

/**
 * 类名: BaseModel 功能: 对应一条记录的实体
 */
public class BaseModel implements Serializable {

    public long _id;

    @Override
    public String toString() {
        return "BaseModel{" + "id='" + _id + '\'' + '}';
    }
}
