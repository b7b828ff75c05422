package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens a payment form under the key of the list it was opened from; the payment itself is made
 * by the form's submit.
 */
public class SPaymentFormButtonClick extends SFormButtonClick {

    /**
     * The context is not kept. Only the control, parent value and key reach the form.
     */
    public SPaymentFormButtonClick(Context context, Control control, SFormValue parentFormValue, String key) {
        super(control, parentFormValue, key);
    }
}
