package com.solrafen.snappii.ui.view;

/**
 * A button that switches between a positive and a negative state.
 */
public interface StatesSupporting {
    /**
     * Sets which of the two states the button shows.
     */
    void setButtonState(ButtonState buttonState);

    ButtonState getButtonState();
}
