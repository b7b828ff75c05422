package com.solrafen.snappii.config.controls;

/**
 * How a control is shown: as an image or text button that opens it, full screen, in a frame on
 * its page, or not at all.
 */
public enum ControlType {
    /**
     * BUTTON_IMAGE and BUTTON_TEXT open the control; the other three place it or hide it.
     */
    BUTTON_IMAGE, BUTTON_TEXT, FULL_SCREEN, FRAME, INVISIBLE
}
