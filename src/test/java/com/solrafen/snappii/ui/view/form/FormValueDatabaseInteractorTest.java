/*
 * Checks a form draft's round trip through FormValueDatabaseInteractor for the inspection form
 * behind a button container, with the config loaded from the sample app.json. The draft is stored
 * and then loaded into a fresh SFormValue. It is then reset, after which loading reports false.
 * The heading value is stored too but must not come back, so only input values persist.
 */
package com.solrafen.snappii.ui.view.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.database.DataTestApp;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormValueDatabaseInteractorTest {

    @Test
    public void draftOfAFormInAContainerIsStoredLoadedAndReset() throws Exception {
        Config config = DataTestApp.load(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        SnappiiButton container = new SnappiiButton();
        // The same container is passed to store, load and reset, so all three act on one draft.
        container.setControl(config.getControlById("inspection"));
        SFormValue draft = new SFormValue("inspection");
        SValue name = new SValue("name");
        name.setTextValue("Drill press");
        draft.addControlValue(name);
        // A heading value is added so the load can show that non-input values are left out.
        draft.addControlValue(new SValue("heading"));
        FormValueDatabaseInteractor interactor = new FormValueDatabaseInteractor(RuntimeEnvironment.getApplication());

        interactor.storeFormDataToDatabase(draft, container);

        SFormValue loaded = new SFormValue("inspection");
        // Returns true when a draft was found, filling the given form with its values.
        assertTrue(interactor.loadFormInputsFromDatabase(container, loaded));
        assertEquals("Drill press", loaded.getValueByControlId("name").getTextValue());
        assertNull("only inputs are kept", loaded.getValueByControlId("heading"));

        interactor.resetSavedData(loaded, container);
        assertFalse(interactor.loadFormInputsFromDatabase(container, new SFormValue("inspection")));
    }
}
