/*
 * Builds the full-screen list of saved payment cards from which a card input picks. Each
 * getControl call returns a new AdvancedControl bound to the fixed CARDS_DATA_SOURCE_ID, and only
 * the id depends on the input.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The saved payment cards (data source -6) a card input picks from.
 */
public class AdvancedCardList implements DynamicControl {
    static final int CARDS_DATA_SOURCE_ID = -6;

    private final String controlId;

    /**
     * The config is not read; only the input's id is used. Example: input "pay" gives
     * "pay-card-list".
     */
    public AdvancedCardList(CardInput input, Config config) {
        this.controlId = input.getControlId() + "-card-list";
    }

    public String getControlId() {
        return controlId;
    }

    @Override
    public Control getControl(Config config) {
        SnappiiButton button = new SnappiiButton();
        button.setControlId(controlId);
        AdvancedControl list = new AdvancedControl(button);
        list.setDataSourceId(CARDS_DATA_SOURCE_ID);
        list.setControlType(ControlType.FULL_SCREEN);
        return list;
    }
}
