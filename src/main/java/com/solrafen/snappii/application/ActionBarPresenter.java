package com.solrafen.snappii.application;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.navigation.FormManager;

/**
 * Styles the host activity's action bar and builds its app menu.
 */
public interface ActionBarPresenter {

    /**
     * isDisplayedHomeButton says whether the bar shows its home button as up.
     */
    void applyNavigation(Activity activity, boolean isDisplayedHomeButton);

    void applyStyle(Activity activity, AppTheme theme);

    void setTitle(Activity activity, String title);

    /**
     * The module, config and form manager are passed in, so the menu is built for the app given
     * rather than read from the application.
     */
    void configureMenu(Activity activity, Menu menu, SnappiiAppModule module, Config config,
                       FormManager formManager, int controlSide);

    boolean processMenuItemClick(Activity activity, MenuItem item);

    void setDisplayHomeAsUpEnabled(Activity activity, boolean isDisplayedHomeButton);

    /**
     * The menu resource the activity inflates.
     */
    int getMenu();

    /**
     * The part of an action bar the presenter uses, the same for framework and AppCompat bars.
     */
    interface ActionBarWrapper {
        /**
         * Lets the presenter drive framework and AppCompat bars the same way.
         */
        void setBackground(Drawable drawable);

        void setTitle(String title);

        void setDisplayHomeAsUpEnabled(boolean isDisplayedHomeButton);

        void show();

        void setTypeface(Typeface typeface);
    }
}
