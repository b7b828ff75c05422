/*
 * A Button styled from the application theme. setTheme, which every constructor calls, reads the
 * press colour, background colour, text colour, text size and typeface. It then sets a state-list
 * background that blends the normal and pressed images with the colours using multiply mode. The
 * chosen text size is kept in fontSize and applied again on attach and after orientation changes,
 * scaled through an enclosing SnappiiContext when there is one.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.widget.Button;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.drawable.CustomStateListDrawable;
import com.solrafen.snappii.utils.StylingUtils;

import timber.log.Timber;

public class SystemButton extends Button {
    private float fontSize;

    public SystemButton(Context context) {
        super(context);
        setTheme();
    }

    public SystemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTheme();
    }

    public SystemButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTheme();
    }

    public void setTheme() {
        // -1 stays when the theme has no background colour (the theme also uses -1 for unset) and
        // is passed to setNormalColor as is.
        int backgroundColor = -1;
        int textColor = Color.BLACK;
        int clickColor = Color.LTGRAY;

        try {
            // In the layout editor the app theme isn't read: default colours are used, and no text
            // size or typeface is set.
            if (isInEditMode()) {
                clickColor = Color.LTGRAY;
            } else {
                AppTheme theme = SnappiiApplication.getAppTheme();

                int tempValue = theme.getButtonTheme().getPressColor();
                // A press colour of -1 means unset and falls back to the fixed colour 0xFFFFBB00.
                if (tempValue == -1) {
                    tempValue = 0xFFFFBB00;
                }
                clickColor = tempValue;

                tempValue = theme.getButtonTheme().getBackgroundColor();
                if (tempValue != -1) {
                    backgroundColor = tempValue;
                }

                textColor = theme.getButtonTheme().getTextColor();
                setCustomTextSize(SnappiiApplication.getConfig().getInitTextSize());
                Typeface t =
                        StylingUtils.getTypeFaceOneOf(theme.getGlobalFont(),
                                "Verdana");
                setTypeface(t, t.isBold() ? Typeface.BOLD : Typeface.NORMAL);
            }

            Drawable normalDr = getResources().getDrawable(R.drawable.btn_snappii_normal);
            Drawable pressedDr = getResources().getDrawable(R.drawable.btn_snappii_pressed);

            CustomStateListDrawable stateListDrawable = new CustomStateListDrawable(PorterDuff.Mode.MULTIPLY);
            stateListDrawable.setPressColor(clickColor);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDr);

            stateListDrawable.setNormalColor(backgroundColor);
            stateListDrawable.addState(StateSet.WILD_CARD, normalDr);

            setTextColor(textColor);

            setBackground(stateListDrawable);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the stored size again now that the view is attached.
        setRawTextSize(fontSize);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SnappiiContext sContext = getSnappiiContext();
        // Only an orientation change reported by the SnappiiContext causes the text to be
        // rescaled.
        if (sContext != null && sContext.isOrientationChanged()) {
            setRawTextSize(fontSize);
        }
    }

    public void setCustomTextSize(float fontSize) {
        this.fontSize = fontSize;
        setRawTextSize(fontSize);
    }

    private void setRawTextSize(float fontSize) {
        SnappiiContext sContext = getSnappiiContext();
        if (sContext != null) {
            // Scaled by the SnappiiContext; without one, the stored size is used directly as
            // pixels.
            fontSize = sContext.getFontSize(fontSize);
        }
        // Skips setTextSize when the size is unchanged, avoiding a needless new layout.
        if (fontSize != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
    }

    private SnappiiContext getSnappiiContext() {
        // Try to get first parent context of type SnappiiContext
        // Handle ContextWrapper, that wraps another Context instance
        Context context = getContext();
        // Unwraps at most one level of either ContextThemeWrapper type; a context wrapped more
        // deeply gives null, and the text is left unscaled.
        if (!(context instanceof SnappiiContext)) {
            if (context instanceof android.view.ContextThemeWrapper) {
                context = ((android.view.ContextThemeWrapper) context).getBaseContext();
            } else if (context instanceof androidx.appcompat.view.ContextThemeWrapper) {
                context = ((androidx.appcompat.view.ContextThemeWrapper) context).getBaseContext();
            }
        }

        if (context instanceof SnappiiContext) {
            return (SnappiiContext) context;
        }
        return null;
    }


}
