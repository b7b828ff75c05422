/*
 * Wraps the card list in a plain button. Each getControl call builds a new button around a newly
 * built list.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The button that opens the card list of a card input.
 */
public class AdvancedCardListWrapper implements DynamicControl {
    private final String controlId;
    private final AdvancedCardList list;

    /**
     * The input is not read, because the id comes from the list alone. Example: "pay-card-list"
     * becomes "pay-card-list-wrapper".
     */
    public AdvancedCardListWrapper(CardInput input, AdvancedCardList list) {
        this.controlId = list.getControlId() + "-wrapper";
        this.list = list;
    }

    public String getControlId() {
        return controlId;
    }

    @Override
    public Control getControl(Config config) {
        SnappiiButton button = new SnappiiButton();
        button.setControlId(controlId);
        button.setControl(list.getControl(config));
        return button;
    }
}
