/*
 * Checks that ScannerIntentBuilder, asked for the front camera, stores the id of the camera whose
 * lens faces front in SCAN_CAMERA_ID. Three cameras, 0, 1 and 2, are registered with the shadow
 * CameraManager, and only 2 faces front. Picking the first camera or a fixed id therefore cannot
 * pass.
 */
package com.solrafen.snappii.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The scanner's intent names the camera to open. */
@RunWith(RobolectricTestRunner.class)
public class ScannerIntentBuilderTest {

    @Test
    public void theFrontCameraIsOpenedByItsOwnId() {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : new String[]{"0", "1", "2"}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING,
                    "2".equals(id) ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(cameras).addCamera(id, camera);
        }

        // -1 is the default when the extra is missing, so an absent extra fails the check.
        assertEquals(2, new ScannerIntentBuilder(context).useFrontCamera().build().getIntExtra("SCAN_CAMERA_ID", -1));
    }
}
