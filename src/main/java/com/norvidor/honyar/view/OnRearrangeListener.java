/*
 * Callback reporting an item moved from oldIndex to newIndex.
 */
package com.norvidor.honyar.view;

public interface OnRearrangeListener {
    public void onRearrange(int oldIndex, int newIndex);
}
