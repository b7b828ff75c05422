/*
 * Parses an advanced label control. The base adapter handles the shared control keys and passes
 * every other key to readControl here, which fills text, lines, HTML, shrink, link, alignment,
 * alpha, theme and field-id settings on a new AdvancedLabel. Keys it does not know return false so
 * the base adapter skips their values.
 */
package com.solrafen.snappii.json.adapters.controls;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.themes.BackgroundLabelTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;

import java.io.IOException;

public class AdvancedLabelTypeAdapter extends BaseControlTypeAdapter<AdvancedLabel> {
    private static final String NAME_AUTO_HEIGHT = "autoHeight";
    private static final String NAME_IS_HTML = "isHtml";
    private static final String NAME_LINES = "lines";
    private static final String NAME_AUTO_SHRINK = "autoShrink";
    private static final String NAME_AUTO_LINK = "autoLink";
    private static final String NAME_ALIGNMENT = "alignment";
    private static final String NAME_ALPHA = "alpha";
    private static final String NAME_TEXT_LABEL_THEME = "textLabelTheme";
    private static final String NAME_BACKGROUND_LABEL_THEME = "backgroundLabelTheme";
    private static final String NAME_TEXT = "text";
    private static final String NAME_TEXT_FIELD_ID = "textFieldId";

    public AdvancedLabelTypeAdapter(Gson gson) {
        super(gson);
    }

    @Override
    protected AdvancedLabel createControl() {
        return new AdvancedLabel();
    }

    // 0 = left, 1 = center, 2 = right
    private int getAlignment(String value) {
        // Any text other than "center" or "right", for example "justify", maps to 0.
        switch (value) {
            case "center":
                return 1;
            case "right":
                return 2;
            case "left":
            default:
                return 0;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected boolean readControl(String name, JsonReader in, AdvancedLabel control) throws IOException {
        switch (name) {
            case NAME_TEXT: {
                // Each case consumes exactly one value and returns true, which tells the base
                // adapter not to skip it.
                control.setText(in.nextString());
                return true;
            }
            case NAME_LINES: {
                control.setLines(in.nextInt());
                return true;
            }
            case NAME_AUTO_HEIGHT: {
                // Booleans go through Gson rather than nextBoolean, so the boolean adapter on the
                // shared Gson decides which tokens are accepted.
                control.setAutoHeight(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_IS_HTML: {
                control.setHtml(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_AUTO_SHRINK: {
                control.setAutoShrink(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_AUTO_LINK: {
                control.setAutoLink(getGson().<Boolean>fromJson(in, boolean.class));
                return true;
            }
            case NAME_ALIGNMENT: {
                // The alignment arrives as a word and is stored as its number; for example,
                // "right" becomes 2.
                control.setAlignment(getAlignment(in.nextString()));
                return true;
            }
            case NAME_ALPHA: {
                control.setAlpha(in.nextDouble());
                return true;
            }
            case NAME_TEXT_LABEL_THEME: {
                // Nested theme objects are parsed by the same Gson, so they use whatever adapters
                // it has for these types.
                control.setTextLabelTheme(getGson().<TextLabelTheme>fromJson(in, TextLabelTheme.class));
                return true;
            }
            case NAME_BACKGROUND_LABEL_THEME: {
                control.setBackgroundLabelTheme(getGson().<BackgroundLabelTheme>fromJson(in, BackgroundLabelTheme.class));
                return true;
            }
            case NAME_TEXT_FIELD_ID: {
                control.setFieldId(FieldId.fromString(in.nextString()));
                return true;
            }

        }
        // Not an AdvancedLabel key. This adapter extends the base adapter directly, so form-input
        // keys such as "required" are skipped too.
        return false;
    }
}
