/*
 * Maps each scale name used in the definition to an Android ImageView.ScaleType, in both
 * directions. Either lookup falls back to FIT_CENTER when nothing matches.
 */
package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How an image fills its frame, as the definition's "imageScaleType" names it.
 */
public enum ImageScaleType {
    FIT_CENTER("aspectFit", ImageView.ScaleType.FIT_CENTER),
    CENTER_CROP("aspectFill", ImageView.ScaleType.CENTER_CROP),
    FIT_XY("scaleToFill", ImageView.ScaleType.FIT_XY),
    CENTER("center", ImageView.ScaleType.CENTER);

    /**
     * value is the name found in the JSON, e.g. "aspectFill" for CENTER_CROP; scaleType is what
     * the view receives.
     */
    private final String value;
    private final ImageView.ScaleType scaleType;

    ImageScaleType(String value, ImageView.ScaleType scaleType) {
        this.value = value;
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * A missing or unknown value fits the image in its frame.
     */
    public static ImageScaleType parseFromJson(JsonObject json) {
        JsonElement element = json.get("imageScaleType");
        if (element != null) {
            // Names are compared case-sensitively with equals, so "AspectFill" matches nothing and
            // the method returns FIT_CENTER.
            for (ImageScaleType type : values()) {
                if (type.value.equals(element.getAsString())) {
                    return type;
                }
            }
        }
        return FIT_CENTER;
    }

    public static ImageScaleType fromScaleType(ImageView.ScaleType scaleType) {
        // Compares by identity, so an Android scale type not listed here, such as MATRIX, returns
        // FIT_CENTER.
        for (ImageScaleType type : values()) {
            if (type.scaleType == scaleType) {
                return type;
            }
        }
        return FIT_CENTER;
    }
}
