package com.solrafen.snappii.config.controls;

/**
 * How a custom-typed input must be filled.
 */
public class Instructions {
    /**
     * Fixed at construction. This class never compiles or checks the pattern.
     */
    private final String validationRegex;

    public Instructions(String validationRegex) {
        this.validationRegex = validationRegex;
    }

    public String getValidationRegex() {
        return validationRegex;
    }
}
