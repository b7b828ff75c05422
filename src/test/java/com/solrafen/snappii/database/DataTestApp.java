/*
 * Parses a definition with ConfigParser and installs a dynamic proxy of SnappiiAppModule on the
 * Robolectric application, so code that asks the app for its module gets that config. Call it
 * before anything that reads the config from the application.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.ConfigParser;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/**
 * Loads a definition into the test's application as the loaded app: a module that holds only its
 * config.
 */
public class DataTestApp {

    public static Config load(String definition) throws Exception {
        final Config config = ConfigParser.parse(definition);
        Object module = Proxy.newProxyInstance(DataTestApp.class.getClassLoader(), new Class<?>[]{SnappiiAppModule.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getConfig")) {
                        return config;
                    }
                    // For all other methods, the proxy returns false where the return type is
                    // primitive boolean, since null cannot be unboxed into one, and null
                    // otherwise.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ((SnappiiApplication) RuntimeEnvironment.getApplication()).setAppModule((SnappiiAppModule<?>) module);
        return config;
    }
}
