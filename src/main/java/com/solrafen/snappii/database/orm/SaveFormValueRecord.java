/*
 * Maps one row of the SaveFormValue table, which holds a serialized SFormValue for a form id and
 * data-source item key. The string primary key is never set directly. Each setter for a key part
 * rebuilds it, so the id that createOrUpdate matches on always follows the current pair.
 */
package com.solrafen.snappii.database.orm;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.values.SFormValue;

@DatabaseTable(tableName = "SaveFormValue")
public class SaveFormValueRecord {

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "formId", uniqueCombo = true)
    private String formId;
    @DatabaseField(columnName = "dataSourceItemPrimaryKey", uniqueCombo = true)
    private String dataSourceItemPrimaryKey;
    /**
     * Stored as serialized Java object bytes, so SFormValue and everything it holds must be
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SFormValue formValue;

    public SaveFormValueRecord() {
        super();
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setFormId(String formId) {
        this.formId = formId;
        composeId();
    }

    public void setDataSourceItemPrimaryKey(String dataSourceItemPrimaryKey) {
        this.dataSourceItemPrimaryKey = dataSourceItemPrimaryKey;
        composeId();
    }

    /**
     * For example, formId "f1" and item key "7" give the id "f1_7". A null part becomes empty, so
     * setting only formId "f1" gives "f1_".
     */
    private void composeId() {
        StringBuilder sb = new StringBuilder();
        sb.append(formId == null ? "" : formId).append("_")
                .append(dataSourceItemPrimaryKey == null ? "" : dataSourceItemPrimaryKey);
        id = sb.toString();
    }
}
