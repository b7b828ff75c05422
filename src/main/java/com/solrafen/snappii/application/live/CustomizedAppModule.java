package com.solrafen.snappii.application.live;

import android.content.Context;

import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.network.NewSnappiiRequestor;

/**
 * The module of a customizable app: one that the server may block.
 */
public class CustomizedAppModule extends LiveAppModule {

    /**
     * Behaves like a live module; the separate type lets the customizable loader and info loader
     * require it.
     */
    public CustomizedAppModule(Context applicationContext, NewSnappiiRequestor requestor, AppLoadRequest loadRequest) {
        super(applicationContext, requestor, loadRequest);
    }
}
