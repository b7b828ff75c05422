/*
 * Builds its form in code: a text field, a button that shows and opens the chosen time, a button
 * that sets the reminder, and a list of pending reminders read from Reminders. One Calendar field
 * holds the chosen moment; pickTime changes it through two chained dialogs, and setReminder checks
 * the text and that moment before handing both to Reminders. The SView value is only stored, and
 * no listener is kept.
 */
package com.solrafen.snappii.ui.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.reminders.Reminders;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.util.Calendar;

/**
 * The reminder screen (ReminderButton): the user writes the reminder's text, picks its day and
 * time and sets it; it fires as a notification then. Below, the reminders not yet fired.
 */
public class SReminderView extends LinearLayout implements SView<SValue> {
    private final EditText text;
    private final Button when;
    private final LinearLayout list;
    /**
     * The chosen moment, shared by the pickers, the time button and setReminder.
     */
    private final Calendar time = Calendar.getInstance();
    private String controlId;
    private SValue value;

    public SReminderView(Context context, Control control) {
        super(context);
        setOrientation(VERTICAL);
        controlId = control.getControlId();
        // Starts one hour ahead on a whole minute: opened at 14:20:37, it shows 15:20:00.
        time.add(Calendar.HOUR_OF_DAY, 1);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        text = new EditText(context);
        text.setHint(Utils.getLocalString("reminderTextHint", "Remind me of..."));
        addView(text);
        when = new Button(context);
        when.setOnClickListener(v -> pickTime());
        addView(when);
        Button set = new Button(context);
        set.setText(Utils.getLocalString("setReminderButton", "Set reminder"));
        set.setOnClickListener(v -> setReminder());
        addView(set);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list);
        showTime();
        showReminders();
    }

    private void pickTime() {
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // Only the date changes here; hour and minute stay as they were until the time dialog
            // returns.
            time.set(year, month, day);
            // The time dialog opens only after a date is chosen, preset to the hour and minute
            // held so far, in 12-hour mode; its result updates the button text.
            new TimePickerDialog(getContext(), (timePicker, hour, minute) -> {
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, minute);
                showTime();
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), false).show();
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setReminder() {
        String message;
        // Checks run in order, missing text first, then a time not after now (a time equal to now
        // fails too); each failure shows one alert.
        if (text.getText().toString().trim().isEmpty()) {
            message = Utils.getLocalString("reminderNoText", "Please write what to remind you of.");
        } else if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            message = Utils.getLocalString("reminderTimePassed", "Please pick a time in the future.");
        } else {
            // The trimmed text is stored; then the field clears and the list is rebuilt to include
            // the new reminder.
            Reminders.set(getContext(), text.getText().toString().trim(), time.getTimeInMillis());
            text.setText(null);
            showReminders();
            Toast.makeText(getContext(), Utils.getLocalString("reminderSet", "The reminder is set."), Toast.LENGTH_SHORT).show();
            // Returning skips the alert that only failures show.
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                .show();
    }

    private void showTime() {
        when.setText(format(time.getTimeInMillis()));
    }

    private void showReminders() {
        // Rebuilt from scratch each time, so calling it again never duplicates rows.
        list.removeAllViews();
        for (Reminders.Reminder reminder : Reminders.getAll()) {
            TextView line = new TextView(getContext());
            line.setText(format(reminder.time) + "  " + reminder.text);
            list.addView(line);
        }
    }

    private String format(long millis) {
        // The device's medium date format and time format, joined by a space.
        return DateFormat.getMediumDateFormat(getContext()).format(millis) + " "
                + DateFormat.getTimeFormat(getContext()).format(millis);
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
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
