/*
 * Supplies wheel items as strings by index, plus their count and maximum length.
 */
package com.ralsarex.mobile72.gx.widget;

public interface WheelAdapter {

	String getItem(int index);
	
	int getItemsCount();
	
	int getMaximumLength();
}
