package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SValue;

/**
 * The view of one control: shows the control's value and reports its changes to the listener.
 */
public interface SView<V extends SValue> {
    /**
     * Links the view to its control and to the value of that control.
     */
    String getControlId();

    void setControlId(String controlId);

    V getValue();

    /**
     * The views here take null as no value.
     */
    void setValue(V value);

    boolean isVisible();

    void setVisible(boolean visible);

    void setSViewListener(SViewListener listener);

    boolean isViewEnabled();

    void setViewEnabled(boolean enabled);
}
