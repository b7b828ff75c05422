/*
 * Builds the Intent that starts the ZXing scanning activity. Fluent setters record the barcode
 * formats, the camera request and the history flag, and build() turns them into extras. A
 * front-camera request is kept as a facing constant until build time. It is then resolved to a
 * real camera index by probing the device, with camera2 on newer platforms and the older Camera
 * API otherwise.
 */
package com.solrafen.snappii.scanner;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;

import java.util.EnumSet;

public class ScannerIntentBuilder {

    private static final String TAG = ScannerIntentBuilder.class.getSimpleName();
    /**
     * These are the one-dimensional formats offered by barMode().
     */
    private static final EnumSet<BarcodeFormat> SUPPORTED_BAR_CODES = EnumSet.of(
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_128,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.ITF,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_EAN_EXTENSION);

    private static final EnumSet<BarcodeFormat> QR_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    /**
     * This is a copy, so adding QR in the static block leaves the bar-only set unchanged.
     */
    private static final EnumSet<BarcodeFormat> ALL_FORMATS = EnumSet.copyOf(SUPPORTED_BAR_CODES);
    static {
        ALL_FORMATS.addAll(QR_FORMATS);
    }

    /**
     * -1 means no camera was requested, and build() then adds no camera extra.
     */
    private int cameraId = -1;
    private String scanMode = "";
    private boolean saveHistory = false;
    private boolean batchScanning = false;
    /**
     * Points at one of the shared static sets; the builder only swaps the reference and never
     * changes a set.
     */
    private EnumSet<BarcodeFormat> formats = ALL_FORMATS;
    private Context context;

    public ScannerIntentBuilder(Context context) {
        this.context = context;
    }

    private static String findFrontFacingCameraLollipop(final Context context) {

        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = null;
        try {
            for (final String id : manager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);
                // The first camera whose lens faces front is chosen. If listing fails, the error
                // is logged and whatever was found so far, normally null, is returned.
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException cae) {
            Log.e(TAG, cae.getMessage(), cae);
        }
        return cameraId;
    }

    private static String findFrontFacingCameraJB(final Context context) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int index = 0; index < cameraCount; index++) {
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // With the older API a camera id is just its index, returned as text so both
                // lookups give the same type.
                return String.valueOf(index);
            }
        }
        return null;
    }

    public ScannerIntentBuilder qrMode() {
        this.formats = QR_FORMATS;
        return this;
    }

    public ScannerIntentBuilder barMode() {
        this.formats = SUPPORTED_BAR_CODES;
        return this;
    }

    public ScannerIntentBuilder useFrontCamera() {
        // Stores the facing constant as a marker rather than a real id; getCameraId() turns it
        // into the device's front-camera index.
        this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        return this;
    }

    public ScannerIntentBuilder saveHistory() {
        this.saveHistory = true;
        return this;
    }

    public Intent build() {
        Class<?> cls = getActivityClass();
        Intent intent = new Intent(context, cls);

        // Bulk mode changes both the extra and the target class chosen by getActivityClass().
        if(batchScanning) {
            intent.putExtra("KEY_BULK_MODE", true);
        }

        // EnumSet iterates in enum declaration order, so qrMode() yields "QR_CODE" while the
        // default joins all nine format names with commas.
        intent.putExtra("SCAN_FORMATS", TextUtils.join(",", formats));
        if(cameraId != -1) {
            intent.putExtra("SCAN_CAMERA_ID", getCameraId());
        }

        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SAVE_HISTORY", saveHistory);
        return intent;
    }

    private Class<?> getActivityClass() {
        return batchScanning ? AdvancedCaptureActivity.class : CaptureActivity.class;
    }

    /**
     * The device is probed twice, once in hasFrontCamera and once for the id itself;
     * Integer.parseInt needs that id string to be numeric.
     */
    private int getCameraId() {
    	// The front camera's own id; falls back to the back-facing constant when the device has no
    	// front camera.
    	return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && hasFrontCamera(context) ?
                Integer.parseInt(findFrontFacingCamera(context)) : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static String findFrontFacingCamera(final Context context) {
        // camera2 is only available from API level 21 (Lollipop), so older devices fall back to
        // the Camera API.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                findFrontFacingCameraLollipop(context) :
                findFrontFacingCameraJB(context);
    }

    private static boolean hasFrontCamera(final Context context) {
        return findFrontFacingCamera(context) != null;
    }
}
