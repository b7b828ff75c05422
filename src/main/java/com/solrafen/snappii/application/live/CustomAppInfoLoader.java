package com.solrafen.snappii.application.live;

/**
 * Asks the server about a customizable app.
 */
public class CustomAppInfoLoader extends LiveAppInfoLoader {

    /**
     * Asks exactly as LiveAppInfoLoader does; only the module type is narrower.
     */
    public CustomAppInfoLoader(CustomizedAppModule module) {
        super(module);
    }
}
