package com.solrafen.snappii.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.ui.view.SView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * Plays the system's part under Robolectric: launches the launcher activity, runs the services and
 * activities the app starts, until the host activity shows or the launcher shows an error.
 */
public final class AppHost {

    /**
     * Every controller launch() has built, in start order; close() tears them all down and empties
     * the list, so it holds one test's activities.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppHost() {
    }

    /** Stops and destroys the activities launch() started, latest first (they leave the event bus). */
    public static void close() {
        // Latest first, so each activity goes before the one that started it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
        // the manager outlives the test's app: the next app starts, as a new process, with no records kept
        DataSourceManager.getInstance().clearMemoryCache();
    }

    /** Points the app, as its preference does until a definition is loaded, at the stand-in's processor. */
    public static void pointAt(StandInServer server) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SnappiiApplication.PREF_PROCESSOR_URL, server.getProcessorUrl()).commit();
    }

    /**
     * Runs the app until MainActivity is in front or the splash hides its progress. Each pass
     * delivers started and stopped services, idles the main looper and follows the next activity
     * the front one started. Fails after 30 seconds.
     */
    public static Activity launch() throws Exception {
        Activity front = start(Robolectric.buildActivity(BaseSplashScreen.class));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Map<String, ServiceController<?>> services = new HashMap<>();
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            Intent intent;
            // A second start of a class already running goes to the same controller, so onCreate
            // runs once per service, as it would on a device.
            while ((intent = app.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                ServiceController<?> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, services.size());
            }
            // A stop for a service that was never started here is ignored.
            while ((intent = app.getNextStoppedService()) != null) {
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            ShadowLooper.idleMainLooper();
            // Only activities started by the current front activity are followed; the ones it
            // passes over are not.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // an intent for another app (a viewer, the system settings): nothing of ours runs
                System.out.println("[host] not run: " + next);
                // Skips the sleep and the end check, so the next pass runs at once with the same
                // front activity.
                continue;
            }
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                front = start(Robolectric.buildActivity(type, next));
                continue;
            }
            // Any front activity that is not MainActivity must have splash_progress in its layout,
            // or findViewById returns null here.
            if (front instanceof MainActivity
                    || front.findViewById(R.id.splash_progress).getVisibility() != View.VISIBLE) {
                // One more idle, so that what the final activity queued runs before the caller
                // looks at it.
                ShadowLooper.idleMainLooper();
                return front;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The app did not finish loading");
    }

    /**
     * Recorded before setup, so close() still tears the activity down if setup throws.
     */
    private static Activity start(ActivityController<?> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** What the screen shows: the texts and the controls, in layout order. */
    public static List<String> describe(View view) {
        List<String> lines = new ArrayList<>();
        describe(view, lines);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SView) {
            // An SView that is also a TextView gives two lines: its control id first, then its
            // text.
            lines.add(view.getClass().getSimpleName() + " " + ((SView<?>) view).getControlId());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                lines.add(view.getClass().getSimpleName() + " \"" + text + "\"");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), lines);
            }
        }
    }

    /** The first view, in layout order, that matches; null when none does. */
    public static View find(View view, java.util.function.Predicate<View> matches) {
        // Pre-order: the root itself is tested first. Unlike describe, hidden views are searched
        // too.
        if (matches.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
