package com.solrafen.snappii.database;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SNumericValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Reading records of data sources into form values.
 */
public class DataSourceUtils {
    /**
     * The raw value key of the one item an aggregate select answers (COUNT, SUM, AVG, MIN, MAX).
     */
    public static final String AGGREGATE = "aggregate";

    /**
     * The records of the child data source that belong to the parent record.
     */
    public static SelectDataQuery composeChildDataSourceSelectQuery(DatasourceItem parentItem, int childDataSourceId) {
        // Only the child source and the parent record are set here, with no filter or paging.
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(childDataSourceId);
        query.setParentDataSourceItem(parentItem);
        return query;
    }

    /**
     * Sets the field's text on the item, and its value typed by the field's type (text for a
     * field the data source does not name).
     */
    public static void fillDataSourceItem(DataSource dataSource, DatasourceItem item, String fieldId, String value) {
        // The raw text is stored as given, null included, while the typed value uses "" for null.
        // Both are written together, so they stay in step.
        item.getRawValues().put(fieldId, value);
        item.getValues().put(fieldId, createSValue(dataSource != null ? dataSource.getFieldById(fieldId) : null, fieldId, value));
    }

    private static SValue createSValue(DataField field, String fieldId, String value) {
        // A field the source lacks, or a field without a type, is treated as "text".
        String type = field != null && field.getFieldType() != null ? field.getFieldType() : "text";
        String text = value != null ? value : "";
        SValue sValue;
        // Only "datetime" fields are tried as server UTC text. If parsing fails, the branches
        // below decide as for any other type.
        Calendar utc = "datetime".equals(type) ? DateTimeUtils.parseUTCDateTime(text) : null;
        if (utc != null) {
            // a date-time as the server stores it (UTC, DatasourceItem.DATETIME_FORMAT)
            SCalendarValue calendarValue = new SCalendarValue(DateTimeUtils.convertDataFieldTypeToDateType(type));
            calendarValue.setControlId(fieldId);
            calendarValue.setCalendar(utc);
            // This returns early, so this calendar value gets no text value, unlike every other
            // branch.
            return calendarValue;
        } else if (DateTimeUtils.isDateDataField(type)) {
            // text that is no date of the field's form stays text; no text is an empty date
            sValue = text.isEmpty() || DateTimeUtils.localStringToDate(text, type) != null
                    ? new SCalendarValue(DateTimeUtils.convertDataFieldTypeToDateType(type)) : new SValue();
        } else if ("photoset".equals(type)) {
            sValue = createSPhotoSetValueForPhotoSetField(text);
        } else {
            switch (type) {
                case "numeric":
                    sValue = new SNumericValue();
                    break;
                case "boolean":
                    sValue = new SBooleanValue();
                    break;
                case "image":
                    sValue = new SImageValue();
                    break;
                case "location":
                    sValue = new SLocationValue();
                    break;
                case "audio":
                    sValue = new SAudioValue();
                    break;
                case "video":
                    sValue = new SVideoValue();
                    break;
                case "document":
                    sValue = new SDocumentValue();
                    break;
                // "text", "enum" and any unknown type end up here as a plain SValue.
                default:
                    sValue = new SValue();
                    break;
            }
        }
        // Every branch below the UTC one gets the field's id and the text, with "" for null.
        sValue.setControlId(fieldId);
        sValue.setTextValue(text);
        return sValue;
    }

    /**
     * A photo-set field holds its photos as JSON, [{"url":..,"thumbnail":..},..]; any other text
     * is taken as one photo's address.
     */
    public static SPhotoSetValue createSPhotoSetValueForPhotoSetField(String fieldValue) {
        SPhotoSetValue value = new SPhotoSetValue();
        // Null, empty or whitespace-only text gives an empty set.
        if (StringUtils.isBlank(fieldValue)) {
            return value;
        }
        try {
            // For example, [{"url":"a","thumbnail":"b"}] gives one photo. A plain address is not
            // such an array, so Gson throws and the catch below takes over.
            List<SPhotoSetValue.PhotoItem> items = new Gson().fromJson(fieldValue, new TypeToken<List<SPhotoSetValue.PhotoItem>>() {
            }.getType());
            value.addAll(items);
        } catch (JsonParseException | IllegalStateException e) {
            List<SPhotoSetValue.PhotoItem> items = new ArrayList<>();
            // The text serves as both the address and the thumbnail.
            items.add(new SPhotoSetValue.PhotoItem(fieldValue, fieldValue));
            value.addAll(items);
        }
        return value;
    }

    /**
     * The values of the mapped fields, each under its input's id (the field mapping of a table
     * selection); a field the values lack gets an empty value of its type.
     */
    public static List<SValue> getSValues(int dataSourceId, List<TableSelectionDataMapping> fields, Map<String, SValue> values) {
        // An unknown data source id gives null here, and every missing field is then typed as
        // text.
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        List<SValue> result = new ArrayList<>();
        for (TableSelectionDataMapping mapping : fields) {
            String fieldId = mapping.getFieldId();
            SValue value = values.get(fieldId);
            // A present value is passed through clone with the input's id. A missing one is made
            // empty and typed by the source's field.
            result.add(value != null ? value.clone(mapping.getInputFieldId())
                    : createSValue(dataSource != null ? dataSource.getFieldById(fieldId) : null, mapping.getInputFieldId(), ""));
        }
        return result;
    }

    /**
     * The record's value of the field that the control shows: a new value, typed by the field and
     * fitted to the control. Null without a record, when the control shows no field of the
     * record's data source, or when the record lacks the field.
     */
    public static SValue getValueFromDatasourceItem(DatasourceItem item, Control control) {
        FieldId fieldId = null;
        // The order of these checks matters. A control that has a field id is read by it, even if
        // it is also an Image or a Label.
        if (control instanceof HasFieldId) {
            fieldId = ((HasFieldId) control).getFieldId();
        } else if (control instanceof Image) {
            fieldId = ((Image) control).getImageFieldId();
        } else if (control instanceof Label) {
            fieldId = ((Label) control).getTextFieldId();
        }
        SValue value = getValue(item, fieldId);
        // The value's control id is the field id here, as createSValue sets it, so the raw text is
        // read by field id.
        if (control instanceof BooleanInput && value != null) {
            BooleanInput input = (BooleanInput) control;
            SBooleanValue booleanValue = new SBooleanValue(value.getControlId());
            booleanValue.setYesValue(input.getYesValue());
            booleanValue.setNoValue(input.getNoValue());
            // The match is exact and case-sensitive. Raw "Y" with a yes value of "Yes" stays
            // unchecked.
            booleanValue.setChecked(StringUtils.equals(item.getRawValues().get(value.getControlId()), input.getYesValue()));
            value = booleanValue;
        } else if (control instanceof DatetimeInput && value instanceof SCalendarValue) {
            ((SCalendarValue) value).setFormat(((DatetimeInput) control).getFormat());
        }
        return value;
    }

    /**
     * A new value, typed by the field, from the record's text of the field; null without a record
     * or when the record lacks the field.
     */
    public static SValue getValueFromDSByFieldId(DatasourceItem item, String fieldId) {
        // The check uses containsKey, so a field present with null text still gives a value, with
        // text "".
        if (item == null || fieldId == null || !item.getRawValues().containsKey(fieldId)) {
            return null;
        }
        // A record without a data source id types every field as text.
        DataSource dataSource = item.getDataSourceId() != null
                ? SnappiiApplication.getConfig().getDataSourceById(item.getDataSourceId()) : null;
        return createSValue(dataSource != null ? dataSource.getFieldById(fieldId) : null, fieldId, item.getRawValues().get(fieldId));
    }

    /**
     * The scanned code held in the input's code data field.
     */
    public static SValue getCodeValueFromDatasourceItem(CodeInput input, DatasourceItem item) {
        SValue text = getValue(item, input.getCodeDataFieldId());
        if (text == null) {
            return null;
        }
        SCodeValue value = new SCodeValue();
        // The value goes under the input's id, not the field's, and carries the field's text.
        value.setControlId(input.getControlId());
        value.setTextValue(text.getTextValue());
        return value;
    }

    /**
     * The document whose address the input's url field holds.
     */
    public static SValue getDocumentValueFromDataSource(DocumentUploadInput input, DatasourceItem item) {
        SValue url = getValue(item, input.getUrlFieldId());
        if (url == null) {
            return null;
        }
        SPdfDocumentValue value = new SPdfDocumentValue();
        value.setControlId(input.getControlId());
        value.setPath(url.getTextValue());
        return value;
    }

    /**
     * The player names its fields directly, while the input below resolves its FieldId for the
     * record's source.
     */
    public static SValue getVideoValueFromDatasourceItem(VideoPlayer player, DatasourceItem item) {
        return getVideoValue(player.getControlId(), item, player.getMediaFieldId(), player.getThumbnailFieldId());
    }

    public static SValue getVideoValueFromDatasourceItem(VideoInput input, DatasourceItem item) {
        FieldId fieldId = input.getFieldId();
        // Without a record, or when the field is marked don't-use for the record's source, there
        // is no media field, so the result is null.
        String mediaFieldId = item == null || fieldId.isDontUse(item.getDataSourceId()) ? null : fieldId.getId(item.getDataSourceId());
        return getVideoValue(input.getControlId(), item, mediaFieldId, input.getThumbnailFieldId());
    }

    /**
     * A video from the media field, with the thumbnail field's address; null when the record
     * holds no video.
     */
    private static SValue getVideoValue(String controlId, DatasourceItem item, String mediaFieldId, String thumbnailFieldId) {
        SValue media = getValueFromDSByFieldId(item, mediaFieldId);
        if (media == null) {
            return null;
        }
        SVideoValue value = new SVideoValue(controlId);
        value.setPath(media.getTextValue());
        // The thumbnail is optional: a record without it gives a video with no thumbnail.
        SValue thumbnail = getValueFromDSByFieldId(item, thumbnailFieldId);
        if (thumbnail != null) {
            value.setThumbnail(thumbnail.getTextValue());
        }
        return value;
    }

    private static SValue getValue(DatasourceItem item, FieldId fieldId) {
        // A FieldId can name a different field for each data source, so it is resolved for the
        // record's own source.
        if (item == null || fieldId == null || fieldId.isDontUse(item.getDataSourceId())) {
            return null;
        }
        return getValueFromDSByFieldId(item, fieldId.getId(item.getDataSourceId()));
    }

    /**
     * The child data source's records of the parent record (one for a one-to-one relationship),
     * read from the server; null when the select fails.
     */
    public static DataSourceSelectResult getOneToOneDatasourceItemSync(int childDataSourceId, DatasourceItem item, NewSnappiiRequestor requestor) {
        // Any exception is logged and gives null, so callers must check for null before reading
        // the result.
        try {
            return requestor.dataSourceSelect(composeChildDataSourceSelectQuery(item, childDataSourceId));
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * The form's values as a record of the data source: each value's text under the field its
     * control writes to in that data source; values of controls with no such field are left out.
     */
    public static Map<String, String> getDatasourceValues(Config config, int dataSourceId, Collection<SValue> values) {
        Map<String, String> result = new HashMap<>();
        for (SValue value : values) {
            // Unknown controls and controls without a field id are skipped. When two controls
            // write the same field, the later value in iteration order wins.
            Control control = config.getControlById(value.getControlId());
            if (control instanceof HasFieldId) {
                FieldId fieldId = ((HasFieldId) control).getFieldId();
                if (fieldId != null && !fieldId.isDontUse(dataSourceId)) {
                    result.put(fieldId.getId(dataSourceId), storedText(value));
                }
            }
        }
        return result;
    }

    /** The value's text as the server stores it: a date-time in UTC, else the text shown. */
    private static String storedText(SValue value) {
        // Only a non-empty calendar value is converted. An empty one keeps its shown text.
        Calendar calendar = value instanceof SCalendarValue && !value.isEmpty() ? ((SCalendarValue) value).getCalendar() : null;
        // The value's date type is mapped back to a field type, which chooses the form of the UTC
        // text.
        return calendar == null ? value.getTextValue() : DateTimeUtils.formatLocalDateTimeToUTC(
                DateTimeUtils.convertDateTypeToDataFieldType(((SCalendarValue) value).getFormat()), calendar.getTime());
    }

    /**
     * As getDatasourceValues, with the record owned by the signed-in user (snappiiUserId).
     */
    public static Map<String, String> getDatasourceValuesWithUserId(Config config, int dataSourceId, Collection<SValue> values) {
        Map<String, String> result = getDatasourceValues(config, dataSourceId, values);
        // This is put last, so it replaces any snappiiUserId a control mapped.
        result.put("snappiiUserId", String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()));
        return result;
    }

    /**
     * A row of a table selection: each value under the field its mapping names.
     */
    public static Map<String, String> getDatasourceValuesFromTableSelection(TableSelectionControl control, Collection<SValue> values) {
        Map<String, String> result = new HashMap<>();
        for (SValue value : values) {
            // Every value is checked against every mapping. A value named by two mappings fills
            // both fields, and an unmapped value is dropped.
            for (TableSelectionDataMapping mapping : control.getFields()) {
                if (StringUtils.equals(mapping.getInputFieldId(), value.getControlId())) {
                    result.put(mapping.getFieldId(), value.getTextValue());
                }
            }
        }
        return result;
    }

    /**
     * The filled-in PDF form: each mapped form field under its data source field, and the PDF
     * itself under the control's PDF url field.
     */
    public static Map<String, String> getDatasourceValuesFromPdfForm(Config config, PdfFormControl control, SPdfFormValue value) {
        Map<String, String> result = new HashMap<>();
        // A null value gives an empty map, never null.
        if (value == null) {
            return result;
        }
        Map<String, String> formFields = value.getPdfFormFields();
        if (formFields != null && control.getPdfFormDataMappings() != null) {
            for (PdfFormDataMapping mapping : control.getPdfFormDataMappings().values()) {
                // Mappings marked don't-use, and form fields the PDF lacks, are left out.
                if (!mapping.dontUse() && formFields.containsKey(mapping.getInputFieldId())) {
                    result.put(mapping.getFieldId(), formFields.get(mapping.getInputFieldId()));
                }
            }
        }
        // Unlike the lookups above, this FieldId is resolved without a data source id. A null or
        // empty url field id stores no PDF.
        FieldId pdfField = StringUtils.isEmpty(control.getPdfUrlFieldId()) ? null : FieldId.fromString(control.getPdfUrlFieldId());
        if (pdfField != null && !pdfField.isDontUse()) {
            // This is written after the form fields, so it wins if a mapping names the same field.
            result.put(pdfField.getId(), value.getTextValue());
        }
        return result;
    }
}
