/*
 * Holds a container's form value and the child views bound to it, and routes every child change
 * back into that value. setValue stores the value, then calls the subclass's bindContent, which
 * makes the child views and passes them through onPageCreated and bindView. bindView copies each
 * child's value, visibility and enabled flag from the container's value, and installs a listener
 * that sends later changes to onChildValueChanged. That method writes the change into the value,
 * lets subclasses react through onValueUpdated, then reports the whole container value to its own
 * listener. Clicks from clickable children reach onViewClick, which in this class passes them on
 * to the button listener set from above.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.widget.FrameLayout;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SSelectContactView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.SValue;

import java.io.Serializable;
import java.util.List;

/**
 * A view that holds the views of a control's child controls and keeps its form value (VALUE) in
 * step with them: a child's change is written into the value, and clicks go to the container's
 * button listener.
 */
public abstract class AbstractContainerView<CONTROL, VALUE extends SFormValue> extends FrameLayout
        implements SView<VALUE>, SClickable, SButtonListener, HasSerializableState, ViewLifecycleListener {
    private CONTROL control;
    private VALUE value;
    private String controlId;
    private double scale;
    /**
     * Starts as DUMMY, and setSViewListener turns null back into DUMMY, so onChildValueChanged can
     * call it with no null check.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    /**
     * May be null; onViewClick then drops the click.
     */
    private SButtonListener sButtonListener;

    public AbstractContainerView(Context context) {
        super(context);
    }

    /**
     * CONTROL is a Control (a form or a container control).
     */
    public void init(CONTROL control, double scale) {
        // Subclasses fill their control lists and widgets in init, and their bindContent relies on
        // them, so init must run before setValue.
        this.control = control;
        this.scale = scale;
        // The cast means a CONTROL that is not a Control fails here with a ClassCastException.
        setControlId(((Control) control).getControlId());
    }

    public CONTROL getControl() {
        return control;
    }

    protected double getScale() {
        return scale;
    }

    /**
     * The views attached now. setViewEnabled, onDestroyView and the radio handling in
     * onChildValueChanged act only on these.
     */
    abstract List<SView> getVisibleViews();

    abstract SView getVisibleViewById(String controlId);

    abstract List<Control> getAllVisibleControls();

    /**
     * Makes the child views for the value.
     */
    public abstract void bindContent(VALUE value);

    /**
     * Binds the views just made for a page: each shows its value and reports to this container.
     */
    protected void onPageCreated(List<SView> attachedViews, List<SView> pageViews) {
        // Each page view is bound to the value; a contact-select view is also handed the list of
        // all attached views, not only its own page's.
        for (SView view : pageViews) {
            bindView(view);
            if (view instanceof SSelectContactView) {
                ((SSelectContactView) view).setViews(attachedViews);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void bindView(final SView view) {
        // A child with no entry in the value, or a container with no value yet, keeps what it
        // shows; it still gets the listener below.
        SValue childValue = value != null ? value.getValueByControlId(view.getControlId()) : null;
        if (childValue != null) {
            view.setValue(childValue);
            view.setVisible(childValue.isVisible());
            view.setViewEnabled(childValue.isEnabled());
        }
        // Each child gets its own listener that captures the view, so onChildValueChanged knows
        // which view the change came from.
        view.setSViewListener(new SViewListener() {
            @Override
            public boolean wantReceive() {
                return true;
            }

            @Override
            public void onValueChanged(SValue changed) {
                onChildValueChanged(view, changed);
            }
        });
        // Clickable children report clicks to this container, which handles them in onViewClick.
        if (view instanceof SClickable) {
            ((SClickable) view).setSButtonClickListener(this);
        }
    }

    /**
     * A checked radio unchecks the others of its group and sets the group's value.
     */
    protected void onChildValueChanged(SView view, SValue changed) {
        // Changes that arrive before any value is set, and null changes, are dropped with no
        // listener called.
        if (value == null || changed == null) {
            return;
        }
        if (changed instanceof SRadioInputValue) {
            // For a radio value, RadioInputManager works on the container value and the attached
            // views. A non-null result is the group's value, which gets its own onValueUpdated
            // before the radio's; this branch does not call addControlValue itself.
            SValue groupValue = new RadioInputManager(value).onValueUpdated((SRadioInputValue) changed, getVisibleViews());
            if (groupValue != null) {
                onValueUpdated(groupValue);
            }
        } else {
            value.addControlValue(changed);
        }
        // Runs after the change is written, so a subclass's onValueUpdated already sees it in the
        // value.
        onValueUpdated(changed);
        if (sViewListener.wantReceive()) {
            // The parent is given the whole container value, not the child's change.
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * Called after a child's value was written into this container's value.
     */
    protected void onValueUpdated(SValue changed) {
    }

    /**
     * A container inside a form hands its clicks up to the form.
     */
    @Override
    public void onViewClick(SView view) {
        if (sButtonListener != null) {
            sButtonListener.onViewClick(view);
        }
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        sButtonListener = listener;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public VALUE getValue() {
        return value;
    }

    @Override
    public void setValue(VALUE value) {
        // Stored before binding, because bindView reads each child's value from this field.
        this.value = value;
        bindContent(value);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // Null is replaced by DUMMY, so sViewListener is never null.
        sViewListener = listener != null ? listener : SViewListener.DUMMY;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        // Enables the frame and every attached child; views not attached at this time are left as
        // they are.
        setEnabled(enabled);
        for (SView view : getVisibleViews()) {
            view.setViewEnabled(enabled);
        }
    }

    @Override
    public Serializable getState() {
        // Each call returns a new ContainerState with no fields, and loadState here takes nothing
        // from its argument, so a plain container keeps no screen state.
        return new ContainerState();
    }

    @Override
    public void loadState(Serializable state) {
    }

    @Override
    public void onDestroyView() {
        // Passes the teardown on to attached children that take lifecycle calls; FormView calls
        // this before its own cleanup.
        for (SView view : getVisibleViews()) {
            if (view instanceof ViewLifecycleListener) {
                ((ViewLifecycleListener) view).onDestroyView();
            }
        }
    }
}
