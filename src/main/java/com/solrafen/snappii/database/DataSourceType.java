package com.solrafen.snappii.database;

/**
 * Where records are read from when a caller names the store itself: data sources on the device
 * (LOCAL), on the server (RUNTIME, GLOBAL) or the offline copy of the server's (SHADOW).
 */
public enum DataSourceType {
    /**
     * Unlike DataSource.Scope, this separates the server's live records from their offline copy.
     */
    LOCAL, RUNTIME, GLOBAL, SHADOW
}
