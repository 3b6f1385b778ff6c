/*
 * Supplies string items by index, their count and a maximum length.
 */
package com.norvidor.honyar.view;

public interface WheelAdapter {
	String getItem(int index);
	int getItemsCount();
	int getMaximumLength();
}
