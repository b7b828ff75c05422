/*
 * Saves a submitted form as a record in its configured data source, then saves the form's table
 * rows as records in related child data sources. run picks the single-record path or the
 * one-record-per-row path. Both paths look for a relationship between the target data source and
 * the data source of the form item's parent, or of the item itself. callSubmit turns that
 * relationship into a linking value: a child id field for one-to-one and one-to-many, or a
 * junction row plus a related id for many-to-many. The six-argument sendToDatasource builds the
 * field map, fills relation fields, then updates or adds the record. It recurses through
 * sendToChildDatasource and callSubmit for nested children, and run always stores an ActionResult,
 * turning exceptions into failed results that carry the message.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.dynamic.ListInputAddEditForm;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceAddResult;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Form submit step that writes to a data source; the data source chosen comes from the action, and
 * the values come from the form value given to the constructor.
 */
class SendToDatasourceTask extends FormSubmitTask {

    /**
     * Source of every lookup by id: data sources, controls and their field mappings.
     */
    private Config config;

    public SendToDatasourceTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        FormAction formAction = getAction();
        ActionResult result = null;
        try {
            if (formAction.isMultipleAdding()) {
                result = sendMultipleToDatasource(formAction.getDataSourceId(), formAction);
            } else {
                result = sendToDatasource(formAction.getDataSourceId(), formAction);
            }
            // A null result from either path throws here and is turned into a failed result by the
            // generic catch below.
            setSuccessfullyFinished(result.isSuccess());
        } catch (NetworkException e) {
            Timber.e(e);
            // Network failures keep their own result type, so they stay distinguishable from other
            // errors; the exception message is stored as the result text in both catch branches.
            result = NetworkErrorActionResult.from(e);
            result.setResult(e.getMessage());
        } catch (Exception e) {
            Timber.e(e);
            result = new ActionResult(false);
            result.setResult(e.getMessage());
        }
        setActionResult(result);
    }

    /**
     * Submits the whole form as one record, linking it to the parent record when a relationship is
     * found and submitting it unlinked otherwise.
     */
    private ActionResult sendToDatasource(int dataSourceId, FormAction action) throws Exception {
        ActionResult result = null;

        SFormValue formValue = getFormValue();
        DataSource dataSource = config.getDataSourceById(dataSourceId);
        // The relationship is looked up against the data source of the item's parent, or of the
        // item itself when it has no parent.
        Relationship commonRelationship = getRelationship(dataSource, formValue);

        if (commonRelationship != null) {
            result = callSubmit(commonRelationship, dataSource, formValue, action);
        } else {
            result = sendToDatasource(dataSourceId, formValue, null, null, null, action);
        }
        return result;
    }

    /**
     * Returns null when the form has no item, when the parent data source id is null or unknown,
     * or when no common relationship can be determined.
     */
    private Relationship getRelationship(DataSource datasource, SFormValue value) {
        if (value.getDatasourceItem() == null) {
            return null;
        }
        Relationship relationship = null;
        Integer parentId = null;
        if (value.getDatasourceItem().getParentItem() != null) {
            parentId = value.getDatasourceItem().getParentItem().getDataSourceId();
        } else {
            parentId = value.getDatasourceItem().getDataSourceId();
        }
        if (parentId == null) {
            return null;
        }
        DataSource parentDatasource = config.getDataSourceById(parentId);
        if (parentDatasource != null) {
            // A lookup failure is logged and leaves the relationship null, so the caller falls
            // back to an unlinked submit instead of failing.
            try {
                relationship = RelationshipUtils.getCommonRelationship(datasource, parentDatasource);
            } catch (Exception e) {
                Timber.e("unable submit to child. Start submit without parent");
            }
        }
        return relationship;
    }

    /**
     * Each row of every table input on the form is submitted as its own record. The result of the
     * last row is returned when every row succeeds, else that of the first row that failed.
     */
    private ActionResult sendMultipleToDatasource(int dataSourceId, FormAction action) throws Exception {

        // Starting from success means the first row's result is always taken.
        ActionResult result = new ActionResult(true);
        SFormValue formValue = getFormValue();
        // Only add mode is supported here.
        if (formValue.getMode() != SFormValue.MODE_ADD) {
            throw new Exception("Update mode not available in multiple adding");
        }

        List<SFormValue> multipleFormValues = new ArrayList<>();
        DataSource dataSource = config.getDataSourceById(dataSourceId);

        // Rows from every table input are flattened into one list; values outside tables aren't
        // submitted on this path.
        for (SValue value : formValue.getValues()) {
            if (value instanceof STableInputValue) {
                multipleFormValues.addAll(((STableInputValue) value).getRows());
            }
        }
        Relationship commonRelationship = null;

        // Find the relationship with the parent data source.
        DatasourceItem parent = formValue.getDatasourceItem() != null ? formValue.getDatasourceItem().getParentItem() : null;
        Integer parentId = null;
        if (parent != null) {
            parentId = parent.getDataSourceId();
        } else if (formValue.getDatasourceItem() != null) {
            parentId = formValue.getDatasourceItem().getDataSourceId();
        }
        if (parentId != null) {
            DataSource parentDataSource = config.getDataSourceById(parentId);
            // Unlike getRelationship, a lookup failure here is not caught and reaches run as a
            // failed result.
            commonRelationship = RelationshipUtils.getCommonRelationship(dataSource, parentDataSource);
        }

        for (SFormValue multipleFormValue : multipleFormValues) {
            // Rows without an item get an empty child of the parent (an empty item without a
            // parent), so the relationship branch can attach the parent to them.
            if (multipleFormValue.getDatasourceItem() == null) {
                multipleFormValue.setDatasourceItem(parent != null ? DatasourceItem.createEmptyChild(parent, dataSourceId) : DatasourceItem.createEmpty());
            }
            ActionResult rowResult;
            if (commonRelationship != null) {
                // When the form's item is itself the parent, parent is null and the row's parent
                // link is cleared; callSubmit still reads the parent value from the form's own
                // item.
                multipleFormValue.getDatasourceItem().setParentItem(parent);
                rowResult = callSubmit(commonRelationship, dataSource, multipleFormValue, action);
            } else {
                rowResult = sendToDatasource(dataSourceId, multipleFormValue, null, null, null, action);
            }
            // Every row is still submitted after a failure; only the returned result stops
            // changing, and a null row result freezes it as null.
            if (result != null && result.isSuccess()) {
                result = rowResult;
            }
        }
        return result;
    }

    /**
     * Core submit: maps form values to fields, adds the linking values, then updates or adds the
     * record and sends its table rows as children. parentFieldId and parentFieldValue carry the
     * link to the parent record, and relatedParentIdValues carries field values kept from an old
     * child record.
     */
    private ActionResult sendToDatasource(int dataSourceId, SFormValue formValue, String parentFieldId, String parentFieldValue, Map<String, String> relatedParentIdValues, FormAction action) throws Exception {
        Timber.d("Submit to datasource:" + formValue.toString());
        ActionResult result = new ActionResult();

        DataSource dataSource = config.getDataSourceById(dataSourceId);

        // An unknown data source returns a failed result without throwing.
        if (dataSource == null) {
            result.setSuccess(false);
            result.setResult("DataSource not found with id = " + dataSourceId);
            return result;
        }

        DataSourceEnums.SubmissionType submissionType = null;
        if (action != null) {
            submissionType = action.getSubmissionType();
        }

        DatasourceItem item = formValue.getDatasourceItem();
        DatasourceItem parent = item != null ? item.getParentItem() : null;

        // A copy of the values, reused below to find child table rows.
        Collection<SValue> values = new LinkedList<>(formValue.getValues());
        DataSourceAddResult addResult;
        Map<String, String> datasourceValues = null;

        // The control type decides how values become fields: table selection, PDF form, an
        // add/edit form over an address list input (which adds the user id), or the generic
        // mapping.
        Control control = config.getControlById(formValue.getControlId());

        if (control instanceof TableSelectionControl) {
            TableSelectionControl tableSelectionControl = (TableSelectionControl) control;
            datasourceValues = DataSourceUtils.getDatasourceValuesFromTableSelection(tableSelectionControl, values);
        } else if (PdfFormControl.isPdfFormControl(control)) {
            PdfFormControl pdfControl = PdfFormControl.getPdfControl(control);
            datasourceValues = DataSourceUtils.getDatasourceValuesFromPdfForm(config, pdfControl, (SPdfFormValue) formValue.getValueByControlId(pdfControl.getControlId(), true));
            // For PDF forms the item comes from the PDF value, so the update-or-add choice uses
            // it; the parent is still the one from the form's item.
            item = ((SPdfFormValue) formValue.getValueByControlId(pdfControl.getControlId())).getDataSourceItem();
        } else if (control instanceof ListInputAddEditForm && ((ListInputAddEditForm) control).getListInputControl() instanceof AddressInput) {
            datasourceValues = DataSourceUtils.getDatasourceValuesWithUserId(config, dataSourceId, values);
        } else {
            datasourceValues = DataSourceUtils.getDatasourceValues(config, dataSourceId, values);
        }

        // Kept old values are applied first and the parent link second, so the parent link wins
        // when both set the same field.
        if (relatedParentIdValues != null) {
            datasourceValues.putAll(relatedParentIdValues);
        }

        if (parentFieldId != null && parentFieldValue != null) {
            datasourceValues.put(parentFieldId, parentFieldValue);
        }

        // For each relationship where this data source is the parent, the relationship's parent id
        // field must hold a value the children can point to.
        List<Relationship> parents = RelationshipUtils.getChildRelationships(dataSource);
        // One GUID per call, so every blank relation field of this record gets the same generated
        // value, and child rows read it from the same map.
        String uniqueIdForOneToOneRelationships = Utils.guid();
        for (Relationship relationship : parents) {
            String childFieldId = relationship.getParentIdField();
            int relatedDatasourceId = relationship.getChildDataSourceId();
            DataSource relatedDatasource = config.getDataSourceById(relatedDatasourceId);
            if (relatedDatasource != null) {
                String value = datasourceValues.get(childFieldId);
                // A value already mapped from the form is kept; only blank ones are resolved.
                if (StringUtils.isBlank(value)) {
                    value = getFieldValueForChildDatasourceRelation(relatedDatasourceId, childFieldId, formValue, uniqueIdForOneToOneRelationships, relatedParentIdValues);
                    datasourceValues.put(childFieldId, value);
                }
            } else {
                Timber.e("Related datasource isn't exists: DS=" + dataSourceId + " Related DS=" + relatedDatasourceId);
            }
        }

        // Update only when the item belongs to this data source, has a non-blank key and the
        // action asks for an update or names no type. For example, an item of data source 5 with
        // key "42" and no submission type updates when submitting to 5 but adds a new record when
        // submitting to 7.
        if (item != null && !item.isEmpty() && item.getDataSourceId() == dataSourceId && StringUtils.isNotBlank(item.getPrimaryKey()) && (submissionType == null || submissionType == DataSourceEnums.SubmissionType.UPDATE)) {
            addResult = DataSourceManager.getInstance().update(item.getDataSourceId(), item.getPrimaryKey(), datasourceValues);
            if (addResult.isSuccess()) {
                for (Map.Entry<String, String> entry : datasourceValues.entrySet()) {
                    DataSourceUtils.fillDataSourceItem(dataSource, item, entry.getKey(), entry.getValue());
                }
            }
        } else {
            // Cleared before adding, so a failed add leaves the form without an item.
            formValue.setDatasourceItem(null);
            addResult = DataSourceManager.getInstance().add(dataSource.getId(), datasourceValues);
            if (addResult.isSuccess()) {
                // The new item is filled from the submitted field map, and the add result itself
                // is not read for it.
                item = new DatasourceItem();
                for (Map.Entry<String, String> entry : datasourceValues.entrySet()) {
                    DataSourceUtils.fillDataSourceItem(dataSource, item, entry.getKey(), entry.getValue());
                }
                item.setDataSourceId(dataSource.getId());
                item.setParentItem(parent);
                formValue.setDatasourceItem(item);
            }
        }
        Timber.d(addResult.toString());

        boolean childrenSent = true;
        // Children are sent only after the parent record was written, because they link to its
        // field values; a null action counts as allowing children.
        if (addResult.isSuccess() && (action == null || action.shouldSubmitToChildDataSources())) {

            // Collect all child rows.
            Map<Integer, List<SFormValue>> formChildRows = new HashMap<>();
            Map<Integer, List<SFormValue>> tableChildRows = new HashMap<>();
            for (SValue value : values) {
                if (value instanceof STableSelectionValue) {
                    Control tableControl = config.getControlById(value.getControlId());
                    // Rows are grouped by target data source, so several tables writing to the
                    // same child data source are handled as one group and removed once.
                    int childDataSourceId = ((TableSelectionControl) tableControl).getSubmitDataSourceId();
                    List<SFormValue> forms = ((STableSelectionValue) value).getRows();

                    List<SFormValue> submittedForms = formChildRows.get(childDataSourceId);
                    if (submittedForms == null) {
                        submittedForms = new ArrayList<>();
                        formChildRows.put(childDataSourceId, submittedForms);
                    }
                    submittedForms.addAll(forms);
                } else if (value instanceof STableInputValue) {
                    Control tableControl = config.getControlById(value.getControlId());
                    int childDataSourceId = ((AbstractTableInput) tableControl).getDataSourceId();
                    List<SFormValue> forms = ((STableInputValue) value).getRows();

                    List<SFormValue> childForms = tableChildRows.get(childDataSourceId);
                    if (childForms == null) {
                        childForms = new ArrayList<>();
                        tableChildRows.put(childDataSourceId, childForms);
                    }
                    childForms.addAll(forms);
                }
            }

            // Table-input children are sent with removeExistingChild set, so their old child rows
            // are deleted first. Table-selection children below are only added. A child that
            // fails makes the submit fail.
            for (Integer tableDataSourceId : tableChildRows.keySet()) {
                // Because &= doesn't short-circuit, every child group is still sent after an
                // earlier group fails.
                childrenSent &= sendToChildDatasource(dataSource.getId(), datasourceValues, tableDataSourceId, tableChildRows.get(tableDataSourceId), true, formValue.getMode());
            }
            for (Integer tableDataSourceId : formChildRows.keySet()) {
                childrenSent &= sendToChildDatasource(dataSource.getId(), datasourceValues, tableDataSourceId, formChildRows.get(tableDataSourceId), false, formValue.getMode());
            }
        } else {
            Timber.e("Can`t add record to datasource: " + dataSourceId + " " + datasourceValues.toString());
        }
        // Success needs both the record and every child group to succeed.
        result.setSuccess(addResult.isSuccess() && childrenSent);
        return result;
    }

    /**
     * Sends one group of rows to a child data source, linked through the relationship found
     * between the child and parent data sources. Returns true without sending anything when no
     * relationship is found.
     */
    private boolean sendToChildDatasource(int dataSourceId, Map<String, String> valueMap, int childDataSourceId, Collection<SFormValue> values, boolean removeExistingChild, int mode) throws Exception {
        boolean sent = true;

        DataSource childDatasource = config.getDataSourceById(childDataSourceId);
        Relationship commonRelationship = RelationshipUtils.getCommonRelationship(childDatasource, config.getDataSourceById(dataSourceId));
        if (commonRelationship != null) {
            // Read from the parent's submitted field map, which already holds any GUID generated
            // for this relation field.
            String parentFieldValue = valueMap.get(commonRelationship.getParentIdField());
            // Remove children.
            if (removeExistingChild) {
                removeChildren(commonRelationship, parentFieldValue, values);
            }
            // Submit new children.
            for (SFormValue formValue : values) {
                Map<String, String> parentRelationFieldValues = null;
                // Must run before the row's item is replaced below, since the kept values come
                // from that old item.
                if (removeExistingChild && SFormValue.MODE_EDIT == mode) {
                    //Submit child datasource. Add parent relation field which was removed from form but has a value.

                    parentRelationFieldValues = getOldChildValues(formValue.getDatasourceItem(), formValue.getValues());

                }
                // An empty item fails the update condition, so each child row is always added as a
                // new record.
                formValue.setDatasourceItem(DatasourceItem.createEmpty());
                // A null action means no submission type and submission to further children, so
                // nested tables are written too.
                ActionResult childResult = callSubmit(commonRelationship, childDatasource, formValue, parentFieldValue, parentRelationFieldValues, null);
                // A null child result, from a failed junction insert or an unhandled relationship
                // type, counts as a failure.
                sent &= childResult != null && childResult.isSuccess();
            }
        }
        return sent;
    }

    /**
     * Collects visible fields the row's old record had but the row's current controls no longer
     * map, so the re-added record keeps those values. Returns null when there is no item or it is
     * empty.
     */
    private Map<String, String> getOldChildValues(DatasourceItem datasourceItem, List<SValue> values) {
        Map<String, String> parentRelationFieldValues = null;
        if (datasourceItem != null && !datasourceItem.isEmpty()) {
            parentRelationFieldValues = new HashMap<String, String>();

            Map<String, String> currentChildDatasourceItemValues = DataSourceUtils.getDatasourceValues(config, datasourceItem.getDataSourceId(), values);
            DataSource childDataSource = config.getDataSourceById(datasourceItem.getDataSourceId());
            for (Map.Entry<String, ?> entry : datasourceItem.getRawValues().entrySet()) {
                String fieldId = entry.getKey();
                DataField dataSourceField = childDataSource.getFieldById(fieldId);
                if (dataSourceField != null && !dataSourceField.isHidden() && !currentChildDatasourceItemValues.containsKey(fieldId)) {
                    // Raw values are cast to String as stored.
                    parentRelationFieldValues.put(fieldId, (String) entry.getValue());
                }
            }
        }
        return parentRelationFieldValues;
    }

    /**
     * Deletes the existing children of a parent before new rows are added. Failures are logged and
     * swallowed, so adding continues.
     */
    private void removeChildren(Relationship commonRelationship, String parentValue, Collection<SFormValue> values) {
        try {
            String fieldId = commonRelationship.getChildIdField();
            int datasourceId = commonRelationship.getChildDataSourceId();
            switch (commonRelationship.getType()) {
                case ONE_TO_ONE:
                case ONE_TO_MANY:
                    // One-to-one and one-to-many children are removed by matching the child id
                    // field to the parent value.
                    DataSourceManager.getInstance().removeAll(datasourceId, fieldId, parentValue);
                    break;
                case MANY_TO_MANY:
                    int junctionDataSourceId = commonRelationship.getJunctionTableId();
                    // Remove junction table records of the parent.
                    DataSourceManager.getInstance().removeAll(junctionDataSourceId, "currentId", parentValue);

                    // Remove child records referenced by the submitted rows.
                    List<String> relatedIds = new ArrayList<>();
                    for (SFormValue value : values) {
                        // Each submitted row must carry an item; its raw value for the child id
                        // field names the child record to delete.
                        String id = value.getDatasourceItem().getRawValues().get(fieldId);
                        relatedIds.add(id);
                    }
                    RemoveDataQuery query = RemoveDataQuery.createForValues(datasourceId, fieldId, relatedIds);
                    DataSourceManager.getInstance().removeSync(query);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The parent value is always read from the task's own form value, not from the value passed
     * in, so in multiple adding every row links to the same form-level parent.
     */
    private ActionResult callSubmit(Relationship commonRelationship, DataSource datasource, SFormValue formValue, FormAction action) throws Exception {
        String parentRelationField = commonRelationship.getParentIdField();
        String uniqueIdForOneToOneRelationships = Utils.guid();
        String parentValue = getFieldValueForParentDatasourceRelation(parentRelationField, getFormValue(), uniqueIdForOneToOneRelationships);
        return callSubmit(commonRelationship, datasource, formValue, parentValue, null, action);
    }

    /**
     * Writes the record with its link for the relationship type. Returns null when the junction
     * insert fails or the type is not handled.
     */
    private ActionResult callSubmit(Relationship commonRelationship, DataSource datasource, SFormValue formValue, String parentValue, Map<String, String> parentRelationFieldValues, FormAction action) throws Exception {

        ActionResult result = null;

        switch (commonRelationship.getType()) {
            case ONE_TO_ONE:
            case ONE_TO_MANY:
                String childFieldId = commonRelationship.getChildIdField();
                // The child's id field is set to the parent's value, which is how the child points
                // at its parent.
                result = sendToDatasource(datasource.getId(), formValue, childFieldId, parentValue, parentRelationFieldValues, action);
                break;
            case MANY_TO_MANY:
                int junctionDataSourceId = commonRelationship.getJunctionTableId();
                String childIdField = commonRelationship.getChildIdField();
                String uniqueIdForOneToOneRelationships = Utils.guid();
                // Resolved from the form, then its item, then the kept old values, and a fresh
                // GUID as a last resort.
                String childRelationValue = getFieldValueForChildDatasourceRelation(commonRelationship.getChildDataSourceId(), childIdField, formValue, uniqueIdForOneToOneRelationships, parentRelationFieldValues);

                Map<String, String> junctionDataSourceValues = new HashMap<>();
                // These key names must match the "currentId" used when removing junction rows.
                junctionDataSourceValues.put("currentId", parentValue);
                junctionDataSourceValues.put("relatedId", childRelationValue);
                DataSourceAddResult junctionResult = DataSourceManager.getInstance().add(junctionDataSourceId, junctionDataSourceValues);
                if (junctionResult.isSuccess()) {
                    // The record gets the same related id that the junction row points to, so the
                    // junction row resolves to it.
                    result = sendToDatasource(datasource.getId(), formValue, childIdField, childRelationValue, parentRelationFieldValues, action);
                } else {
                    Timber.e("Can`t add record to junction table: " + junctionDataSourceId);
                }
                break;
            default:
                break;
        }
        return result;
    }

    private String getFieldValueForParentDatasourceRelation(String parentRelationField, SFormValue formValue, String uniqueIdForOneToOneRelationships) {

        String source = null;
        String value = null;

        // The parent item holds the value; without one, the form's item is the parent, as
        // getRelationship found the relationship against its data source.
        if (formValue.getDatasourceItem() != null) {
            DatasourceItem parentItem = formValue.getDatasourceItem().getParentItem();
            value = findValue(parentItem != null ? parentItem : formValue.getDatasourceItem(), parentRelationField);
            source = "Data source";
        }
        // Falls back to a fresh GUID when the form has no item or its parent lacks the field. The
        // record is still linked, but to a parent value that no existing record holds.
        if (value == null) {
            value = uniqueIdForOneToOneRelationships;
            source = "Guid";
        }

        Timber.d("Relation: " + source + " : " + parentRelationField + " : " + value);

        return value;
    }

    /**
     * Looks up a value for a relation field, trying sources in order and treating blank as missing
     * at each step. For example, when no control maps "orderId" but the item holds 17, the result
     * is "17" from the item.
     */
    private String getFieldValueForChildDatasourceRelation(int datasourceId, String childFieldId, SFormValue formValue, String uniqueIdForOneToOneRelationships, Map<String, String> parentRelationFieldValues) {

        String source = null;
        String value = findValue(datasourceId, formValue, childFieldId);
        if (StringUtils.isBlank(value)) {
            value = findValue(formValue.getDatasourceItem(), childFieldId);
            source = "Data source item";
        } else {
            source = "Form value";
        }
        if (StringUtils.isBlank(value)) {
            value = findValue(parentRelationFieldValues, childFieldId);
            source = "Relation";
        }
        if (StringUtils.isBlank(value)) {
            value = uniqueIdForOneToOneRelationships;
            source = "Guid";
        }

        Timber.d("Relation: " + source + " : " + childFieldId + " : " + value);

        return value;
    }

    /**
     * Returns the text of the first form value whose control's field id for the given data source
     * equals the field; controls without a field id are logged and skipped.
     */
    private String findValue(int datasourceId, SFormValue formValue, String parentFieldId) {
        for (SValue value : formValue.getValues()) {
            String controlId = value.getControlId();
            Control control = config.getControlById(controlId);
            if (control instanceof HasFieldId) {
                FieldId fieldId = ((HasFieldId) control).getFieldId();
                if (fieldId != null) {
                    if (StringUtils.equals(fieldId.getId(datasourceId), parentFieldId)) {
                        return value.toString();
                    }
                } else {
                    Timber.e("Field is NULL for control:" + controlId + " parentFieldId:" + parentFieldId + " datasource:" + datasourceId);
                }
            }
        }
        return null;
    }

    /**
     * Null for a null or empty map or a missing key.
     */
    private String findValue(Map<String, String> parentRelationFieldValues, String parentFieldId) {
        if (parentRelationFieldValues != null && !parentRelationFieldValues.isEmpty() && parentRelationFieldValues.containsKey(parentFieldId)) {
            return parentRelationFieldValues.get(parentFieldId);
        }
        return null;
    }

    /**
     * Reads the item's typed values, not its raw values, and returns their text form; a null item
     * gives null.
     */
    private String findValue(DatasourceItem datasourceItem, String parentFieldId) {
        if (datasourceItem != null) {
            Map<String, SValue> values = datasourceItem.getValues();
            if (values.containsKey(parentFieldId)) {
                return values.get(parentFieldId).toString();
            }
        }
        return null;
    }
}
