package com.solrafen.snappii.utils;

import android.graphics.Typeface;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppTheme;

import org.apache.commons.lang3.StringUtils;

/**
 * Fonts of the app definition: a font is named as "Family", "Family-Bold", "Family Bold Italic"...
 */
public class StylingUtils {

    /**
     * The typeface of the first font named; a blank name is skipped. With none, the default.
     */
    public static Typeface getTypeFaceOneOf(String... fontNames) {
        if (fontNames != null) {
            for (String fontName : fontNames) {
                if (StringUtils.isNotBlank(fontName)) {
                    // The family is the text before the first dash or space: "Family-Bold" gives
                    // "Family". The style is read from the whole name.
                    String family = fontName.split("[- ]")[0];
                    // Only the first non-blank name is used. Typeface.create gives the default
                    // family for a name it does not know, so later names are never tried.
                    return Typeface.create(family, getStyleByName(fontName));
                }
            }
        }
        return Typeface.DEFAULT;
    }

    /**
     * Typeface style named by a font style ("Bold", "italic", "Bold Italic"...); NORMAL otherwise.
     */
    public static int getStyleByName(String styleName) {
        if (styleName == null) {
            return Typeface.NORMAL;
        }
        // Case does not matter and the words may be anywhere in the name: "Family-BoldOblique"
        // gives BOLD_ITALIC.
        String name = styleName.toLowerCase();
        boolean bold = name.contains("bold");
        boolean italic = name.contains("italic") || name.contains("oblique");
        if (bold && italic) {
            return Typeface.BOLD_ITALIC;
        }
        if (bold) {
            return Typeface.BOLD;
        }
        return italic ? Typeface.ITALIC : Typeface.NORMAL;
    }

    /**
     * The app's global font.
     */
    public static Typeface getAppTypeFace() {
        AppTheme theme = SnappiiApplication.getAppTheme();
        // Without a theme the default typeface is used.
        return getTypeFaceOneOf(theme != null ? theme.getGlobalFont() : null);
    }
}
