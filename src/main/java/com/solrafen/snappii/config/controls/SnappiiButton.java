/*
 * Holds the shared settings of a configured control: titles, ids, fonts, formulas, theme, frames,
 * constraints and the pages of child controls it contains. The copy constructor lets subclasses
 * start from an already parsed button and add their own fields. A button becomes a container
 * through setControl, which puts the single child on one page; getWrappedControl and
 * isSharingEnabled depend on that flag and shape. getControlByControlId searches the pages
 * depth-first, descending into container and multiline children.
 */
package com.solrafen.snappii.config.controls;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SnappiiButton implements Control, PdfControl {

    private String title = "";
    private String label = "";

    private String imageUrl = "";

    private Control.ControlView controlView = ControlView.BUTTON;
    /**
     * Set only by setControl; no method in this class clears it, so a later setControls keeps the
     * container flag.
     */
    private boolean isControlContainer = false;
    private boolean isAutoMoveIfHidden = false;

    private String controlId;
    private String tableInputId;

    private String customFontName;
    private String customFontStyle;
    private String name;
    private UserTypeSettings allowedUserTypes;
    private ControlType controlType;
    private String controlTypeConfig;
    private AdSettings adSettings;

    private Formula viewingFormula;
    private Formula enablingFormula;

    private boolean isSharingEnabled;
    private List<Constraint> constraints;
    private int controlViewType;

    /**
     * Gson reads and writes this field under the JSON key "frame".
     */
    @SerializedName("frame")
    private SnappiiFrame frame;

    /**
     * Kept apart from frame and copied in the copy constructor only from controls that implement
     * PdfControl.
     */
    private SnappiiFrame pdfFrame;

    private String linkedControlId;

    /**
     * Starts empty, so a new button returns no controls and finds no id until pages are set.
     */
    private List<SnappiiPage> pages = new ArrayList<>();

    public SnappiiButton() {
    }

    /**
     * Field values are taken one by one from the source control through its getters; pages and
     * constraints are assigned the lists the source returns, not new lists.
     */
    public SnappiiButton(Control control) {
        frame = control.getFrame();
        title = control.getTitle();
        label = control.getLabel();
        imageUrl = control.getImageUrl();
        controlId = control.getControlId();
        tableInputId = control.getTableInputId();
        customFontName = control.getCustomFontName();
        customFontStyle = control.getCustomFontStyle();
        name = control.getName();
        allowedUserTypes = control.getAllowedUserTypes();
        controlType = control.getControlType();
        controlTypeConfig = control.getControlTypeConfig();
        adSettings = control.getAdSettings();
        controlView = control.getControlView();
        viewingFormula = control.getViewingFormula();
        enablingFormula = control.getEnablingFormula();
        controlId = control.getControlId();
        tableInputId = control.getTableInputId();
        buttonTheme = control.getTheme();
        isSharingEnabled = control.isSharingEnabled();
        isAutoMoveIfHidden = control.isAutoMoveIfHidden();
        linkedControlId = control.getLinkedControlId();
        controlViewType = control.getControlViewType();
        pages = control.getPages();
        constraints = control.getConstraints();
        if (control instanceof PdfControl) {
            setPdfFrame(((PdfControl) control).getPdfFrame());
        }
    }

    public void setFrame(SnappiiFrame frame) {
        this.frame = frame;
    }

    public SnappiiFrame getFrame() {
        return this.frame;
    }

    public SnappiiFrame getPdfFrame() {
        return this.pdfFrame;
    }

    public void setPdfFrame(SnappiiFrame pdfFrame) {
        this.pdfFrame = pdfFrame;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getControlId() {
        // Never returns null: an unset id reads as the empty string.
        return controlId == null ? "" : controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * A missing, JSON null or blank value gets a new id from Utils.guid(); the JsonNull check must
     * come before getAsString, which cannot read a JSON null.
     */
    public void setControlIdFromJson(JsonElement el) {
        if (el != null && !el.isJsonNull() && StringUtils.isNotBlank(el.getAsString())) {
            this.controlId = el.getAsString();
        } else {
            this.controlId = Utils.guid();
        }
    }

    public void setCustomFontName(String customFontName) {
        this.customFontName = customFontName;
    }

    public String getCustomFontName() {
        return customFontName;
    }

    public String getCustomFontStyle() {
        return customFontStyle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UserTypeSettings getAllowedUserTypes() {
        return allowedUserTypes;
    }

    public void setAllowedUserTypes(UserTypeSettings allowedUserType) {
        this.allowedUserTypes = allowedUserType;
    }

    public ControlType getControlType() {
        return controlType;
    }

    /**
     * Changing the type also replaces any existing constraints with four new ones binding left,
     * top, width and height to "parent".
     */
    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
        //Need to override constraints when change controlType
        List<Constraint> constraints = new ArrayList<>();
        constraints.add(new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 0, 1.0));
        constraints.add(new Constraint(Constraint.ConstraintType.TOP, "parent", Constraint.BindedProperty.TOP, 0, 1.0));
        constraints.add(new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, 0, 1.0));
        constraints.add(new Constraint(Constraint.ConstraintType.HEIGHT, "parent", Constraint.BindedProperty.HEIGHT, 0, 1.0));
        setConstraints(constraints);
    }


    /**
     *
     * @return all contained controls. Use rather {@link #getPages()}
     */
    @Deprecated
    public List<Control> getControls() {
        // Flattens the controls of every page in page order; pages holding 2 and 3 controls give
        // one list of 5. FluentIterable.toList returns an immutable list.
        return FluentIterable
                .from(pages)
                .transformAndConcat(new Function<SnappiiPage, Iterable<Control>>() {
                    @Override
                    public Iterable<Control> apply(SnappiiPage snappiiPage) {
                        return snappiiPage.getControls();
                    }
                })
                .toList();

    }

    /**
     * @param controls sets controls to be contained inside.
     *                       Creates simple page and assigns these controls there.
     */
    public void setControls(List<Control> controls) {
        // Replaces every existing page with one page; the page list is a singleton list and cannot
        // be added to.
        SnappiiPage page = new SnappiiPage();
        page.setControls(controls);
        setPages(Collections.singletonList(page));
    }

    /**
     * @param control set only single rootControl inside. In this case the button is marked as a control container.
     */
    public void setControl(Control control) {
        // The result is one page with one control, the shape getWrappedControl requires.
        List<Control> controls = new ArrayList<>();
        controls.add(control);
        setControls(controls);
        isControlContainer = true;
    }

    @Override
    public List<SnappiiPage> getPages() {
        return pages;
    }

    public void setPages(List<SnappiiPage> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                ": controlType=" + controlType +
                ", name='" + name + "'";
    }

    @Override
    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    @Override
    public String getControlTypeConfig() {
        return controlTypeConfig;
    }

    public void setControlTypeConfig(String controlTypeConfig) {
        this.controlTypeConfig = controlTypeConfig;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * @deprecated use {@link #getControlViewType()}.
     */
    @Deprecated
    @Override
    public ControlView getControlView() {
        return controlView;
    }

    /**
     * @deprecated use {@link #setControlViewType(int)}.
     */
    @Deprecated
    public void setControlView(ControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public int getControlViewType() {
        return controlViewType;
    }

    public void setControlViewType(int controlViewType) {
        this.controlViewType = controlViewType;
    }

    @Override
    public Formula getEnablingFormula() {
        return enablingFormula;
    }

    public void setEnablingFormula(Formula enablingFormula) {
        this.enablingFormula = enablingFormula;
    }

    @Override
    public Formula getViewingFormula() {
        return viewingFormula;
    }

    public void setViewingFormula(Formula viewingFormula) {
        this.viewingFormula = viewingFormula;
    }

    public String getTableInputId() {
        return tableInputId;
    }

    public void setTableInputId(String tableInputId) {
        this.tableInputId = tableInputId;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        isSharingEnabled = sharingEnabled;
    }


    @Override
    public boolean isSharingEnabled() {
        // Containers never report sharing, even if sharing was enabled through the setter.
        return !isControlContainer && isSharingEnabled;
    }

    @Override
    public boolean isAutoMoveIfHidden() {
        return isAutoMoveIfHidden;
    }

    public void setAutoMoveIfHidden(boolean autoMoveIfHidden) {
        isAutoMoveIfHidden = autoMoveIfHidden;
    }

    @Override
    public ButtonTheme getTheme() {
        return buttonTheme;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        Control control = null;
        // Synchronizes on the current page list object; setPages replaces that object.
        synchronized (pages){
            for (SnappiiPage page : pages) {
                for (Control c : page.getControls()) {
                    // Calls equals on the argument rather than on the child's id, so children
                    // without an id are compared without error; a null argument is not allowed
                    // here.
                    if (controlId.equals(c.getControlId())) {
                        control = c;
                    }
                    // Descends only into ContainerControl and MultilineEntryInput children, and
                    // only when this child did not match itself.
                    if (control == null && (c instanceof ContainerControl || c instanceof MultilineEntryInput)) {
                        control = c.getControlByControlId(controlId);
                    }
                    // Ends the scan of the current page as soon as a match is found.
                    if (control != null) {
                        break;
                    }
                }
            }
        }
        return control;
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    public void setConstraints(List<Constraint> constraints) {
        this.constraints = constraints;
    }

    /**
     * Read by the copy constructor and by getTheme; set only there and through setTheme.
     */
    private ButtonTheme buttonTheme;

    public void setTheme(ButtonTheme theme) {
        buttonTheme = theme;
    }

    @Override
    public boolean isControlContainer() {
        return isControlContainer;
    }

    @Override
    public Control getWrappedControl() {
        // Returns the child only for a container with exactly one page holding exactly one
        // control; two children, or a non-container, give null.
        if (isControlContainer && getPages().size() == 1 && getPages().get(0).getControls().size() == 1) {
            return getPages().get(0).getControls().get(0);
        }
        return null;
    }

    @Override
    public String getLinkedControlId() {
        return linkedControlId;
    }

    public void setLinkedControlId(String linkedControlId) {
        this.linkedControlId = linkedControlId;
    }

}
