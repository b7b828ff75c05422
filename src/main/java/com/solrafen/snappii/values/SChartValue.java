package com.solrafen.snappii.values;

/**
 * The value of a chart: the image it was drawn to.
 */
public class SChartValue extends SValue {
    public SChartValue() {
    }

    /**
     * A new chart value, already flagged empty, with nothing else set.
     */
    public static SChartValue createEmpty() {
        SChartValue value = new SChartValue();
        value.setEmpty(true);
        return value;
    }
}
