/*
 * Handles a tap on an audio input control. With no recording yet it starts recording; otherwise it
 * offers a Play / Record / Clear dialog. Recording first asks for RECORD_AUDIO and WAKE_LOCK
 * through RxPermissionDispatcher. It then launches a sound recorder intent for result, with a
 * request code from ActivityResultBus tied to the control id, and the recorded file is handled
 * where that result is received. Playback hands the stored path to any app that can view audio.
 * Clearing replaces the view's value with an empty one.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.soundrecorder.SoundRecorderIntentBuilder;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SAudioInputView;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAudioValue;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class AudioInputClickListener implements Executor {

    /**
     * This context is cast to Activity and, for recording, to RxPermissionDispatcherActivity, so
     * it must be such an activity or the casts throw ClassCastException.
     */
    private final Context context;
    private final AudioInput audioInput;
    private final SAudioInputView inputView;

    public AudioInputClickListener(Context context, AudioInput audioInput, SAudioInputView inputView) {
        this.context = context;
        this.audioInput = audioInput;
        this.inputView = inputView;
    }

    @Override
    public void execute() {
        final SAudioValue value = inputView.getValue();
        // A null value and a value flagged empty are treated the same: there is nothing to play,
        // so recording starts directly.
        if (value == null || value.isEmpty()) {
            startRecord();
        } else {
            // The order of these labels sets the index passed to onClick below: 0 plays, 1 records
            // again, 2 clears.
            String[] items = new String[3];
            items[0] = Utils.getLocalString("playButton", "Play");
            items[1] = Utils.getLocalString("recordButton", "Record");
            items[2] = Utils.getLocalString("clearButton", "Clear");

            DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            startPlaying(value);
                            break;
                        }
                        case 1: {
                            startRecord();
                            break;
                        }
                        case 2: {
                            clear();
                            break;
                        }
                    }
                }
            };
            new AlertDialog.Builder(context)
                    .setItems(items, onclickListener)
                    .setCancelable(true)
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only dismisses the dialog; the current recording is
                                    // kept.
                                    dialog.cancel();
                                }
                            }
                    )
                    .create()
                    .show();
        }
    }

    private void clear() {
        // A new empty value for the same control id replaces the old one in the view rather than
        // changing the existing object.
        SAudioValue value = new SAudioValue(audioInput.getControlId());
        value.setEmpty(true);
        inputView.setValue(value);
    }

    private void startPlaying(SAudioValue value) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);

        // A stored path that already has a scheme, for example a content URI, is passed to the
        // player unchanged.
        Uri uri = Uri.parse(value.getPath());
        // A plain file path has no scheme and must be shared through the file provider
        if (StringUtils.isEmpty(uri.getScheme())) {
            uri = FileUtils.convertUriForFileProvider(context, new File(value.getPath()));
            // The read grant lets the external player open the file provider URI, which it could
            // not read otherwise.
            playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        playIntent.setDataAndType(uri, "audio/*");
        Activity activity = (Activity) context;
        // resolveActivity returns null when no installed app handles audio; calling startActivity
        // in that case would throw ActivityNotFoundException.
        if (playIntent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivity(playIntent);
        } else {
            Timber.e("No audio players found on device");
            Toast.makeText(context, "No audio players found on device", Toast.LENGTH_LONG).show();
        }
    }

    private void startRecord() {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
                .requestReport(Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK)
                .subscribe(report -> {
                    // There are three outcomes: a permission missing from the manifest shows a
                    // toast, full grant starts the recorder, and a denial shows the rationale only
                    // when Android asks for one; otherwise the tap ends with no feedback.
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else
                        if (report.isAllPermissionsGranted()) {
                            startIntent();
                        } else
                            if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO)) {
                                doShowRationale();
                            }
                });
    }

    private void doShowRationale() {
        // The rationale dialog offers a button that opens the app settings, where the permission
        // can be granted by hand.
        PermissionDialog.Builder.withContext(context)
                .setMessage("Audio permission is needed to record the sound")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    private void startIntent() {
        Intent intent = getSoundRecorderIntent();
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {

            SBundle sBundle = new SBundle(audioInput.getControlId());
            // The request code is bound to an SBundle carrying this control id, so the activity
            // result can be matched back to this audio input.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Timber.e("No sound recorders found on device");
            Toast.makeText(context, "No sound recorders found on device", Toast.LENGTH_SHORT).show();
        }
    }

    private Intent getSoundRecorderIntent() {
        // The file is named after the current time in milliseconds; a clock reading of 1234567
        // gives 1234567.mp4.
        File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile(System.currentTimeMillis() + ".mp4");
        Uri uri = Uri.fromFile(file);
        return new SoundRecorderIntentBuilder(context)
                .setMaxDuration(audioInput.getMaxDuration())
                .setQuality(audioInput.getRecordQuality().ordinal())
                .setFile(uri)
                .build();
    }
}
