/*
 * Parses a multiple-photo input control. It handles its image source, memo, permission, default
 * photo, resolution and input theme keys first, then falls back to the form-input keys and finally
 * the base control keys.
 */
package com.solrafen.snappii.json.adapters.controls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.values.SPhotoSetValue;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MultiplePhotoInputTypeAdapter extends FormInputTypeAdapter<MultiplePhotoInput> {
    private static final String NAME_ALLOWED_IMAGE_SOURCE = "allowedImageSource";
    private static final String NAME_ALLOW_MEMOS = "allowMemos";
    private static final String NAME_DEFAULT_VALUES = "defaultValues";
    private static final String NAME_PERMISSIONS = "permissions";
    public static final String NAME_RESOLUTION = "resolution";

    public MultiplePhotoInputTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected MultiplePhotoInput createControl() {
        return new MultiplePhotoInput();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean readControl(String name, JsonReader in, MultiplePhotoInput control) throws IOException {
        switch (name) {
            case NAME_ALLOWED_IMAGE_SOURCE: {
                // Allowed image sources and permissions are stored as raw integers and are not
                // decoded here.
                control.setAllowedActions(in.nextInt());
                return true;
            }
            case NAME_ALLOW_MEMOS: {
                control.setAllowMemos(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_PERMISSIONS: {
                control.setPermissions(in.nextInt());
                return true;
            }
            case NAME_DEFAULT_VALUES: {
                // The TypeToken keeps the element type, so Gson builds PhotoItem objects instead
                // of generic maps.
                Type type = new TypeToken<ArrayList<SPhotoSetValue.PhotoItem>>() {
                }.getType();
                control.setDefaultValues(getGson().<List<SPhotoSetValue.PhotoItem>>fromJson(in, type));
                return true;
            }
            case NAME_RESOLUTION: {
                control.setResolution(in.nextInt());
                return true;
            }
            // The input theme is stored by name only.
            case "inputTheme": {
                control.setInputThemeName(in.nextString());
                return true;
            }

        }
        // Keys not matched here go to the form-input adapter, which returns false for anything it
        // does not know, so the base adapter skips it.
        return super.readControl(name, in, control);
    }
}
