package com.solrafen.snappii.application.live;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AbstractAppModule;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.AppRestarter;
import com.solrafen.snappii.application.UserCredentialsProvider;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * The module of an app built for one app of the server: the load request names it.
 */
public class LiveAppModule extends AbstractAppModule<LiveAppInfo> {

    /**
     * One restarter per module.
     */
    private final AppRestarter appRestarter = new AppRestarter();

    public LiveAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest loadRequest) {
        super(applicationContext, requestor, loadRequest);
    }

    @Override
    public long getAppId() {
        // The id comes from the load request, the same number that names the app's prefs and
        // storage folder.
        return getAppLoadRequest().getAppId();
    }

    @Override
    public AppRestarter getAppRestarter() {
        return appRestarter;
    }

    /**
     * The user the application holds (anonymous until someone logs in).
     */
    @Override
    protected UserCredentialsProvider createCredentialsProvider() {
        // Read on every call, so a login or logout made through setUserInfo shows here without
        // rebuilding the module.
        return () -> SnappiiApplication.getInstance().getUserInfo();
    }
}
