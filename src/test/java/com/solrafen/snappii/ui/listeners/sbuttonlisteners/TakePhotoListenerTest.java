/*
 * Follows one photo from TakePhotoListener to an SImageInputView. The listener starts the camera
 * capture intent. ActivityResultBus then turns the camera's result into an SBundle posted on the
 * default EventBus. The test registers itself as a subscriber to catch that bundle and hands it to
 * two image input views. Storage, the camera permission and an activity that answers the capture
 * intent are all set up before the click.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.storage.StorageConfiguration;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SImageInputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoListenerTest {
    private SBundle delivered;

    @Subscribe
    public void onResult(SBundle bundle) {
        delivered = bundle;
    }

    /**
     * The camera's photo comes back, by its request code, to the photo input that asked for it;
     * another control's input doesn't take it.
     */
    @Test
    public void photoTakenBecomesTheInputsValue() throws Exception {
        RxPermissionDispatcherActivity activity = Robolectric.setupActivity(RxPermissionDispatcherActivity.class);
        File root = new File(activity.getFilesDir(), "app");
        // Both storage roots are the same folder under the activity's files directory.
        InternalStorageProvider.getInstance().init(new StorageConfiguration(root, root));
        // Granted before the click, so no permission dialog needs answering.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the capture intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PhotoInput input = new PhotoInput();
        input.setControlId("photo");

        new TakePhotoListener(activity, input).execute();
        // Drains queued main-looper work so that any start the listener posted has happened before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());

        // Registered only around the result call, so this object receives the bundle from that one
        // delivery alone.
        EventBus.getDefault().register(this);
        try {
            // Fed with the request code of the camera start. true means the bus matched it to this
            // photo request, and onResult has caught the posted bundle by the time the call
            // returns.
            assertTrue(ActivityResultBus.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, null));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        File photo = new File(delivered.getBundle().getString("path"));
        // Nothing in the test writes the photo, so an empty file is created at the path the bundle
        // carries. createNewFile returns true only if no file was there before.
        assertTrue(photo.createNewFile());

        SImageInputView other = new SImageInputView(activity);
        other.setControlId("other");
        // The same bundle with another control id is refused.
        assertFalse(other.onActivityResult(delivered));
        SImageInputView view = new SImageInputView(activity);
        view.setControlId("photo");
        assertTrue(view.onActivityResult(delivered));
        // The matching view takes the bundle's path as its value, and that value is not empty.
        assertEquals(photo.getAbsolutePath(), view.getValue().getPath());
        assertFalse(view.getValue().isEmpty());
    }
}
