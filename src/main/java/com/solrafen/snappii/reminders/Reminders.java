package com.solrafen.snappii.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.AlarmManagerCompat;

import com.solrafen.snappii.preferences.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The reminders the user set: kept in the preferences "reminders" (id to {text, time}) until they
 * fire, each with an alarm that wakes ReminderReceiver at its time. Alarms don't outlive a reboot,
 * so ReminderReceiver sets them again when the device has started.
 */
public final class Reminders {
    /**
     * Matched by ReminderReceiver to tell a reminder alarm from BOOT_COMPLETED.
     */
    static final String ACTION_REMIND = "com.solrafen.snappii.reminders.REMIND";
    static final String EXTRA_ID = "reminderId";
    private static final String PREFERENCES = "reminders";
    private static final String NEXT_ID = "nextId";

    private Reminders() {
    }

    /** One reminder: its text and when it fires (ms since the epoch). */
    public static class Reminder {
        public final int id;
        public final String text;
        public final long time;

        Reminder(int id, String text, long time) {
            this.id = id;
            this.text = text;
            this.time = time;
        }
    }

    /** Keeps the reminder and sets its alarm. */
    public static synchronized Reminder set(Context context, String text, long time) {
        // synchronized keeps two calls in this process from taking the same NEXT_ID.
        SharedPreferences prefs = PreferenceManager.getSharedPreferences(PREFERENCES);
        // Ids start at 1 and only grow. NEXT_ID lives in the same file as the reminders, so getAll
        // skips it.
        int id = prefs.getInt(NEXT_ID, 1);
        try {
            String stored = new JSONObject().put("text", text).put("time", time).toString();
            // The new id and the reminder go in one synchronous commit, so both are stored before
            // the alarm is set.
            prefs.edit().putInt(NEXT_ID, id + 1).putString(String.valueOf(id), stored).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Reminder reminder = new Reminder(id, text, time);
        schedule(context, reminder);
        return reminder;
    }

    /** The reminders not yet fired, the earliest first. */
    public static List<Reminder> getAll() {
        List<Reminder> reminders = new ArrayList<>();
        // Every key other than NEXT_ID is a reminder id mapped to its JSON.
        for (Map.Entry<String, ?> entry : PreferenceManager.getSharedPreferences(PREFERENCES).getAll().entrySet()) {
            if (NEXT_ID.equals(entry.getKey())) {
                continue;
            }
            try {
                JSONObject stored = new JSONObject((String) entry.getValue());
                reminders.add(new Reminder(Integer.parseInt(entry.getKey()), stored.getString("text"), stored.getLong("time")));
            } catch (JSONException e) {
                // An unreadable entry is logged and left out of the list; it stays stored.
                Timber.w(e, "Reminder %s", entry.getKey());
            }
        }
        // Earliest first; order among reminders with equal times is not defined.
        Collections.sort(reminders, (a, b) -> Long.compare(a.time, b.time));
        return reminders;
    }

    static Reminder get(int id) {
        // Reads and parses every stored reminder on each lookup.
        for (Reminder reminder : getAll()) {
            if (reminder.id == id) {
                return reminder;
            }
        }
        return null;
    }

    static void remove(int id) {
        // Removes only the stored entry. An alarm that is already set stays.
        PreferenceManager.getSharedPreferences(PREFERENCES).edit().remove(String.valueOf(id)).commit();
    }

    /** Sets the alarms again (after a reboot); one whose time has passed fires at once. */
    static void scheduleAll(Context context) {
        for (Reminder reminder : getAll()) {
            schedule(context, reminder);
        }
    }

    private static void schedule(Context context, Reminder reminder) {
        // The same receiver, action and extra each time.
        Intent intent = new Intent(context, ReminderReceiver.class)
                .setAction(ACTION_REMIND)
                .putExtra(EXTRA_ID, reminder.id);
        // The request code is the reminder id. With FLAG_UPDATE_CURRENT, scheduling again replaces
        // only this reminder's alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, reminder.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An exact RTC_WAKEUP alarm: wall-clock time that wakes the device, even when it is idle.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, reminder.time, operation);
    }
}
