/*
 * createView tries the kinds in a fixed order: missing or invisible controls get null, then tab
 * and framed containers, simple inputs and labels, tables, the contact picker, the reminder,
 * data-source views and device inputs. Any FormInput or AdvancedControl still left then gets no
 * view, the remaining controls go to content screens, and the rest become buttons. The context and
 * requestor given to the constructor are handed to each view that needs them; the form value is
 * read only for the data-source views, which take its record.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.ReviewListControl;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.config.controls.VideoInput;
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
    /**
     * Also decides the scale passed to containers, through getScale.
     */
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
        // Tested first, so an invisible control never gets a view whatever its class.
        if (control == null || ControlType.INVISIBLE.equals(control.getControlType())) {
            return null;
        }
        if (control instanceof MultiTabControl) {
            SMultiTabView view = new SMultiTabView(context);
            // The tab view is sized with the scale of a SnappiiContext, or 1 otherwise.
            view.init((MultiTabControl) control, getScale());
            return view;
        }
        // Only framed universal forms become containers; other universal forms go on and end as
        // buttons.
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
        // A calculated field is shown as a plain label that carries only its control id.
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
        // The reminder is tested before the data-source views.
        SView reminderView = createReminderView(control);
        if (reminderView != null) {
            return reminderView;
        }
        // The only step that reads formValue.
        SView advancedView = createAdvancedView(control, formValue);
        if (advancedView != null) {
            return advancedView;
        }
        // Device inputs (photo, audio, location, code...), and data-source screens come with their
        // own views; until then they are not drawn. A radio group has no view of its own.
        SView inputView = createInputView(control);
        if (inputView != null) {
            return inputView;
        }
        // Data-source screens come with their own views; until then they are not drawn. A radio
        // group has no view of its own.
        if (control instanceof FormInput || control instanceof AdvancedControl) {
            Timber.d("No view for control %s", control.getControlId());
            return null;
        }
        SView contentView = createContentView(control);
        if (contentView != null) {
            return contentView;
        }
        // Every control no step above took becomes a button.
        return createButtonView(control);
    }

    /**
     * The screens a button opens (web page, media, nearby, RSS, scanner, map, reviews, More tab)
     * and the buttons with a view of their own; null for any other control.
     */
    private SView createContentView(Control control) {
        String controlId = control.getControlId();
        // One web view serves the browser button, the PDF viewer and an RSS item.
        if (control instanceof BrowserButton || control instanceof PDFViewerControl || control instanceof RSSItemControl) {
            return new SWebView(context, controlId);
        }
        if (control instanceof VideoButton || control instanceof VideoPlayer || control instanceof AudioPlayer) {
            return new SMediaPlayerView(context, control);
        }
        if (control instanceof NearbyButton) {
            return new SNearbyCategoriesView(context, controlId, requestor);
        }
        if (control instanceof NearbyBusinessListControl || control instanceof NearbyNoCategoriesButton
                || control instanceof SearchButton) {
            return new SBusinessListView(context, control, requestor);
        }
        if (control instanceof NearbyItemControl) {
            return new SBusinessView(context, controlId, requestor);
        }
        if (control instanceof MapButton) {
            return new SMapView(context, controlId);
        }
        if (control instanceof ReviewListControl) {
            return ReviewListView.createView(context, requestor);
        }
        if (control instanceof RSSReaderButton) {
            return new SRSSView(context, control);
        }
        if (control instanceof QRScannerButton) {
            return new SQRScannerView(context, (QRScannerButton) control, requestor);
        }
        if (control instanceof ScannerDetailControl) {
            return new SScannerDetailView(context, controlId, requestor);
        }
        if (control instanceof CommunityControl) {
            return new SCommunityView(context, controlId, requestor);
        }
        if (control instanceof MoreTabControl) {
            return new SMoreTabView(context, controlId);
        }
        if (control instanceof PDFButton) {
            SPDFButtonView view = new SPDFButtonView(context);
            view.setControlId(controlId);
            return view;
        }
        // A preload button gets its progress view only with offline mode; otherwise this method
        // returns null and it becomes a plain button.
        if (control instanceof DataPreloadButton && ((DataPreloadButton) control).hasOfflineMode()) {
            return new SOfflineButtonProgressView(new SCustomButtonView<>(context, (DataPreloadButton) control), (DataPreloadButton) control);
        }
        if (control instanceof TrackingButton) {
            // Wrapped so the button can spin while tracking starts and follow the tracking state.
            return new STrackingButtonView(new SCustomButtonView<>(context, (TrackingButton) control), (TrackingButton) control);
        }
        return null;
    }

    /**
     * The view of a device input (photo, drawing, video, audio, document, location, address,
     * code, data upload); its tap goes to the form's button listener, the other app's answer comes
     * back to it.
     */
    private SView createInputView(Control control) {
        SDeviceInputView<?> view;
        // Photo and drawing inputs share the image input view.
        if (control instanceof PhotoInput || control instanceof DrawingInput) {
            view = new SImageInputView(context);
        } else if (control instanceof VideoInput) {
            view = new SVideoInputView(context);
        } else if (control instanceof AudioInput) {
            view = new SAudioInputView(context);
        } else if (control instanceof DocumentUploadInput) {
            view = new SDocumentInputView(context, (DocumentUploadInput) control);
        } else if (control instanceof LocationInput) {
            view = new SLocationInputView(context);
        } else if (control instanceof CodeInput) {
            view = new SCodeInputView(context);
        } else if (control instanceof AddressInput) {
            // The address and file-upload views are returned ready made and skip the id and
            // required-flag setup below.
            return SAddressInputView.createView(context, (AddressInput) control, new AddressInputPresenter(context));
        } else if (control instanceof FileUploadInput) {
            return new SDataUploadButtonView(context, (FileUploadInput) control, requestor);
        } else {
            return null;
        }
        view.setControlId(control.getControlId());
        // The cast requires every kind that reaches here to be a FormInput.
        view.setRequired(((FormInput) control).isRequired());
        return view;
    }

    /**
     * A button; one whose action runs in place for a while (an invisible form submit, a select)
     * gets a spinner around it.
     */
    private SView createButtonView(Control control) {
        SCustomButtonView<SImageValue, Control> button = new SCustomButtonView<>(context, control);
        // Select buttons and universal forms in invisible-form mode get the spinner; the framed
        // universal forms were taken earlier by createView.
        if (control instanceof SelectButton || isInvisibleForm(control)) {
            return new SViewProgressWrapper<>(button, control);
        }
        return button;
    }

    /**
     * The reminder screen, where the user sets a reminder; null for any other control.
     */
    private SView createReminderView(Control control) {
        return control instanceof ReminderButton ? new SReminderView(context, control) : null;
    }

    /**
     * The data-source screens (list, gallery, table selection, reports, calendar, map) shown behind their
     * buttons, a chart, and the favorites button of a record; null for another control.
     */
    private SView createAdvancedView(Control control, SFormValue formValue) {
        // Without a form value the views get a null record.
        DatasourceItem item = formValue != null ? formValue.getDatasourceItem() : null;
        if (control instanceof CalendarButton) {
            return SCalendarView.createView(context, (CalendarButton) control, item, requestor);
        }
        // Tested before the general AdvancedControl check, so a map control that is also an
        // AdvancedControl gets the map view.
        if (control instanceof AdvancedMapControl) {
            return AdvancedMapView.createView(context, (AdvancedMapControl) control, item);
        }
        if (control instanceof AdvancedControl) {
            // Any other AdvancedControl goes to the list view; if that returns null, createView
            // gives the control no view at its FormInput or AdvancedControl check.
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
        // Any context that is not a SnappiiContext gives scale 1.
        return context instanceof SnappiiContext ? ((SnappiiContext) context).getSnappiiResources().getScale() : 1f;
    }
}
