/*
 * Sends getAppInfo for the request's app id and branch and parses the JSON reply into a
 * LiveAppInfo with Gson. It stores the result on the module before returning it, so later users of
 * the module see the same answer.
 */
package com.solrafen.snappii.application.live;

import com.google.gson.Gson;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.network.commands.GetAppInfoCommand;
import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import java.io.IOException;

/**
 * Asks the server about the module's app and keeps the answer on the module.
 */
public class LiveAppInfoLoader {

    private final LiveAppModule module;

    public LiveAppInfoLoader(LiveAppModule module) {
        this.module = module;
    }

    public LiveAppInfo load() throws IOException, SnappiiClientException {
        AppLoadRequest request = module.getAppLoadRequest();
        String json = module.getRequestor().getAppInfo(new GetAppInfoCommand.Builder()
                .setAppDbId(request.getAppId())
                .setAppState(request.getBranch())
                .build());
        LiveAppInfo appInfo = new Gson().fromJson(json, LiveAppInfo.class);
        // Gson gives null for an empty reply, and failing here keeps a null info off the module.
        if (appInfo == null) {
            throw new IOException("No app info for app " + request.getAppId());
        }
        module.setAppInfo(appInfo);
        return appInfo;
    }
}
