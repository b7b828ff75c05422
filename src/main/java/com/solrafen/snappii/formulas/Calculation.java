package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.Formula;

/**
 * One formula of one control: a vertex of the form's dependency graph.
 */
public class Calculation {
    /**
     * The id and the control are set separately; the setters do not keep the two in step.
     */
    private String controlId;
    private Control control;
    private Formula formula;
    /**
     * The goal decides what the result is applied to.
     */
    private CalculationGoal goal;
    // the page id of a SHOW_LIST calculation
    private String childId;
    // run only by a calculate or select button
    private boolean manual;

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public CalculationGoal getGoal() {
        return goal;
    }

    public void setGoal(CalculationGoal goal) {
        this.goal = goal;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }
}
