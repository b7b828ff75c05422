package com.solrafen.snappii.config.controls;

/**
 * A formula that enables or shows a control; an inverted one disables or hides it.
 */
public class Formula {
    private String formula;
    /**
     * False by default, so a new formula enables or shows its control.
     */
    private boolean inverted;

    public Formula() {
    }

    public Formula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
