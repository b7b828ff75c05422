package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Recalculates the listed calculated fields.
 */
public class CalculateButton extends SnappiiButton {
    private List<String> calculatedFieldsId = new ArrayList<>();

    public CalculateButton() {
    }

    public CalculateButton(SnappiiButton button) {
        super(button);
    }

    public List<String> getCalculatedFieldsId() {
        return calculatedFieldsId;
    }
}
