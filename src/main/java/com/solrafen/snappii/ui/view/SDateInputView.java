/*
 * Lets the user pick a date, a time or both into an SCalendarValue through the platform picker
 * dialogs. A tap seeds a Calendar from the current value or from now. TIME and FULL_TIME open only
 * the time picker; DATETIME opens the date picker and then the time picker; any other format opens
 * only the date picker. onPicked writes the result into the value that setValue bound and reports
 * it. The field never takes focus, so its text comes from the pickers and is put in silently
 * rather than reported as typing.
 */
package com.solrafen.snappii.ui.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCalendarValue;

import java.util.Calendar;

/**
 * View of a date, time or date-and-time input: a tap opens the pickers the format needs, and the
 * picked moment becomes the value.
 */
public class SDateInputView extends SEditTextView implements SView<SCalendarValue>, SCanBeCleared, View.OnClickListener {
    /**
     * Decides which pickers a tap opens.
     */
    private final DataType format;
    private SCalendarValue value;
    /**
     * DUMMY rather than null, so the listener calls need no null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;

    public SDateInputView(Context context, DataType format) {
        // The null theme name does not matter, because the base always uses the default input
        // theme.
        super(context, null);
        this.format = format;
        // Without focus, a tap opens no keyboard, and onClick opens the pickers instead.
        setFocusable(false);
        setSingleLine();
        setOnClickListener(this);
    }

    public static SDateInputView createView(Context context, DatetimeInput control) {
        SDateInputView view = new SDateInputView(context, control.getFormat());
        STextInputView.initInput(view, control);
        view.setHint(control.getPlaceHolder());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isViewEnabled()) {
            return;
        }
        // A null or empty value starts the pickers at the current moment.
        final Calendar calendar = Calendar.getInstance();
        if (value != null && !value.isEmpty() && value.getCalendar() != null) {
            // Only the milliseconds are copied, so the dialogs change this Calendar and not the
            // value's own object until onPicked stores it.
            calendar.setTimeInMillis(value.getCalendar().getTimeInMillis());
        }
        // Time-only formats skip the date picker, so the date part stays as seeded.
        if (DataType.TIME.equals(format) || DataType.FULL_TIME.equals(format)) {
            pickTime(calendar);
            return;
        }
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // DatePickerDialog gives a 0-based month, as Calendar uses, so it is passed on
            // unchanged; for example, March arrives as 2. The time of day keeps its seeded value.
            calendar.set(year, month, day);
            // DATETIME continues into the time picker with the same Calendar, so the date just set
            // is kept.
            if (DataType.DATETIME.equals(format)) {
                pickTime(calendar);
            } else {
                onPicked(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar calendar) {
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            // Only hour and minute are set; seconds and milliseconds keep their seeded values.
            calendar.set(Calendar.MINUTE, minute);
            onPicked(calendar);
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * The picked moment goes into the value, which is shown and reported as a user's change.
     */
    void onPicked(Calendar calendar) {
        // With no value bound through setValue, the picked moment is dropped.
        if (value == null) {
            return;
        }
        value.setCalendar(calendar);
        value.setEmpty(false);
        // Set silently so the base's text watcher does not report it; the user-input listener is
        // called explicitly below instead.
        setTextSilently(value.getTextValue());
        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    @Override
    public void clear() {
        if (value != null) {
            value.setCalendar(null);
            value.setEmpty(true);
            // setValue shows "" for an empty value, which clears the text and lets the hint show.
            setValue(value);
            if (sViewListener.wantReceive()) {
                sViewListener.onValueChanged(value);
            }
        }
    }

    @Override
    public SCalendarValue getValue() {
        return value;
    }

    @Override
    public void setValue(SCalendarValue value) {
        this.value = value;
        // An empty value shows "" instead of its text, so the placeholder hint appears.
        setTextSilently(value != null && !value.isEmpty() ? value.getTextValue() : "");
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        // Kept in this class because this setter replaces the base's, so only onPicked notifies
        // it.
        this.userInputListener = userInputListener;
    }

    @Override
    public String getControlId() {
        // Uses the protected controlId field inherited from SEditTextView.
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // A null listener is replaced by DUMMY.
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
