/*
 * Exercises reminders and the launch-count rate popup, with a StandInServer started before each
 * test. The first test fills in the reminder view's text, date and time and saves it, then checks
 * the stored reminder and the alarm scheduled for it. It then simulates a reboot by clearing the
 * shadow alarms and sending BOOT_COMPLETED, and fires the rescheduled alarm to check the
 * notification and the now-empty reminder list. The second test launches the main activity three
 * times and expects the dialog only at the third launch.
 */
package com.solrafen.snappii.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.reminders.Reminders;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.activities.MainActivity;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SReminderView;
import com.solrafen.snappii.ui.view.SView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import stubs.server.StandInServer;

/** Reminders: the user sets one on the reminder screen and it fires, after a reboot too; the rate-app popup at launch. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final StandInServer server = new StandInServer();
    /**
     * The application context, used for system services and for the boot broadcast.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server.start();
        AppHost.pointAt(server);
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void aReminderSetOnItsScreenFiresAsANotificationAndOutlivesAReboot() throws Exception {
        Activity screen = AppHost.launch();
        // Granted for the reboot and alarm steps that come later in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK);
        new TabChanger().changeTab("equipment", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        // The reminder screen is opened by a control on the equipment tab whose config wraps the
        // control serviceReminder; opensTheReminder does that match.
        AppHost.find(root, v -> v instanceof SView && opensTheReminder(((SView<?>) v).getControlId())).performClick();
        ShadowLooper.idleMainLooper();
        SReminderView reminder = (SReminderView) AppHost.find(root, v -> v instanceof SReminderView);

        ((EditText) reminder.getChildAt(0)).setText("Oil the drill press");
        reminder.getChildAt(1).performClick();
        // Tomorrow's date, so the trigger time is in the future whatever hour the test runs.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        reminder.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        // The expected trigger is tomorrow at 09:30:00.000 local time; seconds and milliseconds
        // are zeroed because the pickers set only the date, hour and minute.
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        assertEquals("Oil the drill press", Reminders.getAll().get(0).text);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm gives the earliest pending alarm, whose trigger must equal that
        // instant exactly.
        assertEquals(when.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        ShadowAlarmManager.reset(); // a reboot: the alarms are gone
        // BOOT_COMPLETED must make the app schedule the saved reminder again, at the same instant.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());

        // Firing the alarm must post a notification with the reminder text as EXTRA_TEXT and
        // remove the reminder from the stored list.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Oil the drill press", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(Reminders.getAll().isEmpty());
    }

    private static boolean opensTheReminder(String controlId) {
        // Returns false when the id has no config control or that control wraps nothing.
        Control control = SnappiiApplication.getConfig().getControlById(controlId);
        return control != null && control.getWrappedControl() != null
                && "serviceReminder".equals(control.getWrappedControl().getControlId());
    }

    @Test
    public void theRateAppPopupShowsAtTheThirdLaunchOnly() throws Exception {
        AppHost.launch();
        // No dialog after the first launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second activity is paused, stopped and destroyed before the next launch, as closing
        // it would.
        second.pause().stop().destroy();
        ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class).setup();
        // The first dialog appears only at the third launch, and its title is checked.
        assertEquals("Rate the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        third.pause().stop().destroy();
    }
}
