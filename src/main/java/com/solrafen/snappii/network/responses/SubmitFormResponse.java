package com.solrafen.snappii.network.responses;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.List;

/**
 * Answer of submitForm: message "Success" and the reports the server made from the form.
 */
public class SubmitFormResponse {

    private String message;
    /**
     * Null, not an empty list, when the answer has no data field.
     */
    private List<SharedReport> data;

    public String getMessage() {
        return message;
    }

    public List<SharedReport> getData() {
        return data;
    }
}
