/*
 * Callback given the WheelView plus its old and new values.
 */
package com.norvidor.honyar.view;

public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
