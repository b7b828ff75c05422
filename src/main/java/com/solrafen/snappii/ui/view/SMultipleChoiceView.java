/*
 * Lets the user edit a list value through a dialog instead of typing. A tap on the non-focusable
 * text field builds a single- or multi-choice AlertDialog from the control's choices, and onChosen
 * writes the result into the SListValue, refreshes the text and notifies the view listener and the
 * user-input listener. clear goes through the same path with no items.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SListValue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * View of a choice list: shows the chosen items; a tap opens the list's choices, one to pick or
 * several to check, as the list's selection type says.
 */
public class SMultipleChoiceView extends SEditTextView implements SView<SListValue>, SCanBeCleared, View.OnClickListener {
    private final MultipleChoiceList control;
    private SListValue value;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;

    public SMultipleChoiceView(Context context, MultipleChoiceList control) {
        super(context, null);
        this.control = control;
        // Not focusable, so a tap reaches onClick instead of bringing up the keyboard.
        setFocusable(false);
        setOnClickListener(this);
    }

    public static SMultipleChoiceView createView(Context context, MultipleChoiceList control) {
        SMultipleChoiceView view = new SMultipleChoiceView(context, control);
        STextInputView.initInput(view, control);
        view.setHint(control.getPlaceHolder());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Without a value there is nothing to write the choice into, so the tap is ignored.
        if (!isViewEnabled() || value == null) {
            return;
        }
        final List<String> choices = control.getChoices();
        final String[] items = choices.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(control.getTitle());
        if (MultipleChoiceList.SelectionType.MULTIPLE.equals(control.getSelectionType())) {
            // Preset from the current data; the click lambda updates it as boxes toggle, and only
            // OK reads it, so Cancel leaves the value as it was.
            final boolean[] checked = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                checked[i] = value.getData().contains(items[i]);
            }
            builder.setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                        Set<String> selected = new LinkedHashSet<>();
                        // Walking the choices rather than the taps keeps the result in choice
                        // order: with choices A, B, C, checking C and then A gives A, C.
                        for (int i = 0; i < items.length; i++) {
                            if (checked[i]) {
                                selected.add(items[i]);
                            }
                        }
                        onChosen(selected);
                    })
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null);
        } else {
            // -1 when the current text matches no choice, and the dialog then opens with nothing
            // checked.
            int current = choices.indexOf(value.getTextValue());
            builder.setSingleChoiceItems(items, current, (dialog, which) -> {
                Set<String> selected = new LinkedHashSet<>();
                selected.add(items[which]);
                // A single pick applies at once and closes the dialog; this mode has no OK button.
                onChosen(selected);
                dialog.dismiss();
            });
        }
        builder.show();
    }

    /**
     * The chosen items become the value, which is shown and reported as a user's change.
     */
    void onChosen(Set<String> selected) {
        // The same value object is changed in place and then passed to the listener.
        value.setData(selected);
        // An empty set marks the value empty, which is how clear empties it.
        value.setEmpty(selected.isEmpty());
        setTextSilently(value.getTextValue());
        // The view listener gets the change only when it asks for changes; the user-input
        // listener, if set, is told every time.
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public void clear() {
        // With no value bound, clear does nothing.
        if (value != null) {
            onChosen(new LinkedHashSet<String>());
        }
    }

    @Override
    public SListValue getValue() {
        return value;
    }

    @Override
    public void setValue(SListValue value) {
        this.value = value;
        setTextSilently(value != null ? value.getTextValue() : "");
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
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
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }
}
