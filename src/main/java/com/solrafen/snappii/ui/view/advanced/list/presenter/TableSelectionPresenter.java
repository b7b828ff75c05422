package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.values.STableSelectionValue;

/**
 * A list whose checked rows make the value of a table selection input.
 */
public interface TableSelectionPresenter extends AdvancedListPresenter {
    void setValue(STableSelectionValue value);

    /**
     * The value that holds the checked rows.
     */
    STableSelectionValue getValue();
}
