/*
 * Video input on SDeviceInputView: show draws the value's thumbnail or hides the image, readResult
 * turns the returned content URI into a value that points at a local file, and clear hands an
 * empty value on as the user's value.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.net.Uri;

import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SVideoValue;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Video input: shows the video's thumbnail; a recorded video comes back as the result's data URI
 * and is copied into the app's storage.
 */
public class SVideoInputView extends SDeviceInputView<SVideoValue> implements SCanBeCleared {

    public SVideoInputView(Context context) {
        super(context);
    }

    @Override
    protected void show(SVideoValue value) {
        // A null value, an empty one, or one without a thumbnail all hide the image.
        if (value == null || value.isEmpty() || StringUtils.isEmpty(value.getThumbnail())) {
            hideImage();
        } else {
            showImage(value.getThumbnail());
        }
    }

    @Override
    protected SVideoValue readResult(SBundle bundle) {
        // No result intent or no URI in it gives no value.
        if (bundle.getData() == null || bundle.getData().getData() == null) {
            return null;
        }
        Uri uri = bundle.getData().getData();
        // When the content can't be resolved to a file, no value is made.
        File file = FileUtils.resolveContent(getContext(), getControlId(), "mp4", uri);
        if (file == null) {
            return null;
        }
        SVideoValue value = new SVideoValue(getControlId());
        value.setPath(file.getAbsolutePath());
        // A value with a path is marked non-empty.
        value.setEmpty(false);
        return value;
    }

    @Override
    public void clear() {
        SVideoValue value = new SVideoValue(getControlId());
        value.setEmpty(true);
        // Passes through the same route as a value the user picked, so it is handled like a user's
        // change.
        onUserValue(value);
    }
}
