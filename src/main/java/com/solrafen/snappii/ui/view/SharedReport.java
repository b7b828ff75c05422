package com.solrafen.snappii.ui.view;

/**
 * A form report shared from the app.
 */
public class SharedReport {

    public enum Type {
        PDF("PDF"), XLS("XLS");

        private final String title;

        Type(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
