/*
 * A shape whose colour can be set and read back as an int.
 */
package com.solrafen.snappii.draw.tools.interfaces;

public interface HasColor {
    void setColor(int color);

    int getColor();
}
