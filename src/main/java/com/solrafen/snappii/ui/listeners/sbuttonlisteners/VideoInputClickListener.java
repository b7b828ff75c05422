/*
 * Handles a tap on a video input. execute reads the view's current value: when nothing is recorded
 * it goes straight to recording, otherwise it shows a Play/Record/Clear list. Recording first asks
 * for camera and microphone permission. It then builds a video capture intent from the input's
 * duration limit and quality, and starts it under a request code from ActivityResultBus keyed by
 * the input's control id. Playing turns the stored file path into a file-provider URI and hands it
 * to a viewer. The context must be an Activity that is also an RxPermissionDispatcherActivity,
 * since both paths cast it.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.RecordQuality;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SVideoInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SVideoValue;

import java.io.File;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * A video input: an empty one records a video with the camera app (the input's length and
 * quality); a filled one offers to play, record again or clear.
 */
public class VideoInputClickListener implements Executor {
    private final Context context;
    private final VideoInput videoInput;
    private final SVideoInputView view;

    public VideoInputClickListener(Context context, VideoInput videoInput, SVideoInputView view) {
        this.context = context;
        this.videoInput = videoInput;
        this.view = view;
    }

    @Override
    public void execute() {
        final SVideoValue value = view.getValue();
        // A null value and an empty one both count as nothing recorded, so the tap records at once
        // and shows no menu.
        if (value == null || value.isEmpty()) {
            record();
            return;
        }
        // The order of these items fixes the indexes the click handler tests: 0 plays, 1 records,
        // and any other index (here 2) clears.
        String[] items = {Utils.getLocalString("playButton", "Play"), Utils.getLocalString("recordButton", "Record"),
                Utils.getLocalString("clearButton", "Clear")};
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        play(value);
                    } else if (which == 1) {
                        record();
                    } else {
                        view.clear();
                    }
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }

    private void record() {
        // The cast needs the context to be an RxPermissionDispatcherActivity; any other context
        // throws ClassCastException here.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .subscribe(report -> {
                    // A permission missing from the manifest gives an error toast; if both are
                    // declared but the user denies one, nothing happens and no recording starts.
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.isAllPermissionsGranted()) {
                        startRecording();
                    }
                });
    }

    private void startRecording() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A zero or negative maximum means no limit, so the extra is left out and the camera app's
        // own default applies.
        if (videoInput.getMaxDuration() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoInput.getMaxDuration());
        }
        // The camera app knows only low (0) and high (1) quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoInput.getRecordQuality() == RecordQuality.LOW ? 0 : 1);
        // This check comes before a request code is generated, so a device without a camera app
        // only gets a log entry and a toast.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Timber.e("No video recorders found on device");
            Toast.makeText(context, "No video recorders found on device", Toast.LENGTH_LONG).show();
            return;
        }
        // The result comes back to the activity's onActivityResult under this code, not to this
        // listener; the SBundle carries the control id that goes with the code.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(videoInput.getControlId()));
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void play(SVideoValue value) {
        // FileUtils converts the raw path to a file-provider URI so an outside player can open it,
        // and the read-grant flag below lets that player read it.
        Uri uri = FileUtils.convertUriForFileProvider(context, new File(value.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Without a matching player, startActivity would throw ActivityNotFoundException; this
        // check turns that case into a log entry and a toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Timber.e("No video players found on device");
            Toast.makeText(context, "No video players found on device", Toast.LENGTH_LONG).show();
        }
    }
}
