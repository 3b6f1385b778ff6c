/*
 * Computes each entry from min plus the index instead of storing a list.
 */
package com.norvidor.honyar.view;

/**
 * Wheel entries for the whole numbers from min to max, optionally formatted, e.g. "%02d" gives "07".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public String getItem(int index) {
		int value = mMin + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12 entries.
		return mMax - mMin + 1;
	}

	@Override
	public int getMaximumLength() {
		// Measures only the first and last entries; 0 to 59 with "%02d" gives 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
