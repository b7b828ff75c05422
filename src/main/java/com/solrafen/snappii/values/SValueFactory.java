/*
 * Turns control configurations into the runtime SValue objects that hold their state, either as
 * fresh defaults or filled from a data source record. createNewSValue picks a value subtype by
 * testing the control's class in a fixed order, copies static settings from the control, then
 * applies enabling, viewing and purchase rules. createControlValue reads fields from a
 * DatasourceItem through DataSourceUtils and, in most branches, falls back to createNewSValue
 * through valueResolver when nothing is found. Table inputs and some choice lists run data source
 * queries through selectSync, and table rows call createControlValue again for each column.
 */
package com.solrafen.snappii.values;

import android.location.Address;
import android.location.Location;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ChoiceFromDBOptions;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.iap.SkuDetails;
import com.solrafen.snappii.interfaces.HasDefaultValue;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.view.TableUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Has no fields and only static methods, so calls share no state inside the class; outside state
 * is read from the application singleton, its config, DataSourceManager and PurchaseHelper.
 */
public class SValueFactory {

    /**
     * Value for a NearbyButton: a SListCategoriesValue carrying only the control id, with nothing
     * else taken from the control.
     */
    private static SListCategoriesValue getSListCategoriesValue(Control control) {
        SListCategoriesValue sValue = new SListCategoriesValue();
        sValue.setControlId(control.getControlId());
        return sValue;
    }
    
    /**
     * Shared by nearby business lists, no-categories buttons, search buttons and favorites. Only a
     * NearbyNoCategoriesButton contributes a query, its configured search text, so the other three
     * start with the query left as SBusinessListValue creates it.
     */
    private static SBusinessListValue getSBusinessListValue(Control control) {
        SBusinessListValue sValue = new SBusinessListValue();
        sValue.setControlId(control.getControlId());
        if (control instanceof NearbyNoCategoriesButton) {
            sValue.setQuery(((NearbyNoCategoriesButton) control).getSearchText());
        }
        return sValue;
    }
    
    /**
     * Value for a NearbyItemControl, holding just the control id.
     */
    private static SBusinessValue getSBusinessValue(Control control) {
        SBusinessValue sValue = new SBusinessValue();
        sValue.setControlId(control.getControlId());
        return sValue;
    }

    /**
     * Casts without checking, so the control must be a DatetimeInput or a ClassCastException
     * follows; the one caller reaches it only from the DatetimeInput branch. The copied format
     * travels with the otherwise empty calendar value.
     */
    private static SCalendarValue getSCalendarValue(Control control) {
        DatetimeInput datetime = (DatetimeInput)control;
        SCalendarValue value = SCalendarValue.createEmpty();
        value.setControlId(datetime.getControlId());
        value.setFormat(datetime.getFormat());
        return value;
    }
    
    /**
     * Empty code value keyed by the control id, used for CodeInput.
     */
    private static SCodeValue getSCodeValue(Control control) {
        SCodeValue value = SCodeValue.createEmpty();
        value.setControlId(control.getControlId());
        return value;
    }

    /**
     * Builds a web view value from static configuration. A BrowserButton supplies URL, inline
     * HTML, zip file URL, code source, index path and the new-tab flag; a PDFViewerControl
     * supplies only its URL and sets the PDF viewer flag; any other control gets a value with just
     * its id.
     */
    private static SWebViewValue getSWebViewValue(Control control) {
        SWebViewValue newValue = new SWebViewValue(control.getControlId());
        if (control instanceof BrowserButton) {
            BrowserButton browserButton = (BrowserButton) control;
            newValue.setUrl(browserButton.getUrl());
            newValue.setHtml(browserButton.getHtml());
            newValue.setZipFileUrl(browserButton.getZipFileUrl());
            newValue.setCodeSource(browserButton.getCodeSource());
            newValue.setIndexPath(browserButton.getIndexPath());
            newValue.setNewWebTab(browserButton.isNewWebTab());
        } else if (control instanceof PDFViewerControl) {
            PDFViewerControl pdfVC = (PDFViewerControl) control;
            newValue.setPDFViewer(true);
            newValue.setUrl(pdfVC.getUrl());
        }
        return newValue;
    }

    /**
     * Returns the default value for a control, or null when the control matches none of the tests
     * below and its type is neither BUTTON_IMAGE nor BUTTON_TEXT. Branches are tried top to bottom
     * and the first match wins, so a control that satisfies several tests only gets the earlier
     * one; where a new branch goes therefore matters. The enabling, viewing and purchase rules at
     * the end run only for a non-null result.
     */
    public static SValue createNewSValue(final Control control) {
        SValue newValue = null;

        if (control instanceof TableSelectionControl) {
            TableSelectionControl tableSelectionControl = (TableSelectionControl) control;
            STableSelectionValue v = new STableSelectionValue(tableSelectionControl.getControlId());
            v.setFields(tableSelectionControl.getFields());
            // The selection value is flagged as having a condition exactly when the control's type
            // is INVISIBLE; any other type leaves the flag false.
            v.setHasCondition(ControlType.INVISIBLE.equals(tableSelectionControl.getControlType()));
            newValue = v;
        } else if (control instanceof AddressInput) {
            newValue = new SAddressInputValue(control.getControlId());
        } else if (control instanceof CardInput) {
            newValue = new SCardInputValue(control.getControlId());
        } else if (control instanceof AbstractTableInput) {
            // A table input begins with no rows and is marked empty; createControlValue fills rows
            // when it is given a record.
            STableInputValue value = new STableInputValue(control.getControlId());
            value.setEmpty(true);
            newValue = value;
        } else if (control instanceof Image) {
            // The image path is the control's configured image URL; the empty flag is not set
            // here, so it keeps whatever a new SImageValue starts with.
            SImageValue imageValue = new SImageValue();
            imageValue.setControlId(control.getControlId());
            imageValue.setPath(control.getImageUrl());
            newValue = imageValue;
        } else if (control instanceof Label) {
            // Labels show static text from configuration; Label and AdvancedLabel get the same
            // treatment through separate casts.
            Label label = (Label) control;
            String labelText = label.getText();
            newValue = new SValue(control.getControlId());
            newValue.setTextValue(labelText);
        } else if (control instanceof AdvancedLabel) {
            AdvancedLabel label = (AdvancedLabel) control;
            String labelText = label.getText();
            newValue = new SValue(label.getControlId());
            newValue.setTextValue(labelText);
        } else if (control instanceof TextInput) {
            final TextInput textInput = (TextInput) control;
            // The data type decides the subtype: NUMBER yields an SNumericValue, every other type
            // a plain SValue, both through createEmpty.
            newValue = createEmpty(textInput.getDataType());
            newValue.setControlId(control.getControlId());
        } else if (control instanceof BooleanInput) {
            BooleanInput booleanInput = (BooleanInput) control;
            // A fresh checkbox is unchecked yet explicitly not empty, so false counts as a real
            // value; the configured yes and no strings travel with it.
            SBooleanValue value = SBooleanValue.createEmpty();
            value.setControlId(booleanInput.getControlId());
            value.setYesValue(booleanInput.getYesValue());
            value.setNoValue(booleanInput.getNoValue());
            value.setChecked(false);
            value.setEmpty(false);
            newValue = value;
        } else if (control instanceof DatetimeInput) {
            newValue = getSCalendarValue(control);
        } else if (control instanceof MultipleChoiceList) {
            // Goes through the public overload, so data source items are prepared only when the
            // list's choices come from a data source.
            newValue = getSListValue((MultipleChoiceList) control);
        } else if (control instanceof NearbyButton) {
            newValue = getSListCategoriesValue(control);
        } else if (control instanceof NearbyBusinessListControl ||
                   control instanceof NearbyNoCategoriesButton ||
                   control instanceof SearchButton ||
                   control instanceof FavoritesControl) {
            newValue = getSBusinessListValue(control);
        } else if (control instanceof NearbyItemControl) {
            newValue = getSBusinessValue(control);
        } else if (control instanceof CodeInput) {
            newValue = getSCodeValue(control);
        } else if (control instanceof VideoInput) {
            // Recording inputs for video and audio start with no media and are marked empty.
            newValue = new SVideoValue(control.getControlId());
            newValue.setEmpty(true);
        } else if (control instanceof AudioInput) {
            newValue = new SAudioValue(control.getControlId());
            newValue.setEmpty(true);
        } else if (control instanceof VideoPlayer) {
            // A player gets its media URL from configuration and counts as empty only when that
            // URL is null or empty; the thumbnail URL is copied either way and does not affect
            // emptiness.
            SVideoValue videoValue = new SVideoValue();
            VideoPlayer videoPlayer = (VideoPlayer) control;
            videoValue.setControlId(videoPlayer.getControlId());
            videoValue.setPath(videoPlayer.getMediaUrl());
            videoValue.setThumbnail(videoPlayer.getThumbnailUrl());
            videoValue.setEmpty(StringUtils.isEmpty(videoValue.getPath()));
            newValue = videoValue;
        } else if (control instanceof AudioPlayer) {
            // Same rule as the video player: empty only without a media URL; audio has no
            // thumbnail to copy.
            SAudioValue audioValue = new SAudioValue();
            AudioPlayer audioPlayer = (AudioPlayer) control;
            audioValue.setControlId(audioPlayer.getControlId());
            audioValue.setPath(audioPlayer.getMediaUrl());
            audioValue.setEmpty(StringUtils.isEmpty(audioValue.getPath()));
            newValue = audioValue;
        } else if (control instanceof ChartControl) {
            // Charts start empty; createControlValue can fill them from a record.
            SChartValue v = SChartValue.createEmpty();
            v.setControlId(control.getControlId());
            v.setEmpty(true);
            newValue = v;
        } else if (control instanceof RadioInput) {
            // Each radio button carries its own checked state, its value as text and the id of its
            // group, all copied from configuration.
            SRadioInputValue sRadioValue = new SRadioInputValue();
            RadioInput radioInput = (RadioInput) control;
            sRadioValue.setControlId(radioInput.getControlId());
            sRadioValue.setChecked(radioInput.isChecked());
            sRadioValue.setTextValue(radioInput.getValue());
            sRadioValue.setGroupId(radioInput.getGroupId());
            newValue = sRadioValue;
        } else if (control instanceof RadioGroup) {
            // The group itself starts as a blank plain value with just its id.
            newValue = SValue.createEmpty();
            newValue.setControlId(control.getControlId());
        } else if (control instanceof BrowserButton ||
                         control instanceof PDFViewerControl) {
            newValue = getSWebViewValue(control);
        } else if (control instanceof RSSReaderButton) {
            SValue value = new SValue(control.getControlId());
            value.setTextValue(((RSSReaderButton) control).getUrl());
            newValue = value;
        } else if (control instanceof PhotoInput ||
                          control instanceof DrawingInput) {
            // Both control kinds are cast to HasDefaultValue. A null or empty default leaves the
            // image empty with no path; otherwise the default string becomes the path, so a
            // default of "photo.jpg" gives a non-empty value with that path.
            SImageValue sImageValue = SImageValue.createEmpty();
            sImageValue.setControlId(control.getControlId());
            String value = ((HasDefaultValue) control).getDefaultValue();
            sImageValue.setEmpty(value == null || value.isEmpty());
            if (!sImageValue.isEmpty()) {
                sImageValue.setPath(value);
            }
            newValue = sImageValue;
        } else if (control instanceof LocationInput) {
            // When the control asks for the device position as default and the application holds a
            // non-empty location, latitude, longitude, a description built from the application's
            // address (if there is one) and a static map image URL are filled in, and the value is
            // marked non-empty. Otherwise the value stays as createEmpty made it.
            SLocationValue locationValue = SLocationValue.createEmpty();
            locationValue.setControlId(control.getControlId());
            Boolean value = ((LocationInput) control).isDefaultValue();
            if (value) {
                Location phoneLocation = SnappiiApplication.getInstance().getLocation();
                if (!Utils.isLocationEmpty(phoneLocation)) {
                    locationValue.setLatitude(phoneLocation.getLatitude());
                    locationValue.setLongitude(phoneLocation.getLongitude());
                    Address phoneAddress = SnappiiApplication.getInstance().getAddress();
                    if (phoneAddress != null) {
                        locationValue.setDescription(LocationUtils.addressToString(phoneAddress));
                    }
                    String mapUrl = LocationUtils.getMapImageUrl(locationValue.getLatitude(), locationValue.getLongitude());
                    locationValue.setPath(mapUrl);
                    locationValue.setEmpty(false);

                    locationValue.initializeDefault();
                }
            }
            newValue = locationValue;
        } else if (control instanceof VideoButton) {
            // A video button keeps its configured YouTube id as the text value.
            newValue = SValue.createEmpty();
            newValue.setControlId(control.getControlId());
            newValue.setTextValue(((VideoButton) control).getYoutubeId());
        } else if (control instanceof DSCalculatedField) {
            // The subtype follows the data source field type string, see getDSFieldNewValue; the
            // id is set afterwards because that method does not set it.
            newValue = getDSFieldNewValue((DSCalculatedField) control);
            newValue.setControlId(control.getControlId());
        } else if (control instanceof CalculatedField) {
            CalculatedField calculatedField = (CalculatedField) control;
            // DATE, TIME, DATETIME and FULL_TIME results get a calendar value formatted by the
            // field type; any other type goes through createEmpty, so NUMBER becomes an
            // SNumericValue and the rest plain SValues. The control id is set after either path.
            DataType fieldType = calculatedField.getFieldType();
            if (DataType.TIME.equals(fieldType) ||
                    DataType.DATE.equals(fieldType) ||
                    DataType.DATETIME.equals(fieldType) ||
                    DataType.FULL_TIME.equals(fieldType)) {
                SCalendarValue calendarValue = SCalendarValue.createEmpty();
                calendarValue.setFormat(calculatedField.getFieldType());
                newValue = calendarValue;
            } else {
                newValue = createEmpty(fieldType);
            }
            newValue.setControlId(control.getControlId());
        } else if (control instanceof DocumentUploadInput){
            // Document uploads start as an empty PDF document value.
            SPdfDocumentValue value = SPdfDocumentValue.createEmpty();
            value.setControlId(control.getControlId());
            newValue = value;
        }else if (control instanceof UniversalForm
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            // Only forms shown as a FRAMED_VIEW get a form value here; other frame types fall
            // through to the later tests.
            UniversalForm form = (UniversalForm) control;
            SFormValue value = new SFormValue(control.getControlId());

            // The form's data source action picks the mode: ADD maps to MODE_ADD and UPDATE to
            // MODE_EDIT; any other submission type, or no action, leaves the mode a new SFormValue
            // starts with.
            FormAction action = form.getDataSourceAction();
            if (action != null) {
                switch (action.getSubmissionType()) {
                    case ADD:
                        value.setMode(SFormValue.MODE_ADD);
                        break;
                    case UPDATE:
                        value.setMode(SFormValue.MODE_EDIT);
                        break;
                    default:
                        break;
                }
            }

            newValue = value;
        }else if (control instanceof PDFButton) {
            // The button's label becomes the text and its image URL the path. It is empty only
            // when both are null or empty: a label of "Report" with no image gives a non-empty
            // value.
            SPdfButtonValue value = new SPdfButtonValue(control.getControlId());
            value.setControlId(control.getControlId());
            value.setTextValue(control.getLabel());
            value.setPath(control.getImageUrl());
            boolean isEmpty = (value.getPath() == null || value.getPath().isEmpty()) && (value.getTextValue() == null || value.getTextValue().isEmpty());
            value.setEmpty(isEmpty);
            newValue = value;
        }else if (control instanceof FileUploadInput) {
            // Follows the PDF button rule for text, path and emptiness, and also carries the
            // document type and add type from configuration.
            FileUploadInput fieldControl = (FileUploadInput) control;
            SDataUploadValue value = new SDataUploadValue(fieldControl.getControlId());
            value.setControlId(fieldControl.getControlId());
            value.setTextValue(fieldControl.getLabel());
            value.setPath(fieldControl.getImageUrl());
            value.setDocumentType(fieldControl.getDocumentType());
            value.setAddType(fieldControl.getAddType());
            boolean isEmpty = (value.getPath() == null || value.getPath().isEmpty()) && (value.getTextValue() == null || value.getTextValue().isEmpty());
            value.setEmpty(isEmpty);
            newValue = value;
        } else if (control instanceof DataPreloadButton &&
                ((DataPreloadButton) control).hasOfflineMode()) {
            // Only a preload button with offline mode gets this value, marked non-empty from the
            // start; one without offline mode moves on to the button type test below.
            SOfflineDataPreloadValue value = new SOfflineDataPreloadValue();
            value.setControlId(control.getControlId());
            value.setEmpty(false);
            newValue = value;
        } else if (ControlType.BUTTON_IMAGE.equals(control.getControlType()) ||
                ControlType.BUTTON_TEXT.equals(control.getControlType())) {
            // Buttons are matched here by control type rather than class, so this catches any
            // control of type BUTTON_IMAGE or BUTTON_TEXT that no earlier branch claimed.
            SImageValue imageValue = null;

            // When the button wraps a table selection control, its value wraps a selection value
            // keyed by the wrapped control's id, while the outer value takes the button's own id.
            if (control.getWrappedControl() != null &&
                    control.getWrappedControl() instanceof TableSelectionControl) {
                STableSelectionButtonValue tableSelectionButtonValue =
                        new STableSelectionButtonValue(
                                new STableSelectionValue(
                                        control.getWrappedControl().getControlId()));
                imageValue = tableSelectionButtonValue;
            } else {
                imageValue = new SImageValue();
            }

            imageValue.setControlId(control.getControlId());
            imageValue.setTextValue(control.getLabel());
            imageValue.setPath(control.getImageUrl());

            // Empty only when the button has neither image path nor label text; either one alone
            // makes it non-empty.
            boolean isEmpty =
                    (imageValue.getPath() == null || imageValue.getPath().isEmpty())
                            && (imageValue.getTextValue() == null || imageValue.getTextValue().isEmpty());
            imageValue.setEmpty(isEmpty);
            newValue = imageValue;
        } else if (control instanceof AdvancedControl) {
            // Other advanced controls get a blank plain value with their id.
            newValue = SValue.createEmpty();
            newValue.setControlId(control.getControlId());
        } else if (control instanceof MultiplePhotoInput) {
            MultiplePhotoInput input = (MultiplePhotoInput) control;

            SPhotoSetValue photoSetValue = new SPhotoSetValue(input.getControlId());
            // Default photos from configuration are added as items; a null or empty list leaves
            // the set empty with no items.
            List<SPhotoSetValue.PhotoItem> defaultValues = input.getDefaultValues();
            boolean isEmpty = defaultValues == null || defaultValues.isEmpty();
            photoSetValue.setEmpty(isEmpty);
            if (!isEmpty) {
                photoSetValue.addAll(defaultValues);
            }
            newValue = photoSetValue;
        }

        if (newValue != null) {
            // An enabling formula with empty text, or an inverted one, leaves the value enabled; a
            // non-empty formula that is not inverted starts it disabled. Without a formula object
            // the value's own default stays. Whitespace counts as text in this test, so a formula
            // of " " disables.
            Formula enable = control.getEnablingFormula();

            if (enable != null) {
                newValue.setEnabled(StringUtils.isEmpty(enable.getFormula()) || enable.isInverted());
            }
            // Visibility uses the opposite test: blank text that is not inverted hides the value,
            // while any non-blank text or inversion shows it. Whitespace counts as blank in this
            // test, so " " hides unless inverted; without a formula object the default stays.
            Formula visible = control.getViewingFormula();
            if (visible != null) {
                newValue.setVisible(StringUtils.isNotBlank(visible.getFormula()) || visible.isInverted());
            }
            // A calculated field's own visibility flag is ANDed into both enabled and visible, so
            // it can only switch them off, never on.
            if (control instanceof CalculatedField) {
                newValue.setEnabled(newValue.isEnabled() && ((CalculatedField) control).isVisible());
                newValue.setVisible(newValue.isVisible() && ((CalculatedField) control).isVisible());
            }

            // The purchase check is ANDed the same way, so a subscription button already disabled
            // by its formula stays disabled whatever the purchase state.
            if (control instanceof SubscriptionButton) {
                boolean enable2 = isEnabledSubscriptionButton((SubscriptionButton) control);
                newValue.setEnabled(newValue.isEnabled() && enable2);
            }
        }
        return newValue;
    }

    /**
     * Only NUMBER has its own subtype; every other data type falls to a plain SValue.
     */
    private static SValue createEmpty(DataType dataType) {
        SValue value;
        switch (dataType) {
            case NUMBER:
                value = SNumericValue.createEmpty();
                break;
            default:
                value = SValue.createEmpty();
                break;
        }
        return value;
    }

    /**
     * Keeps a value found in the record and otherwise builds the control's default; the result is
     * null only when createNewSValue has no branch for the control.
     */
    private static SValue valueResolver(SValue signature, Control control) {
        return (signature == null) ? createNewSValue(control) : signature;
    }

    /**
     * Public form that never forces data source items, so the set exists only for lists whose
     * choice source is DATA_SOURCE.
     */
    public static SListValue getSListValue(MultipleChoiceList control) {
        return getSListValue(control, false);
    }

    private static SListValue getSListValue(MultipleChoiceList control, boolean createDataSourceItems) {
        SListValue value = SListValue.createEmpty();
        value.setControlId(control.getControlId());
        // With createDataSourceItems true the items set is created even for lists with other
        // choice sources. loadChoiceDataFromDB adds to this set, and createControlValue passes
        // true on every path that calls it. A LinkedHashSet keeps records in the order they are
        // added.
        if (MultipleChoiceList.ChoiceListSource.DATA_SOURCE.equals(control.getChoiceListSource()) ||
                createDataSourceItems) {
            value.setDataSourceItems(new LinkedHashSet<DatasourceItem>());
        }
        return value;
    }

    /**
     * Looks up records of the options' data source whose configured field equals any of the given
     * values and adds them to the list value's data source items. The query goes through
     * selectSync with no page limit and its result is used at once. Any exception is logged and
     * swallowed, so items gathered before it remain and the caller carries on.
     */
    private static void loadChoiceDataFromDB(ChoiceFromDBOptions options, Set<String> values, SListValue value) {
        try {
            final String fieldId = options.getFieldId();
            List<WhereItem> whereItems = new ArrayList<>();
            DataField field = SnappiiApplication.getConfig().getDataSourceById(options.getDataSourceId()).getFieldById(fieldId);
            //(field1=A OR field1=B)
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            // One EQUALS item per value, joined by OR and trimmed; values {"A", "B"} give opening
            // bracket, field equals A, field equals B, closing bracket.
            for (String param : values) {
                whereItems.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, param.trim(), "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

            SelectDataQuery query = new SelectDataQuery();
            query.setWhereItems(whereItems);
            query.setDataSourceId(options.getDataSourceId());
            query.setPageSize(Integer.MAX_VALUE);

            final DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
            // A failed select adds nothing and is not logged.
            if (result.isSuccess()) {
                for (DatasourceItem item : result.getItems()) {
                    // Records flagged deleted are skipped.
                    if (item.isSnappiiIsDeleted()) {
                        continue;
                    }
                    String itemValue = item.getRawValues().get(fieldId);
                    // A record is kept only when its raw text for the field equals an entry of the
                    // set as given, without the trim applied to the query values.
                    if (itemValue != null && values.contains(itemValue)) {
                        value.getDataSourceItems().add(item);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Maps the field type string of a data source calculated field to a value subtype. The four
     * date and time names all give a calendar value formatted by the control's field type; "text"
     * and "address" give a plain SValue; "datasourceitem" gives an SCalculatedFieldValue. Matching
     * is exact and case sensitive, so "Numeric" hits the default, which returns a plain SValue and
     * logs an error. No control id is set here.
     */
    public static SValue getDSFieldNewValue(DSCalculatedField control) {
        SValue value;
        switch (control.getDsFieldType()) {
            case "photoset":
                value = new SPhotoSetValue();
                break;
            case "image":
                value = SImageValue.createEmpty();
                break;
            case "boolean":
                value = SBooleanValue.createEmpty();
                break;
            case "datetime":
            case "date":
            case "time":
            case "fulltime":
                SCalendarValue calendarValue = SCalendarValue.createEmpty();
                calendarValue.setFormat(control.getFieldType());
                value = calendarValue;
                break;
            case "text":
            case "address":
                value = SValue.createEmpty();
                break;
            case "numeric":
                value = SNumericValue.createEmpty();
                break;
            case "datasourceitem":
                value = new SCalculatedFieldValue();
                break;
            case "location":
                value = SLocationValue.createEmpty();
                break;
            case "video":
                value = SVideoValue.createEmpty();
                break;
            case "audio":
                value = SAudioValue.createEmpty();
                break;
            default:
                value = new SValue();
                Timber.e("DS field %s with unknown data type", control.getControlId());
                break;
        }
        return value;
    }

    public static SValue createControlValue(Control control,
                                            DatasourceItem dataSourceItem) {
        // Reads without default initialisation and without a parent form.
        return createControlValue(control, dataSourceItem, false);
    }

    public static SValue createControlValue(Control control,
                                            DatasourceItem dataSourceItem,
                                            boolean intializeByDefaultValue) {
        // Same as above with no parent form.
        return createControlValue(control, dataSourceItem, intializeByDefaultValue, null);
    }

    /**
     * Builds a control's value from a data source record. Most branches read the record, put the
     * control's id on what they find and fall back to createNewSValue through valueResolver when
     * nothing is found. The PDF form, framed form, PDF button, scanner and multi-tab frame
     * branches build their values directly instead. parent is used only by table inputs, which
     * hand it to every row they create.
     */
    public static SValue createControlValue(Control control,
                                            DatasourceItem dataSourceItem,
                                            boolean intializeByDefaultValue,
                                            SFormValue parent) {
        SValue sValue;
        // Photo sets are read from the record before the auto-fill test below, so neither flag
        // stops them being filled.
        if (control instanceof MultiplePhotoInput) {
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            if (sValue != null) {
                sValue.setControlId(control.getControlId());
            }
            sValue = valueResolver(sValue, control);
            return sValue;
        }
        // A FormInput with auto-fill off is not read from the record unless the caller asks for
        // default initialisation; it gets the plain default instead. Table rows pass true, so
        // their columns skip this test.
        if ((control instanceof FormInput) && !intializeByDefaultValue && !((FormInput) control).isEnableAutoFill()) {
            sValue = valueResolver(null, control);
        } else if (control instanceof TextInput ||
                control instanceof BooleanInput ||
                control instanceof DatetimeInput ||
                control instanceof Image ||
                control instanceof PhotoInput ||
                control instanceof DrawingInput ||
                control instanceof AudioInput ||
                control instanceof RadioGroup ||
                control instanceof AddressInput) {
            // Simple inputs read their stored value from the record; CountInput and AddressInput
            // are then rebuilt below.
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            if (control instanceof CountInput) {
                // A count always ends up non-null: with a stored value it copies the text and
                // remembers the record's primary key; without one it starts at the control's
                // minimum, so a minimum of 1 gives "1".
                SCountValue countValue = new SCountValue();
                if (sValue != null) {
                    countValue.setTextValue(sValue.getTextValue());
                    countValue.setDSItemPrimaryKey(dataSourceItem.getPrimaryKey());
                } else {
                    countValue.setTextValue(String.valueOf(((CountInput) control).getMinValue()));
                }
                sValue = countValue;
            } else if (control instanceof AddressInput) {
                // The stored value only signals that the record has an address; the parts come
                // from six fixed raw keys (AddressLine1, AddressLine2, AddressCity, AddressState,
                // AddressCountry, AddressZip). The result is never null, so the default below is
                // never used for addresses.
                SAddressInputValue adrValue = new SAddressInputValue(control.getControlId());
                if (sValue != null) {
                    String addressLineFirst = dataSourceItem.getRawValues().get("AddressLine1");
                    String addressLineSecond = dataSourceItem.getRawValues().get("AddressLine2");
                    String city = dataSourceItem.getRawValues().get("AddressCity");
                    String state = dataSourceItem.getRawValues().get("AddressState");
                    String country = dataSourceItem.getRawValues().get("AddressCountry");
                    String zip = dataSourceItem.getRawValues().get("AddressZip");

                    SAddressInputValue.Address address = new SAddressInputValue.Address()
                            .setLine1(addressLineFirst)
                            .setLine2(addressLineSecond)
                            .setCity(city)
                            .setState(state)
                            .setCountry(country)
                            .setZip(zip);
                    adrValue.setAddress(address);
                }
                sValue = adrValue;
            }
            if (sValue != null) {
                sValue.setControlId(control.getControlId());
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof CodeInput) {
            sValue = DataSourceUtils.getCodeValueFromDatasourceItem((CodeInput) control, dataSourceItem);
            sValue = valueResolver(sValue, control);
        } else if (control instanceof DocumentUploadInput) {
            DocumentUploadInput input = (DocumentUploadInput) control;
            sValue = DataSourceUtils.getDocumentValueFromDataSource(input, dataSourceItem);
            sValue = valueResolver(sValue, control);
        } else if (control instanceof AudioPlayer) {
            AudioPlayer player = (AudioPlayer) control;
            // Looks up the media field directly and replaces the result with a clone under this
            // control's id instead of setting the id on the looked-up value.
            sValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, player.getMediaFieldId());
            if (sValue != null) {
                sValue = sValue.clone(control.getControlId());
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof VideoPlayer) {
            VideoPlayer player = (VideoPlayer) control;
            sValue = DataSourceUtils.getVideoValueFromDatasourceItem(player, dataSourceItem);
            sValue = valueResolver(sValue, control);
            // With no media field configured the configured media URL is used, even when the
            // record lookup returned something; the thumbnail follows the same rule with its own
            // field.
            if (StringUtils.isEmpty(player.getMediaFieldId())) {
                ((SVideoValue) sValue).setPath(player.getMediaUrl());
            }
            if (StringUtils.isEmpty(player.getThumbnailFieldId())) {
                ((SVideoValue) sValue).setThumbnail(player.getThumbnailUrl());
            }
        } else if (control instanceof VideoInput) {
            VideoInput input = (VideoInput) control;
            sValue = DataSourceUtils.getVideoValueFromDatasourceItem(input, dataSourceItem);
            sValue = valueResolver(sValue, control);
        } else if (control instanceof ChartControl) {
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            if (sValue != null) {
                sValue.setControlId(control.getControlId());
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof LocationInput) {
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            // After the id is set, the address and map image fields are each read unless marked as
            // not used for this record's data source; the address text becomes the description and
            // the map field's text the path.
            if (sValue != null) {
                sValue.setControlId(control.getControlId());
                String description = null;
                String path = null;
                LocationInput locationInput = (LocationInput) control;
                FieldId addressFieldId = locationInput.getAddressFieldId();
                if (!addressFieldId.isDontUse(dataSourceItem.getDataSourceId())) {
                    SValue addrValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, addressFieldId.getId());
                    if (addrValue != null) {
                        description = addrValue.toString();
                        ((SLocationValue) sValue).setDescription(description);
                    }
                }

                FieldId mapImageFieldId = locationInput.getMapImageFieldId();
                if (!mapImageFieldId.isDontUse(dataSourceItem.getDataSourceId())) {
                    SValue mapImageValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, mapImageFieldId.getId());
                    if (mapImageValue != null) {
                        path = mapImageValue.toString();
                        ((SLocationValue) sValue).setPath(path);
                    }
                }
                // A non-empty location that still has no map image after those lookups gets a
                // static map URL from its coordinates; an empty one keeps a blank path.
                if (!sValue.isEmpty() && StringUtils.isBlank(((SLocationValue) sValue).getPath())) {
                    path = LocationUtils.getMapImageUrl(
                            ((SLocationValue) sValue).getLatitude(),
                            ((SLocationValue) sValue).getLongitude());
                    ((SLocationValue) sValue).setPath(path);
                }
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof AbstractTableInput) {
            // Without a record no query runs and the table falls back to an empty default. With
            // one, the query built by composeChildDataSourceSelectQuery from this record and the
            // table's data source is run through selectSync.
            AbstractTableInput table = (AbstractTableInput) control;
            sValue = null;
            if (dataSourceItem != null) {
                try {
                    List<Control> controls =
                            table.getControls();
                    SelectDataQuery query = DataSourceUtils
                            .composeChildDataSourceSelectQuery(dataSourceItem, table.getDataSourceId());
                    final DataSourceSelectResult result =
                            DataSourceManager.getInstance().selectSync(query);
                    STableInputValue value = new STableInputValue(table.getControlId());
                    // rows built before a failure are kept
                    sValue = value;

                    // Each record not flagged deleted becomes one row holding a value for each
                    // column control that yields a non-null value, the parent form when given, and
                    // the row's own record.
                    for (DatasourceItem item : result.getItems()) {
                        if (item.isSnappiiIsDeleted()) {
                            continue;
                        }
                        SFormValue row = new SFormValue(table.getControlId());
                        for (Control cc : controls) {
                            // every column of a row is filled from its record
                            SValue input = createControlValue(cc, item, true);
                            if (input != null) {
                                // The column's id is set again so the row keys each value by its
                                // column control whatever id the branch left on it.
                                input.setControlId(cc.getControlId());
                                row.addControlValue(input);
                            }
                        }
                        if (parent != null) {
                            row.setParentValue(parent);
                        }
                        row.setDatasourceItem(item);
                        value.add(row);
                    }
                    // Recalculation runs once, after every row has been added.
                    TableUtils.fullRecalculateTableRows(value, table);

                } catch (Exception e) {
                    // If the query or a row fails the error is logged; when no table value had
                    // been created yet, the default empty table is used.
                    Timber.e(e);
                }
            }

            sValue = valueResolver(sValue, control);
        } else if (control instanceof MultipleChoiceList) {
            // The record's text for the list becomes the selection; missing or empty text leaves
            // the default list.
            SValue itemValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            sValue = null;
            if (itemValue != null) {
                MultipleChoiceList multipleChoiceList = (MultipleChoiceList) control;
                String values = itemValue.getTextValue();
                if (StringUtils.isNotEmpty(values)) {
                    // Auto-fill or default initialisation switches to append mode, which also
                    // forces the data source items set to exist.
                    boolean appendToChoiceList = multipleChoiceList.isEnableAutoFill() || intializeByDefaultValue;
                    SListValue listValue = getSListValue(multipleChoiceList, appendToChoiceList);
                    sValue = listValue;

                    Set<String> selection;
                    // Multiple selection splits on commas, trims, drops empties and removes
                    // duplicates in first-seen order, so "A, B,,A" becomes {A, B}. Single
                    // selection keeps the whole text as one entry, so "A, B" stays {"A, B"}.
                    if (MultipleChoiceList.SelectionType.MULTIPLE.equals(multipleChoiceList.getSelectionType())) {
                        final Splitter spl = Splitter.on(',').trimResults().omitEmptyStrings();
                        selection = Sets.newLinkedHashSet(spl.split(values));
                    } else {
                        selection = Sets.newLinkedHashSet();
                        selection.add(values);
                    }

                    // Append mode loads matching data source records when the choices come from a
                    // configured data source, then adds the selection to the list's existing data;
                    // otherwise the data is replaced by a copy of the selection.
                    if (appendToChoiceList) {
                        if (multipleChoiceList.getChoiceListSource() == MultipleChoiceList.ChoiceListSource.DATA_SOURCE
                                && multipleChoiceList.getDbOptions() != null) {
                            loadChoiceDataFromDB(multipleChoiceList.getDbOptions(), selection, listValue);
                        }

                        listValue.getData().addAll(selection);
                    } else {
                        listValue.setData(Sets.newLinkedHashSet(selection));
                    }
                    // The selection is stored as the initial data and the list is marked
                    // non-empty.
                    listValue.setInitialData(selection);
                    listValue.setEmpty(false);
                }
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof Label || control instanceof AdvancedLabel) {
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            if (sValue != null) {
                sValue.setControlId(control.getControlId());
            }
            // A location read for a label is replaced by a plain text value holding its string
            // form.
            if (sValue instanceof SLocationValue) {
                SLocationValue old = (SLocationValue) sValue;
                sValue = new SValue(control.getControlId());
                sValue.setTextValue(old.toString());
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof VideoButton) {
            sValue = null;
            // The video field is read only when a record exists and the field is in use, and its
            // text is turned into a video id; otherwise the default carries the configured YouTube
            // id.
            if (dataSourceItem != null && !((VideoButton)control).getFieldId().isDontUse()) {
                sValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, ((VideoButton) control).getFieldId().getId());
                if (sValue != null) {
                    sValue.setControlId(control.getControlId());
                    sValue.setTextValue(VideoButton.getVideoIdFromUrl(sValue.getTextValue()));
                }
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof PDFViewerControl) {
            // Record text becomes the URL of a PDF-viewer web value; without it the configured URL
            // arrives through the default.
            sValue = DataSourceUtils.getValueFromDatasourceItem(dataSourceItem, control);
            if (sValue != null) {
                SWebViewValue value = new SWebViewValue(control.getControlId());
                value.setPDFViewer(true);
                value.setUrl(sValue.getTextValue());
                sValue = value;
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof BrowserButton) {
            BrowserButton button = (BrowserButton)control;
            sValue = null;
            // The URL and HTML fields are both read. If either has a value, the web value takes
            // what was found plus the configured zip file URL, code source, index path and new-tab
            // flag, and the configured URL and HTML are not used. If neither is found the default
            // built from configuration applies.
            SValue urlValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, button.getUrlFieldId());
            SValue htmlValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, button.getHtmlFieldId());
            if (htmlValue != null || urlValue != null) {
                SWebViewValue value = new SWebViewValue(control.getControlId());
                if (htmlValue != null) {
                    value.setHtml(htmlValue.getTextValue());
                }
                if (urlValue != null) {
                    value.setUrl(urlValue.getTextValue());
                }
                value.setZipFileUrl(button.getZipFileUrl());
                value.setCodeSource(button.getCodeSource());
                value.setIndexPath(button.getIndexPath());
                value.setNewWebTab(button.isNewWebTab());
                sValue = value;
            }
            sValue = valueResolver(sValue, control);
        } else if (control instanceof MapButton) {
            MapButton button = (MapButton) control;
            // The location field's value is cast to SLocationValue. When found, the pin field's
            // text becomes its description; when not, the button's configured location is used.
            // Either way the list holds exactly one entry, so the default never applies here.
            SLocationValue location = (SLocationValue) DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, button.getLocationFieldId());
            SLocationListValue value = null;
            if (location != null) {
                SValue pinValue = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem, button.getPinFieldId());
                if (pinValue != null) {
                    location.setDescription(pinValue.getTextValue());
                }
                value = new SLocationListValue(control.getControlId());
                List<SLocationValue> list = new ArrayList<>();
                list.add(location);
                value.setData(list);
            } else {
                value = new SLocationListValue(control.getControlId());
                List<SLocationValue> list = new ArrayList<>();
                list.add(button.getLocation());
                value.setData(list);
            }
            sValue = valueResolver(value, control);
        } else if (control instanceof PdfFormControl) {
            PdfFormControl pdfFormControl = (PdfFormControl) control;
            SPdfFormValue pdfFormValue = new SPdfFormValue();
            pdfFormValue.setControlId(control.getControlId());
            // The PDF path comes from the item's field only when a field id is set and an item
            // exists (no path when the item holds nothing there). Otherwise the form template is
            // used. The item is attached in either case.
            if(StringUtils.isNotBlank(pdfFormControl.getPdfUrlFieldId()) && dataSourceItem != null) {
                SValue pdfUrl = DataSourceUtils.getValueFromDSByFieldId(dataSourceItem,
                        pdfFormControl.getPdfUrlFieldId());
                pdfFormValue.setPath(pdfUrl == null ? null : pdfUrl.getTextValue());
            }else{
                pdfFormValue.setPath(pdfFormControl.getPdfFormTemplate());
            }
            pdfFormValue.setDataSourceItem(dataSourceItem);
            sValue = pdfFormValue;
        } else if (control instanceof UniversalForm
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            UniversalForm form = (UniversalForm) control;
            SFormValue fValue = new SFormValue(control.getControlId());
            // Unlike the default in createNewSValue, the framed form gets a new empty record whose
            // parent is the given record, linking the form's own data to the outer record.
            fValue.setDatasourceItem(DatasourceItem.createEmpty());
            fValue.getDatasourceItem().setParentItem(dataSourceItem);

            FormAction action = form.getDataSourceAction();
            if (action != null) {
                switch (action.getSubmissionType()) {
                    case ADD:
                        fValue.setMode(SFormValue.MODE_ADD);
                        break;
                    case UPDATE:
                        fValue.setMode(SFormValue.MODE_EDIT);
                        break;
                    default:
                        break;
                }
            }

            sValue = fValue;
        } else if (control instanceof PDFButton) {
            SPdfButtonValue value = new SPdfButtonValue(control.getControlId());
            // The PDF URL comes from the record's field when a record exists and the field is in
            // use, and is null if the field holds nothing; otherwise the configured URL is used.
            if (dataSourceItem != null && !((PDFButton)control).getFieldId().isDontUse()) {
                SValue pdfUrl = DataSourceUtils
                        .getValueFromDSByFieldId(dataSourceItem, ((PDFButton)control).getFieldId().getId());
                value.setPdfUrl(pdfUrl == null ? null : pdfUrl.getTextValue());
            } else {
                value.setPdfUrl(((PDFButton) control).getUrl());
            }
            // Here the text is the title, not the label used by createNewSValue; the first image
            // URL is both the path and the not-loaded image, the second image URL the loaded one.
            // The empty flag is not set.
            value.setPath(control.getImageUrl());
            value.setTextValue(control.getTitle());
            value.setNotLoadedImageUrl(control.getImageUrl());
            value.setLoadedImageUrl(((PDFButton) control).getImageUrl2());
            sValue = value;
        } else if (control instanceof ScannerDetailControl) {
            // Scanner values take the configured QR content and camera choice, with the actions
            // not hidden.
            SScannerDetailValue scannerValue = new SScannerDetailValue();
            scannerValue.setControlId(control.getControlId());
            ScannerDetailControl scanner = (ScannerDetailControl)control;
            scannerValue.setContent(scanner.getQrCodeContent());
            scannerValue.setUseFrontCamera(scanner.isUseFrontCamera());
            scannerValue.setNotShowActions(false);
            sValue = scannerValue;
        } else if (control instanceof MultiTabControl && ControlType.FRAME.equals(control.getControlType())) {
            // One page entry per ExpandedSnappiiPage, in list order; other page kinds are skipped
            // and null pages give none. Like the framed form, the container gets an empty record
            // parented to the given one.
            SContainerValue value = new SContainerValue(control.getControlId());
            List<SnappiiPage> pages = control.getPages();
            if (pages != null) {
                for (SnappiiPage page : pages) {
                    if (page instanceof ExpandedSnappiiPage) {
                        String pageId = ((ExpandedSnappiiPage) page).getPageId();
                        value.addPage(new SContainerValue.Page(pageId));
                    }
                }
            }


            value.setDatasourceItem(DatasourceItem.createEmpty());
            value.getDatasourceItem().setParentItem(dataSourceItem);
            sValue = value;
        } else {
            // Any other control gets its default, which may be null.
            sValue = valueResolver(null, control);
        }

        return sValue;
    }

    /**
     * False unless config, purchase config and purchase info all exist and the product id is in
     * the purchase config. With a purchase for the product, the button is enabled when the
     * purchase state is anything other than 0.
     */
    private static boolean isEnabledSubscriptionButton(SubscriptionButton control) {
        boolean enabled = false;

        final Config config = SnappiiApplication.getConfig();
        if (config != null) {
            final PurchaseConfig purchaseConfig = config.getPurchaseConfig();
            if (purchaseConfig != null) {
                final PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
                if (purchasesInfo != null) {
                    final String controlProductId = control.getProductId();
                    if (PurchaseHelper.containsInPurchaseConfig(purchaseConfig, controlProductId)) {
                        final Purchase purchase = purchasesInfo.getPurchase(controlProductId);
                        if (purchase == null) {
                            // no purchase with current sku: enabled only while the matching product is not purchased
                            SkuDetails skuDetails = purchasesInfo.getSkuDetails(controlProductId);
                            // Without SKU details the button stays disabled; a "subs" SKU is
                            // enabled until any subscription is purchased, any other type until ad
                            // removal is purchased.
                            if (skuDetails == null) {
                                enabled = false;
                            } else if ("subs".equals(skuDetails.getType())) {
                                enabled = !PurchaseHelper.isSubscriptionPurchased();
                            } else {
                                enabled = !PurchaseHelper.isAdRemovePurchased();
                            }
                        } else {
                            enabled = purchase.getPurchaseState() != 0;
                        }
                    }
                }
            }
        }

        return enabled;
    }

}
