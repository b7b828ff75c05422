/*
 * Chooses which module and loader pair to build from a boolean resource flag. Each loader is wired
 * to its module and to a matching app info loader.
 */
package com.solrafen.snappii.application;

import android.content.Context;

import com.snappii_corp.equipment_inventory_app.R;
import com.solrafen.snappii.application.live.CustomAppInfoLoader;
import com.solrafen.snappii.application.live.CustomizableAppLoader;
import com.solrafen.snappii.application.live.CustomizedAppModule;
import com.solrafen.snappii.application.live.LiveAppInfoLoader;
import com.solrafen.snappii.application.live.LiveAppLoader;
import com.solrafen.snappii.application.live.LiveAppModule;
import com.solrafen.snappii.network.NewSnappiiRequestor;

public class AppLoaderFactoryImpl {

    public AppLoader create(Context context, NewSnappiiRequestor requestor, AppLoadRequest loadRequest) {
        AppLoader appLoader;
        // When the customizableApp resource is true, the customized module and loaders are built;
        // otherwise the live ones are. In both branches the info loader and the app loader get the
        // same module object, so both read and write one shared set of services.
        if (context.getResources().getBoolean(R.bool.customizableApp)) {
            CustomizedAppModule module = new CustomizedAppModule(context, requestor, loadRequest);
            CustomAppInfoLoader appInfoLoader = new CustomAppInfoLoader(module);
            appLoader = new CustomizableAppLoader(module, appInfoLoader);
        } else {
            LiveAppModule module = new LiveAppModule(context, requestor, loadRequest);
            LiveAppInfoLoader appInfoLoader = new LiveAppInfoLoader(module);
            appLoader = new LiveAppLoader(module, appInfoLoader);
        }
        return appLoader;
    }
}
