/*
 * A tool whose text size can be set and read back as an int.
 */
package com.solrafen.snappii.draw.tools.interfaces;

public interface HasText {
    void setTextSize(int textSize);

    int getTextSize();
}
