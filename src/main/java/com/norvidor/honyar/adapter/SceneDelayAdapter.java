/*
 * Feeds a wheel with evenly spaced numbers starting at min, the count being (max - min) /
 * spaceValue truncated. For example min 0, max 10 and space 0.5 give 20 items, "0.0" to "9.5".
 */
package com.norvidor.honyar.adapter;

import com.norvidor.honyar.view.WheelAdapter;

public class SceneDelayAdapter implements WheelAdapter {
    private float min, max, spaceValue;

    public SceneDelayAdapter(float min, float max, float spaceValue) {
        this.min = min;
        this.max = max;
        this.spaceValue = spaceValue;
    }
    @Override
    public int getItemsCount() {
        return (int)((max - min)/this.spaceValue);
    }

    @Override
    public String getItem(int index) {
        return min + index * spaceValue + "";
    }

    @Override
    public int getMaximumLength() {
        // Counts integer digits plus one for a minus sign, so min -5 and max 30 give 2 + 1 = 3,
        // and decimals are ignored.
        int max = Math.max(Math.abs((int) this.max), Math.abs((int) this.min));
        int maxLen = Integer.toString(max).length();
        if (this.min < 0) maxLen++;
        return maxLen;

    }
}
