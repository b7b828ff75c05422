/*
 * Binds a check box to an SBooleanValue in two directions. setValue pushes the value's state into
 * the box without reporting it. A change the user makes is written into the same value object,
 * then sent to the SViewListener if it wants it and to the user input listener if one is set. The
 * settingValue flag keeps the two directions apart.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBooleanValue;

/**
 * View of a yes/no input: a check box whose state is the value's.
 */
public class SBooleanInputView extends AppCompatCheckBox implements SView<SBooleanValue>, SCanBeChanged,
        CompoundButton.OnCheckedChangeListener {
    private String controlId;
    private SBooleanValue value;
    /**
     * Starts as SViewListener.DUMMY, and setSViewListener turns null back into it, so
     * onCheckedChanged can call it without a null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;
    /**
     * True only during setValue's own setChecked call; the checked-change callback fires from
     * inside setChecked, so without this flag loading a value would be reported as a user change.
     */
    private boolean settingValue;

    public SBooleanInputView(Context context) {
        super(context);
        // The view is its own listener, so every state change goes through onCheckedChanged,
        // whether it comes from the user or from setValue.
        setOnCheckedChangeListener(this);
    }

    public static SBooleanInputView createView(Context context, BooleanInput control) {
        SBooleanInputView view = new SBooleanInputView(context);
        view.setControlId(control.getControlId());
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes made by setValue, and changes made before any value is bound, since there
        // is no value to write the state into.
        if (settingValue || value == null) {
            return;
        }
        // Changes the bound value object in place, so whoever passed it to setValue sees the new
        // state too.
        value.setChecked(isChecked);
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public SBooleanValue getValue() {
        return value;
    }

    @Override
    public void setValue(SBooleanValue value) {
        this.value = value;
        settingValue = true;
        // A null value shows as unchecked: setValue(null) leaves the box clear and getValue
        // returning null.
        setChecked(value != null && value.isChecked());
        settingValue = false;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
