/*
 * Handles the broadcasts meant for reminders and ignores any other action: on boot it asks
 * Reminders to set every stored alarm again, and on a reminder alarm it looks the reminder up by
 * id, deletes it from storage and shows its text in a notification.
 */
package com.solrafen.snappii.reminders;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;

/**
 * A reminder's alarm: shows the reminder as a notification, whose tap opens the app. After a
 * reboot (BOOT_COMPLETED) it sets the alarms of the reminders not yet fired again.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Reminders.scheduleAll(context);
        } else if (Reminders.ACTION_REMIND.equals(intent.getAction())) {
            // A missing id extra reads as 0, which Reminders never hands out since its ids start
            // at 1.
            Reminders.Reminder reminder = Reminders.get(intent.getIntExtra(Reminders.EXTRA_ID, 0));
            // Also null for a reminder already fired and removed.
            if (reminder == null) {
                return;
            }
            // Removed before the notification, so a later reboot does not set its alarm again.
            Reminders.remove(reminder.id);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            new SnappiiNotification.Builder(context, NotificationChannelType.REMINDER)
                    .setTitle(context.getString(R.string.app_name))
                    .setMessage(reminder.text)
                    .setContentIntent(PendingIntent.getActivity(context, reminder.id, open, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build()
                    .show(context);
        }
    }
}
