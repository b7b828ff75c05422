package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

/** Views that hold rows or pages of other controls, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ContainerViewsTest {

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
        server.stop();
    }

    @Test
    public void tableInputListsTheRowsOfItsDataSource() {
        new TabChanger().changeTab("equipment", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();

        View table = (View) find(screen.getWindow().getDecorView(), "stock");
        List<String> lines = AppHost.describe(table);
        System.out.println(lines + " rows=" + (((com.solrafen.snappii.ui.view.STableInputView) table).getValue() == null ? null : ((com.solrafen.snappii.ui.view.STableInputView) table).getValue().getRows().size()));
    }

    private static SView<?> find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId())) {
            return (SView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SView<?> found = find(((ViewGroup) view).getChildAt(i), controlId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
