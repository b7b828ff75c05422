package com.solrafen.snappii.ui.view;

/**
 * A view that started an activity for a result; returns true when the result was its own.
 */
public interface WaitActivityResult {
    /**
     * Return false when the result belongs to another view.
     */
    boolean onActivityResult(SBundle bundle);
}
