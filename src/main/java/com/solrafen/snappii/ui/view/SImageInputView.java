/*
 * Photo or image input built on the device-input flow. readResult uses the bundle's "path" entry
 * first and, only when that entry is absent, copies the data URI into app storage as a jpg. A
 * result whose file is missing on disk yields null, so the shown picture and the value stay
 * unchanged. clear reports an empty value the same way a new picture is reported.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.net.Uri;

import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SImageValue;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Photo or drawing input: shows the picture; takes a photo's file (bundle key "path") or a
 * picked image (the result's data URI, copied into the app's storage).
 */
public class SImageInputView extends SDeviceInputView<SImageValue> implements SCanBeCleared {

    public SImageInputView(Context context) {
        super(context);
    }

    @Override
    protected void show(SImageValue value) {
        // An empty path hides the picture even when the value is marked non-empty.
        if (value == null || value.isEmpty() || StringUtils.isEmpty(value.getPath())) {
            hideImage();
        } else {
            showImage(value.getPath());
        }
    }

    @Override
    protected SImageValue readResult(SBundle bundle) {
        String path = bundle.getBundle().getString("path");
        if (path == null && bundle.getData() != null && bundle.getData().getData() != null) {
            Uri uri = bundle.getData().getData();
            // A picked image is always stored with a "jpg" extension, whatever its real type.
            File file = FileUtils.resolveContent(getContext(), getControlId(), "jpg", uri);
            path = file != null ? file.getAbsolutePath() : null;
        }
        // The existence check covers both sources, the bundle's path and the copied file.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        SImageValue value = new SImageValue(getControlId());
        value.setPath(path);
        value.setEmpty(false);
        return value;
    }

    @Override
    public void clear() {
        SImageValue value = new SImageValue(getControlId());
        value.setEmpty(true);
        onUserValue(value);
    }
}
