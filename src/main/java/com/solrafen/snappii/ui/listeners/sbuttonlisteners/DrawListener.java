/*
 * Launches the drawing activity for a control. The intent carries the output file path, the two
 * drawing options, and the current picture as a background when there is one. Both options are
 * read when execute builds the intent, so the setters must be called before it. getTitle supplies
 * the localized label this action is offered under.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.draw.DrawActivity;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SImageInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;

/**
 * Opens the drawing screen over the input's current picture (if any; a drawing button has no
 * input); the drawing is saved to a new file whose path comes back to the view through the
 * activity result bus ("activityResultType" = "draw", "path").
 */
public class DrawListener implements ChooseActionListener.Action {
    private final Context context;
    private final Control control;
    private final SImageInputView view;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean transparent;
    private boolean keepAspectRatio;

    public DrawListener(Context context, Control control, SImageInputView view) {
        this.context = context;
        this.control = control;
        this.view = view;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    @Override
    public String getTitle() {
        return Utils.getLocalString("drawButton", "Draw");
    }

    @Override
    public void execute() {
        // The file is named after the current time in milliseconds, so drawings started in
        // different milliseconds get different files.
        File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile(System.currentTimeMillis() + ".png");
        Intent intent = new Intent(context, DrawActivity.class);
        intent.putExtra(DrawActivity.EXTRA_OUTPUT, file.getPath());
        intent.putExtra(DrawActivity.EXTRA_TRANSPARENT, transparent);
        intent.putExtra(DrawActivity.EXTRA_KEEP_ASPECT_RATIO, keepAspectRatio);
        // A drawing button has no input view, so view may be null and the drawing starts on a
        // blank canvas; an empty or non-file value also gives no background.
        SValue value = view != null ? view.getValue() : null;
        if (value instanceof SFileValue && !value.isEmpty()) {
            intent.putExtra(DrawActivity.EXTRA_BACKGROUND, ((SFileValue) value).getPath());
        }
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString("activityResultType", "draw");
        // The path is kept in the bundle as well, so the result handler can find the file the
        // drawing screen writes.
        bundle.getBundle().putString("path", file.getPath());
        ((Activity) context).startActivityForResult(intent, ActivityResultBus.getInstance().generateRequestCode(bundle));
    }
}
