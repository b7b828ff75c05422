package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the records of a data source ("dataSourceId"); a record opens in a detail view made of
 * "detailView" controls. AdvancedControlParser fills it.
 */
public class AdvancedControl extends SnappiiButton {
    private int dataSourceId;
    private String detailViewControlId;
    private String detailViewTitle;
    private List<Control> detailViewControls = new ArrayList<>();

    public AdvancedControl(SnappiiButton button) {
        super(button);
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getDetailViewControlId() {
        return detailViewControlId;
    }

    public void setDetailViewControlId(String detailViewControlId) {
        this.detailViewControlId = detailViewControlId;
    }

    public String getDetailViewTitle() {
        return detailViewTitle;
    }

    public void setDetailViewTitle(String detailViewTitle) {
        this.detailViewTitle = detailViewTitle;
    }

    public List<Control> getDetailViewControls() {
        return detailViewControls;
    }

    public void setDetailViewControls(List<Control> detailViewControls) {
        this.detailViewControls = detailViewControls;
    }

    /**
     * The detail view's controls are this control's children.
     */
    @Override
    public Control getControlByControlId(String controlId) {
        for (Control control : detailViewControls) {
            if (controlId.equals(control.getControlId())) {
                return control;
            }
        }
        return super.getControlByControlId(controlId);
    }
}
