/*
 * Tests container controls, which hold rows or pages of other controls, in the launched app.
 * @Before starts the server and launches the app, and @After closes the activities before stopping
 * the server. The tests locate a control with a local depth-first search by controlId and read it
 * through AppHost.describe. One test checks the rows a table input builds from its data source.
 * The other checks a multi-tab's pages, and that text typed on one page appears in the form value
 * nested under the container's controlId.
 */
package com.solrafen.snappii.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.STextInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** Views that hold rows or pages of other controls, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ContainerViewsTest {

    private final StandInServer server = new StandInServer();
    /**
     * Set by launch to the activity in front, which is MainActivity showing the first tab.
     */
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stopServer() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void tableInputListsTheRowsOfItsDataSource() {
        // Switches the host to the "equipment" tab. Idling the main looper then runs the posted
        // fragment and view work before the search.
        new TabChanger().changeTab("equipment", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();

        View table = (View) find(screen.getWindow().getDecorView(), "stock");
        // describe skips views that are not visible, so only the rows actually shown end up in the
        // list.
        List<String> lines = AppHost.describe(table);

        // one line per record of the Equipment data source the stand-in serves, then the add button
        assertEquals(Arrays.asList("STableInputView stock", "TextView \"Drill press | 2\"", "TextView \"Forklift | 1\"",
                "TextView \"Pallet jack | 4\"", "SystemButton \"Add\""), lines);
    }

    @Test
    public void multiTabShowsItsPagesAndKeepsWhatIsTypedOnThem() {
        View notes = (View) find(screen.getWindow().getDecorView(), "notes");
        // In layout order, the two page titles come before the inputs of both pages.
        assertEquals(Arrays.asList("SMultiTabView notes", "TextView \"Visual\"", "TextView \"Safety\"",
                "STextInputView visualNotes", "STextInputView safetyNotes"), AppHost.describe(notes));

        ((STextInputView) find(notes, "visualNotes")).setText("Scratched");
        // Runs the callbacks the text change posted, so the form value holds the new text before
        // it is read.
        ShadowLooper.idleMainLooper();

        FormFragment fragment = (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
        FormView form = fragment.getView().findViewById(R.id.form_view);
        // The multi-tab's value is itself an SFormValue: "notes" maps to a form value in which
        // "visualNotes" holds "Scratched".
        SFormValue pages = (SFormValue) form.getValue().getValueByControlId("notes");
        assertEquals("Scratched", pages.getValueByControlId("visualNotes").getTextValue());

        // destroyed twice, the second time with no pages left to tell
        ((ViewLifecycleListener) notes).onDestroyView();
        ((ViewLifecycleListener) notes).onDestroyView();
        // Runs whatever the two destroy calls posted. The test passes if neither call nor that
        // work throws.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order for the first SView with this controlId. Unlike describe,
     * it does not check visibility, so a control on a hidden page is still found. Returns null
     * when nothing matches.
     */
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
