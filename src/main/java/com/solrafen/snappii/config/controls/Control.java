package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;

import java.util.List;

/**
 * A control of the app definition: its layout, look and formulas, and the pages of child controls
 * when it holds others.
 */
public interface Control {

    /**
     * @deprecated the view kind is now the int of {@link #getControlViewType()}.
     */
    @Deprecated
    enum ControlView {
        BUTTON
    }

    String getControlId();

    SnappiiFrame getFrame();

    String getTitle();

    String getLabel();

    String getImageUrl();

    String getTableInputId();

    String getCustomFontName();

    String getCustomFontStyle();

    String getName();

    UserTypeSettings getAllowedUserTypes();

    ControlType getControlType();

    String getControlTypeConfig();

    AdSettings getAdSettings();

    @Deprecated
    ControlView getControlView();

    int getControlViewType();

    Formula getEnablingFormula();

    Formula getViewingFormula();

    ButtonTheme getTheme();

    boolean isSharingEnabled();

    boolean isAutoMoveIfHidden();

    String getLinkedControlId();

    List<SnappiiPage> getPages();

    /** The controls of all pages, in page order. */
    List<Control> getControls();

    List<Constraint> getConstraints();

    /**
     * Declared on every control. isControlContainer tells which controls hold children to search.
     */
    Control getControlByControlId(String controlId);

    /**
     * True for controls whose pages hold child controls.
     */
    boolean isControlContainer();

    /**
     * The control this one wraps, if any. BrowserButton.getBrowserControl looks one level into it.
     */
    Control getWrappedControl();
}
