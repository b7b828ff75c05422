/*
 * Builds and submits, in the background, the value of a form that is never displayed, in response
 * to a button. `execute` may first ask for confirmation. It then has `FormValueMaker` build the
 * value off the main thread and hands the result to `submit` on the main thread. There the user's
 * report format choice starts a `SimpleSubmitter`. The wrapped view shows a loading indicator and
 * is disabled from the start until `finish` runs or the build fails. The view and the invalidate
 * listener are held through weak references, so either may already be collected when it is needed,
 * and every use checks for that.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.formulas.tasks.FormulasCurrentThreadScheduler;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.submit.SimpleSubmitter;
import com.solrafen.snappii.submit.Submitter;
import com.solrafen.snappii.ui.view.SViewProgressWrapper;
import com.solrafen.snappii.ui.view.form.FormDatasourceItemAutoFiller;
import com.solrafen.snappii.ui.view.form.FormFieldsAutoFiller;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class InvisibleSubmitListener implements Executor {

    private UniversalForm control;
    private SFormValue parentFormValue;
    /**
     * Weak: if the progress wrapper has been collected, `showLoadingIndicator` does nothing
     * instead of failing.
     */
    private WeakReference<SViewProgressWrapper> view;
    private WeakReference<InvalidateListener> invalidateListener;
    /**
     * Replaced on each call to `startSubmission`, so it refers to the latest submission only.
     */
    private SimpleSubmitter submitter;
    private Context context;
    /**
     * Passed to `FormValueMaker`, which puts it on the built form value, and from there on the
     * auto-fillers and the formulas manager.
     */
    private String key;

    /**
     * setInvalidateListener is optional: without it nobody is told when a submission finishes.
     */
    public InvisibleSubmitListener(Context context, UniversalForm control, SFormValue parentValue, String key, SViewProgressWrapper view) {
        this.control = control;
        this.context = context;
        this.parentFormValue = parentValue;
        this.key = key;
        this.view = new WeakReference<>(view);
    }

    @Override
    public void execute() {
        // The form's popup settings decide whether a confirmation dialog appears; the negative
        // button has no listener, so it only closes the dialog and nothing is submitted.
        if (control.getPopupSettings() != null) {
            final SubmitConfirmationSettings popupSettings = control.getPopupSettings();
            new AlertDialog.Builder(context)
                    .setTitle(popupSettings.getPopupTitle())
                    .setMessage(popupSettings.getPopupMessage())
                    .setNegativeButton(popupSettings.getPopupCancelTitle(), null)
                    .setPositiveButton(popupSettings.getPopupOKTitle(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeInvisibleSubmit();
                        }
                    })
                    .create()
                    .show();
        } else {
            executeInvisibleSubmit();
        }
    }

    private void executeInvisibleSubmit() {
        showLoadingIndicator(true);
        // `subscribeOn(io)` runs the value building off the UI thread, and `observeOn(main)`
        // brings `onSuccess`/`onError` back to the main thread, where dialogs, toasts and view
        // changes are allowed; anything thrown while building reaches `onError`.
        Single.create((SingleOnSubscribe<SFormValue>) emitter -> {
            FormValueMaker maker = new FormValueMaker(control, parentFormValue, key);
            SFormValue formValue = maker.prepareFormValue();
            // The `Disposable` handed to `onSubscribe` is not stored anywhere, so this check only
            // matters if RxJava itself disposes the emitter.
            if (!emitter.isDisposed()) emitter.onSuccess(formValue);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<SFormValue>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(SFormValue formValue) {
                        // Successful build goes on to the report format choice; the indicator
                        // stays on until `finish`.
                        submit(formValue);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the indicator is cleared and the user is told, but the
                        // invalidate listener is not notified because finish() is not called.
                        Timber.e(e);
                        showLoadingIndicator(false);
                        Toast.makeText(context, Utils.getLocalString("formSubmissionErrorMessage", "The form was not submitted"), Toast.LENGTH_LONG).show();
                    }
                });


    }

    private void submit(final SFormValue formValue) {
        // Submission starts only when the callback receives the chosen report type.
        FormView.chooseReportFormat(context, control, formValue, type -> startSubmission(formValue, type));
    }

    private void startSubmission(SFormValue formValue, FormSubmitTaskRecord.UserChosenReportType type) {
        // The form's actions and the connectivity state read at this moment are fixed into the
        // submitter.
        List<FormAction> formAction = SubmitUtils.getFormAction(control);
        boolean connected = Utils.isConnected();
        submitter = new SimpleSubmitter(context, control, formValue, formAction, connected, type);
        submitter.setSubmissionListener(new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
            }

            @Override
            public void onSubmissionFinished() {
                // Both the finished and the error outcome go through `finish`, so the indicator is
                // cleared and the invalidate listener told either way.
                finish();
            }

            @Override
            public void onSubmissionError(Throwable e) {
                finish();
            }
        });
        submitter.submit();
    }

    private void finish() {
        // Both checks are needed: the listener may never have been set, or its weak reference may
        // already be cleared.
        if (this.invalidateListener != null && this.invalidateListener.get() != null)
            invalidateListener.get().invalidated(this);
        showLoadingIndicator(false);
    }

    private void showLoadingIndicator(boolean show) {
        // Disabling the view while the indicator is on keeps it from being pressed again until the
        // indicator is turned off.
        if (view.get() != null) {
            view.get().showLoadingIndicator(show);
            view.get().setEnabled(!show);
        }
    }

    /**
     * Held weakly, so the caller must keep its own strong reference or the listener may be
     * collected before `finish` runs.
     */
    public void setInvalidateListener(InvalidateListener listener) {
        invalidateListener = new WeakReference<>(listener);
    }

    /**
     * Builds the complete value of the hidden form: parent link, mode, auto-filled values,
     * defaults, then formula results, which come back through the listener methods below.
     */
    private static class FormValueMaker implements ResultHandler.OnDefaultValueRecalculatedListener,
            ResultHandler.OnEnableRecalculatedListener,
            ResultHandler.OnItemListValueRecalculatedListener,
            ResultHandler.OnShowRecalculatedListener,
            ResultHandler.OnValueRecalculatedListener {

        private UniversalForm control;
        private SFormValue parentFormValue;
        private String key;
        private ControlValueFormulasManager formulasManager;
        /**
         * All of the form's controls by id, across every page; if two pages share an id, the later
         * page's control wins.
         */
        private Map<String, Control> controls;
        private SFormValue formValue;

        FormValueMaker(UniversalForm control, SFormValue parentFormValue, String key) {
            this.control = control;
            this.parentFormValue = parentFormValue;
            this.key = key;
        }

        SFormValue prepareFormValue() {

            // A non-null parent is required here, because its control id is read directly a few
            // lines below.
            formValue = new SFormValue(control.getControlId());
            formValue.setDatasourceItem(makeDatasourceItem(parentFormValue));
            formValue.setParentValue(parentFormValue);
            formValue.setParentControlId(parentFormValue.getControlId());
            formValue.setKey(key);

            // ADD maps to `MODE_ADD` and UPDATE to `MODE_EDIT`; any other submission type, or no
            // data source action, leaves the mode `SFormValue` starts with.
            FormAction action = control.getDataSourceAction();
            if (action != null) {
                switch (action.getSubmissionType()) {
                    case ADD:
                        formValue.setMode(SFormValue.MODE_ADD);
                        break;
                    case UPDATE:
                        formValue.setMode(SFormValue.MODE_EDIT);
                        break;
                }
            }
            controls = new HashMap<>();
            for (SnappiiPage pg : control.getPages()) {
                for (Control ctrl : pg.getControls()) {
                    controls.put(ctrl.getControlId(), ctrl);
                }
            }

            //AutoFill
            final FormFieldsAutoFiller autoFillValuesSetter = new FormFieldsAutoFiller();
            autoFillValuesSetter.setKey(formValue.getKey());
            final List<SValue> formValues = autoFillValuesSetter.getAutoFillValues(control);
            formValue.addControlValues(formValues);
            final FormDatasourceItemAutoFiller autoFillDatasourceItemSetter = new FormDatasourceItemAutoFiller(0);
            autoFillDatasourceItemSetter.setKey(formValue.getKey());
            // When an auto-filled data source item is returned, it replaces the one from
            // `makeDatasourceItem` and becomes the source for default content.
            final DatasourceItem autoFill = autoFillDatasourceItemSetter.getAutoFillDatasourceItem(control, formValue.getDatasourceItem(), formValue.getMode());
            if (autoFill != null)
                formValue.setDatasourceItem(autoFill);

            //setting default values or default content values if datasource item was autofilled
            for (Control ctrl : controls.values()) {
                // Only controls still without a value get one: first from the auto-filled item, if
                // that yields a value, else from `SValueFactory` with the form's current data
                // source item.
                if (formValue.getValueByControlId(ctrl.getControlId()) == null) {
                    SValue v = null;
                    if (autoFill != null) {
                        v = DataSourceUtils.getValueFromDatasourceItem(autoFill, ctrl);
                        if (v != null)
                            v.setControlId(ctrl.getControlId());
                    }
                    if (v == null)
                        v = SValueFactory.createControlValue(ctrl, formValue.getDatasourceItem());

                    formValue.addControlValue(v);
                }
            }
            // Formulas run last so they see the auto-filled and default values.
            recalculateFormValue();
            return formValue;
        }

        /**
         * Null parent gives an empty item. If the parent form's own parent control is an
         * `AdvancedControl` and this form's data source action points to a different data source
         * than the parent item, the item becomes an empty child of the parent item in that data
         * source. In every other case it is an empty item whose parent item is the parent form's
         * item.
         */
        private DatasourceItem makeDatasourceItem(SFormValue parentFormValue) {
            if (parentFormValue == null)
                return DatasourceItem.createEmpty();
            DatasourceItem datasourceItem = null;
            if (SnappiiApplication.getConfig().getControlById(parentFormValue.getParentControlId()) instanceof AdvancedControl) {
                final FormAction dataSourceAction = control.getDataSourceAction();
                if (dataSourceAction != null) {
                    final DataSource actionDataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceAction.getDataSourceId());
                    if (actionDataSource != null &&
                            actionDataSource.getId() != parentFormValue.getDatasourceItem().getDataSourceId()) {
                        datasourceItem = DatasourceItem.createEmptyChild(parentFormValue.getDatasourceItem(), actionDataSource.getId());
                    }
                }
            }

            if (datasourceItem == null) {
                datasourceItem = DatasourceItem.createEmpty();
                datasourceItem.setParentItem(parentFormValue.getDatasourceItem());
            }
            return datasourceItem;
        }

        private void recalculateFormValue() {
            final FormulasHandler formulasHandler = new FormulasHandler(new FormulasCurrentThreadScheduler());
            formulasManager = new ControlValueFormulasManager(controls.values(), formValue, formulasHandler);
            formulasManager.setEnabled(true);
            formulasManager.setKey(formValue.getKey());
            // This object is registered in the first five listener slots; the sixth is passed as
            // null.
            formulasManager.setListeners(this, this, this, this, this, null);
            formulasManager.recalculateAll(false, false, null);
        }

        @Override
        public void defaultValueRecalculated(String controlId, SValue value) {
            // Default values are stored exactly like recalculated values.
            valueRecalculated(controlId, value);
        }

        @Override
        public void valueRecalculated(String controlId, SValue value) {
            Control control = controls.get(controlId);
            if (formValue != null) {
                // New value is created against the parent of the form's data source item, and only
                // the formula's text is copied into it before it is marked non-empty and added.
                SValue v = SValueFactory.createControlValue(control, formValue.getDatasourceItem().getParentItem());
                v.setTextValue(value.getTextValue());
                v.setEmpty(false);
                formValue.addControlValue(v);
            }
        }

        /**
         * List, enable and show results have no effect here; only values go into the submitted
         * form value.
         */
        @Override
        public void itemListValueRecalculated(String controlId, String listId, SValue listValue) {

        }

        @Override
        public void enableRecalculated(String controlId, boolean enabled) {

        }

        @Override
        public void showRecalculated(String controlId, boolean show) {

        }

    }

}
