package com.solrafen.snappii.interfaces;

/**
 * A control whose default value is a formula, calculated when the form opens.
 */
public interface HasDefaultValueByFormula {
    /**
     * Returns the formula's text, not its result.
     */
    String getDefaultValue();
}
