/*
 * Holds the fields of one shared form report: its name, file type, download URL, completion flag
 * and report and form ids.
 */
package com.solrafen.snappii.ui.view;

/**
 * A form report shared from the app.
 */
public class SharedReport {

    public enum Type {
        /**
         * Each type pairs a short label with a MIME type; INVALID has an empty label and the
         * wildcard type.
         */
        PDF("PDF", "application/pdf"), XLS("XLS", "application/vnd.ms-excel"), INVALID("", "*/*");

        private final String title;
        private final String value;

        Type(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The report file's MIME type.
         */
        public String getValue() {
            return value;
        }
    }

    public String name;
    public Type type;
    public String url;
    public boolean isComplete;
    public String reportId;
    public String formId;
}
