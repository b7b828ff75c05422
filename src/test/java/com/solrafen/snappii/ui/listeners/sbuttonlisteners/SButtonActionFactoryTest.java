package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.database.DataTestApp;
import com.solrafen.snappii.ui.view.SCustomButtonView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SButtonActionFactoryTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * A button for subscribers only gets the subscription prompt instead of its action while no
     * subscription is bought (the billing stand-in answers unpaid).
     */
    @Test
    public void subscribersOnlyButtonGetsTheSubscriptionPrompt() throws Exception {
        Config config = DataTestApp.load(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        CustomButton equipment = config.getControlById("equipment");
        SCustomButtonView<SImageValue, Control> view = new SCustomButtonView<>(RuntimeEnvironment.getApplication(), equipment);

        Executor open = new SButtonActionFactory().setFormValue(new SFormValue("inspection")).getListener(view);
        assertFalse(open instanceof NeedSubscriptionListener);

        equipment.setAvailableForSubscribersOnly(true);
        Executor gated = new SButtonActionFactory().setFormValue(new SFormValue("inspection")).getListener(view);
        assertTrue(gated instanceof NeedSubscriptionListener);
        gated.execute();
        assertEquals("equipment", EventBus.getDefault().getStickyEvent(BusMessages.NeedIapSubscription.class).controlId);
    }
}
