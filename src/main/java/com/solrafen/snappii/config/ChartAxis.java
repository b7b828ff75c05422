/*
 * Reads a chart axis from JSON: a title and an optional fixed minimum and maximum.
 */
package com.solrafen.snappii.config;

import com.google.gson.JsonObject;

/**
 * An axis of a chart: its title, and its range when fixed.
 */
public class ChartAxis {
    private String title;
    /**
     * The bounds are boxed so that a missing bound stays null, which means the range is not fixed.
     */
    private Double minValue;
    private Double maxValue;

    public static ChartAxis parseChartAxis(JsonObject json) {
        ChartAxis axis = new ChartAxis();
        if (json.has("title")) {
            axis.title = json.get("title").getAsString();
        }
        if (json.has("minValue")) {
            axis.minValue = json.get("minValue").getAsDouble();
        }
        if (json.has("maxValue")) {
            axis.maxValue = json.get("maxValue").getAsDouble();
        }
        return axis;
    }
}
