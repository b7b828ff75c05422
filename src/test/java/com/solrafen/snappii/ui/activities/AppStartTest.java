/*
 * Checks how the app starts under Robolectric. Each test starts the local server, points the app's
 * processor preference at it, and calls AppHost.launch, which runs the splash screen and every
 * service and activity it starts. One test expects the host activity with the loaded module and
 * the first tab. The other stops the server before launch and expects the splash screen to stay,
 * showing the error and with one AppLoadError posted on the default EventBus.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.ui.fragments.FormFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** The start: the launcher loads the app from the server and the host shows its first tab. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void stopServer() {
        // Closing pauses, stops and destroys the launched activities, latest first, and clears the
        // DataSourceManager memory cache, which would otherwise carry records from this test into
        // the next.
        AppHost.close();
        server.stop();
    }

    @Test
    public void launchEndsOnTheHostShowingTheFirstTab() throws Exception {
        server.start();
        // This must come before launch, because until a definition is loaded the app takes its
        // processor URL from this preference.
        AppHost.pointAt(server);

        // Returns once MainActivity is in front or the splash progress is hidden; fails with an
        // AssertionError after 30 seconds.
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof MainActivity);
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        assertEquals(101, module.getAppId());
        assertEquals("Equipment Inventory", module.getConfig().getAppName());
        assertNotNull(module.getLocalizationProvider().get("loadingLabel"));
        // Compared by identity: no one signed in, so the app still holds the EMPTY_USER constant.
        assertSame(UserLoginInfo.EMPTY_USER, SnappiiApplication.getInstance().getUserInfo());
        assertEquals("inspection", SnappiiApplication.getFormManager().getCurrentTab());
        // The host's form for the current tab sits under the tag "mainFragment", and its controlId
        // argument names that tab.
        FormFragment form = (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
        assertEquals("inspection", form.getArguments().getString("controlId"));
        // describe renders each visible text as the view's simple class name followed by the
        // quoted text, which is the form this line matches.
        assertTrue(AppHost.describe(screen.getWindow().getDecorView())
                .contains("SLabelView \"Inspect one piece of equipment\""));
    }

    @Test
    public void aRefusingServerShowsTheErrorAndPostsAppLoadError() throws Exception {
        server.start();
        AppHost.pointAt(server);
        // The preference now names an address that no longer answers, so loading the definition
        // fails.
        server.stop();
        Errors errors = new Errors();
        // The subscriber is registered before launch so it catches the error posted during
        // loading; the finally block unregisters it so it does not stay on the shared default bus
        // for later tests.
        EventBus.getDefault().register(errors);
        try {
            Activity screen = AppHost.launch();

            // launch gives back the splash screen because its progress view is no longer visible
            // once the error shows.
            assertTrue(screen instanceof BaseSplashScreen);
            assertEquals(1, errors.posted.size());
            assertNull(SnappiiApplication.getInstance().getAppModule());
            String shown = ((TextView) screen.findViewById(R.id.splash_message)).getText().toString();
            assertTrue(shown, shown.startsWith("The app could not be loaded"));
        } finally {
            EventBus.getDefault().unregister(errors);
        }
    }

    public static class Errors {
        final List<BusMessages.AppLoadError> posted = new ArrayList<>();

        @Subscribe
        public void onError(BusMessages.AppLoadError error) {
            posted.add(error);
        }
    }
}
