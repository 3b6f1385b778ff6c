/*
 * Callbacks marking when a WheelView's scrolling starts and finishes.
 */
package com.norvidor.honyar.view;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
