package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.Control;

public class LogUtils {

    /**
     * The control's class, type, id and name, for a log line.
     */
    public static String makeLogInfoForControl(Control control) {
        // The simple name shows the concrete control class; a null id or name prints as "null".
        return control.getClass().getSimpleName() + "[type=" + control.getControlTypeConfig()
                + ", id=" + control.getControlId() + ", name=" + control.getName() + "]";
    }
}
