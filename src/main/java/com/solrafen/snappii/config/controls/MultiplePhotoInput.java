/*
 * Keeps a photo set input's settings: allowed actions, the memo flag, permissions, resolution,
 * theme name and a list of default photos. The class declares no constructor, so the default one
 * runs. defaultValues stays null, not empty, until it is set.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.values.SPhotoSetValue;

import java.util.List;

/**
 * A set of photos; built by Gson through MultiplePhotoInputTypeAdapter.
 */
public class MultiplePhotoInput extends FormInput {
    /**
     * allowedActions and permissions are plain ints that this class stores without interpreting
     * them.
     */
    private int allowedActions;
    private boolean allowMemos;
    private int permissions;
    private List<SPhotoSetValue.PhotoItem> defaultValues;
    private int resolution;
    private String inputThemeName;

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setAllowMemos(boolean allowMemos) {
        this.allowMemos = allowMemos;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public List<SPhotoSetValue.PhotoItem> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<SPhotoSetValue.PhotoItem> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setInputThemeName(String inputThemeName) {
        this.inputThemeName = inputThemeName;
    }
}
