/*
 * Starts AppLoaderService on the first creation only and waits for its sticky bus events.
 * AppLoadedMessage opens MainActivity and closes this screen. AppLoadError hides the progress view
 * and shows the localized message with the exception's text. The subscriptions are sticky and
 * registered in onStart, so a result posted while the screen was stopped or being recreated is
 * delivered when it comes back. Each handler removes its event and stops the service.
 */
package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.service.AppLoaderService;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher screen: loads the app (the one its intent names, else the app this build is for)
 * and hands over to the host activity, or shows why loading failed.
 */
public class BaseSplashScreen extends AppCompatActivity {

    private View progress;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        progress = findViewById(R.id.splash_progress);
        message = findViewById(R.id.splash_message);

        // A recreated activity, for example after a rotation, skips this block, so the load
        // already running is not restarted and its pending sticky result is not cleared.
        if (savedInstanceState == null) {
            // Results of an earlier load are not for this one.
            EventBus.getDefault().removeStickyEvent(BusMessages.AppLoadedMessage.class);
            EventBus.getDefault().removeStickyEvent(BusMessages.AppLoadError.class);
            AppLoaderService.startService(this, getLoadRequest());
        }
    }

    private AppLoadRequest getLoadRequest() {
        Intent intent = getIntent();
        // A load request carried by the intent takes precedence. Otherwise the appId and appBranch
        // integer resources give the default.
        if (intent != null && AppLoadRequest.hasResult(intent)) {
            return AppLoadRequest.extractResult(intent);
        }
        Resources res = getResources();
        return new AppLoadRequest(res.getInteger(R.integer.appId), res.getInteger(R.integer.appBranch));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppLoaded(BusMessages.AppLoadedMessage loaded) {
        // Removing the sticky event keeps it from being delivered again at the next registration.
        EventBus.getDefault().removeStickyEvent(loaded);
        AppLoaderService.stopService(this);
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the splash off the back stack, so Back from the main screen does not return
        // to it.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppLoadError(BusMessages.AppLoadError error) {
        EventBus.getDefault().removeStickyEvent(error);
        AppLoaderService.stopService(this);
        progress.setVisibility(View.GONE);
        // Without an exception message only the base text is shown. With one, ": " and the reason
        // are appended, as in "The app could not be loaded: timeout".
        String reason = error.exception.getMessage();
        message.setText(Utils.getLocalString("appLoadErrorMessage", "The app could not be loaded")
                + (reason != null ? ": " + reason : ""));
    }
}
