/*
 * Holds one immutable sort key of a select and compares keys by field and resolved direction, so
 * that SelectDataQuery can compare and hash its list of them.
 */
package com.solrafen.snappii.database;

import java.io.Serializable;
import java.util.Objects;

/**
 * One sort key of a select: a field and its direction ("ASC" or "DESC").
 */
public class SortOption implements Serializable {
    private final String fieldId;
    private final String order;

    public SortOption(String fieldId, String order) {
        this.fieldId = fieldId;
        this.order = order;
    }

    public String getFieldId() {
        return fieldId;
    }

    /**
     * Any other order string, including null or "ASC", counts as ascending; case is ignored, so
     * "desc" is descending too.
     */
    public boolean isDescending() {
        return "DESC".equalsIgnoreCase(order);
    }

    /**
     * Compares the resolved direction, not the raw string, so ("name", "desc") equals ("name",
     * "DESC") and ("name", null) equals ("name", "ASC").
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SortOption)) return false;
        SortOption that = (SortOption) o;
        return Objects.equals(fieldId, that.fieldId) && isDescending() == that.isDescending();
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldId, isDescending());
    }
}
