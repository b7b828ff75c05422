/*
 * Saves, restores and deletes a form's input values in a local table through SaveFormValueHelper.
 * Each record is keyed by a form id, which is the wrapped control's id when the control is a
 * container, and by a datasource item key taken from the form value. Every method gets its own
 * helper and closes it in a finally block, and SQL errors are logged, not rethrown, so callers see
 * no failure beyond a false result from loading.
 */
package com.solrafen.snappii.ui.view.form;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.SaveFormValueHelper;
import com.solrafen.snappii.database.orm.SaveFormValueRecord;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.InvalidClassException;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormValueDatabaseInteractor {
    private final Context applicationContext;

    public FormValueDatabaseInteractor(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns true only when a non-empty saved value was found and merged into formValue. Saved
     * values with a matching id take the current form's enabled and visible flags before being
     * added; saved values without a counterpart are added with their stored flags.
     */
    public boolean loadFormInputsFromDatabase(Control control, SFormValue formValue) {
        SaveFormValueHelper helperFormValue = getHelper();
        // Keyed like storeFormDataToDatabase: by the wrapped control of a container.
        String formId = (control.isControlContainer() ? control.getWrappedControl() : control).getControlId();
        String dataSourceItemPrimaryKey = getDatasourceItemKeyForDatabase(formValue);
        boolean isLoaded = false;
        try {
            SaveFormValueRecord record = helperFormValue.selectOne(formId, dataSourceItemPrimaryKey);
            if (record != null) {
                SFormValue savedValue = record.getFormValue();
                if (savedValue != null) {
                    isLoaded = !savedValue.isEmpty();
                    if (isLoaded) {
                        for (SValue value : savedValue.getValues()) {
                            final SValue formFormValue = formValue.getValueByControlId(value.getControlId());
                            if (formFormValue != null) {
                                value.setEnabled(formFormValue.isEnabled());
                                value.setVisible(formFormValue.isVisible());
                            }
                            formValue.addControlValue(value);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // An InvalidClassException cause means the stored value cannot be deserialized into
            // the current class, so that record is deleted; a failure while deleting is only
            // logged.
            if (e.getCause() instanceof InvalidClassException) {
                try {
                    helperFormValue.delete(formId, dataSourceItemPrimaryKey);
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
            Timber.e(e);
        } finally {
            helperFormValue.close();
        }
        return isLoaded;
    }

    public void resetSavedData(SFormValue formValue, Control control) {
        SaveFormValueHelper helperFormValue = getHelper();
        try {
            // Uses the same form id rule as loading and storing, so the record found is the one
            // storeFormDataToDatabase wrote for this control and item.
            Control c = control.isControlContainer() ? control.getWrappedControl() : control;
            SaveFormValueRecord record = helperFormValue.selectOne(c.getControlId(), getDatasourceItemKeyForDatabase(formValue));
            helperFormValue.delete(record);
        } catch (SQLException e) {
            Timber.e(e.toString());
        } finally {
            helperFormValue.close();
        }
    }

    public void storeFormDataToDatabase(SFormValue formValue, Control control) {
        Control formControl = control.isControlContainer() ? control.getWrappedControl() : control;
        SaveFormValueRecord record = new SaveFormValueRecord();
        // Creates new SFormValue object and adds only FormInput and PdfFormControl values to it.

        final SFormValue saveFormValue = new SFormValue(formControl.getControlId());
        // Each value's control is looked up in the app config and only FormInput and
        // PdfFormControl values are kept. A lookup that throws is logged and just that value is
        // skipped; the loop goes on.
        for (SValue sValue : formValue.getValues()) {
            try {
                Control c = SnappiiApplication.getConfig().getControlById(sValue.getControlId());
                if (c instanceof FormInput || c instanceof PdfFormControl) {
                    saveFormValue.addControlValue(sValue);
                }
            } catch (Exception e) {
                Timber.e(e, "Save form value");
            }
        }

        // Equals formControl's id, since saveFormValue was built with it.
        String formId = saveFormValue.getControlId();
        String dataSourceItemPrimaryKey = getDatasourceItemKeyForDatabase(formValue);
        record.setFormId(formId);
        record.setDataSourceItemPrimaryKey(dataSourceItemPrimaryKey);
        record.setFormValue(saveFormValue);

        SaveFormValueHelper helperFormValue = getHelper();
        try {
            helperFormValue.save(record);
        } catch (SQLException e) {
            Timber.e(e.toString());
        } finally {
            helperFormValue.close();
        }
    }

    /**
     * Uses the datasource item's own primary key, falling back to its parent item's key when the
     * own key is null or empty. Example: item key empty, parent key "A7", result "A7". With no
     * parent, the item's own key is returned.
     */
    private String getDatasourceItemKeyForDatabase(SFormValue formValue) {
        String dataSourceItemPrimaryKey = "";
        if (formValue.getDatasourceItem() != null) {
            dataSourceItemPrimaryKey = formValue.getDatasourceItem().getPrimaryKey();
            if (StringUtils.isEmpty(dataSourceItemPrimaryKey)) {
                DatasourceItem item = formValue.getDatasourceItem().getParentItem();
                if (item != null) {
                    dataSourceItemPrimaryKey = item.getPrimaryKey();
                }
            }
        }
        return dataSourceItemPrimaryKey;
    }

    private SaveFormValueHelper getHelper() {
        return SaveFormValueHelper.getHelper(applicationContext);
    }
}
