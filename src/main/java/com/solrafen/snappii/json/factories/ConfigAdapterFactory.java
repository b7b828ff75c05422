/*
 * Gson asks this factory for an adapter for each type. It returns a fresh adapter for five
 * definition classes and null for every other type, so Gson falls back to its other factories or
 * its reflective reading for those. The match compares exact classes, so a subclass of one of
 * these five classes is not covered.
 */
package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.config.NavigationSettings;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.themes.NavigationTheme;
import com.solrafen.snappii.json.adapters.common.NavigationSettingsTypeAdapter;
import com.solrafen.snappii.json.adapters.controls.AdvancedLabelTypeAdapter;
import com.solrafen.snappii.json.adapters.controls.MultiTabTypeAdapter;
import com.solrafen.snappii.json.adapters.controls.MultiplePhotoInputTypeAdapter;
import com.solrafen.snappii.json.adapters.themes.NavigationThemeTypeAdapter;

/**
 * The adapters that read the parts of the app definition which Gson builds.
 */
public class ConfigAdapterFactory implements TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        TypeAdapter<?> adapter = null;
        // Every adapter except the navigation settings one receives the Gson instance that is
        // asking.
        if (rawType == AdvancedLabel.class) {
            adapter = new AdvancedLabelTypeAdapter(gson);
        } else if (rawType == MultiTabControl.class) {
            adapter = new MultiTabTypeAdapter(gson);
        } else if (rawType == MultiplePhotoInput.class) {
            adapter = new MultiplePhotoInputTypeAdapter(gson);
        } else if (rawType == NavigationSettings.class) {
            adapter = new NavigationSettingsTypeAdapter();
        } else if (rawType == NavigationTheme.class) {
            adapter = new NavigationThemeTypeAdapter(gson);
        }
        // Gson keeps the adapter it gets for a type, so a Gson instance normally asks here once
        // per class.
        return (TypeAdapter<T>) adapter;
    }
}
