/*
 * One no-argument action; each listener here does its work in execute.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

public interface Executor {
    void execute();
}
