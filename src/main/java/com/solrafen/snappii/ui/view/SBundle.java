package com.solrafen.snappii.ui.view;

import android.content.Intent;
import android.os.Bundle;

/**
 * What a control asks for when it starts an activity for a result, and the result it gets back.
 */
public class SBundle {
    private final String controlId;
    /**
     * Created once and handed out as it is; callers fill it in place.
     */
    private final Bundle bundle = new Bundle();
    /**
     * The result code stays 0 and data stays null until a result is set.
     */
    private int resultCode;
    private Intent data;

    public SBundle(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
