/*
 * Supplies default answers to the whole UniversalForm interface for forms built in code, so a
 * subclass supplies its id and pages and overrides only what differs. Most methods return
 * constants: empty strings for the title, label and image, null for optional settings, false for
 * buttons and flags, STAY after submit and FULLSCREEN_VIEW as the frame. Two results are derived
 * from the subclass: getName returns getControlId, and getControls flattens the controls of the
 * pages from getPages. The action list is the only state the class holds.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.ui.view.Constraint;

import java.util.ArrayList;
import java.util.List;

/**
 * A form the app makes itself rather than reads from the definition: plain defaults that the
 * generated forms override.
 */
public abstract class BaseDynamicUniversalForm implements UniversalForm {
    /**
     * The only field: setActions keeps the given list by reference and getActions returns that
     * same list.
     */
    private List<FormAction> actions = new ArrayList<>();

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getTableInputId() {
        return null;
    }

    @Override
    public String getCustomFontName() {
        return null;
    }

    @Override
    public String getCustomFontStyle() {
        return null;
    }

    /**
     * The form's id doubles as its name. Example: a form with id "x-add" is named "x-add".
     */
    @Override
    public String getName() {
        return getControlId();
    }

    @Override
    public UserTypeSettings getAllowedUserTypes() {
        return null;
    }

    /**
     * getSimpleName is taken from the runtime class, so each concrete subclass reports its own
     * class name instead of this base class's name.
     */
    @Override
    public String getControlTypeConfig() {
        return getClass().getSimpleName();
    }

    @Override
    public AdSettings getAdSettings() {
        return null;
    }

    @Deprecated
    @Override
    public ControlView getControlView() {
        return ControlView.BUTTON;
    }

    @Override
    public Formula getEnablingFormula() {
        return null;
    }

    @Override
    public Formula getViewingFormula() {
        return null;
    }

    @Override
    public boolean isSharingEnabled() {
        return false;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return false;
    }

    @Override
    public String getLinkedControlId() {
        return null;
    }

    @Override
    public List<Constraint> getConstraints() {
        // Returns null rather than an empty list, so iterating the result without a null check
        // throws.
        return null;
    }

    @Override
    public boolean isControlContainer() {
        return false;
    }

    @Override
    public Control getWrappedControl() {
        return null;
    }

    /**
     * Builds a new list on every call, page by page and then in each page's own order. Example:
     * pages holding [a, b] and [c] give [a, b, c], and no pages give an empty list. Adding to or
     * removing from the result does not change the pages.
     */
    @Override
    public List<Control> getControls() {
        List<Control> controls = new ArrayList<>();
        for (SnappiiPage page : getPages()) {
            controls.addAll(page.getControls());
        }
        return controls;
    }

    @Override
    public FrameType getFrameType() {
        // Fixed for every generated form, whereas definition forms default to BUTTON_VIEW.
        return FrameType.FULLSCREEN_VIEW;
    }

    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    @Override
    public void setActions(List<FormAction> actions) {
        this.actions = actions;
    }

    /**
     * Uses the same first-match scan as the definition forms: it returns the first action flagged
     * as a data source action, or null.
     */
    @Override
    public FormAction getDataSourceAction() {
        for (FormAction action : getActions()) {
            if (action.isDataSourceAction()) {
                return action;
            }
        }
        return null;
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        return ActionAfterSubmit.STAY;
    }

    @Override
    public int getSubmitButtonType() {
        return 0;
    }

    @Override
    public boolean isShowSubmitButton() {
        return false;
    }

    @Override
    public boolean isShowClearButton() {
        return false;
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return false;
    }

    @Override
    public boolean isUseInvisibleFormMode() {
        return false;
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        return null;
    }

    @Override
    public boolean isShowMessages() {
        return false;
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        return null;
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        // Generated forms default to BY_USER_CHOICE, whereas definition forms default to SAVE.
        return FormReportSharingMode.BY_USER_CHOICE;
    }

    @Override
    public String getReportDialogText() {
        return null;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return null;
    }
}
