package com.solrafen.snappii.ui;

import com.solrafen.snappii.ui.view.LayoutBuilder;

/**
 * Makes the layout builder an app module lays its forms out with.
 */
public class LayoutBuilderFactoryImpl {

    public LayoutBuilder create() {
        // A new builder on each call. The builder holds no state.
        return new ExpandableLayoutBuilder();
    }
}
