/*
 * Submits a UniversalForm without showing it, building its values in code. submit gathers the
 * controls from all pages and creates a form value on an empty datasource item. It then applies
 * field auto-fill and fills each control still lacking a value, either from an auto-fill
 * datasource item or with an empty value. Formulas are recalculated next, and their results come
 * back through the listener callbacks into both the form value and the formulas manager's own form
 * value. Finally execute packages the form value with the form's actions and hands it to
 * SyncFormSubmit with the online flag set to true.
 */
package com.solrafen.snappii.submit;

import android.os.Looper;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.orm.SubmitInfoRecord;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.ui.view.form.FormDatasourceItemAutoFiller;
import com.solrafen.snappii.ui.view.form.FormFieldsAutoFiller;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShadowSubmitter implements ResultHandler.OnDefaultValueRecalculatedListener, ResultHandler.OnValueRecalculatedListener {
    /**
     * controls and formValue are set in submit and read by the recalculation callbacks, so submit
     * must assign them before any callback can use them.
     */
    private SFormValue formValue;
    private ControlValueFormulasManager formulasManager;
    private Map<String,Control> controls;
    private final UniversalForm control;
    private Looper looper;

    public ShadowSubmitter(UniversalForm control, Looper looper) {
        this.control = control;
        this.looper = looper;
    }

    public void submit() {
        controls = getAllControls(control);
        formValue = getFormValue(control);
        final List<SValue> autoFillValues = new FormFieldsAutoFiller().getAutoFillValues(control);
        formValue.addControlValues(autoFillValues);
        // getAutoFillDatasourceItem may return null, and the loop below then falls back to empty
        // values.
        FormDatasourceItemAutoFiller formDatasourceItemAutoFiller = new FormDatasourceItemAutoFiller(0);
        formDatasourceItemAutoFiller.setKey(formValue.getKey());
        final DatasourceItem autoFillItem = formDatasourceItemAutoFiller.getAutoFillDatasourceItem(control, formValue.getDatasourceItem(), formValue.getMode());

        // Only controls with no value yet are filled. With an auto-fill item, a control is filled
        // only when the item yields a value for it and is otherwise left without one. Without an
        // item, every such control gets an empty value.
        for (Control c: controls.values()) {
            if (formValue.getValueByControlId(c.getControlId()) == null) {
                if (autoFillItem != null) {
                    SValue value = DataSourceUtils.getValueFromDatasourceItem(autoFillItem, c);
                    if (value != null) {
                        value.setControlId(c.getControlId());
                        formValue.addControlValue(value);
                    }
                } else {
                    SValue emptyValue = SValueFactory.createControlValue(c, formValue.getDatasourceItem());
                    formValue.addControlValue(emptyValue);
                }
            }
        }
        final FormulasCurrentThreadScheduler scheduler = new FormulasCurrentThreadScheduler();
        FormulasHandler handler = new FormulasHandler(scheduler);
        //calculate initial formulas
        formulasManager = new ControlValueFormulasManager(controls.values(), formValue, handler);
        // Listeners are registered before recalculateAll, so results from the initial pass are
        // captured.
        formulasManager.setValueRecalculatedListener(this);
        formulasManager.setDefaultValueRecalculatedListener(this);
        formulasManager.recalculateAll();
        execute();
    }

    /**
     * Keys controls by id across all pages, so a later page's control replaces an earlier one with
     * the same id. A null or empty page list yields an empty map.
     */
    private Map<String,Control> getAllControls(UniversalForm control){
        Map<String,Control> allControls = new HashMap<>();
        List<SnappiiPage> pages = control.getPages();

        if (pages != null && !pages.isEmpty()) {
            for (SnappiiPage page: pages) {
                List<Control> pageControls = page.getControls();
                for (Control c: pageControls) {
                    allControls.put(c.getControlId(), c);
                }
            }
        }

        return allControls;
    }

    private SFormValue getFormValue(UniversalForm control){
        DatasourceItem item = makeDatasourceItem();
        SFormValue value = new SFormValue(control.getControlId());
        value.setDatasourceItem(item);
        FormAction dataSourceAction = control.getDataSourceAction();
        // Without a datasource action the form value keeps its default mode.
        if (dataSourceAction != null) {
            // ADD and UPDATE both set MODE_EDIT; other submission types keep the default mode.
            switch (dataSourceAction.getSubmissionType()) {
                case ADD:
                    value.setMode(SFormValue.MODE_EDIT);
                    break;
                case UPDATE:
                    value.setMode(SFormValue.MODE_EDIT);
                    break;
            }
        }
        return value;
    }

    private DatasourceItem makeDatasourceItem(){
        return DatasourceItem.createEmpty();
    }

    @Override
    public void valueRecalculated(String controlId, SValue value) {
        // Builds a fresh control value using the parent of the form's datasource item, copies only
        // the text of the recalculated value and marks it non-empty. It then stores that value in
        // both form values so they stay in step. Callbacks arriving while formValue is still null
        // are ignored.
        Control c = controls.get(controlId);
        if (formValue != null) {
            SValue control = SValueFactory.createControlValue(c,formValue.getDatasourceItem().getParentItem());
            control.setTextValue(value.getTextValue());
            control.setEmpty(false);

            formValue.addControlValue(control);
            formulasManager.getFormValue().addControlValue(control);
        }
    }

    @Override
    public void defaultValueRecalculated(String controlId, SValue value) {
        // Default values are handled exactly like recalculated values.
        valueRecalculated(controlId,value);
    }

    public void execute() {

        List<FormAction> actions = SubmitUtils.getFormAction(control);
        // A null action list ends the submission without sending anything.
        if (actions == null) {
            return;
        }
        SubmitUtils.clearActions(actions, control, formValue);

        SubmitInfoRecord submitInfoRecord = SubmitUtils.getSubmitInfo();

        SubmitFormData submitFormData = new SubmitFormData(control);
        submitFormData.setActions(actions);
        submitFormData.setFormValue(formValue);

        submitFormData.setSubmitInfo(submitInfoRecord);
        // Each submission gets a new request id and the default report type.
        submitFormData.setFormRequestId(Utils.guid());
        submitFormData.setReportType(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);

        SyncFormSubmit syncFormSubmit = new SyncFormSubmit();
        // The second argument passes true as the online flag.
        syncFormSubmit.submit(submitFormData, true);
    }
}
