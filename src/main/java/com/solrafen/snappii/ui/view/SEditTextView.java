package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.solrafen.snappii.config.themes.DefaultInputThemeFactoryKt;
import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.ui.listeners.UserInputListener;

/**
 * Text field drawn with an input theme: border, corners, padding and font. A required field
 * shows the theme's required border while it is empty. With history enabled it offers the texts
 * entered before as suggestions.
 */
public class SEditTextView extends AppCompatAutoCompleteTextView implements SCanBeChanged {
    protected String controlId;

    private final InputTheme theme;
    private final GradientDrawable background = new GradientDrawable();
    private boolean required;
    private boolean historyEnabled;
    private UserInputListener userInputListener;
    // Set while code (not the user) puts a text in, so only typing is reported as user input.
    private boolean settingText;

    public SEditTextView(Context context, String themeName) {
        super(context);
        // The definition's inputs all use the default theme, whatever name they give.
        theme = DefaultInputThemeFactoryKt.create(getResources());
        applyTheme();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for text set by code as well, so the required border follows any text.
                updateBorder();
                if (!settingText) {
                    onUserTextChanged(s.toString());
                    if (userInputListener != null) {
                        userInputListener.onUserInput();
                    }
                }
            }
        });
    }

    private void applyTheme() {
        float density = getResources().getDisplayMetrics().density;
        background.setColor(theme.getBackgroundColor().getIntColor());
        // Theme sizes are in dp, scaled to pixels by density: 8 dp at density 2.0 is 16 px. Only
        // the top-left radius is read and used for all corners.
        float radius = theme.getCornerRadius().getTopLeft() * density;
        background.setCornerRadius(radius);
        setBackground(background);
        // The casts drop fractions: 2.5 px of padding becomes 2.
        setPadding((int) (theme.getPadding().getLeft() * density), (int) (theme.getPadding().getTop() * density),
                (int) (theme.getPadding().getRight() * density), (int) (theme.getPadding().getBottom() * density));
        setTextColor(theme.getFont().getColor().getIntColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.getFont().getSize());
        updateBorder();
    }

    private void updateBorder() {
        // At least 1 px, so the outline never vanishes. 0.5 dp at density 1.0 gives 1 px.
        int width = (int) Math.max(1, theme.getOutline().getWidth() * getResources().getDisplayMetrics().density);
        // The required colour wins over the focused colour.
        int color = isRequiredStateShown() ? theme.getOutline().getRequiredColor().getIntColor()
                : hasFocus() ? theme.getOutline().getFocusedColor().getIntColor()
                : theme.getOutline().getColor().getIntColor();
        background.setStroke(width, color);
    }

    /**
     * True while the field is required and holds no text.
     */
    public boolean isRequiredStateShown() {
        // Whitespace-only text counts as empty.
        return required && (getText() == null || getText().toString().trim().isEmpty());
    }

    /**
     * Called with the new text when the user (not code) changed it.
     */
    protected void onUserTextChanged(String text) {
    }

    /**
     * Puts a text in without reporting it as user input.
     */
    protected void setTextSilently(CharSequence text) {
        settingText = true;
        try {
            // Equal text is not set again, so the cursor is not reset. Null is compared as an
            // empty text.
            if (!String.valueOf(text == null ? "" : text).equals(String.valueOf(getText()))) {
                setText(text);
            }
        } finally {
            // Cleared in finally, so a failing setText does not leave later typing unreported.
            settingText = false;
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateBorder();
    }

    public void setRequired(boolean required) {
        this.required = required;
        updateBorder();
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
        // Suggestions start from the first typed character.
        setThreshold(1);
    }

    @Override
    public boolean enoughToFilter() {
        // With history off, no suggestions ever show.
        return historyEnabled && super.enoughToFilter();
    }

    public boolean isViewEnabled() {
        return isEnabled();
    }

    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setUserInputListener(UserInputListener userInputListener) {
        this.userInputListener = userInputListener;
    }
}
