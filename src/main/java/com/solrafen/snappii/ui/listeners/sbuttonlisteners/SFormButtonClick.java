/*
 * Button action that opens a form on the current tab. The constructors hand the control, parent
 * form value, optional key and parent view to SFormButtonClickBase. execute calls
 * updateBoundsCount, then pushes the form value built by createFormValue onto the app's form
 * manager.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.view.View;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;

/**
 * Opens the control's form on the current tab.
 */
public class SFormButtonClick extends SFormButtonClickBase {

    public SFormButtonClick(Control control, SFormValue parentFormValue) {
        super(control, parentFormValue);
    }

    public SFormButtonClick(Control control, SFormValue parentFormValue, String key) {
        super(control, parentFormValue, key);
    }

    public SFormButtonClick(Control control, SFormValue parentFormValue, String key, View parentView) {
        super(control, parentFormValue, key, parentView);
    }

    @Override
    public void execute() {
        updateBoundsCount();
        SnappiiApplication.getFormManager().pushForm(createFormValue());
    }
}
