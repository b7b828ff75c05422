package com.solrafen.snappii.utils;

/**
 * The chart settings of the definition.
 */
public class ChartUtils {

    public enum ChartType {
        BAR, LINE, PIE;

        /**
         * Matches the name ignoring case; anything else draws bars.
         */
        public static ChartType fromString(String value) {
            // equalsIgnoreCase is false for null, so a null value also reaches the default instead
            // of throwing.
            for (ChartType type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return BAR;
        }
    }

    public enum ChartLegendPosition {
        NONE, TOP, BOTTOM, LEFT, RIGHT;

        /**
         * A null or unknown value hides the legend.
         */
        public static ChartLegendPosition fromString(String value) {
            for (ChartLegendPosition position : values()) {
                if (position.name().equalsIgnoreCase(value)) {
                    return position;
                }
            }
            return NONE;
        }
    }

    /**
     * Whether the chart shows a refresh button or refreshes itself ("auto").
     */
    public enum ChartRefresh {
        NONE, BUTTON, AUTO;

        /**
         * A null or unknown value means neither a button nor automatic refresh.
         */
        public static ChartRefresh fromString(String value) {
            for (ChartRefresh refresh : values()) {
                if (refresh.name().equalsIgnoreCase(value)) {
                    return refresh;
                }
            }
            return NONE;
        }
    }
}
