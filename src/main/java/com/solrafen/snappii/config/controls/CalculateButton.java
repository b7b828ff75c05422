/*
 * Holds the ids of the calculated fields to recompute. The LinkedHashSet keeps insertion order and
 * drops duplicates, and the getter hands out the live set for filling.
 */
package com.solrafen.snappii.config.controls;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Recalculates the listed calculated fields.
 */
public class CalculateButton extends SnappiiButton {
    private Set<String> calculatedFieldsId = new LinkedHashSet<>();

    public CalculateButton() {
    }

    public CalculateButton(SnappiiButton button) {
        super(button);
    }

    public Set<String> getCalculatedFieldsId() {
        return calculatedFieldsId;
    }
}
