package com.ralsarex.mobile72.gx.data;

/**
 * 数据变化监听器
 */
public interface DataChangedListener {

    /**
     * 数据变化监听
     * 
     * @param type 变化类型
     */
    void onDataChanged(int type);
}
