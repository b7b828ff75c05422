package com.solrafen.snappii.gcm;

/**
 * The notification channels of the app (Android 8 and later show and mute them one by one).
 */
public enum NotificationChannelType {
    /** The app owner's messages. */
    PUSH("push", "Messages"),
    /** App updates. */
    SERVICE("service", "App updates"),
    /** The reminders the user set. */
    REMINDER("reminder", "Reminders");

    /**
     * Android keys a channel's user settings on this id; a new id makes a new channel without
     * them.
     */
    private final String channelId;
    /**
     * The name the user sees in the system settings.
     */
    private final String channelName;

    NotificationChannelType(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
