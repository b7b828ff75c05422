/*
 * Delivers each calculation result to the listener registered for the calculation's goal. There is
 * one setter per goal, and notifyValueRecalculated chooses the listener by goal, passing the
 * control id, plus the formula text or page id where the goal needs it. A goal whose listener is
 * unset drops its result without a trace.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SValue;

import timber.log.Timber;

/**
 * Hands each result to the listener of its goal. Enable and show results arrive as the text
 * "true" or "false", already inverted where the formula says so.
 */
public class ResultHandler {

    /**
     * Gets a control's new value.
     */
    public interface OnValueRecalculatedListener {
        void valueRecalculated(String controlId, SValue value);
    }

    /**
     * Gets a control's new default value.
     */
    public interface OnDefaultValueRecalculatedListener {
        void defaultValueRecalculated(String controlId, SValue value);
    }

    public interface OnItemListValueRecalculatedListener {
        // listId: the mapping's input formula, which tells the lists of one control apart
        void itemListValueRecalculated(String controlId, String listId, SValue listValue);
    }

    /**
     * Gets whether a control is enabled.
     */
    public interface OnEnableRecalculatedListener {
        void enableRecalculated(String controlId, boolean enabled);
    }

    /**
     * Gets whether a control is shown.
     */
    public interface OnShowRecalculatedListener {
        void showRecalculated(String controlId, boolean show);
    }

    /**
     * Gets whether a list on a page is shown; pageId comes from the calculation's child id.
     */
    public interface OnShowListRecalculatedListener {
        void showListRecalculated(String controlId, String pageId, boolean show);
    }

    /**
     * Each field holds one listener; setting again replaces it, and a null turns that goal off.
     */
    private OnValueRecalculatedListener valueRecalculatedListener;
    private OnDefaultValueRecalculatedListener defaultValueRecalculatedListener;
    private OnItemListValueRecalculatedListener itemListValueRecalculatedListener;
    private OnEnableRecalculatedListener enableRecalculatedListener;
    private OnShowRecalculatedListener showRecalculatedListener;
    private OnShowListRecalculatedListener showListRecalculatedListener;

    public void setValueRecalculatedListener(OnValueRecalculatedListener listener) {
        valueRecalculatedListener = listener;
    }

    public void setDefaultValueRecalculatedListener(OnDefaultValueRecalculatedListener listener) {
        defaultValueRecalculatedListener = listener;
    }

    public void setItemListValueRecalculatedListener(OnItemListValueRecalculatedListener listener) {
        itemListValueRecalculatedListener = listener;
    }

    public void setEnableRecalculatedListener(OnEnableRecalculatedListener listener) {
        enableRecalculatedListener = listener;
    }

    public void setShowRecalculatedListener(OnShowRecalculatedListener listener) {
        showRecalculatedListener = listener;
    }

    public void setShowListRecalculatedListener(OnShowListRecalculatedListener listener) {
        showListRecalculatedListener = listener;
    }

    /**
     * A null value (the task failed) reaches no listener.
     */
    public void notifyValueRecalculated(Calculation calculation, SValue value) {
        // A failed task is only logged.
        if (value == null) {
            Timber.w("No result for %s (%s)", calculation.getControlId(), calculation.getGoal());
            return;
        }
        String controlId = calculation.getControlId();
        // A goal with no case here reaches no listener.
        switch (calculation.getGoal()) {
            case VALUE:
                if (valueRecalculatedListener != null) {
                    valueRecalculatedListener.valueRecalculated(controlId, value);
                }
                break;
            case DEFAULT_VALUE:
                if (defaultValueRecalculatedListener != null) {
                    defaultValueRecalculatedListener.defaultValueRecalculated(controlId, value);
                }
                break;
            case ITEM_LIST_VALUE:
                if (itemListValueRecalculatedListener != null) {
                    // The formula text serves as the list id.
                    itemListValueRecalculatedListener.itemListValueRecalculated(controlId, calculation.getFormula().getFormula(), value);
                }
                break;
            case ENABLE:
                if (enableRecalculatedListener != null) {
                    // Only "true" in any case gives true; "" or any other text gives false.
                    enableRecalculatedListener.enableRecalculated(controlId, Boolean.parseBoolean(value.getTextValue()));
                }
                break;
            case SHOW:
                if (showRecalculatedListener != null) {
                    showRecalculatedListener.showRecalculated(controlId, Boolean.parseBoolean(value.getTextValue()));
                }
                break;
            case SHOW_LIST:
                if (showListRecalculatedListener != null) {
                    showListRecalculatedListener.showListRecalculated(controlId, calculation.getChildId(), Boolean.parseBoolean(value.getTextValue()));
                }
                break;
        }
    }
}
