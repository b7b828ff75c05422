package com.solrafen.snappii.database.orm;

/**
 * A form submission kept for sending.
 */
public class FormSubmitTaskRecord {

    /**
     * The report format the user chose; sent by ordinal, DEFAULT (0) leaves it to the form.
     */
    public enum UserChosenReportType {
        DEFAULT,
        PDF,
        XLS
    }
}
