package com.solrafen.snappii.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {

    /**
     * A number format with the pattern's digits and "." as the decimal separator whatever the
     * locale, so the text reads back as a number.
     */
    public static DecimalFormat createFormatWithDecimalSeparator(String pattern) {
        // With US symbols, "#,##0.0" formats 1234.5 as "1,234.5" in any locale.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }
}
