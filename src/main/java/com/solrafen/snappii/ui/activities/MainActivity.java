/*
 * Main screen of a loaded app. onCreate either sends the user to the splash screen when no
 * configuration is loaded, or builds the action bar, registers an AppDispatcher with the shared
 * FormManager, adds the configured tabs and their bar buttons, and starts the location check.
 * Navigation state lives in the FormManager; this activity reacts to it through the dispatcher
 * callback. It receives app-wide events through EventBus, which it joins only between onStart and
 * onStop. As the SnappiiContext, it scales form frames and fonts to the screen and rebuilds its
 * SnappiiResources after a configuration change.
 */
package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.DefaultActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.navigation.AppDispatcher;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.listeners.TabChanger;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.TrackingButtonListener;
import com.solrafen.snappii.ui.popupreminder.RateAppPopupReminder;
import com.solrafen.snappii.ui.popupreminder.SignUpPopupReminder;
import com.solrafen.snappii.ui.view.SMoreTabView;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.utils.Utils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.Disposable;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;
import timber.log.Timber;

/**
 * Hosts the forms of the loaded app: the current form of the current tab in R.id.app_content,
 * the tabs below it and the app's menu in the action bar.
 */
public class MainActivity extends RxPermissionDispatcherActivity implements SnappiiContext {

    private final ActionBarPresenter actionBarPresenter = new DefaultActionBarPresenter();
    private final TabChanger tabChanger = new TabChanger();
    private SnappiiAppModule appModule;
    /**
     * Subscription to the location permission check. onDestroy disposes it and stops location
     * updates.
     */
    private Disposable locationCheck;
    /**
     * Built lazily from the display metrics and canvas settings. It is dropped on every
     * configuration change so the next use picks up the new metrics.
     */
    private SnappiiResources snappiiResources;
    /**
     * The orientation seen last, compared against the new one in onConfigurationChanged.
     */
    private int orientation;
    private boolean orientationChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule == null || appModule.getConfig() == null) {
            // No app is loaded (e.g. the process was restarted): load it first.
            startActivity(new Intent(this, BaseSplashScreen.class));
            // Finishing keeps this empty activity from staying behind the splash screen. The
            // return skips all setup, which needs a config.
            finish();
            return;
        }
        Config config = appModule.getConfig();
        orientation = getResources().getConfiguration().orientation;
        setContentView(R.layout.main_activity);
        actionBarPresenter.applyStyle(this, config.getAppTheme());
        actionBarPresenter.setTitle(this, config.getAppName());

        FormManager formManager = SnappiiApplication.getFormManager();
        AppDispatcher dispatcher = new AppDispatcher(this);
        dispatcher.setCallback(() -> {
            // The up arrow shows only while the current tab holds more than one form, the same
            // case in which onBackPressed pops a form. invalidateOptionsMenu then makes
            // onPrepareOptionsMenu run again.
            actionBarPresenter.setDisplayHomeAsUpEnabled(this, formManager.getCurrentTabSize() > 1);
            invalidateOptionsMenu();
        });
        formManager.registerDispatcher(dispatcher);

        LinearLayout tabBar = findViewById(R.id.tab_bar);
        // Tabs are reset only on a fresh start. After the activity is recreated, the FormManager
        // keeps its stacks, so the open forms survive.
        if (savedInstanceState == null) {
            formManager.resetTabs();
        }
        // Every configured tab is registered with the FormManager, including those that end up
        // under More.
        for (Control tab : config.getTabs()) {
            formManager.addTab(tab);
        }
        // the tabs that don't fit the bar are under "More" (more-tab-button, which shows more-tab-control)
        List<Control> tabs = SMoreTabView.getTabs(config);
        int barTabs = SMoreTabView.getBarTabCount(tabs.size());
        // Only the first barTabs tabs get a button in the bar; the rest are reached through More.
        for (Control tab : tabs.subList(0, barTabs)) {
            addTabButton(tabBar, tab);
        }
        // The More button is registered as a tab and shown only when some tabs were left over.
        if (barTabs < tabs.size()) {
            Control more = config.getControlById("more-tab-button");
            formManager.addTab(more);
            addTabButton(tabBar, more);
        }
        // The first tab and the launch reminders run only on a fresh start, so a rotation neither
        // changes the tab nor counts another launch.
        if (savedInstanceState == null) {
            showFirstTab(config);
            remindAtLaunch(config);
        }

        LocationStrategy strategy = appModule.getLocationProvider().getStrategy();
        // Location updates start only when the check is granted; an error from the check is only
        // logged.
        locationCheck = strategy.checkLocation(this).subscribe(granted -> {
            if (granted) {
                strategy.subscribeToUpdates();
            }
        }, Timber::e);
    }

    /** The first tab that can be shown; tabs that need a subscription are passed over. */
    private void showFirstTab(Config config) {
        for (Control tab : config.getTabs()) {
            // changeTab returns false for a tab it cannot show, and the loop tries the next one.
            // If none succeeds, no tab is shown.
            if (tabChanger.changeTab(tab.getControlId(), this)) {
                return;
            }
        }
    }

    /**
     * Counts the launch for the rate-app and sign-up reminders of the definition's
     * popupMessagesSettings (0: never) and shows the first whose count is reached; sign-up only
     * to a user not logged in.
     */
    private void remindAtLaunch(Config config) {
        Config.PopupMessageSettings settings = config.getPopupMessageSettings();
        RateAppPopupReminder rateApp = new RateAppPopupReminder(this, settings);
        SignUpPopupReminder signUp = new SignUpPopupReminder(this);
        // Both launch counters are raised before either reminder is checked, so each counts every
        // fresh start.
        rateApp.appLaunched();
        signUp.appLaunched();
        // The rate-app reminder takes precedence: once it shows, the sign-up reminder is skipped
        // for this launch.
        if (settings.rateShowCondition > 0 && rateApp.showIfExceeds(settings.rateShowCondition)) {
            return;
        }
        if (settings.signupShowCondition > 0 && SnappiiApplication.getInstance().getUserInfo() == UserLoginInfo.EMPTY_USER) {
            signUp.showIfExceeds(settings.signupShowCondition);
        }
    }

    private void addTabButton(LinearLayout tabBar, Control tab) {
        // A tab whose id the config does not resolve gets no button.
        if (config().getControlById(tab.getControlId()) == null) {
            return;
        }
        Button button = new Button(this);
        button.setText(StringUtils.isNotEmpty(tab.getLabel()) ? tab.getLabel() : tab.getTitle());
        button.setOnClickListener(v -> {
            FormManager formManager = SnappiiApplication.getFormManager();
            // the current tab's button goes back to its root form, saving the draft of the form left
            if (tab.getControlId().equals(formManager.getCurrentTab())) {
                formManager.backToRootForm();
            } else {
                tabChanger.changeTab(tab.getControlId(), this);
            }
        });
        // Width 0 with weight 1 splits the bar's width equally among the buttons.
        tabBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private Config config() {
        return appModule.getConfig();
    }

    /** The forms are scaled to the screen's width, so a turn of the screen scales them anew. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // True only when the orientation itself changed. For example, portrait to landscape gives
        // true, while a change that keeps the orientation gives false.
        orientationChanged = newConfig.orientation != orientation;
        orientation = newConfig.orientation;
        snappiiResources = null;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public SnappiiResources getSnappiiResources() {
        if (snappiiResources == null) {
            snappiiResources = new SnappiiResources(getResources().getDisplayMetrics(), config().getCanvasSettings());
        }
        return snappiiResources;
    }

    @Override
    public SnappiiFrame getSnappiiFrame(SnappiiFrame frame) {
        return getSnappiiResources().getSnappiiFrame(frame);
    }

    @Override
    public float getFontSize(float fontSize) {
        return getSnappiiResources().getFontSize(fontSize);
    }

    @Override
    public boolean isOrientationChanged() {
        return orientationChanged;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered only while started, so sticky events posted while it is
        // stopped are delivered on the next onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // locationCheck is still null when onCreate went to the splash screen, so the unsubscribe
        // is skipped in that case too.
        if (locationCheck != null) {
            locationCheck.dispose();
            appModule.getLocationProvider().getStrategy().unsubscribeToUpdates();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(actionBarPresenter.getMenu(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        actionBarPresenter.configureMenu(this, menu, appModule, config(), SnappiiApplication.getFormManager(), 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves exactly like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return actionBarPresenter.processMenuItemClick(this, item) || super.onOptionsItemSelected(item);
    }

    /** Back goes to the previous form of the tab; on a tab's first form it closes the app. */
    @Override
    public void onBackPressed() {
        FormManager formManager = SnappiiApplication.getFormManager();
        if (formManager.getCurrentTabSize() > 1) {
            formManager.popForm(formManager.getCurrentValue(), false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the superclass and is also forwarded to the ActivityResultBus.
        ActivityResultBus.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The other app's answer, handed to the view of the form that asked for it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResult(SBundle bundle) {
        deliver(findViewById(R.id.app_content), bundle);
    }

    /**
     * Depth-first search of the view tree. The first WaitActivityResult that accepts the bundle
     * ends the search, so at most one view receives it. The method returns false when no view
     * accepts it.
     */
    private static boolean deliver(View view, SBundle bundle) {
        if (view instanceof WaitActivityResult && ((WaitActivityResult) view).onActivityResult(bundle)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (deliver(((ViewGroup) view).getChildAt(i), bundle)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Loads the app again, e.g. after the user logged in or out. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshApplication(BusMessages.RefreshApplication refresh) {
        // A sticky event stays until removed. Removing it first keeps a recreated activity from
        // receiving it again and restarting once more.
        EventBus.getDefault().removeStickyEvent(refresh);
        startActivity(appModule.getAppRestarter().forceStart(this, appModule.getAppLoadRequest()));
        // Finishing keeps this activity from staying under the restarted app.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNewVersion(BusMessages.NewVersionAppEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        new AlertDialog.Builder(this)
                .setMessage(Utils.getLocalString(this, "refreshNotificationDialogMessage",
                        R.string.refreshNotificationDialogMessage, event.appName))
                .setPositiveButton(R.string.okButtonNewVersionAppNotification, (dialog, which) -> {
                    // The announced app and branch are loaded only if the user confirms; Cancel
                    // keeps the current app running.
                    AppLoadRequest request = new AppLoadRequest(event.appId, event.branch);
                    request.setUpdateState(1);
                    request.setBranchSelected(true);
                    startActivity(appModule.getAppRestarter().forceStart(this, request));
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNeedSubscription(BusMessages.NeedIapSubscription event) {
        // Removed at once so the notice shows a single time, not again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        new AlertDialog.Builder(this)
                .setMessage(Utils.getLocalString("needSubscriptionMessage",
                        "A subscription is needed to open this screen."))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLocation(BusMessages.UpdateLocation update) {
        Timber.d("Location %s, address %s", update.location, update.address);
        // The new location is passed to TrackingButtonListener's static handler.
        TrackingButtonListener.onLocationUpdated(update.location);
    }
}
