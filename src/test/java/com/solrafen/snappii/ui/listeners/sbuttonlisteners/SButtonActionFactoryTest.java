/*
 * Checks which Executor SButtonActionFactory hands out for a button view, and what that executor
 * does once run. Both tests load the sample definition through DataTestApp.load. They then either
 * change a loaded control in place or add new controls to the loaded Config before asking for a
 * listener. A new factory is made for each call, and it is given the form value through
 * setFormValue before getListener.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.application.BusMessages;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.database.DataTestApp;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.SCustomButtonView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SButtonActionFactoryTest {

    @After
    public void tearDown() {
        // Sticky events stay on the default bus after a test ends, so removing them keeps the
        // subscription event posted here out of other tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * A button for subscribers only gets the subscription prompt instead of its action while no
     * subscription is bought (the billing stand-in answers unpaid).
     */
    @Test
    public void subscribersOnlyButtonGetsTheSubscriptionPrompt() throws Exception {
        // The file is read as UTF-8 text and parsed into the Config that the controls below come
        // from.
        Config config = DataTestApp.load(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        // A custom button from the sample definition. Its flag is changed on this loaded object,
        // and the next factory sees the change.
        CustomButton equipment = config.getControlById("equipment");
        SCustomButtonView<SImageValue, Control> view = new SCustomButtonView<>(RuntimeEnvironment.getApplication(), equipment);

        // Without the subscribers-only flag, the factory gives the button's own action rather than
        // the subscription gate.
        Executor open = new SButtonActionFactory().setFormValue(new SFormValue("inspection")).getListener(view);
        assertFalse(open instanceof NeedSubscriptionListener);

        equipment.setAvailableForSubscribersOnly(true);
        Executor gated = new SButtonActionFactory().setFormValue(new SFormValue("inspection")).getListener(view);
        assertTrue(gated instanceof NeedSubscriptionListener);
        // Running the gate posts a sticky NeedIapSubscription event that carries the button's
        // control id, which the assertion reads back from the bus.
        gated.execute();
        assertEquals("equipment", EventBus.getDefault().getStickyEvent(BusMessages.NeedIapSubscription.class).controlId);
    }

    /**
     * Email and PDF buttons whose mapped fields the record lacks keep the address and the URL of
     * the definition.
     */
    @Test
    public void mappedFieldsThatTheRecordLacksLeaveTheDefinitionsValues() throws Exception {
        // A fresh Config, so the controls added below sit beside the definition's own controls.
        Config config = DataTestApp.load(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        EmailButton email = new EmailButton();
        email.setControlId("mailDesk");
        email.setEmailAddress("desk@example.org");
        // The address and the body text map to the record fields Email and Notes, which the empty
        // record below doesn't have.
        email.setEmailFieldId("Email");
        email.setEmailTextFieldId("Notes");
        // Added to the loaded Config's control map under its control id, like the PDF button
        // below.
        config.addControlToControlMap(email);
        PDFButton pdf = new PDFButton();
        pdf.setControlId("manual");
        pdf.setUrl("https://example.org/manual.pdf");
        pdf.setFieldId(FieldId.fromString("Manual"));
        config.addControlToControlMap(pdf);
        SFormValue onRecord = new SFormValue("inspection");
        // An empty record puts the form on a record that has none of the mapped fields, so each
        // button must keep its own definition's values.
        onRecord.setDatasourceItem(DatasourceItem.createEmpty());
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();

        // The SENDTO intent that the email listener is expected to start. A resolve info is
        // registered for it so that Robolectric's package manager finds an app for it.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:desk@example.org"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        new SButtonActionFactory().setFormValue(onRecord).getListener(new SCustomButtonView<>(context, email)).execute();
        // The started intent's data is still the definition's mailto address, untouched by the
        // missing Email field.
        assertEquals("mailto:desk@example.org", shadowOf(context).getNextStartedActivity().getDataString());

        // The PDF listener isn't run. Its target is read from its private url field by reflection
        // instead.
        Executor open = new SButtonActionFactory().setFormValue(onRecord).getListener(new SCustomButtonView<>(context, pdf));
        // If the factory returned a class other than PDFRunListener, url.get would throw
        // IllegalArgumentException instead of failing the assertion.
        Field url = PDFRunListener.class.getDeclaredField("url");
        url.setAccessible(true);
        assertEquals("https://example.org/manual.pdf", url.get(open));
    }
}
