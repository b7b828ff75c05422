package com.solrafen.snappii.draw.tools.interfaces;

/**
 * A change that can be undone and done again.
 */
public interface Revertable {
    /**
     * DrawingView calls undo when the tool leaves the history and redo when it returns.
     */
    void undo();

    void redo();

    boolean reverted();
}
