package com.solrafen.snappii.application;

import android.location.Address;
import android.location.Location;

import com.solrafen.snappii.application.configloader.ConfigVersion;

/**
 * The events the app posts on the EventBus.
 */
public final class BusMessages {

    /**
     * Only holds the message types and is never instantiated.
     */
    private BusMessages() {
    }

    /** An app has been loaded and set on the application. */
    public static class AppLoadedMessage {
        /**
         * EventBus delivers by event class, so each kind of event needs its own class; the fields
         * are final so subscribers all see the same values.
         */
        public final SnappiiAppModule appModule;

        public AppLoadedMessage(SnappiiAppModule appModule) {
            this.appModule = appModule;
        }
    }

    /** Loading an app failed. */
    public static class AppLoadError {
        public final SnappiiAppModule appModule;
        public final AppLoadRequest request;
        /**
         * The module that was being loaded, the request it came from, and what made it fail.
         */
        public final Exception exception;

        public AppLoadError(SnappiiAppModule appModule, AppLoadRequest request, Exception exception) {
            this.appModule = appModule;
            this.request = request;
            this.exception = exception;
        }
    }

    /** The app must be loaded again (e.g. the user logged in or out). */
    public static class RefreshApplication {
    }

    /** A new version of the loaded app is on the server. */
    public static class NewVersionAppEvent {
        public final long appId;
        public final int branch;
        /**
         * The definition version now on the server for this app id and branch.
         */
        public final ConfigVersion version;
        public final String appName;

        public NewVersionAppEvent(long appId, int branch, ConfigVersion version, String appName) {
            this.appId = appId;
            this.branch = branch;
            this.version = version;
            this.appName = appName;
        }
    }

    /** A tab can't be opened without a subscription. */
    public static class NeedIapSubscription {
        /**
         * The control of the tab that asked for the subscription.
         */
        public final String controlId;

        public NeedIapSubscription(String controlId) {
            this.controlId = controlId;
        }
    }

    /** The device's location has changed. */
    public static class UpdateLocation {
        public final Location location;
        public final Address address;

        /**
         * Posts the location and its address together, so subscribers get both in one event.
         */
        public UpdateLocation(Location location, Address address) {
            this.location = location;
            this.address = address;
        }
    }
}
