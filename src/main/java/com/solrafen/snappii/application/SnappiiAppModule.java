package com.solrafen.snappii.application;

import com.solrafen.snappii.config.Config;

/**
 * A loaded app: its definition and the services built for it (AbstractAppModule shows the whole
 * shape; the members are added as their users come in).
 */
public interface SnappiiAppModule<T> {
    Config getConfig();

    void setConfig(Config config);

    LocalizationProvider getLocalizationProvider();
}
