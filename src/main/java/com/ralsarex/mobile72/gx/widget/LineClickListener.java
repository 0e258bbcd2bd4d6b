package com.ralsarex.mobile72.gx.widget;

/**
 * Receives the control's x and y position and its index on a click.
 */
public interface LineClickListener
{

    /**
     *
     * @param tv_x 控件的x位置
     * @param tv_y 控件的y位置
     * @param mIndex 控件的下标
     */
    public void OnClick(float tv_x, float tv_y, int mIndex);
}
