/*
 * Maps each wheel index to a number by adding it to minValue. For 1 to 12 there are 12 items and
 * index 0 is "1". The maximum length counts a minus sign, so -10 to 5 gives 3.
 */
package com.jaldano.qianzibaixiu.ui.view;

/**
 * The whole numbers from min to max, both included; index 0 is min.
 */
public class NumericWheelAdapter implements WheelPickAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(minValue + index);
    }

    @Override
    public int getMaximumLength() {
        return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
    }
}
