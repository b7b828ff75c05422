package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.controls.Control;

/**
 * The form that adds or edits one entry of a list input (such as the addresses of an address
 * input).
 */
public abstract class ListInputAddEditForm extends BaseDynamicUniversalForm {

    /**
     * The list input whose entry the form edits.
     */
    public abstract Control getListInputControl();
}
