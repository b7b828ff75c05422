/*
 * Drives the app's inputs tab through Robolectric against a StandInServer started for each test,
 * fills file, photo, QR and table-selection controls, then submits the form and checks what the
 * server recorded. Each test fills one control through the shadowed activity-result flow: tap
 * opens it, started finds the intent the screen launched, and answer hands back a result.
 * submitted then reads that control's value from the first recorded submission, and assertUploaded
 * downloads a returned link and compares it with the file the form holds locally. Setup clears
 * FileProvider's cache, starts the server, points the app at it and opens the inputs tab; teardown
 * closes the app and then stops the server.
 */
package com.solrafen.snappii.submit;

import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.find;
import static com.solrafen.snappii.ui.view.advanced.AdvancedListTest.waitFor;
import static com.solrafen.snappii.ui.view.InputViewsTest.picture;
import static com.solrafen.snappii.ui.view.InputViewsTest.qrCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFileValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

/**
 * What the Inputs tab's Submit sends of its files, pictures and table selection: each arrives at
 * the stand-in with its content (the files uploaded to its storage, their links in the form).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmittedContentTest {

    /**
     * Created with each test instance, so every test gets its own server, started in launch and
     * stopped in stop.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Root URL that server.start() returns; assertUploaded expects every uploaded link to begin
     * with it followed by /storage/.
     */
    private String baseUrl;
    /**
     * The launched activity; the form, the controls and the shadows of started intents are all
     * reached through it.
     */
    private Activity screen;

    @Before
    public void launch() throws Exception {
        // FileProvider keeps the roots of the first test's files dir it served (as ContentScreensTest tells)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is made accessible and then read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The server is started and the app pointed at it before launching, so the launched app
        // sends to this test's server.
        baseUrl = server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        // The tab change is queued; idling the main looper lets it and the view setup finish
        // before the test looks for controls.
        new TabChanger().changeTab("inputs", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // Closes the app first, then stops the server that launch started.
        AppHost.close();
        server.stop();
    }

    @Test
    public void aPhotoTakenArrivesUploaded() throws Exception {
        // Grants the camera permission and registers a ResolveInfo for ACTION_IMAGE_CAPTURE, so a
        // lookup for a camera app finds one.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "device";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap("photo");
        // Chooses the first item of the dialog that the photo tap opens; the camera intent then
        // follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult taking = started();
        // The photo must be written to the camera intent's EXTRA_OUTPUT URI; writing a red JPEG
        // there through the content resolver plays the camera's part.
        try (OutputStream out = screen.getContentResolver().openOutputStream(taking.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent, because the picture is already at EXTRA_OUTPUT.
        answer(taking, null);

        // A photo control is submitted as a plain string: the link of its uploaded file.
        assertUploaded("photo", submitted("photo").getAsString());
    }

    @Test
    public void aPdfDocumentsFileArrives() throws Exception {
        tap("certificate");
        answer(started(), new Intent().setData(Uri.fromFile(file("certificate.pdf", "%PDF-1.4 certificate"))));

        assertUploaded("certificate", submitted("certificate").getAsString());
    }

    @Test
    public void aScannedQrCodeSendsItsTextAndPicture() throws Exception {
        // VIBRATE is granted alongside CAMERA because the capture activity below runs for real.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        tap("tag");
        ShadowActivity.IntentForResult scanning = started();
        // Builds the zxing CaptureActivity from the scan intent the app started; setup takes it
        // through create, start and resume.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scanning.intent).setup().get();
        ShadowActivity.IntentForResult cameraShot = shadowOf(capture).getNextStartedActivityForResult();
        // CaptureActivity starts its own camera intent, which is answered with the bitmap that
        // qrCode("TAG-0042") builds, under the extra data.
        shadowOf(capture).receiveResult(cameraShot.intent, Activity.RESULT_OK, new Intent().putExtra("data", qrCode("TAG-0042")));
        // CaptureActivity's own result code and intent are passed back to the app's scan request,
        // as the system would deliver them.
        shadowOf(screen).receiveResult(scanning.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Polls until the tag control holds a value, so the form is not submitted before the scan
        // result has been applied.
        waitFor(() -> !form().getValue().getValueByControlId("tag").isEmpty(), screen.getWindow().getDecorView());

        // A scanned value arrives as an object: code holds the decoded text and image holds the
        // link of the uploaded picture.
        JsonObject tag = submitted("tag").getAsJsonObject();
        assertEquals("TAG-0042", tag.get("code").getAsString());
        assertUploaded("tag", tag.get("image").getAsString());
    }

    @Test
    public void theRowsPickedArriveAfterBackAndSubmit() throws Exception {
        SAdvancedListView list = openSelection();
        // Ticks rows 0 and 2 of the three-row list and goes back; reopening then checks that row
        // 2's tick survived leaving the list.
        find((ViewGroup) row(list, 0), CheckBox.class, "").performClick();
        find((ViewGroup) row(list, 2), CheckBox.class, "").performClick();
        back();
        SAdvancedListView again = openSelection();
        assertTrue(find((ViewGroup) row(again, 2), CheckBox.class, "").isChecked());
        back();

        List<String> names = new ArrayList<>();
        // The table value is an object whose values array has one entry per picked row, each with
        // a row array of controlId/value pairs.
        for (JsonElement row : submitted("usedEquipment").getAsJsonObject().getAsJsonArray("values")) {
            for (JsonElement field : row.getAsJsonObject().getAsJsonArray("row")) {
                // Only the Name fields are collected, in submitted order, so rows 0 and 2 must
                // come out as Drill press, then Pallet jack.
                if ("Name".equals(field.getAsJsonObject().get("controlId").getAsString())) {
                    names.add(field.getAsJsonObject().get("value").getAsString());
                }
            }
        }
        assertEquals(List.of("Drill press", "Pallet jack"), names);
    }

    @Test
    public void anEmptyDocumentInputSubmitsTheFormWithoutIt() throws Exception {
        // With nothing picked, the certificate control is still sent, with an empty string as its
        // value.
        assertEquals("", submitted("certificate").getAsString());
    }

    /** Submits the form; the value of the control in what the stand-in received. */
    private JsonElement submitted(String controlId) throws InterruptedException {
        // Each call submits again but reads submission 0, so only one call per test reads the
        // submission it just made.
        form().formSubmit();
        // waitFor keeps polling until the server has recorded at least one submission.
        waitFor(() -> !server.getSubmissions().isEmpty(), screen.getWindow().getDecorView());
        // The submission's data entry is a JSON array of objects with controlId and value; the
        // first object whose controlId matches is returned.
        for (JsonElement value : JsonParser.parseString(server.getSubmissions().get(0).get("data")).getAsJsonArray()) {
            if (controlId.equals(value.getAsJsonObject().get("controlId").getAsString())) {
                return value.getAsJsonObject().get("value");
            }
        }
        // A missing control fails the test, and the message includes the whole recorded
        // submission.
        throw new AssertionError(controlId + " not in " + server.getSubmissions().get(0));
    }

    /** The link is in the stand-in's storage and holds the bytes of the input's file. */
    private void assertUploaded(String controlId, String link) throws Exception {
        // The link is the failure message, so a wrong host or path shows what was actually sent.
        assertTrue(link, link.startsWith(baseUrl + "/storage/"));
        // The local file is found through the form's value cast to SFileValue, so this works only
        // for controls whose value is a file.
        File local = new File(((SFileValue) form().getValue().getValueByControlId(controlId)).getPath());
        try (InputStream in = new URL(link).openStream()) {
            // Compares byte for byte: the download must equal the file the form holds, not just
            // match its size.
            assertArrayEquals(Files.readAllBytes(local.toPath()), in.readAllBytes());
        }
    }

    private SAdvancedListView openSelection() throws InterruptedException {
        find(screen.getWindow().getDecorView(), Button.class, "Equipment used").performClick();
        ShadowLooper.idleMainLooper();
        // Collects every SAdvancedListView under the decor view and takes the first one attached
        // to the window, skipping any that are built but not attached.
        List<SAdvancedListView> lists = new ArrayList<>();
        com.solrafen.snappii.ui.view.advanced.AdvancedListTest.collect(screen.getWindow().getDecorView(), SAdvancedListView.class, lists);
        SAdvancedListView list = lists.stream().filter(View::isAttachedToWindow).findFirst().get();
        // Waits until the adapter is set and has exactly three rows, the count the row positions
        // in the selection test rely on.
        waitFor(() -> list.getListView().getAdapter() != null && list.getListView().getAdapter().getCount() == 3, list);
        return list;
    }

    private static View row(SAdvancedListView list, int position) {
        // With a null convertView the adapter builds a new row view for the position on each call.
        return list.getListView().getAdapter().getView(position, null, list.getListView());
    }

    private void back() {
        // Back leaves the selection; idling lets the resulting screen change finish before the
        // next step.
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private File file(String name, String content) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        // Writes the text with the platform default charset; assertUploaded later compares these
        // bytes.
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** The next activity the screen started for a result, past the permission requests. */
    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started;
        do {
            // Skips entries with a negative request code and runtime permission requests, which
            // the screen may start before the intent of interest; returns null when the queue runs
            // out.
            started = shadowOf(screen).getNextStartedActivityForResult();
        } while (started != null && (started.requestCode < 0
                || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())));
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, Intent data) {
        // Delivers RESULT_OK and the given data, then idles so the screen handles the result
        // before this returns.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    private void tap(String controlId) {
        ((View) AppHost.find(screen.getWindow().getDecorView(),
                view -> view instanceof SView && controlId.equals(((SView<?>) view).getControlId()))).performClick();
        ShadowLooper.idleMainLooper();
    }

    private FormView form() {
        // The form lives in the framework fragment tagged mainFragment, which is reached through
        // getFragmentManager rather than a support manager.
        FormFragment fragment = (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
        return fragment.getView().findViewById(R.id.form_view);
    }
}
