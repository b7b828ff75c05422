/*
 * Drives several button listeners and views directly against a Robolectric activity and checks
 * what the shadows recorded: the activity started, the alert dialog shown, the latest toast. Each
 * test builds its buttons, form values and records in memory, so none reads a definition file.
 * destinationOf reads the directions target from the started intent, and action builds chooser
 * entries that log their titles as they run. The preload test works on the DataPreloadManager
 * singleton, so its state has to be reset before the test sets its own.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.JsonParser;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SLabelView;
import com.solrafen.snappii.ui.view.SSelectContactView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules inside button listeners: where directions lead, when a chooser shows, who needs a
 * subscription, what a preload button with an offline mode does.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonListenersTest {
    /**
     * Rebuilt by setUp before every test, so started activities recorded on its shadow don't carry
     * over from one test to the next.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start activities as a visible screen would.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void directionsLeadToTheFieldsCoordinatesOrAddress() {
        GetDirectionsButton button = new GetDirectionsButton();
        // Both the form's location value and the record's raw values are looked up below under
        // this one field id.
        button.setLocationFieldId(FieldId.fromString("site"));

        // a location value of the form gives its coordinates
        SFormValue formValue = new SFormValue("form");
        // The destination is expected to be latitude then longitude, joined by a comma with no
        // space: 51.5 and -0.12 give "51.5,-0.12".
        SLocationValue location = new SLocationValue(51.5, -0.12, "Depot");
        // Ties the location value to the field id that the button reads.
        location.setControlId("site");
        formValue.addControlValue(location);
        new GetDirectionsButtonListener(activity, formValue, button).execute();
        // getNextStartedActivity also takes the intent off the shadow's queue, so each later check
        // sees only what the next run starts.
        assertEquals("51.5,-0.12", destinationOf(shadowOf(activity).getNextStartedActivity()));

        // the record's field comes first, and its text is an address
        DatasourceItem item = DatasourceItem.createEmpty();
        // With a record on the same form value, its raw text under "site" wins over the location
        // value still in the form, and it is passed on as the destination unchanged.
        item.getRawValues().put("site", "1 Main St");
        formValue.setDatasourceItem(item);
        new GetDirectionsButtonListener(activity, formValue, button).execute();
        assertEquals("1 Main St", destinationOf(shadowOf(activity).getNextStartedActivity()));

        // no value: nothing opens
        new GetDirectionsButtonListener(activity, new SFormValue("form"), button).execute();
        // A fresh form value has neither a record nor a location, and the earlier intents are
        // already off the queue, so null means this run started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A contact picked for the select-contact button fills the form's fields and counts as handled. */
    @Test
    public void aPickedContactFillsTheFieldsAndIsHandled() {
        // The result bundle below is built with this same control id, and it reaches this picker
        // under that id.
        SnappiiButton base = new SnappiiButton();
        base.setControlId("pickContact");
        SelectContactButton button = new SelectContactButton(base);
        // One mapping: the form field "name" gets the formula over the contact's first name.
        button.setFieldsFromJsonArray(JsonParser.parseString("[{\"fieldId\": \"name\", \"formula\": \"<personFirstName>\"}]").getAsJsonArray());
        SSelectContactView picker = new SSelectContactView(activity, button);
        SLabelView name = new SLabelView(activity);
        name.setControlId("name");
        // The label carries the control id that the mapping names, so it is the view the picked
        // contact is written into.
        picker.setViews(Collections.singletonList(name));

        SBundle picked = new SBundle("pickContact");
        picked.setResultCode(Activity.RESULT_OK);
        // The picked contact's URI is the contacts content URI with the id 7 appended.
        picked.setData(new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // true means the picker took this result. The label must then hold a value, but its text
        // isn't checked.
        assertTrue(picker.onActivityResult(picked));
        assertNotNull(name.getValue());
    }

    /**
     * Asserts a VIEW intent and returns the destination query parameter of its data URI. If no
     * activity was started, the null intent throws a NullPointerException here rather than failing
     * an assertion.
     */
    private static String destinationOf(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().getQueryParameter("destination");
    }

    @Test
    public void oneActionRunsAtOnceSeveralAreOffered() {
        // Logs titles in the order they run. It is shared by both listeners, so the second half
        // still sees the first half's "draw".
        List<String> ran = new ArrayList<>();
        ChooseActionListener single = new ChooseActionListener(activity);
        single.add(action("draw", ran));
        // With one action added, execute runs it at once and shows no dialog.
        single.execute();
        assertEquals(List.of("draw"), ran);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ChooseActionListener several = new ChooseActionListener(activity);
        several.add(action("draw", ran));
        several.add(action("clear", ran));
        // Two actions make the listener show a chooser instead of running either, so ran still
        // holds only the first listener's entry.
        several.execute();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(List.of("draw"), ran);
        // Item 1 is the second action added, so the chooser lists actions in the order add was
        // called.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(List.of("draw", "clear"), ran);
    }

    /**
     * Builds an action whose title is the given string and whose execute appends that title to
     * ran.
     */
    private static ChooseActionListener.Action action(String title, List<String> ran) {
        return new ChooseActionListener.Action() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public void execute() {
                ran.add(title);
            }
        };
    }

    @Test
    public void subscribersOnlyButtonNeedsASubscriptionThatIsNotBought() {
        CustomButton button = new CustomButton();
        // A plain custom button needs no subscription. Only the subscribers-only flag turns
        // needSubscription to true.
        assertFalse(Utils.needSubscription(button));
        button.setAvailableForSubscribersOnly(true);
        assertTrue(Utils.needSubscription(button));
    }

    @Test
    public void offlinePreloadButtonSwitchesBackOnlineWithoutLoading() {
        DataPreloadManager manager = DataPreloadManager.getInstance();
        // The manager is a singleton, so clear resets it before changeOfflineState puts it into
        // the offline state that the first click leaves.
        manager.clear();
        manager.changeOfflineState();
        // With no active network, any load the listener starts must fail with the no-connection
        // toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DataPreloadSwitchableClickListener listener = new DataPreloadSwitchableClickListener(activity, new DataPreloadButton(), null);

        // In offline mode a click only switches back online. The missing toast shows that no load
        // was attempted.
        listener.execute();
        assertFalse(manager.isOffline());
        assertNull(ShadowToast.getTextOfLatestToast());

        // online, a click goes for the data (here: no connection) and stays online
        listener.execute();
        assertFalse(manager.isOffline());
        // The toast shows that the second click tried to load, and the failed load leaves the
        // manager online.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
