/*
 * Persists one queued form submission as a row. The form value, its actions and the submit context
 * are stored as Java-serialized columns. appDbId and branch are copied out of the submit context
 * into plain columns when the record is built. The no-argument constructor serves OrmLite when
 * rows are read back.
 */
package com.solrafen.snappii.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;

/**
 * A form submission kept for sending.
 */
@DatabaseTable(tableName = "FormSubmitTask")
public class FormSubmitTaskRecord {

    /**
     * The report format the user chose; sent by ordinal, DEFAULT (0) leaves it to the form.
     */
    public enum UserChosenReportType {
        DEFAULT,
        PDF,
        XLS
    }

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Copied from submitInfo by the full constructor; stays 0 when submitInfo is null or when
     * OrmLite loads a row that stored 0.
     */
    @DatabaseField
    private int appDbId;
    @DatabaseField
    private int branch;
    @DatabaseField
    private String formId;
    @DatabaseField
    private String formRequestId;
    @DatabaseField
    private UserChosenReportType reportType;
    /**
     * SERIALIZABLE columns hold Java-serialized bytes, so these classes must stay
     * serialization-compatible for rows already queued to load back.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SFormValue formValue;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<FormAction> actions;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SubmitInfoRecord submitInfo;

    /**
     * Used by OrmLite to build records read from the table; fields are then filled from the
     * columns.
     */
    public FormSubmitTaskRecord() {
    }

    public FormSubmitTaskRecord(String formId, SFormValue formValue, ArrayList<FormAction> actions, SubmitInfoRecord submitInfo,
                                String formRequestId, UserChosenReportType reportType) {
        this.formId = formId;
        this.formValue = formValue;
        this.actions = actions;
        this.submitInfo = submitInfo;
        this.formRequestId = formRequestId;
        this.reportType = reportType;
        // Without a submit context, appDbId and branch keep their default 0.
        if (submitInfo != null) {
            this.appDbId = submitInfo.getAppDbId();
            this.branch = submitInfo.getBranch();
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getFormRequestId() {
        return formRequestId;
    }

    public UserChosenReportType getReportType() {
        return reportType;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public ArrayList<FormAction> getActions() {
        return actions;
    }

    /**
     * Replaces the list in memory only; the table sees it once the record is updated through the
     * DAO.
     */
    public void setActions(ArrayList<FormAction> actions) {
        this.actions = actions;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }
}
