package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.net.Uri;

import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SAudioValue;

import java.io.File;

/**
 * Audio input: a recording comes back as the result's data URI; a file URI is kept as its path,
 * any other is copied into the app's storage.
 */
public class SAudioInputView extends SDeviceInputView<SAudioValue> {

    public SAudioInputView(Context context) {
        super(context);
    }

    @Override
    protected void show(SAudioValue value) {
        // Only an icon shows, whatever the value.
        showIcon(true);
    }

    @Override
    protected SAudioValue readResult(SBundle bundle) {
        // A cancelled recording or a result without a URI gives no value.
        if (bundle.getData() == null || bundle.getData().getData() == null) {
            return null;
        }
        Uri uri = bundle.getData().getData();
        // A file URI is used where it lies. Other URIs are copied with the "mp4" extension under
        // this control id.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : FileUtils.resolveContent(getContext(), getControlId(), "mp4", uri);
        // A failed copy or a missing file gives no value.
        if (file == null || !file.exists()) {
            return null;
        }
        SAudioValue value = new SAudioValue(getControlId());
        value.setPath(file.getAbsolutePath());
        value.setEmpty(false);
        return value;
    }
}
