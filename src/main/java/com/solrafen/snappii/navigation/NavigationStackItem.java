package com.solrafen.snappii.navigation;

import android.os.Bundle;

import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

/**
 * A form on a tab's navigation stack: its values, why it was opened, the arguments it was opened
 * with and whether its result goes back to the form below.
 */
public class NavigationStackItem {
    /**
     * Not final, unlike the other fields, so the values can be swapped while the item stays on the
     * stack.
     */
    public SFormValue formValue;
    public final NavigationAction action;
    public final Bundle extras;
    public final boolean isForResult;
    /**
     * How the form was left when another was pushed over it.
     */
    public FormView.State formState;

    public NavigationStackItem(SFormValue formValue, NavigationAction action, Bundle extras, boolean isForResult) {
        this.formValue = formValue;
        this.action = action;
        this.extras = extras;
        this.isForResult = isForResult;
    }

    public void setState(FormView.State state) {
        this.formState = state;
    }
}
