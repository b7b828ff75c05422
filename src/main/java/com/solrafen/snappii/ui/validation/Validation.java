package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.values.SValue;

/**
 * A check of an input's value.
 */
public interface Validation {
    /**
     * Every call returns a result, and status 0 means the value passed.
     */
    ValidationResult validate(SValue value);
}
