/*
 * Drives the app's push receiver end to end. Each test launches the app through AppHost against a
 * StandInServer, sends a broadcast shaped like a push delivery, and then inspects the
 * notifications, dialogs and activity starts that follow. push() waits for any thread named push
 * to end before it reads the notification manager, because handling continues off the main thread.
 * An update for app 101 shows a notice and a reload prompt, one for app 202 shows nothing, and a
 * common push shows its text and image. Maps without a type go straight to
 * PushMessageHandler.processMessage and are refused.
 */
package com.solrafen.snappii.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.gcm.messages.PushMessageHandler;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.activities.BaseSplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import stubs.server.StandInServer;

/** Push messages reach the app's receiver: update notices for the loaded app, the owner's messages. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadow of the system NotificationManager. It is read after each push to see what
     * was posted.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * The activity AppHost.launch returns; the reload test reads the activity started from it and
     * checks whether it is finishing.
     */
    private Activity screen;

    /**
     * Points AppHost at the server before launching, so the launched app loads its definition from
     * it.
     */
    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    /**
     * Closes the host before stopping the server, the reverse of the launch order.
     */
    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void anUpdateOfTheLoadedAppShowsTheNoticeAndReloadsIt() throws Exception {
        // Pairs of key and value become the push data. appId 101 is the app the server serves and
        // the host loads, which is why this update is acted on.
        List<Notification> shown = push("type", "service", "serviceType", "update", "appId", "101",
                "appVersion", "2", "appType", "production", "appName", "Equipment Inventory");

        assertEquals("A new version of the app is available.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the positive button of the update prompt starts the reload. Idling the main
        // looper lets that activity start be recorded before it is read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent reload = shadowOf(screen).getNextStartedActivity();
        // The reload intent carries an AppLoadRequest whose app id 101 and branch 2 match the
        // push's appId and appVersion. The intent targets BaseSplashScreen, and the current screen
        // finishes.
        AppLoadRequest request = AppLoadRequest.extractResult(reload);
        assertEquals(101, request.getAppId());
        assertEquals(2, request.getBranch());
        assertEquals(BaseSplashScreen.class.getName(), reload.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUpdateOfAnotherAppShowsNothing() throws Exception {
        // appId 202 differs from the loaded app, so neither a notification nor a dialog is
        // expected.
        assertTrue(push("type", "service", "serviceType", "update", "appId", "202",
                "appVersion", "2", "appType", "production", "appName", "Other").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCommonPushShowsItsMessageWithItsImage() throws Exception {
        // A file URI to an image in the app's resources, so the big picture can be loaded from
        // disk and set as EXTRA_PICTURE.
        String image = new File("src/main/res/drawable/map_marker.png").toURI().toString();
        List<Notification> shown = push("type", "common", "pushId", "7", "message", "New tools arrived",
                "title", "Stock", "image", image);

        Notification notification = shown.get(0);
        assertEquals("New tools arrived", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // A content intent means tapping the notification opens something in the app.
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void aPushWithNoTypeIsDropped() {
        // Both calls return false, one for a message with no type key and one for an empty map,
        // and neither posts a notification.
        assertFalse(PushMessageHandler.processMessage(context, Collections.singletonMap("message", "Hello")));
        assertFalse(PushMessageHandler.processMessage(context, Collections.emptyMap()));
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    /** Sends the push broadcast as the push service does; the notifications once the receiver is done. */
    private List<Notification> push(String... data) throws Exception {
        // The action and the package category match the delivery broadcast, so the app's receiver
        // picks it up. data holds keys and values in turn: data[0] is a key and data[1] its value.
        // An odd count throws ArrayIndexOutOfBoundsException at the last key.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName());
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // Waits up to five seconds while any live thread is named push. The looper is then idled
        // again so work posted from that thread reaches the notification manager.
        long deadline = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < deadline && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "push".equals(t.getName()))) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return notifications.getAllNotifications();
    }
}
