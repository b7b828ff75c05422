package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.MultiTab.SMultiTabView;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;
import com.solrafen.snappii.ui.view.calendar.SCalendarView;
import com.solrafen.snappii.ui.view.form.ContainerView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;

import timber.log.Timber;

/**
 * Makes the view of each control of a form page. The order of the checks matters: every control
 * of the definition starts as a button, so the kinds with their own view are tested first and
 * whatever is left is drawn as a button.
 */
public class SViewFactory {
    private final Context context;
    private final NewSnappiiRequestor requestor;

    public SViewFactory(Context context, NewSnappiiRequestor requestor) {
        this.context = context;
        this.requestor = requestor;
    }

    /**
     * The view of the control, its value not yet set; null for a control that shows nothing
     * (invisible ones, radio groups) or whose kind has no view yet.
     */
    public SView createView(Control control, SFormValue formValue) {
        if (control == null || ControlType.INVISIBLE.equals(control.getControlType())) {
            return null;
        }
        if (control instanceof MultiTabControl) {
            SMultiTabView view = new SMultiTabView(context);
            view.init((MultiTabControl) control, getScale());
            return view;
        }
        if (control instanceof UniversalForm
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            ContainerView view = new ContainerView(context);
            view.init(control, getScale());
            return view;
        }
        if (control instanceof Label) {
            return SLabelView.createView(context, (Label) control);
        }
        if (control instanceof Image) {
            return SImageView.createView(context, (Image) control);
        }
        if (control instanceof TextInput) {
            return STextInputView.createView(context, (TextInput) control);
        }
        if (control instanceof BooleanInput) {
            return SBooleanInputView.createView(context, (BooleanInput) control);
        }
        if (control instanceof DatetimeInput) {
            return SDateInputView.createView(context, (DatetimeInput) control);
        }
        if (control instanceof RadioInput) {
            return SRadioInputView.createView(context, (RadioInput) control);
        }
        if (control instanceof MultipleChoiceList) {
            return SMultipleChoiceView.createView(context, (MultipleChoiceList) control);
        }
        if (control instanceof CalculatedField) {
            SLabelView view = new SLabelView(context);
            view.setControlId(control.getControlId());
            return view;
        }
        if (control instanceof AbstractTableInput) {
            return STableInputView.createView(context, (AbstractTableInput) control);
        }
        if (control instanceof SelectContactButton) {
            return new SSelectContactView(context, (SelectContactButton) control);
        }
        SView advancedView = createAdvancedView(control, formValue);
        if (advancedView != null) {
            return advancedView;
        }
        // Device inputs (photo, audio, location, code...), and data-source screens come with their
        // own views; until then they are not drawn. A radio group has no view of its own.
        if (control instanceof FormInput || control instanceof AdvancedControl) {
            Timber.d("No view for control %s", control.getControlId());
            return null;
        }
        return createButtonView(control);
    }

    /**
     * A button; one whose action runs in place for a while (an invisible form submit, a select)
     * gets a spinner around it.
     */
    private SView createButtonView(Control control) {
        SCustomButtonView<SImageValue, Control> button = new SCustomButtonView<>(context, control);
        if (control instanceof SelectButton || isInvisibleForm(control)) {
            return new SViewProgressWrapper<>(button, control);
        }
        return button;
    }

    /**
     * The data-source screens (list, gallery, table selection, reports, calendar, map) shown behind their
     * buttons, a chart, and the favorites button of a record; null for another control.
     */
    private SView createAdvancedView(Control control, SFormValue formValue) {
        DatasourceItem item = formValue != null ? formValue.getDatasourceItem() : null;
        if (control instanceof CalendarButton) {
            return SCalendarView.createView(context, (CalendarButton) control, item, requestor);
        }
        if (control instanceof AdvancedMapControl) {
            return AdvancedMapView.createView(context, (AdvancedMapControl) control, item);
        }
        if (control instanceof AdvancedControl) {
            return SAdvancedListView.createView(context, (AdvancedControl) control, item, requestor);
        }
        if (control instanceof AddToFavoritesButton) {
            return SAddToFavoritesButtonView.createView(context, (AddToFavoritesButton) control, item);
        }
        if (control instanceof ChartControl) {
            return new SChartView(context, (ChartControl) control);
        }
        return null;
    }

    private static boolean isInvisibleForm(Control control) {
        return control instanceof UniversalForm && ((UniversalForm) control).isUseInvisibleFormMode();
    }

    private float getScale() {
        return context instanceof SnappiiContext ? ((SnappiiContext) context).getSnappiiResources().getScale() : 1f;
    }
}
