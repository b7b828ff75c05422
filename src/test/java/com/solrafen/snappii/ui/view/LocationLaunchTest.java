/*
 * Checks that the app launches into MainActivity when both location permissions are granted before
 * launch. The StandInServer is started and AppHost is pointed at it before the launch. The finally
 * block closes the host before stopping the server, so a failed assertion still releases both.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** The app starts with the location granted: the location strategy's Play services are set up. */
@RunWith(RobolectricTestRunner.class)
public class LocationLaunchTest {
    @Test
    public void launchingWithTheLocationGrantedShowsTheApp() throws Exception {
        StandInServer server = new StandInServer();
        server.start();
        try {
            AppHost.pointAt(server);
            // The permissions are granted on the Robolectric application before launch, so the app
            // finds them already held when it starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            Activity screen = AppHost.launch();
            assertTrue(screen instanceof MainActivity);
        } finally {
            AppHost.close();
            server.stop();
        }
    }
}
