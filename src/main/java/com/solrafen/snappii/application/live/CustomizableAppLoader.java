/*
 * Narrows LiveAppLoader to customizable apps by checking the allowed flag of the just-loaded app
 * info.
 */
package com.solrafen.snappii.application.live;

import com.solrafen.snappii.application.AppInfo;
import com.solrafen.snappii.application.exceptions.CustomizableAppException;

/**
 * Loads a customizable app, unless the server has blocked it.
 */
public class CustomizableAppLoader extends LiveAppLoader<CustomizedAppModule> {

    public CustomizableAppLoader(CustomizedAppModule appModule, CustomAppInfoLoader infoLoader) {
        super(appModule, infoLoader);
    }

    @Override
    protected void checkAppInfo(AppInfo appInfo) throws CustomizableAppException {
        // Runs before the config request, so a throw here stops the load early.
        throwAppException(appInfo.isAllowed());
    }
}
