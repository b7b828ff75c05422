package com.solrafen.snappii.config.controls;

/**
 * A control that lays out other controls in its pages; lookups by id search inside it.
 */
public interface ContainerControl {
    /**
     * Same signature as the method on Control, so one class can implement both interfaces.
     */
    Control getControlByControlId(String controlId);
}
