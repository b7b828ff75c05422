/*
 * Styles and drives an activity's action bar and options menu for both framework and AppCompat
 * activities. Each public call wraps the activity in an action bar wrapper chosen by the
 * activity's type. The wrapper then shows the bar, sets the title and up button, and applies the
 * theme colour plus a darker status bar colour. configureMenu localizes the login, logout,
 * settings and offline items and shows or hides them based on config, current tab and login state.
 * processMenuItemClick runs their actions and posts a sticky refresh event after login or logout.
 */
package com.solrafen.snappii.application;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.interfaces.LogoutListener;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.settings.SettingsActivity;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class BaseActionBarPresenter implements ActionBarPresenter {

    /**
     * A new wrapper is built on every call rather than cached. AppCompat activities go through the
     * support action bar; any other activity uses the framework one.
     */
    private ActionBarPresenter.ActionBarWrapper get(Activity activity) {
        ActionBarPresenter.ActionBarWrapper ab;
        if (activity instanceof AppCompatActivity) {
            ab = new AppCompatActionBarWrapper((AppCompatActivity) activity);
        } else {
            ab = new ActionBarWrapperImpl(activity);
        }

        return ab;
    }

    @Override
    public void applyNavigation(Activity activity, boolean isDisplayedHomeButton) {
        applyNavigationInternal(get(activity), isDisplayedHomeButton);
    }

    private void applyNavigationInternal(ActionBarPresenter.ActionBarWrapper ab, boolean isDisplayedHomeButton) {
        // The bar is shown first, so this call also makes a hidden bar visible again.
        ab.show();
        ab.setDisplayHomeAsUpEnabled(isDisplayedHomeButton);
    }

    @Override
    public final void applyStyle(Activity activity, AppTheme theme) {
        ActionBarPresenter.ActionBarWrapper ab = get(activity);
        applyStyleInternal(activity, ab, theme);
    }

    protected void applyStyleInternal(Activity activity, ActionBarPresenter.ActionBarWrapper ab, AppTheme theme) {
        // Shows the bar, fills it with the theme's navigation bar colour and passes the app
        // typeface, which neither wrapper in this class applies.
        ab.show();
        ColorDrawable drawable = new ColorDrawable(theme.getNavBarColor());
        ab.setBackground(drawable);
        ab.setTypeface(StylingUtils.getAppTypeFace());

        // The status bar colour can only be set from Lollipop on; on older versions only the
        // action bar is styled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getStatusBarColor(theme));
        }
    }

    private int getStatusBarColor(AppTheme theme) {
        // Darkens the navigation bar colour by scaling each channel to 75 percent and truncating.
        // For example, red 200, green 100, blue 41 gives 150, 75, 30. Color.rgb makes the result
        // fully opaque whatever the source alpha was.
        int color = theme.getNavBarColor();
        int red = (int) (Color.red(color) * 0.75);
        int green = (int) (Color.green(color) * 0.75);
        int blue = (int) (Color.blue(color) * 0.75);
        return Color.rgb(red, green, blue);
    }

    @Override
    public final void setTitle(Activity activity, String title) {
        get(activity).setTitle(title);
    }

    @Override
    public final void configureMenu(Activity activity, Menu menu, SnappiiAppModule module, Config config,
                                    FormManager formManager, int controlSide) {
        // Visits every item of the menu; both helpers leave items with other ids unchanged.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            localizeItem(menuItem);
            checkItemVisibility(menuItem, module, config, formManager, controlSide);
        }
    }

    protected boolean checkItemVisibility(MenuItem menuItem, SnappiiAppModule module, Config config,
                                          FormManager formManager, int controlSide) {
        // controlSide 0 counts as the first side; only there can the login, logout and settings
        // items appear.
        final boolean isFirstControlSide = controlSide == 0;
        //noinspection ConstantConditions
        final String currentTab = formManager.getCurrentTab();
        final boolean isFirstFormForTab = SnappiiApplication.getFormManager().isFirstFormForTab(currentTab);
        // Every config-based flag is false when config is null. That hides login, logout and
        // settings, and leaves the offline item to the preload manager alone.
        final boolean isShowLoginOnFirstTab = config != null && config.isShowLoginButtonOnFirstTab();
        final boolean isLoginControlType = config != null &&
                (config.getControlById(currentTab) instanceof SignUpControl
                        || config.getControlById(currentTab) instanceof LoginControl);
        // This code treats navigation type 0 as tab navigation.
        final boolean isTabNavigation = config != null && config.getNavigationSettings().getNavigationType() == 0;
        // Login and logout are offered only when all of these hold: first control side, first form
        // of the current tab, tab navigation, the config asks for the button, and the tab itself
        // is not a login or sign-up control.
        final boolean isLoginEnabled = isFirstControlSide && !isLoginControlType && isShowLoginOnFirstTab
                && isFirstFormForTab && isTabNavigation;
        final UserLoginInfo user = SnappiiApplication.getInstance().getUserInfo();
        // Compared by reference to the shared EMPTY_USER instance, so any other user object counts
        // as logged in.
        final boolean isLoggedUser = user != UserLoginInfo.EMPTY_USER;
        final boolean isShowSettings = config != null && config.isShowSettingsButtonOnFirstTab();
        boolean processed = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_logout:
                menuItem.setVisible(isLoginEnabled && isLoggedUser);
                break;
            case R.id.menu_login:
                menuItem.setVisible(isLoginEnabled && !isLoggedUser);
                break;
            case R.id.menu_settings:
                menuItem.setVisible(isFirstControlSide && isShowSettings && isTabNavigation);
                break;
            case R.id.menu_offline:
                menuItem.setVisible(DataPreloadManager.getInstance().isOffline());
                break;
            default:
                processed = false;
                break;
        }
        // Returns false for ids this method does not handle, so an overriding subclass can tell
        // whether the item was one of these four.
        return processed;
    }

    protected boolean localizeItem(MenuItem menuItem) {
        boolean processed = true;
        switch (menuItem.getItemId()) {
            case R.id.menu_logout:
                menuItem.setTitle(Utils.getLocalString("logoutButton", "Logout"));
                break;
            case R.id.menu_login:
                menuItem.setTitle(Utils.getLocalString("loginButton", "Login"));
                break;
            case R.id.menu_settings:
                menuItem.setTitle(Utils.getLocalString("settingsButton", "Settings"));
                break;
            default:
                processed = false;
                break;
        }
        return processed;
    }

    @Override
    public boolean processMenuItemClick(Activity activity, MenuItem item) {
        boolean processed = true;
        FragmentManager fm;
        switch (item.getItemId()) {
            case R.id.menu_logout:
                // Logout is confirmed first; the refresh is posted only when the listener fires.
                LoginUtils.logoutConfirmation(activity, new LogoutListener() {
                    @Override
                    public void onLogout() {
                        refreshApp();
                    }
                });
                break;
            case R.id.menu_login:
                // A configured default login form wins and is pushed through the form manager;
                // only when no such form is set is the login dialog fragment shown.
                Config config = SnappiiApplication.getConfig();
                if (StringUtils.isNotBlank(config.getDefaultLoginFormId())) {
                    SFormValue formValue = new SFormValue(config.getDefaultLoginFormId());
                    SnappiiApplication.getFormManager().pushForm(formValue);
                } else {
                    fm = activity.getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    LoginFragment loginFragment = new LoginFragment();
                    loginFragment.setLoginListener(new LoginListener() {
                        @Override
                        public void onLogin(UserLoginInfo userLoginInfo) {
                            refreshApp();
                        }
                    });
                    // The tag "user_info_fragment" identifies the dialog within the fragment
                    // manager.
                    loginFragment.show(ft, "user_info_fragment");
                }
                break;
            case R.id.menu_settings:
                // If the settings activity fails to start, the error is logged and swallowed, and
                // the item still counts as handled.
                try {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Timber.e(e, "Open settings dialog error");
                }
                break;
            case R.id.menu_offline:
                // Toggles offline mode; whether this item is shown is decided separately in
                // checkItemVisibility.
                DataPreloadManager.getInstance().changeOfflineState();
                break;
            default:
                processed = false;
        }
        return processed;
    }

    @Override
    public void setDisplayHomeAsUpEnabled(Activity activity, boolean isDisplayedHomeButton) {
        get(activity).setDisplayHomeAsUpEnabled(isDisplayedHomeButton);
    }

    protected void refreshApp() {
        // A sticky post keeps the message on the default EventBus, so subscribers that register
        // after the post still receive the refresh.
        EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
    }

    private static final class ActionBarWrapperImpl implements ActionBarWrapper {

        private final Activity activity;

        public ActionBarWrapperImpl(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void setBackground(Drawable drawable) {
            ActionBar ab = getActionBar();
            // Activities without a framework action bar return null here, and every call on this
            // wrapper then does nothing.
            if (ab != null) {
                ab.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void setTitle(String title) {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setTitle(title);
            }
        }

        @Override
        public void setDisplayHomeAsUpEnabled(boolean isDisplayedHomeButton) {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(isDisplayedHomeButton);
            }
        }

        @Override
        public void show() {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.show();
            }
        }

        private ActionBar getActionBar() {
            return activity.getActionBar();
        }

        @Override
        public void setTypeface(Typeface typeface) {
        }
    }

    private static final class AppCompatActionBarWrapper implements ActionBarWrapper {

        private final AppCompatActivity activity;

        public AppCompatActionBarWrapper(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void setBackground(Drawable drawable) {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            // getSupportActionBar returns null when the activity has no support action bar; each
            // call then does nothing.
            if (ab != null) {
                ab.setBackgroundDrawable(drawable);
            }
        }

        @Override
        public void setTitle(String title) {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setTitle(title);
            }
        }

        @Override
        public void setDisplayHomeAsUpEnabled(boolean isDisplayedHomeButton) {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(isDisplayedHomeButton);
            }
        }

        @Override
        public void show() {
            androidx.appcompat.app.ActionBar ab = getActionBar();
            if (ab != null) {
                ab.show();
            }
        }

        private androidx.appcompat.app.ActionBar getActionBar() {
            return activity.getSupportActionBar();
        }

        @Override
        public void setTypeface(Typeface typeface) {
        }
    }

}
