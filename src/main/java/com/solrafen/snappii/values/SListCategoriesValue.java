package com.solrafen.snappii.values;

/**
 * The category picked in a nearby list.
 */
public class SListCategoriesValue extends SValue {
    /**
     * No fields of its own, so it carries only SValue's state.
     */
    public SListCategoriesValue() {
    }
}
