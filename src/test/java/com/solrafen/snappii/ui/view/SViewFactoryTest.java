/*
 * Builds views for controls of the sample definition and checks what they show and report. Each
 * test goes through bind, which creates a view with SViewFactory, adds a fresh SValue for the
 * control to the shared SFormValue and only then hands that value to the view, as a form page
 * does. The tests check a label's text, that typing updates the form value and the listener, the
 * required and email error states, and that a value set by the form is not echoed to the listener.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Views of the sample definition's controls, made and bound as a form page does it. */
@RunWith(RobolectricTestRunner.class)
public class SViewFactoryTest {
    private Config config;
    private SViewFactory factory;
    private SFormValue form;

    @Before
    public void setUp() throws Exception {
        // The path is relative, so it resolves against the working directory, and tests must run
        // where stubs/server/app.json exists.
        config = ConfigParser.parse(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        factory = new SViewFactory(activity, null);
        form = new SFormValue("inspection");
    }

    /** The control's view, showing the form's value for it (a new empty one, or the given text). */
    @SuppressWarnings("unchecked")
    private SView bind(String controlId, String text) {
        Control control = config.getControlById(controlId);
        SView view = factory.createView(control, form);
        SValue value = SValue.createEmpty();
        value.setControlId(controlId);
        // With null text the value stays as createEmpty left it, so the view starts blank.
        // Otherwise the text is set and the value is also marked non-empty.
        if (text != null) {
            value.setTextValue(text);
            value.setEmpty(false);
        }
        // The value is added to the form before the view gets it, so a later getValueByControlId
        // returns the same object the view edits, which the assertSame check relies on.
        form.addControlValue(value);
        view.setValue(value);
        return view;
    }

    @Test
    public void labelShowsTheDefinitionsText() {
        String text = ((Label) config.getControlById("heading")).getText();
        SView view = bind("heading", text);

        assertTrue(view instanceof SLabelView);
        assertEquals("Inspect one piece of equipment", ((TextView) view).getText().toString());
    }

    @Test
    public void typingIntoAnInputUpdatesTheFormValueAndTellsTheListener() {
        SView view = bind("name", null);
        final List<SValue> reported = new ArrayList<>();
        view.setSViewListener(new SViewListener() {
            @Override
            public boolean wantReceive() {
                return true;
            }

            @Override
            public void onValueChanged(SValue value) {
                reported.add(value);
            }
        });

        ((EditText) view).setText("Drill press");

        // Typing is only a setText on the EditText. The test expects it to write into the value
        // the form holds and to make exactly one listener call carrying that same object.
        SValue value = form.getValueByControlId("name");
        assertEquals("Drill press", value.getTextValue());
        assertFalse(value.isEmpty());
        assertEquals(1, reported.size());
        assertSame(value, reported.get(0));
    }

    @Test
    public void requiredInputShowsItsStateUntilFilledAndABadEmailShowsItsMessage() {
        STextInputView name = (STextInputView) bind("name", null);
        // A fresh empty value on the required control shows the required state, and a single
        // setText is expected to clear it.
        assertTrue(name.isRequiredStateShown());
        name.setText("Drill press");
        assertFalse(name.isRequiredStateShown());

        STextInputView email = (STextInputView) bind("email", null);
        email.setText("not an address");
        // getError is the TextView error, expected to be set while the text fails the email check
        // and null once it passes.
        assertNotNull(email.getError());
        email.setText("owner@example.com");
        assertNull(email.getError());
    }

    @Test
    public void valueSetByTheFormIsNotReportedAsTyping() {
        SView view = bind("name", null);
        final List<SValue> reported = new ArrayList<>();
        view.setSViewListener(new SViewListener() {
            @Override
            public boolean wantReceive() {
                return true;
            }

            @Override
            public void onValueChanged(SValue value) {
                reported.add(value);
            }
        });
        // restored is not added to the form, so the test checks only the shown text and the
        // listener's silence, not what the form stores.
        SValue restored = new SValue("name");
        restored.setTextValue("Saved draft");

        view.setValue(restored);

        assertEquals("Saved draft", ((TextView) view).getText().toString());
        assertTrue(reported.isEmpty());
    }
}
