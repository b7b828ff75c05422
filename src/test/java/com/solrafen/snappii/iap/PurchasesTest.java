/*
 * Checks that subscription purchases go through PurchaseHelper, with BillingStandIn answering for
 * the store, and that a paid tab opens only after that store reports the subscription bought. Each
 * test launches the app against a StandInServer. The second test sets the purchase flag through a
 * static call, so the teardown clears it for the tests that follow.
 */
package com.solrafen.snappii.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.gcm.messages.PushMessageHandler;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import stubs.billing.BillingStandIn;
import stubs.server.StandInServer;

/** Purchases: "Go Pro" goes to the store (the billing stand-in), which sells nothing; paid tabs stay closed. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    private final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
    }

    @After
    public void stop() {
        // Reset here rather than in the test body, since @After runs even when an assertion fails.
        BillingStandIn.setPurchased("equipment_pro_monthly", false);
        AppHost.close();
        server.stop();
    }

    @Test
    public void goProAsksTheStoreAndStaysUnbought() {
        // Switches to the equipment tab, where the goPro control sits. Idling lets the tab's views
        // be built before the search.
        new TabChanger().changeTab("equipment", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
        // Clicks the first SView with controlId goPro under the window. The purchase it starts is
        // not completed, hence the dialog message and the false subscription check.
        AppHost.find(screen.getWindow().getDecorView(), v -> v instanceof SView && "goPro".equals(((SView<?>) v).getControlId())).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("The purchase was not completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(PurchaseHelper.isSubscriptionPurchased());
    }

    @Test
    public void aPaidTabStaysClosedUntilTheStoreSaysBought() {
        // With nothing bought, the click leaves the current tab at inspection and shows the
        // subscription message.
        proTab().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("inspection", SnappiiApplication.getFormManager().getCurrentTab());
        assertEquals("A subscription is needed to open this screen.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        BillingStandIn.setPurchased("equipment_pro_monthly", true);
        // A service push of type subscriptionchanged, sent after the flag is set, so that the
        // app's next check sees the purchase. processMessage returns true for it.
        Map<String, String> push = new HashMap<>();
        push.put("type", "service");
        push.put("serviceType", "subscriptionchanged");
        assertTrue(PushMessageHandler.processMessage(context, push));
        proTab().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("proTools", SnappiiApplication.getFormManager().getCurrentTab());
    }

    private View proTab() {
        // Finds the button whose text is Pro; contentEquals compares the string against the
        // CharSequence from getText.
        return AppHost.find(screen.getWindow().getDecorView(), v -> v instanceof Button && "Pro".contentEquals(((Button) v).getText()));
    }
}
