/*
 * Binds one radio button to an SRadioInputValue. A check change by the user writes the checked
 * flag into the value and notifies the view listener and the user-input listener, while setValue
 * moves the value's state onto the button without reporting it as a change.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SRadioInputValue;

/**
 * View of one radio of a group. Checking it checks its value; the container then unchecks the
 * group's other radios through RadioInputManager.
 */
public class SRadioInputView extends AppCompatRadioButton implements SView<SRadioInputValue>, SCanBeChanged,
        CompoundButton.OnCheckedChangeListener {
    private String controlId;
    private SRadioInputValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;
    /**
     * True only while setValue calls setChecked, so the callback that call fires is not taken as
     * user input.
     */
    private boolean settingValue;

    public SRadioInputView(Context context) {
        super(context);
        setOnCheckedChangeListener(this);
    }

    public static SRadioInputView createView(Context context, RadioInput control) {
        SRadioInputView view = new SRadioInputView(context);
        view.setControlId(control.getControlId());
        // The label is the control's title, or its value when the title is null or empty.
        view.setText(control.getTitle() != null && !control.getTitle().isEmpty() ? control.getTitle() : control.getValue());
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores changes made by setValue and any change before a value is bound.
        if (settingValue || value == null) {
            return;
        }
        // The value is changed in place and then passed on.
        value.setChecked(isChecked);
        // The view listener gets the change only when it wants changes; the user-input listener,
        // if set, always does.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public SRadioInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(SRadioInputValue value) {
        this.value = value;
        settingValue = true;
        // A null value shows unchecked.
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
