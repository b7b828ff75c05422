package com.solrafen.snappii.formulas;

/**
 * What a calculation's result is for: a control's value, its default, one item of its list, or
 * whether it (or one page of a container) is enabled or shown.
 */
public enum CalculationGoal {
    VALUE,
    DEFAULT_VALUE,
    ITEM_LIST_VALUE,
    ENABLE,
    SHOW,
    /**
     * The page is named by the calculation's childId.
     */
    SHOW_LIST
}
