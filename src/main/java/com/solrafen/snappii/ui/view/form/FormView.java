/*
 * Runs one form on screen. init collects the controls of all pages and builds a column: the fill
 * percentage on top, a ViewPager for the pages, and a row for Submit and Clear. bindContent,
 * reached through setValue, completes the value, starts a fresh formulas manager, prepares the
 * button actions and gives the pages to a BaseFormPageAdapter, whose page callbacks bind each
 * page's views and restore their saved states. A child change reruns the dependent formulas and
 * the percentage, and formula results come back through the recalculated callbacks into both the
 * value and any attached view. Submission validates, gathers lazy view values, then submits or
 * returns a table row.
 */
package com.solrafen.snappii.ui.view.form;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.asynctask.FormFillingPercent;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.submit.SimpleSubmitter;
import com.solrafen.snappii.submit.Submitter;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.ClearButtonListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SubmitButtonListener;
import com.solrafen.snappii.ui.validation.FormValidator;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.DSCalculatedFieldView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.LazyViewsProcessor;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The screen of one form: its pages in a pager, its value kept in step with the views, the
 * definition's formulas run on it, and the clicks of its buttons turned into their actions.
 */
public class FormView extends AbstractContainerView<Control, SFormValue> implements BaseFormPageAdapter.Listener,
        ResultHandler.OnValueRecalculatedListener, ResultHandler.OnEnableRecalculatedListener,
        ResultHandler.OnShowRecalculatedListener, ResultHandler.OnDefaultValueRecalculatedListener {

    /**
     * Told which report format the user picked for a submission.
     */
    public interface ReportFormatListener {
        void onReportFormatChosen(FormSubmitTaskRecord.UserChosenReportType type);
    }

    private final NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();
    /**
     * Kept across binds; bindContent points it at the current controls and value, and onViewClick
     * asks it for each click's action.
     */
    private final SButtonActionFactory buttonActionFactory = new SButtonActionFactory();
    private ViewPager viewPager;
    private BaseFormPageAdapter pageAdapter;
    /**
     * Replaced on each bind; the previous one is disabled, not stopped (see bindContent).
     */
    private ControlValueFormulasManager formulasManager;
    private final List<Control> controls = new ArrayList<>();
    private FormValueDatabaseInteractor databaseInteractor;
    /**
     * Set by loadState before the value is bound. bindContent uses it for the start page, and each
     * page uses it for view states as the page is made. Nothing here clears it, so a later rebind
     * applies it again.
     */
    private State pendingState;
    /**
     * Set in onDestroyView; background table refreshes check it before touching the value or
     * views.
     */
    private boolean destroyed = false;
    private TextView percentView;
    private LinearLayout formButtons;

    public FormView(Context context) {
        super(context);
    }

    @Override
    public void init(Control control, double scale) {
        super.init(control, scale);
        databaseInteractor = new FormValueDatabaseInteractor(getContext().getApplicationContext());
        controls.clear();
        if (control.getPages() != null) {
            for (SnappiiPage page : control.getPages()) {
                controls.addAll(page.getControls());
            }
        }
        viewPager = new ViewPager(getContext());
        // generateViewId gives the pager an id no other view uses, which ViewPager needs in order
        // to keep its state.
        viewPager.setId(View.generateViewId());
        // the share of required inputs filled above the pages, the form's own buttons below them
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        percentView = new TextView(getContext());
        percentView.setVisibility(isShowPercent() ? VISIBLE : GONE);
        column.addView(percentView);
        // Zero height with weight 1 lets the pager take all the height left between the percentage
        // and the buttons.
        column.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        formButtons = new LinearLayout(getContext());
        // A table row's form always shows Submit, which hands the row back; a UniversalForm shows
        // it only when its definition asks. Clear is never added on a row form.
        boolean rowForm = control instanceof AbstractTableInput;
        if (rowForm || control instanceof UniversalForm && ((UniversalForm) control).isShowSubmitButton()) {
            addFormButton(Utils.getLocalString("submitButton", "Submit"), new SubmitButtonListener(null, this));
        }
        if (!rowForm && control instanceof UniversalForm && ((UniversalForm) control).isShowClearButton()) {
            addFormButton(Utils.getLocalString("clearButton", "Clear"), new ClearButtonListener(this));
        }
        column.addView(formButtons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The button row's visibility follows the page selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showFormButtons(position);
            }
        });
    }

    private void addFormButton(String text, Executor executor) {
        SystemButton button = new SystemButton(getContext());
        button.setText(text);
        button.setOnClickListener(v -> executor.execute());
        formButtons.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** The form's Submit and Clear show on its last page, or on each page when the form asks so. */
    private void showFormButtons(int page) {
        boolean eachPage = getControl() instanceof UniversalFormControl && ((UniversalFormControl) getControl()).isSubmitButtonOnEachPage();
        // With 3 pages, pages 0 and 1 hide the row and page 2 (size minus 1) shows it; a form with
        // no page list always shows it.
        boolean shown = eachPage || getControl().getPages() == null || page >= getControl().getPages().size() - 1;
        // A row with no buttons stays hidden on every page.
        formButtons.setVisibility(shown && formButtons.getChildCount() > 0 ? VISIBLE : GONE);
    }

    private boolean isShowPercent() {
        return getControl() instanceof UniversalFormControl && ((UniversalFormControl) getControl()).isPercent();
    }

    private void updatePercent() {
        if (isShowPercent() && getValue() != null) {
            // A new FormFillingPercent is started on each change and given percentView to show its
            // result.
            new FormFillingPercent(controls, getValue(), percentView).execute();
        }
    }

    /**
     * A value met for the first time gets its saved draft, or else a new value per control and the
     * formulas' results; a value coming back from the stack is shown as it was left.
     */
    @Override
    public void bindContent(SFormValue value) {
        // isNew is true only when no control has an entry and no draft could be loaded; when
        // entries are present, the && skips the database load.
        boolean isNew = !hasControlValues(value) && !databaseInteractor.loadFormInputsFromDatabase(getControl(), value);
        // Every control still missing a value gets a new one, whether the value is new, drafted or
        // returning.
        for (Control control : controls) {
            if (value.getValueByControlId(control.getControlId()) == null) {
                value.addControlValue(SValueFactory.createControlValue(control, value.getDatasourceItem(), false, value));
            }
        }
        if (formulasManager != null) {
            // not stop(): the formulas' pool is shared by all forms, and stop() drops every form's
            // pending work, also that of the form shown next
            formulasManager.setEnabled(false);
        }
        // The new manager is given its listeners and enabled before any recalculation, so its
        // results reach the value and the views.
        formulasManager = new ControlValueFormulasManager(controls, value);
        formulasManager.setKey(value.getKey());
        formulasManager.setValueRecalculatedListener(this);
        formulasManager.setEnableRecalculatedListener(this);
        formulasManager.setShowRecalculatedListener(this);
        formulasManager.setDefaultValueRecalculatedListener(this);
        formulasManager.setEnabled(true);
        // Only a new form runs every formula; a drafted or returning value keeps its stored
        // results and reruns only what later changes touch.
        if (isNew) {
            formulasManager.recalculateAll();
        }

        // Rebound to the current value on each bind, so button clicks act on the value shown now.
        buttonActionFactory.setRequestor(requestor)
                .setParentView(this)
                .setButtons(controls)
                .setFormValue(value)
                .setKey(value.getKey());

        LayoutBuilder layoutBuilder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
        // A container (a button given one control to show) lets that control fill the form.
        int sizeSpec = getControl().isControlContainer() ? LayoutBuilder.SIZE_FILL : LayoutBuilder.SIZE_FRAME;
        // A new adapter on each bind; its pages call back onPageCreated with their views as they
        // are made.
        pageAdapter = new BaseFormPageAdapter(getContext(), new SViewFactory(getContext(), requestor), layoutBuilder,
                getControl().getPages(), value, sizeSpec);
        pageAdapter.setListener(this);
        viewPager.setAdapter(pageAdapter);
        if (pendingState != null) {
            // Moves to the saved page without animation; this follows setAdapter so the pager has
            // pages to move to.
            viewPager.setCurrentItem(pendingState.currentPage, false);
        }
        // The page listener fires only on a change of page, so the row is set here for the page
        // shown now.
        showFormButtons(viewPager.getCurrentItem());
        updatePercent();
    }

    /**
     * True as soon as any one control already has an entry, which marks the value as met before.
     */
    private boolean hasControlValues(SFormValue value) {
        for (Control control : controls) {
            if (value.getValueByControlId(control.getControlId()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageCreationStarted(BaseFormPageAdapter baseFormPageAdapter, int position) {
    }

    @Override
    public void onPageCreated(BaseFormPageAdapter baseFormPageAdapter, int position, FormLayout formLayout) {
        List<SView> pageViews = baseFormPageAdapter.getViewsOnPage(position);
        // The page's views are bound to the value first, then the saved states are loaded onto the
        // bound views.
        onPageCreated(baseFormPageAdapter.getAttachedViews(), pageViews);
        if (pendingState != null) {
            for (SView view : pageViews) {
                // States are keyed by control id, as getState stores them.
                Serializable viewState = pendingState.viewStates.get(view.getControlId());
                if (viewState != null && view instanceof HasSerializableState) {
                    ((HasSerializableState) view).loadState(viewState);
                }
            }
        }
    }

    @Override
    protected void onValueUpdated(SValue changed) {
        // The manager exists only from the first bind on; before that only the percentage is
        // updated.
        if (formulasManager != null) {
            formulasManager.recalculateDependentCalc(changed);
        }
        updatePercent();
    }

    @Override
    public void onViewClick(SView view) {
        // Replaces the base forwarding: a form resolves clicks itself and never passes them up.
        // Controls with no action do nothing.
        Executor executor = buttonActionFactory.getListener(view);
        if (executor != null) {
            executor.execute();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void valueRecalculated(String controlId, SValue value) {
        // Written into the value even when no view is attached, so a page made later shows the
        // result through bindView.
        getValue().addControlValue(value);
        SView view = getVisibleViewById(controlId);
        if (view != null) {
            view.setValue(value);
        }
    }

    @Override
    public void defaultValueRecalculated(String controlId, SValue value) {
        // Default-value results are applied exactly like computed ones.
        valueRecalculated(controlId, value);
    }

    @Override
    public void enableRecalculated(String controlId, boolean enabled) {
        // Sets both the value's flag and any attached view, so a page made later reads the flag
        // from the value in bindView.
        SValue value = getValue().getValueByControlId(controlId);
        if (value != null) {
            value.setEnabled(enabled);
        }
        SView view = getVisibleViewById(controlId);
        if (view != null) {
            view.setViewEnabled(enabled);
        }
    }

    @Override
    public void showRecalculated(String controlId, boolean show) {
        // Same as enableRecalculated, for visibility.
        SValue value = getValue().getValueByControlId(controlId);
        if (value != null) {
            value.setVisible(show);
        }
        SView view = getVisibleViewById(controlId);
        if (view != null) {
            view.setVisible(show);
        }
    }

    @Override
    List<SView> getVisibleViews() {
        // Before the first bind there is no adapter; a new empty list lets callers loop without a
        // null check.
        return pageAdapter != null ? pageAdapter.getAttachedViews() : new ArrayList<SView>();
    }

    @Override
    SView getVisibleViewById(String controlId) {
        // A linear search over attached views; controls whose page isn't made give null.
        for (SView view : getVisibleViews()) {
            if (controlId.equals(view.getControlId())) {
                return view;
            }
        }
        return null;
    }

    @Override
    List<Control> getAllVisibleControls() {
        return controls;
    }

    /**
     * Shows the page that holds the control.
     */
    public void navigateToControl(String controlId) {
        List<SnappiiPage> pages = getControl().getPages();
        // The first page holding the id wins; an unknown id leaves the page unchanged. getPages
        // must not be null here.
        for (int i = 0; i < pages.size(); i++) {
            for (Control control : pages.get(i).getControls()) {
                if (control.getControlId().equals(controlId)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Takes in the values the views only give on request, stores the form's draft when asked to,
     * then runs the executor.
     */
    public void saveFormData(final Executor executor, final boolean storeDraft) {
        // The draft store and the executor run in the callback given to LazyViewsProcessor, after
        // it has processed the attached views into the form value.
        LazyViewsProcessor.process(getVisibleViews(), getValue(), () -> {
            if (storeDraft) {
                databaseInteractor.storeFormDataToDatabase(getValue(), getControl());
            }
            executor.execute();
        });
    }

    /**
     * Empties the inputs.
     */
    public void clearForm() {
        for (Control control : controls) {
            // Only inputs are reset; other controls keep their values unless the formulas below
            // change them.
            if (control instanceof FormInput) {
                replaceValue(control, SValueFactory.createNewSValue(control));
            }
        }
        // The whole form value is passed as the change. formulasManager is null before the first
        // bind, so this needs setValue to have run.
        formulasManager.recalculateDependentCalc(getValue());
        updatePercent();
    }

    /**
     * Drops the saved draft and gives every input its first value again.
     */
    public void resetForm() {
        // Clears the stored draft before the values are rebuilt from the data source item.
        databaseInteractor.resetSavedData(getValue(), getControl());
        for (Control control : controls) {
            if (control instanceof FormInput) {
                replaceValue(control, SValueFactory.createControlValue(control, getValue().getDatasourceItem(), false, getValue()));
            }
        }
        // Every formula reruns, as for a new form in bindContent.
        formulasManager.recalculateAll();
        updatePercent();
    }

    @SuppressWarnings("unchecked")
    private void replaceValue(Control control, SValue newValue) {
        // A factory that gives null leaves the old value in place.
        if (newValue == null) {
            return;
        }
        SValue old = getValue().getValueByControlId(control.getControlId());
        // Keeps the visibility and enabled flags the formulas set, which the fresh value would
        // otherwise lose.
        if (old != null) {
            newValue.setVisible(old.isVisible());
            newValue.setEnabled(old.isEnabled());
        }
        getValue().addControlValue(newValue);
        SView view = getVisibleViewById(control.getControlId());
        if (view != null) {
            view.setValue(newValue);
        }
    }

    /**
     * Checks the required inputs and the definition's validations, then submits the form through
     * its actions; a failed check shows its message on the page of the input.
     */
    public void formSubmit() {
        List<FormInput> inputs = new ArrayList<>();
        for (Control control : controls) {
            if (control instanceof FormInput) {
                inputs.add((FormInput) control);
            }
        }
        ValidationResult result = new FormValidator().validateForm(inputs, getValue());
        // Any non-zero status is a failure.
        if (result.getStatus() != 0) {
            if (result.getControlId() != null) {
                // Moves to the failing input's page before the message shows.
                navigateToControl(result.getControlId());
            }
            new AlertDialog.Builder(getContext())
                    .setMessage(String.valueOf(result.getMessage()))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), null)
                    .show();
            return;
        }
        if (getControl() instanceof AbstractTableInput) {
            // a table's row goes back to the form that holds the table
            saveFormData(() -> SnappiiApplication.getFormManager().popForm(getValue(), true), false);
            return;
        }
        // Forms that are neither a table row nor a UniversalForm have no submission.
        if (!(getControl() instanceof UniversalForm)) {
            return;
        }
        final UniversalForm form = (UniversalForm) getControl();
        // Order: gather lazy values, choose a report format, then submit with it.
        saveFormData(() -> chooseReportFormat(getContext(), form, getValue(), type -> submit(form, type)), false);
    }

    private void submit(final UniversalForm form, FormSubmitTaskRecord.UserChosenReportType type) {
        List<FormAction> actions = SubmitUtils.getFormAction(form);
        // Connectivity is read once, when the submitter is made.
        SimpleSubmitter submitter = new SimpleSubmitter(getContext(), form, getValue(), actions, Utils.isConnected(), type);
        submitter.setSubmissionListener(new Submitter.SubmissionListener() {
            @Override
            public void onSubmissionStarted() {
            }

            @Override
            public void onSubmissionFinished() {
                // a submitted form has no draft left
                databaseInteractor.resetSavedData(getValue(), getControl());
                // Only CLOSE pops the form; any other after-submit action leaves it shown.
                if (form.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE) {
                    SnappiiApplication.getFormManager().popForm(getValue(), true);
                }
            }

            @Override
            public void onSubmissionError(Throwable e) {
            }
        });
        submitter.submit();
    }

    /**
     * Asks the user for the report format when the form lets them choose, else takes the default.
     */
    public static void chooseReportFormat(Context context, UniversalForm form, SFormValue formValue,
                                          final ReportFormatListener listener) {
        final FormSubmitTaskRecord.UserChosenReportType[] types = FormSubmitTaskRecord.UserChosenReportType.values();
        // With fewer than two types there is nothing to choose, so DEFAULT is used with no dialog.
        if (!form.isAllowUserChooseFormat() || types.length < 2) {
            listener.onReportFormatChosen(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
            return;
        }
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // The dialog lists the enum names as they are; the index which picks the same entry of
            // types.
            names[i] = types[i].name();
        }
        // Dismissing the dialog without a pick calls no listener, so nothing is submitted.
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> listener.onReportFormatChosen(types[which]))
                .show();
    }

    /**
     * Refreshes the views of these controls.
     */
    public void refreshViews(List<String> controlIds) {
        for (String controlId : controlIds) {
            SView view = getVisibleViewById(controlId);
            // Views that are not attached or not Refreshable are skipped.
            if (view instanceof Refreshable) {
                ((Refreshable) view).refresh();
            }
        }
    }

    /**
     * Selects the rows of the form's tables and the values of its data-source calculated fields
     * again from their data sources (off the main thread); rows added by hand and not yet
     * submitted stay.
     */
    public void refreshTables() {
        final SFormValue formValue = getValue();
        for (final Control control : controls) {
            final SValue old = formValue.getValueByControlId(control.getControlId());
            // A control is refreshed when it is a data-source calculated field with a value, or a
            // table input with a non-zero data source id whose value is a table value; every other
            // control is skipped.
            final boolean calculated = control instanceof DSCalculatedField && old != null;
            if (!calculated && (!(control instanceof TableInput) || ((TableInput) control).getDataSourceId() == 0 || !(old instanceof STableInputValue))) {
                continue;
            }
            // One thread per control; each result returns to the main thread through a Handler.
            new Thread(() -> {
                final SValue fresh;
                if (calculated) {
                    DSCalculatedFieldView.RefreshTask task = new DSCalculatedFieldView.RefreshTask(old);
                    task.setAllowCache(false);
                    fresh = task.refresh(null);
                } else {
                    fresh = new STableInputView.RefreshTask(old).refresh(null, formValue.getDatasourceItem());
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The result is dropped when the view was destroyed, when the task gave back
                    // the very same object, or when another value was bound meanwhile.
                    if (destroyed || fresh == old || formValue != getValue()) {
                        return;
                    }
                    if (!calculated) {
                        // Rows in MODE_ADD from the old value are appended to the fresh one, which
                        // is then marked non-empty.
                        for (SFormValue row : ((STableInputValue) old).getRows()) {
                            if (row.getMode() == SFormValue.MODE_ADD) {
                                ((STableInputValue) fresh).add(row);
                                fresh.setEmpty(false);
                            }
                        }
                    }
                    // Applied like a formula result, then the formulas that depend on it rerun.
                    valueRecalculated(control.getControlId(), fresh);
                    formulasManager.recalculateDependentCalc(fresh);
                });
            }).start();
        }
    }

    public ControlValueFormulasManager getFormulasManager() {
        return formulasManager;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public Serializable getState() {
        State state = new State();
        // Only attached views give states, so views of pages not made are not saved.
        state.currentPage = viewPager.getCurrentItem();
        for (SView view : getVisibleViews()) {
            if (view instanceof HasSerializableState) {
                state.viewStates.put(view.getControlId(), ((HasSerializableState) view).getState());
            }
        }
        return state;
    }

    /**
     * Applied as the pages are made, so call it before the value is set.
     */
    @Override
    public void loadState(Serializable state) {
        // Anything other than a State is ignored.
        if (state instanceof State) {
            pendingState = (State) state;
        }
    }

    @Override
    public void onDestroyView() {
        // Children are torn down first; then this form disables its formulas and leaves the
        // adapter.
        super.onDestroyView();
        destroyed = true;
        if (formulasManager != null) {
            formulasManager.setEnabled(false);
        }
        if (pageAdapter != null) {
            // Page callbacks stop reaching this view, so they no longer bind views to it.
            pageAdapter.setListener(null);
        }
    }

    /**
     * The page shown and the states of the views, kept while the form is under another one.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 6046400521014389915L;

        /**
         * Index of the pager page shown when the state was taken.
         */
        int currentPage;
        /**
         * View states keyed by control id, filled by getState and read in onPageCreated.
         */
        final HashMap<String, Serializable> viewStates = new HashMap<>();
    }
}
