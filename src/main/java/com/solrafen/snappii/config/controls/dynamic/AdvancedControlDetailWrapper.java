/*
 * Presents an advanced control's detail view as a full-screen single-page form. The id, title,
 * controls, constraints, ad settings and control lookup all come from the wrapped control. The
 * frame type is a fixed view only for a gallery control whose gallery mode is 1; every other
 * control gets a full-screen view. Actions set from outside override the inherited ones unless the
 * list is null or empty.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.Collections;
import java.util.List;

public class AdvancedControlDetailWrapper extends BaseDynamicUniversalForm implements DynamicControl {

    private String controlId;
    private SnappiiFrame frame;
    private List<Constraint> constraints;

    /**
     * Transient, so it is not serialized. The delegating methods need it set through the
     * one-argument constructor.
     */
    private transient AdvancedControl advancedControl;

    /**
     * Null means no override, so getActions falls back to the superclass.
     */
    private List<FormAction> actions = null;

    public AdvancedControlDetailWrapper() {

    }

    public AdvancedControlDetailWrapper(AdvancedControl advancedControl) {
        this.advancedControl = advancedControl;
        this.controlId = advancedControl.getDetailViewControlId();
        this.constraints = advancedControl.getConstraints();
        // The frame uses -1 for both width and height.
        this.frame = new SnappiiFrame(0, 0, -1, -1);
    }

    /**
     * Builds a new page on each call from the wrapped control's current detail title and controls.
     */
    @Override
    public List<SnappiiPage> getPages() {
        return Collections.singletonList(new SnappiiPage(advancedControl.getDetailViewTitle(),
                advancedControl.getDetailViewControls()));
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public UniversalForm.FrameType getFrameType() {
        boolean isFixedView = advancedControl instanceof AdvancedGalleryControl &&
                ((AdvancedGalleryControl) advancedControl).getGalleryMode() == 1;
        return isFixedView ? UniversalForm.FrameType.FIXED_VIEW : UniversalForm.FrameType.FULLSCREEN_VIEW;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        return advancedControl.getControlByControlId(controlId);
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public AdSettings getAdSettings() {
        return advancedControl.getAdSettings();
    }

    @Override
    @Deprecated
    public void setActions(List<FormAction> actions) {
        // A null list and an empty list are both stored as null, so neither one hides the
        // inherited actions.
        this.actions = actions == null || actions.isEmpty() ? null : actions;
    }

    @Override
    public List<FormAction> getActions() {
        return actions == null ? super.getActions() : actions;
    }

    /**
     * Nothing is generated here; the wrapper serves as its own control, and config is not used.
     */
    @Override
    public Control getControl(Config config) {
        return this;
    }

    @Override
    public int getControlViewType() {
        return 2;
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }
}
