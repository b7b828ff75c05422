package com.solrafen.snappii.draw.tools;

/**
 * Base of the drawing tools: a tool is drawn unless it says otherwise.
 */
public abstract class BaseTool {

    /**
     * DrawingView skips a tool that returns false, whether it is in the history or current.
     */
    public boolean shouldDraw() {
        return true;
    }
}
