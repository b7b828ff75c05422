package com.solrafen.snappii.ui.view.form;

import java.io.Serializable;

/**
 * What a container keeps of its screen while its form is off screen.
 */
public class ContainerState implements Serializable {
    /**
     * Fixed, so a state serialized before a change to this class still loads.
     */
    private static final long serialVersionUID = -1944185432911307563L;
}
