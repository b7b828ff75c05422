/*
 * A control that reports its default value as a string.
 */
package com.solrafen.snappii.interfaces;

public interface HasDefaultValue {
    String getDefaultValue();
}
