package com.solrafen.snappii.draw.tools.interfaces;

/**
 * A drawn shape the selection tool can pick: by a point inside its bounds.
 */
public interface SelectableTool {
    boolean isSelected();

    /**
     * DrawingView clears this on every history entry when the tool changes and before saving.
     */
    void setSelected(boolean selected);

    boolean contains(float x, float y);

    boolean isHidden();
}
