package com.solrafen.snappii.config.controls;

/**
 * Several lines of the same inputs in a frame of the form.
 */
public class MultilineEntryInput extends AbstractTableInput {

    public MultilineEntryInput(SnappiiButton button) {
        // All table settings come from AbstractTableInput. This class adds none.
        super(button);
    }
}
