/*
 * A shape whose stroke width can be set and read back as a float.
 */
package com.solrafen.snappii.draw.tools.interfaces;

public interface StrokeWidth {
    void setStrokeWidth(float newWidth);

    float getStrokeWidth();
}
