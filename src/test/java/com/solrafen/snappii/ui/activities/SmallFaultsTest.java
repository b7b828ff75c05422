package com.solrafen.snappii.ui.activities;

import static com.solrafen.snappii.ui.activities.FormFaultsTest.button;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.changeTab;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.click;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.form;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.reloaded;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.type;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.view;
import static com.solrafen.snappii.ui.activities.FormFaultsTest.waitFor;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Small faults found in use: the percent after Clear, "Signed in as" after a sign-in on the Sign in tab. */
@RunWith(RobolectricTestRunner.class)
public class SmallFaultsTest {

    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppStartTest.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void clearTakesThePercentBackToZero() throws Exception {
        type(screen, "name", "Lathe");
        waitFor(() -> AppHost.describe(form(screen)).contains("TextView \"100%\""));

        click(button(form(screen), "Clear"));

        waitFor(() -> AppHost.describe(form(screen)).contains("TextView \"0%\""));
    }

    @Test
    public void aSignInOnTheSignInTabReloadsTheAppAndEquipmentShowsTheUser() throws Exception {
        changeTab(screen, "equipment");
        changeTab(screen, "login");
        type(screen, "email", FormFaultsTest.USER);
        type(screen, "password", FormFaultsTest.PASSWORD);
        click(button(form(screen), "Submit"));

        screen = reloaded(screen);
        changeTab(screen, "equipment");
        waitFor(() -> AppHost.describe((View) view(screen, "signedInAs")).toString().contains(FormFaultsTest.USER));
    }
}
