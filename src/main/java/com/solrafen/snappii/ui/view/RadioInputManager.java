/*
 * Keeps radio buttons and their group values in one SFormValue consistent. Each SRadioInputValue
 * names its group by getGroupId, and the group's own value is stored in the form under that id.
 * onValueUpdated and updateGroupsValue copy a checked radio's text into its group value.
 * updateValues and updateValue go the other way and mark a radio checked only when its text equals
 * the group's text. updateRadioInputValue pushes checked flags into sibling radio views, and
 * enableRadioGroup derives a group's enabled flag from its radios.
 */
package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.form.ContainerView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class RadioInputManager {

    private SFormValue formValue;

    public RadioInputManager(SFormValue formValue) {
        this.formValue = formValue;
    }

    /**
     * Stores the new radio value first, so later lookups see it. Only a checked radio whose group
     * value exists changes anything else: the other radios of the group are unchecked in the form
     * and in their views, and the group takes the radio's text and is marked empty when that text
     * is empty. Returns the group value, or null when the form has no value under the group id.
     */
    public SValue onValueUpdated(SRadioInputValue value, Collection<SView> views) {
        formValue.addControlValue(value);

        SValue groupValue = formValue.getValueByControlId(value.getGroupId());
        if (groupValue != null && (value.isChecked())) {
            String groupId = value.getGroupId();
            String controlId = value.getControlId();
            updateRadioInputValue(formValue, views, groupId, controlId, false);
            groupValue.setTextValue(value.getTextValue());
            groupValue.setEmpty(value.getTextValue().isEmpty());

        }

        return groupValue;
    }

    /**
     * Sets the checked flag on every radio view of groupId except the one with controlId, writing
     * it into the form value and then into the view. A ContainerView gets the same arguments
     * through its own updateRadioInputValue.
     */
    public static void updateRadioInputValue(SFormValue formValue, Collection<SView> views, String groupId, String controlId, boolean checked) {
        for (SView view : views) {
            if (view instanceof SRadioInputView) {
                String radioControlId = view.getControlId();
                SValue value = formValue.getValueByControlId(radioControlId);
                if (!controlId.equals(radioControlId) && value instanceof SRadioInputValue) {
                    SRadioInputValue radioValue = (SRadioInputValue) value;
                    if (groupId.equals(radioValue.getGroupId())) {
                        radioValue.setChecked(checked);
                        view.setValue(radioValue);
                    }
                }
            } else if (view instanceof ContainerView) {
                ((ContainerView) view).updateRadioInputValue(groupId, controlId, checked);
            }
        }
    }

    public void enableRadioGroup(String groupId, List<SValue> values) {
        boolean enabled = isRadioGroupEnabled(groupId, values);

        SValue groupValue = formValue.getValueByControlId(groupId);

        if (groupValue != null) {
            groupValue.setEnabled(enabled);
        } else {
            Timber.e("Radio group value with id = " + groupId + " not found");
        }
    }


    /**
     * Returns true as soon as one radio of the group is both visible and enabled; the loop breaks
     * there. Values of other groups or other types leave the flag as it is, so an empty list or a
     * group with no radio gives false. Example: radio A hidden and radio B visible and enabled
     * give true on B.
     */
    public static boolean isRadioGroupEnabled(String groupId, List<SValue> values) {
        boolean enabled = false;
        for (SValue value : values) {
            if (value instanceof SRadioInputValue) {
                SRadioInputValue radioValue = (SRadioInputValue) value;
                if (groupId.equals(radioValue.getGroupId())) {
                    if (radioValue.isVisible() && radioValue.isEnabled()) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
            }

            if (enabled) {
                break;
            }
        }
        return enabled;
    }

    public List<Control> getAllRadioInputs(List<SnappiiPage> pages) {
        List<Control> radioControls = new ArrayList<>();
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (control instanceof RadioInput) {
                    radioControls.add(control);
                }
            }
        }

        return radioControls;
    }

    public void updateValues() {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue) {
                updateValue((SRadioInputValue)value);
            }
        }
    }

    public void updateValue(SRadioInputValue value) {
        SValue groupValue = formValue.getValueByControlId(value.getGroupId());
        // A missing or empty group value leaves the radio's checked flag as it is.
        if (groupValue != null && !groupValue.isEmpty()) {
            boolean checked = groupValue.getTextValue().equals(value.getTextValue());
            value.setChecked(checked);
        }
    }

    public void updateGroupsValue() {
        updateGroupsValue(formValue);
    }

    /**
     * When several radios of one group are checked, each one overwrites the group text in turn, so
     * the last one in getValues order wins.
     */
    public static void updateGroupsValue(SFormValue formValue) {
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue) {
                SRadioInputValue radioValue = (SRadioInputValue)value;
                if(radioValue.isChecked()) {
                    SValue groupValue = formValue.getValueByControlId(radioValue.getGroupId());
                    if (groupValue != null) {
                        groupValue.setTextValue(radioValue.getTextValue());
                        groupValue.setEmpty(radioValue.getTextValue().isEmpty());
                    }
                }
            }
        }
    }
}
