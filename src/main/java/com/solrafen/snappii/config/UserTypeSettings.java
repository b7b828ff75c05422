package com.solrafen.snappii.config;

/**
 * The kinds of users that may see a control.
 */
public class UserTypeSettings {
}
