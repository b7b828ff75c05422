/*
 * Runs the whole app against a StandInServer and works the inputs tab's controls as a user would.
 * Each test taps a control, answers its dialog or permission request, then answers the started
 * activity through the screen's shadow with receiveResult. tap finds a view by control id and
 * clicks it. started skips permission requests to reach the real activity started for a result.
 * answer delivers a result and drains the main looper. value reads a control's value from the
 * FormView in the main FormFragment. Results that arrive later are awaited with waitFor, and
 * native graphics mode lets bitmaps really be drawn, compressed and decoded.
 */
package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.asynctask.EncodeCodeHelper;
import com.solrafen.snappii.draw.DrawActivity;
import com.solrafen.snappii.ui.activities.AppHost;
import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import stubs.server.StandInServer;

/**
 * The device inputs of the sample definition's "inputs" tab, tapped in the running app; the
 * shadows answer as the camera, the recorders, the pickers and the scanner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputViewsTest {

    /**
     * A new server for every test, since JUnit builds a new instance for each test method.
     */
    private final StandInServer server = new StandInServer();
    private Activity screen;

    @Before
    public void launch() throws Exception {
        server.start();
        AppHost.pointAt(server);
        screen = AppHost.launch();
        new TabChanger().changeTab("inputs", (AppCompatActivity) screen);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        AppHost.close();
        server.stop();
    }

    @Test
    public void aPhotoTakenShowsAndItsPathIsTheFormValue() throws Exception {
        // Granted before the tap. The denied case below leaves this out and answers the request
        // itself.
        grant(Manifest.permission.CAMERA);
        // Makes the capture intent resolve so the input can start a camera.
        answersTo(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        tap("photo");
        // The tap shows a chooser dialog first. Item 0 is the entry that leads to the camera here.
        clickItem(0);
        ShadowActivity.IntentForResult camera = started();
        // The input names an output URI in EXTRA_OUTPUT. The test writes a 200 by 200 red JPEG
        // there, since the camera contract delivers the photo at that URI.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data, because the photo is already at the output URI.
        answer(camera, Activity.RESULT_OK, null);

        SFileValue value = (SFileValue) value("photo");
        assertFalse(value.isEmpty());
        assertTrue(new File(value.getPath()).exists());
        SImageInputView view = (SImageInputView) view("photo");
        // The test waits up to 20 s for the view to get a drawable rather than expecting one at
        // once.
        waitFor(() -> view.getDrawable() != null);
    }

    @Test
    public void aPhotoIsNotTakenWhenTheCameraIsDenied() {
        answersTo(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        tap("photo");
        clickItem(0);
        // Without the camera permission a request is pending, and deny answers it with
        // PERMISSION_DENIED for every permission asked.
        deny();

        // started skips the permission request, so null means no camera activity was started at
        // all.
        assertNull(started());
        assertTrue(value("photo").isEmpty());
    }

    @Test
    public void iconIdZeroLeavesTheIconPlaceEmpty() {
        SImageInputView photo = (SImageInputView) view("photo");
        // Icon id 0 keeps the icon layer in the background but makes it fully transparent.
        photo.setIconResourceId(0);
        assertEquals(0, ((LayerDrawable) photo.getBackground()).findDrawableByLayerId(R.id.image_input_icon_layer).getAlpha());
    }

    @Test
    public void aRecordedVideoIsKept() throws Exception {
        // Video capture gets both the camera and the microphone permission.
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        answersTo(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        tap("clip");
        // The recorder answers with a file URI in the cache folder. file writes that file with its
        // own name as content.
        answer(started(), Activity.RESULT_OK, new Intent().setData(file("clip.mp4")));

        assertKept("clip");
    }

    @Test
    public void anAudioRecordingIsKept() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        // The memo control starts a recorder whose intent data is a file URI. The test creates
        // that file and answers with the same URI.
        tap("memo");
        ShadowActivity.IntentForResult recorder = started();
        assertTrue(new File(recorder.intent.getData().getPath()).createNewFile());
        answer(recorder, Activity.RESULT_OK, new Intent().setData(recorder.intent.getData()));

        assertKept("memo");
    }

    @Test
    public void aPickedDocumentIsKeptAndACancelledPickKeepsNothing() throws Exception {
        tap("document");
        // A cancelled pick leaves the document value empty.
        answer(started(), Activity.RESULT_CANCELED, null);
        assertTrue(value("document").isEmpty());

        Thread.sleep(600);
        tap("document");
        ShadowActivity.IntentForResult picker = started();
        // The second tap starts the ACTION_OPEN_DOCUMENT picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        answer(picker, Activity.RESULT_OK, new Intent().setData(file("manual.pdf")));

        assertKept("document");
    }

    @Test
    public void aLocationPickedOnTheMapIsTheValue() {
        tap("site");
        // The location control first asks for a permission, and denying it still leads on to the
        // map picker, which is the next activity started.
        deny();
        ShadowActivity.IntentForResult map = started();
        // The map answers with latitude and longitude as double extras, and these become the
        // location value.
        answer(map, Activity.RESULT_OK, new Intent().putExtra("latitude", 52.52).putExtra("longitude", 13.405));

        SLocationValue value = (SLocationValue) value("site");
        assertEquals(52.52, value.getLatitude(), 1e-9);
        assertEquals(13.405, value.getLongitude(), 1e-9);
    }

    @Test
    public void anAddressTypedIsTheValueAndIsSubmittedWithTheForm() throws Exception {
        tap("shipTo");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The address is typed into the first EditText in the dialog that the shipTo tap shows.
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("1 Main Street");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The value may not yet be set when the click returns, so the test polls for it.
        waitFor(() -> !value("shipTo").isEmpty());

        assertEquals("1 Main Street", ((SAddressInputValue) value("shipTo")).getTextValue());
        // The address field's own text shows the same address.
        assertEquals("1 Main Street", ((EditText) view("shipTo")).getText().toString());

        // formSubmit sends the form to the server. The test waits for the first submission and
        // checks that its text contains the address.
        form().formSubmit();
        waitFor(() -> !server.getSubmissions().isEmpty());
        assertTrue(server.getSubmissions().get(0).toString(), server.getSubmissions().get(0).toString().contains("1 Main Street"));
    }

    @Test
    public void aScannedQrCodeGivesItsTextAndPicture() throws Exception {
        // scan returns the scanner's result code, which is RESULT_OK when the picture held a
        // readable code.
        assertEquals(Activity.RESULT_OK, scan(qrCode("TAG-0042")));
        waitFor(() -> !value("tag").isEmpty());

        SCodeValue value = (SCodeValue) value("tag");
        assertEquals("TAG-0042", value.getTextValue());
        // The value records that it came from a QR code and keeps a picture of it that decodes as
        // a bitmap.
        assertTrue(value.isQrCode());
        assertNotNull(BitmapFactory.decodeFile(value.getPath()));
        // the same code drawn at a given size
        Bundle scanned = new Bundle();
        scanned.putString("SCAN_RESULT", "TAG-0042");
        scanned.putString("SCAN_RESULT_FORMAT", "QR_CODE");
        // The bundle uses the keys of the scanner's result, and encodeFrom draws the code into a
        // 300 by 300 bitmap, so the decoded width is 300.
        assertEquals(300, BitmapFactory.decodeFile(EncodeCodeHelper.encodeFrom(scanned, 300, 300).getBitmapPath()).getWidth());
    }

    @Test
    public void aPictureWithNoCodeGivesNoValue() throws Exception {
        // A blank white picture holds no code, so the scanner ends with RESULT_CANCELED and the
        // value stays empty.
        assertEquals(Activity.RESULT_CANCELED, scan(picture(Color.WHITE)));
        ShadowLooper.idleMainLooper();

        assertTrue(value("tag").isEmpty());
    }

    @Test
    public void aDrawingOfShapesWithAMoveUndoneIsSavedAsTheValue() throws Exception {
        tap("sketch");
        ShadowActivity.IntentForResult started = started();
        // The drawing screen is a DrawActivity started for a result. Robolectric records the start
        // without launching it, so the test builds it from the started intent.
        assertEquals(DrawActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity draw = Robolectric.buildActivity(DrawActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The canvas is the first child of the first child of the content view.
        View canvas = ((ViewGroup) ((ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

        // With no tool pressed, this drag along y 20 from x 20 to 100 leaves black at (60, 20).
        drag(canvas, 20, 20, 100, 20);
        press(draw, "Rectangle");
        // The rectangle from (40, 60) to (120, 120) has its top edge at y 60, which gives black at
        // (80, 60).
        drag(canvas, 40, 60, 120, 120);
        press(draw, "Ellipse");
        // The ellipse from (150, 60) to (250, 140) meets its left edge x 150 at its middle height
        // y 100, which gives black at (150, 100).
        drag(canvas, 150, 60, 250, 140);
        // Renders the canvas view once into a throwaway bitmap before the selection step.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        press(draw, "Select");
        // Select then drags by 30 and 30 from (80, 60). Had that move stayed, the rectangle's top
        // edge would run along y 90 through (110, 90). Undo takes it back, so that point sits
        // inside the unmoved outline and stays white.
        drag(canvas, 80, 60, 110, 90);
        press(draw, "Undo");
        press(draw, "Save");

        // Save finishes the drawing screen, and its result code and intent are handed back to the
        // form like any other result.
        assertTrue(draw.isFinishing());
        answer(started, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        SFileValue value = (SFileValue) value("sketch");
        Bitmap saved = BitmapFactory.decodeFile(value.getPath());
        assertEquals(Color.BLACK, saved.getPixel(60, 20));
        assertEquals(Color.BLACK, saved.getPixel(80, 60));
        assertEquals(Color.WHITE, saved.getPixel(110, 90));
        assertEquals(Color.BLACK, saved.getPixel(150, 100));
    }

    @Test
    public void theDrawingButtonOpensTheDrawingScreen() {
        // Found by its text, Whiteboard, through a search over plain Buttons rather than SViews.
        button(screen.getWindow().getDecorView(), "Whiteboard").performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(DrawActivity.class.getName(), started().intent.getComponent().getClassName());
    }

    /** The scanner's answer to a camera picture, handed back to the code input. */
    private int scan(Bitmap picture) {
        // Taps the code input and builds the scanner's CaptureActivity from the started intent. It
        // answers the camera that CaptureActivity starts with the picture as the data extra, then
        // hands the scanner's result back to the form.
        grant(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        tap("tag");
        ShadowActivity.IntentForResult started = started();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        answer(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return shadowOf(capture).getResultCode();
    }

    public static Bitmap qrCode(String text) throws Exception {
        // A 200 by 200 QR matrix is copied pixel by pixel onto a white bitmap of the same size,
        // with each set bit turned black.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = picture(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap picture(int color) {
        // A 200 by 200 ARGB bitmap filled with one colour, the size qrCode draws into.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Sends down at the start point, one move at the midpoint and up at the end point, 10 ms
        // apart, in the view's own coordinates.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void press(Activity activity, String label) {
        button(activity.getWindow().getDecorView(), label).performClick();
    }

    private static View button(View view, String label) {
        // A depth-first search for the first Button whose text equals the label.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return view;
        }
        return child(view, child -> button(child, label));
    }

    private static View find(View view, Class<?> type) {
        return type.isInstance(view) ? view : child(view, child -> find(child, type));
    }

    /**
     * Applies search to each direct child in order and returns the first non-null result. A view
     * that isn't a ViewGroup gives null.
     */
    private static View child(View view, Function<View, View> search) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search.apply(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void assertKept(String controlId) {
        SFileValue value = (SFileValue) value(controlId);
        assertFalse(value.isEmpty());
        assertTrue(new File(value.getPath()).exists());
    }

    private Uri file(String name) throws Exception {
        // Writes the file's own name as its content, so the file isn't empty, and returns its file
        // URI.
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return Uri.fromFile(file);
    }

    /** The next activity the screen started for a result, past the permission requests. */
    private ShadowActivity.IntentForResult started() {
        // Takes started intents off the queue until one has a non-negative request code and isn't
        // a permission request. The skipped ones are consumed, and null is returned when the queue
        // runs out.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(screen).getNextStartedActivityForResult();
        } while (started != null && (started.requestCode < 0
                || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())));
        return started;
    }

    private void grant(String... permissions) {
        shadowOf(screen.getApplication()).grantPermissions(permissions);
    }

    /**
     * Answers the latest permission request with PERMISSION_DENIED for each permission it named,
     * then drains the looper.
     */
    private void deny() {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ShadowLooper.idleMainLooper();
    }

    private void answersTo(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and class name will do, as long as the intent resolves.
        info.activityInfo.packageName = "device";
        info.activityInfo.name = "Device";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(screen).receiveResult(started.intent, resultCode, data);
        ShadowLooper.idleMainLooper();
    }

    private void tap(String controlId) {
        ((View) view(controlId)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls every 50 ms, draining the main looper each round. After 20 s it fails, showing the
     * message of the latest alert dialog if one exists, which shows what held things up.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("timed out; dialog: " + (shown != null ? shadowOf(shown).getMessage() : null), System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private FormView form() {
        // The form lives in the fragment tagged mainFragment. getFragmentManager here is the
        // platform fragment manager.
        FormFragment fragment = (FormFragment) screen.getFragmentManager().findFragmentByTag("mainFragment");
        return fragment.getView().findViewById(R.id.form_view);
    }

    private SValue value(String controlId) {
        // The control's value as the form holds it at this moment.
        return form().getValue().getValueByControlId(controlId);
    }

    private SView<?> view(String controlId) {
        SView<?> view = find(screen.getWindow().getDecorView(), controlId);
        if (view == null) {
            // Fails with a description of the whole view tree, so the message shows what the
            // screen held.
            throw new AssertionError("No view of " + controlId + " on " + AppHost.describe(screen.getWindow().getDecorView()));
        }
        return view;
    }

    private static SView<?> find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView<?>) view).getControlId())) {
            return (SView<?>) view;
        }
        // The same depth-first search that button uses, matching SViews by control id.
        return (SView<?>) child(view, child -> (View) find(child, controlId));
    }
}
