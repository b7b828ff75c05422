package com.solrafen.snappii.utils;

/**
 * The values the definition uses for data-source submits and aggregates.
 */
public class DataSourceEnums {

    /**
     * Whether a submit adds a record or updates the one the form was filled from ("add",
     * "update"); anything else adds.
     */
    public enum SubmissionType {
        ADD("add"), UPDATE("update");

        private final String value;

        SubmissionType(String value) {
            this.value = value;
        }

        public static SubmissionType fromValue(String value) {
            // Null or unknown text gives ADD without throwing. "UPDATE" matches too, because case
            // is ignored.
            return UPDATE.value.equalsIgnoreCase(value) ? UPDATE : ADD;
        }
    }

    /**
     * Where a form takes its first values from: nowhere, or a record of its data source
     * ("dataSource").
     */
    public enum FillFormFrom {
        NONE("none"), DATA_SOURCE("dataSource");

        private final String value;

        FillFormFrom(String value) {
            this.value = value;
        }

        public static FillFormFrom fromValue(String value) {
            // Null or unknown text gives NONE. "datasource" matches because case is ignored.
            return DATA_SOURCE.value.equalsIgnoreCase(value) ? DATA_SOURCE : NONE;
        }
    }

    public enum AggregateFunctionType {
        /**
         * AggregateFunction.fromString matches these names against upper-cased definition text, so
         * renaming a constant changes which written functions are recognised.
         */
        NONE, SUM, AVG, MIN, MAX, COUNT, FIRST, LAST, CUSTOM
    }
}
