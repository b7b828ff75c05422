/*
 * Edits an SValue as text. createView chooses number, multi-line or single-line input from the
 * control, and initInput copies the id, required flag, font and, for this class only, the
 * validations. Each user edit writes the text and empty flag into the held value, shows the first
 * failing validation's message as the field error, and passes the value to the listener when it
 * wants it. setValue stores the value and shows its text with setTextSilently.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.InputType;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.validation.Validation;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.util.Collections;
import java.util.List;

/**
 * View of a text or number input. What the user types goes into the value, which is then handed
 * to the view listener; a text that fails one of the input's validations shows its message.
 */
public class STextInputView extends SEditTextView implements SView<SValue>, SCanBeCleared {
    /**
     * The value edits are written into; while it is null, typing changes nothing.
     */
    private SValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * Empty until initInput sets it, so a view made another way finds no failing validation.
     */
    private List<Validation> validations = Collections.emptyList();

    public STextInputView(Context context, String theme) {
        super(context, theme);
    }

    public static STextInputView createView(Context context, TextInput control) {
        STextInputView view = new STextInputView(context, null);
        initInput(view, control);
        view.setHint(control.getPlaceHolder());
        // Number is tested first, so a number input that is also scrollable still gets numeric
        // input.
        if (DataType.NUMBER.equals(control.getDataType())) {
            view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (control.isScrollable()) {
            view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            // Neither a number nor scrollable: a single line of text.
            view.setSingleLine();
        }
        return view;
    }

    /**
     * Takes any SEditTextView so other edit-text views can share the setup; only an STextInputView
     * gets the validations.
     */
    static void initInput(SEditTextView view, FormInput control) {
        view.controlId = control.getControlId();
        view.setRequired(control.isRequired());
        view.setTypeface(StylingUtils.getTypeFaceOneOf(control.getCustomFontName()),
                StylingUtils.getStyleByName(control.getCustomFontStyle()));
        if (view instanceof STextInputView) {
            ((STextInputView) view).validations = control.getValidations();
        }
    }

    @Override
    protected void onUserTextChanged(String text) {
        if (value == null) {
            return;
        }
        value.setTextValue(text);
        // The empty flag follows the text, so deleting every character marks the value empty.
        value.setEmpty(text.isEmpty());
        // Empty text clears the error; validations run only on non-empty text.
        setError(text.isEmpty() ? null : getValidationMessage());
        // The listener decides through wantReceive whether it gets each change.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Message of the first validation the value fails, or null.
     */
    private String getValidationMessage() {
        for (Validation validation : validations) {
            ValidationResult result = validation.validate(value);
            // A non-zero status means a failure; the first failing validation in list order gives
            // the message.
            if (result.getStatus() != 0) {
                return String.valueOf(result.getMessage());
            }
        }
        return null;
    }

    @Override
    public void clear() {
        setText("");
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // A null or empty value shows as empty text, even if an empty value still holds text.
        setTextSilently(value != null && !value.isEmpty() ? value.getTextValue() : "");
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
        // A null listener becomes DUMMY, so onUserTextChanged never calls null.
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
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
