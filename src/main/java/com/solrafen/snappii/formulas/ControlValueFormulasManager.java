/*
 * Turns a form's controls into a dependency graph of formula calculations and reruns the affected
 * ones when control values change. Construction collects one Calculation per formula-driven aspect
 * of each control (value, item-list value, default value, enabling, showing, page showing). Each
 * calculation is linked to the value calculations of the controls its formula names, cyclic graphs
 * are rejected, and topological levels are stored. A change event maps control ids to dependent
 * vertex indexes, and a session widens that set along graph edges level by level into waves.
 * DefaultSessionExecutor runs those waves and hands the results to ResultHandler. Event-driven
 * recalculation needs setEnabled(true) and a cycle-free graph, and events that arrive during a
 * session wait in eventQueue until it completes.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.formulas.tasks.DefaultSessionExecutor;
import com.solrafen.snappii.formulas.tasks.FormulasHandler;
import com.solrafen.snappii.formulas.tasks.FormulasThreadPoolScheduler;
import com.solrafen.snappii.interfaces.HasDefaultValueByFormula;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import lombok.Getter;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class ControlValueFormulasManager {
    /**
     * Shared with any copy made by the copy constructor and handed to every session's executor;
     * stop() cancels through it.
     */
    private final FormulasHandler formulasHandler;
    /**
     * Set when a session with at least one wave is handed to the executor and cleared in the
     * results callback; while it is set, new events only accumulate in eventQueue.
     */
    protected boolean isRunning = false;

    /**
     * Receives the first calculation GraphUtils reports as cyclic; it is called at most once,
     * during construction.
     */
    public interface CycleDetectionListener {
        void onCycleFound(String formula, Control control);
    }

    /**
     * Called when a requested run finishes, and also called immediately when there is nothing to
     * run or the manager is not initialized.
     */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Gates only recalculateDependentCalc; recalculateAll, recalculateCalcManual and
     * recalculateAllSubmissions ignore it. It starts false, so change events do nothing until
     * setEnabled(true) is called.
     */
    private boolean enabled = false;

    /**
     * True only after a graph was built without cycles; every entry point that touches graph
     * checks it first.
     */
    private boolean isInitialized = false;
    /**
     * Passed unchanged to each DefaultSessionExecutor when a session starts.
     */
    private boolean notRecalculateParent = false;
    /**
     * Forwarded to the executor when a session starts, so a new key affects only later sessions.
     */
    private String key = null;
    private CycleDetectionListener cycleDetectionListener = null;
    /**
     * Each result of a finished session is passed to it, and the set...Listener methods register
     * their callbacks on it.
     */
    private ResultHandler resultHandler = new ResultHandler();

    @Getter
    private final SFormValue formValue;

    // {ControlName : ControlId}
    private Map<String, String> controlNames;

    // Set of graph indexes of the location calculations
    private Set<Integer> locationIndexes;
    // Set of graph indexes of the submissions calculations
    private Set<Integer> submissionsIndexes;

    /**
     * dependent modification:
     * controlId -> {graph indexes of the calculations that depend on it}
     */
    private Map<String, Set<Integer>> valueDependsOn;

    // current queue of the controlIds to recalculate
    private Set<String> eventQueue;

    /**
     * Null when init found a cycle. Its vertex indexes are the integers stored in locationIndexes,
     * submissionsIndexes, valueDependsOn and the session waves.
     */
    private DirectedGraph graph;

    /**
     * Builds a manager for another form value that reuses the source's graph and handler. The maps
     * and sets are new containers, but the inner sets of valueDependsOn are shared with the
     * source. cycleDetectionListener, key and notRecalculateParent are not copied, and the
     * ResultHandler is new, so listeners must be registered again.
     */
    public ControlValueFormulasManager(ControlValueFormulasManager controlValueFormulasManager, SFormValue formValue) {
        this.formulasHandler = controlValueFormulasManager.formulasHandler;
        this.controlNames = new HashMap<>(controlValueFormulasManager.controlNames);
        this.locationIndexes = new HashSet<>(controlValueFormulasManager.locationIndexes);
        this.submissionsIndexes = new HashSet<>(controlValueFormulasManager.submissionsIndexes);
        this.formValue = formValue;
        this.enabled = controlValueFormulasManager.enabled;
        this.isInitialized = controlValueFormulasManager.isInitialized;
        this.valueDependsOn = new HashMap<>(controlValueFormulasManager.valueDependsOn);
        this.eventQueue = new HashSet<>(controlValueFormulasManager.eventQueue);
        this.graph = controlValueFormulasManager.graph;
    }

    public ControlValueFormulasManager(Collection<Control> controlList, SFormValue formValue) {
        // Uses the scheduler returned by FormulasThreadPoolScheduler.getInstance() and no cycle
        // listener.
        this(controlList, formValue, null, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    public ControlValueFormulasManager(Collection<Control> controlList, SFormValue formValue, FormulasHandler formulasHandler) {
        this(controlList, formValue, null, formulasHandler);
    }

    public ControlValueFormulasManager(Collection<Control> controlList, SFormValue formValue, CycleDetectionListener cycleDetectionListener) {
        this(controlList, formValue, cycleDetectionListener, new FormulasHandler(FormulasThreadPoolScheduler.getInstance()));
    }

    public ControlValueFormulasManager(Collection<Control> controlList, SFormValue formValue, CycleDetectionListener cycleDetectionListener, FormulasHandler formulasHandler) {
        // The listener must be assigned before init runs, because init is the only place a cycle
        // is reported.
        this.cycleDetectionListener = cycleDetectionListener;
        this.formulasHandler = formulasHandler;
        this.formValue = formValue;
        init(controlList);
    }

    public void setNotRecalculateParent(boolean notRecalculateParent){
        this.notRecalculateParent = notRecalculateParent;
    }

    /**
     * Every control goes through initCalculations before the graph is built, so all names are in
     * controlNames before any formula is resolved. Dependencies are filled before the cycle check,
     * so the location and submission flags are set even when a cycle is then found. On a cycle,
     * graph stays null and isInitialized stays false. Manual marking comes last because it
     * searches the finished graph.
     */
    private void init(Collection<Control> controlList) {
        controlNames = new HashMap<>();
        eventQueue = new HashSet<>();
        valueDependsOn = new HashMap<>();

        LinkedList<Calculation> calculationList = new LinkedList<>();

        for (Control control : controlList) {
            // A later control with the same name overwrites the earlier entry; initCalculations
            // repeats this put for the same control.
            if (StringUtils.isNotBlank(control.getName())) {
                controlNames.put(control.getName(), control.getControlId());
            }
            initCalculations(control, calculationList);
        }

        DirectedGraph graph = new DirectedGraph(calculationList);

        fillDependencies(graph);

        // Only one cyclic calculation is reported, and init returns before any levels exist.
        Calculation inCycle = GraphUtils.getCyclic(graph);
        if (inCycle != null) {
            dispatchCycleDetection(inCycle);
            isInitialized = false;
            return;
        }

        // startSession walks these levels in list order, so a wave for a level is built only after
        // the waves of all earlier levels.
        List<Set<Integer>> levels = GraphUtils.topologicalSort(graph);
        graph.addLevels(levels);

        markManualCalculations(controlList, graph);

        this.graph = graph;
        isInitialized = true;
    }

    /**
     * Appends zero or more calculations for one control. Each carries the control's id, except the
     * server-filtered one, which carries the wrapped control when the control is a container.
     */
    private void initCalculations(Control control, List<Calculation> calculationList) {
        String controlName = control.getName();
        String controlId = control.getControlId();
        if (StringUtils.isNotBlank(controlName)) {
            controlNames.put(controlName, controlId);
        }
        // A server-filtered control, direct or wrapped in a container, gets a VALUE calculation
        // with an empty formula, and findDependencyNames takes its dependencies from the filter
        // variables. This branch excludes the CalculatedField and FileUploadInput branches for the
        // same control.
        if (control instanceof ServerFilteredControl ||
                (control.isControlContainer() && (control.getWrappedControl() instanceof ServerFilteredControl))) {
            Control filteredControl;
            if (control.isControlContainer()) {
                filteredControl = control.getWrappedControl();
            } else {
                filteredControl = control;
            }
            List<String> fields = ((ServerFilteredControl) filteredControl).getFilterVariables();
            // && binds tighter than ||, so within this branch a DSCalculatedField gets a
            // calculation even with null or empty filter variables, while other filtered controls
            // need at least one variable. The instanceof test uses the outer control, not the
            // wrapped one.
            if (fields != null && !fields.isEmpty() || control instanceof DSCalculatedField) {
                Calculation calculation = new Calculation();
                calculation.setControlId(filteredControl.getControlId());
                calculation.setControl(filteredControl);
                calculation.setFormula(new Formula(""));
                calculation.setGoal(CalculationGoal.VALUE);
                calculationList.add(calculation);
            }
        } else if (control instanceof CalculatedField) {
            CalculatedField calculatedField = (CalculatedField) control;
            String formulaStr = calculatedField.getFormula();
            if (StringUtils.isNotBlank(formulaStr)) {
                Calculation calculation = new Calculation();
                Formula formula = new Formula(formulaStr);
                calculation.setControlId(controlId);
                calculation.setControl(calculatedField);
                calculation.setFormula(formula);
                calculation.setGoal(CalculationGoal.VALUE);
                calculationList.add(calculation);
            }
        } else if (control instanceof FileUploadInput) {
            FileUploadInput uploadInput = (FileUploadInput) control;
            // Creates one ITEM_LIST_VALUE calculation per mapping with a non-blank input field id,
            // which serves as the formula text, so two mappings give two vertices with the same
            // control id.
            for (DataMapping dataMapping : uploadInput.getFieldsMappings()) {
                String formulaStr = dataMapping.getInputFieldId();
                if (StringUtils.isNotBlank(formulaStr)) {
                    Calculation calculation = new Calculation();
                    Formula formula = new Formula(formulaStr);
                    calculation.setControlId(controlId);
                    calculation.setControl(uploadInput);
                    calculation.setFormula(formula);
                    calculation.setGoal(CalculationGoal.ITEM_LIST_VALUE);
                    calculationList.add(calculation);
                }
            }
        }
        // get enabling calculation
        Formula enableFormula = control.getEnablingFormula();
        // Labels marked for a button get no enabling calculation, and the same test below also
        // blocks their showing calculation.
        if (enableFormula != null && (!(control instanceof Label) || !((Label) control).isForButton()) &&
                StringUtils.isNotBlank(enableFormula.getFormula())) {
            Calculation enableCalculation = new Calculation();
            enableCalculation.setControlId(controlId);
            enableCalculation.setControl(control);
            enableCalculation.setGoal(CalculationGoal.ENABLE);
            enableCalculation.setFormula(enableFormula);
            calculationList.add(enableCalculation);
        }

        // Each expanded page with a non-blank showing formula yields a SHOW_LIST calculation that
        // names the page through childId.
        if (control instanceof ContainerControl) {
            List<SnappiiPage> pages = control.getPages();
            for (SnappiiPage page : pages) {
                if (page instanceof ExpandedSnappiiPage) {
                    ExpandedSnappiiPage epage = (ExpandedSnappiiPage) page;
                    String pageId = epage.getPageId();
                    Formula showFormula = epage.getShowingFormula();
                    if (showFormula != null && StringUtils.isNotBlank(showFormula.getFormula())) {
                        Calculation showCalculation = new Calculation();
                        showCalculation.setControlId(controlId);
                        showCalculation.setControl(control);
                        showCalculation.setChildId(pageId);
                        showCalculation.setGoal(CalculationGoal.SHOW_LIST);
                        showCalculation.setFormula(showFormula);
                        calculationList.add(showCalculation);
                    }
                }
            }
        }
        // get showing calculation
        Formula showFormula = control.getViewingFormula();
        if (showFormula != null && (!(control instanceof Label) || !((Label) control).isForButton()) &&
                StringUtils.isNotBlank(showFormula.getFormula())) {
            Calculation showCalculation = new Calculation();
            showCalculation.setControlId(controlId);
            showCalculation.setControl(control);
            showCalculation.setGoal(CalculationGoal.SHOW);
            showCalculation.setFormula(showFormula);
            calculationList.add(showCalculation);
        }

        // DEFAULT_VALUE counts as a value goal, so other formulas can depend on it and buttons can
        // mark it manual, but startSession usually leaves it out of the waves.
        if (control instanceof HasDefaultValueByFormula) {
            String defaultFormula = ((HasDefaultValueByFormula) control).getDefaultValue();
            if (StringUtils.isNotBlank(defaultFormula)) {
                Calculation calculation = new Calculation();
                Formula formula = new Formula(defaultFormula);
                calculation.setControlId(controlId);
                calculation.setControl(control);
                calculation.setFormula(formula);
                calculation.setGoal(CalculationGoal.DEFAULT_VALUE);
                calculationList.add(calculation);
            }
        }
    }

    /**
     * Marks as manual the value-goal calculations of the control ids that a CalculateButton or
     * SelectButton lists. A vertex listed by several buttons is simply set again. For example, a
     * button listing {"c7"} marks both the VALUE and the DEFAULT_VALUE calculation of c7, but not
     * its SHOW or ENABLE ones.
     */
    private void markManualCalculations(Collection<Control> controlList, DirectedGraph graph) {
        for (Control control : controlList) {
            Set<String> manualControlIds = null;
            if (control instanceof CalculateButton) {
                CalculateButton cbControl = (CalculateButton) control;
                manualControlIds = cbControl.getCalculatedFieldsId();
            }else if(control instanceof SelectButton){
                SelectButton cbControl = (SelectButton) control;
                manualControlIds = cbControl.getSelectControls();
            }
            if(manualControlIds != null && !manualControlIds.isEmpty()){
                int size = graph.getSize();
                for (int i = 0; i < size; i++) {
                    Calculation calculation = graph.getVertex(i);
                    if (manualControlIds.contains(calculation.getControlId()) && isValueGoal(calculation)) {
                        calculation.setManual(true);
                    }
                }
            }
        }
    }

    /**
     * Resets the location and submission index sets, then scans every vertex once; edges and
     * valueDependsOn entries are added only through this pass.
     */
    private void fillDependencies(DirectedGraph graph) {
        locationIndexes = new HashSet<>();
        submissionsIndexes = new HashSet<>();

        int size = graph.getSize();
        for (int i = 0; i < size; i++) {
            Calculation calculation = graph.getVertex(i);
            // find all calculation to user.location
            findLocationCalculation(i, calculation);
            // find all calculation to submissions
            findSubmissionsCalculation(i, calculation);
            // find dependencies
            findDependencyValues(i, calculation, graph);
        }
    }

    /**
     * Edges point from producer to consumer: addDependency links the named control's value
     * calculation i to consumer j. valueDependsOn records j under the named control's id even when
     * that control has no value calculation, so a change to a plain input still reaches j.
     */
    private void findDependencyValues(int j, Calculation calculationJ, DirectedGraph graph) {
        // Append name(s)
        List<String> dependencies = findDependencyNames(calculationJ);

        for (String ctrlName : dependencies) {
            String ctrlIndexId = controlNames.get(ctrlName);
            // Names missing from controlNames are logged and produce neither an edge nor a
            // trigger.
            if (ctrlIndexId == null) {
                Timber.e("Undefined field: %s", ctrlName);
                continue;
            }
            addDependency(j, graph, ctrlName);
            setValueDependsOn(ctrlIndexId, j);
        }
    }

    /**
     * Scans vertices in index order and links only the first value-goal calculation whose control
     * has this name. A control with both a VALUE and a DEFAULT_VALUE calculation therefore
     * contributes an edge only from the one with the lower index.
     */
    private void addDependency(int j, DirectedGraph graph, String ctrlName) {
        int i = 0;
        for (int size = graph.getSize(); i < size; i++) {
            Calculation calculationI = graph.getVertex(i);
            Control control = calculationI.getControl();
            if (!isValueGoal(calculationI) || control == null) {
                continue;
            }
            if (ctrlName.equals(control.getName())) {
                graph.addEdge(i, j);
                break;
            }
        }
    }

    /**
     * Returns the field names a calculation reads, possibly with duplicates.
     */
    private List<String> findDependencyNames(Calculation calculationJ) {
        Control control = calculationJ.getControl();
        Timber.d("Dependencies for: " + control + " : " + calculationJ.getGoal() + " " + calculationJ.getFormula().getFormula());

        List<String> dependencies = new ArrayList<>();

        // Filter variables are used only for the VALUE and DEFAULT_VALUE goals of filtered
        // controls, and their enabling and showing formulas fall through to the regex branch. A
        // container's wrapped control supplies the variables. Angle brackets are stripped, so
        // "<City>" yields "City".
        if (control instanceof ServerFilteredControl &&
                (calculationJ.getGoal() == CalculationGoal.VALUE || calculationJ.getGoal() == CalculationGoal.DEFAULT_VALUE)) {
            ServerFilteredControl filteredControl;
            if (control.isControlContainer()) {
                filteredControl = (ServerFilteredControl) control.getWrappedControl();
            } else {
                filteredControl = (ServerFilteredControl) control;
            }

            List<String> filterVariables = filteredControl.getFilterVariables();
            if (filterVariables != null) {
                for (String variable : filterVariables) {
                    dependencies.add(variable.replace("<", "").replace(">", ""));
                }
            }
        } else {
            Formula formula = calculationJ.getFormula();
            Matcher matcher = FormulasEngine.variablesPattern.matcher(formula.getFormula());
            // Built-in user and device variables are skipped whole. For other matches only the
            // part of group 1 before the first dot is kept, so if group 1 is "Order.total" the
            // dependency is "Order".
            while (matcher.find()) {
                String longField = matcher.group(0);
                if (ArrayUtils.contains(UserLoginInfo.USER_VALUES, longField) || ArrayUtils.contains(Utils.DEVICE_VALUES, longField)) {
                    continue;
                }
                String[] fields = matcher.group(1).split("\\.");
                Timber.d("Field: %s", StringUtils.join(fields, "."));
                dependencies.add(fields[0]);
            }
        }
        return dependencies;
    }

    /**
     * Value goals produce a control's value, so only they can be depended on or marked manual;
     * ENABLE, SHOW and SHOW_LIST cannot.
     */
    private boolean isValueGoal(Calculation calculation) {
        CalculationGoal goal = calculation.getGoal();
        return CalculationGoal.DEFAULT_VALUE.equals(goal) ||
                CalculationGoal.VALUE.equals(goal) ||
                CalculationGoal.ITEM_LIST_VALUE.equals(goal);
    }

    /**
     * Uses a set per control id, so repeated references to one control from the same formula
     * record the index only once.
     */
    private void setValueDependsOn(String ctrlId, int index) {
        Set<Integer> valueDependency = valueDependsOn.get(ctrlId);
        if (valueDependency == null) {
            valueDependency = new HashSet<>();
            valueDependency.add(index);
            valueDependsOn.put(ctrlId, valueDependency);
        } else {
            valueDependency.add(index);
        }
    }

    private void dispatchCycleDetection(Calculation inCycle) {
        // Without a listener the cycle is not even logged, but init still aborts.
        if (cycleDetectionListener != null) {
            Timber.e("Cyclic dependency found in formula %s", inCycle.getFormula().getFormula());
            cycleDetectionListener.onCycleFound(inCycle.getFormula().getFormula(), inCycle.getControl());
        }
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Queues the changed control id and starts a session unless one is already running. The call
     * is ignored while disabled, while uninitialized, or for null.
     */
    public void recalculateDependentCalc(SValue value) {
        if (!enabled || !isInitialized || value == null) {
            return;
        }
        eventQueue.add(value.getControlId());
        checkEventQueueAndRun();
    }

    public void recalculateDependentCalc(Set<String> changedControlIds) {
        if (!enabled || !isInitialized || changedControlIds == null) {
            return;
        }
        eventQueue.addAll(changedControlIds);
        checkEventQueueAndRun();
    }

    /**
     * Drains the whole queue into one session. The dependents of every queued id are unioned, so
     * two changes that feed the same calculation run it once. While a session runs nothing is
     * drained, and the results callback calls back here to pick up what arrived meanwhile. The
     * queue is cleared even if no queued id has dependents.
     */
    private void checkEventQueueAndRun() {
        if (!isRunning) {
            Set<String> eventQueueCopy = new HashSet<>(eventQueue);
            eventQueue.clear();
            Set<Integer> occupationSet = new HashSet<>();
            for (String eventControlId : eventQueueCopy) {
                Set<Integer> controlDependsOn = valueDependsOn.get(eventControlId);
                if (controlDependsOn == null || controlDependsOn.isEmpty()) {
                    continue;
                }
                occupationSet.addAll(controlDependsOn);
            }
            startSession(occupationSet);
        }
    }

    private void startSession(final Set<Integer> occupationSet) {
        startSession(occupationSet, true, true, null);
    }

    /**
     * Turns a seed set of vertex indexes into waves, one per level that has runnable work. While
     * levels are walked in order, each occupied vertex adds the vertices from getAdjacentDown to
     * the occupied set, which pulls dependents in later levels in. For example, levels
     * [{0,1},{2},{3}] with seed {0}, where 0 feeds 2 and 2 feeds 3, give waves [{0},{2},{3}] and
     * leave vertex 1 alone.
     */
    private void startSession(final Set<Integer> occupationSet, final boolean withManual, final boolean withDefaultValues, final CompletionListener listener) {
        if (null == occupationSet || occupationSet.isEmpty()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        List<Set<Integer>> waves = new ArrayList<Set<Integer>>(); // list of task package

        Set<Integer> occupation = new HashSet<Integer>(occupationSet);

        int levelCount = graph.getLevelsSize();
        for (int i = 0; i < levelCount; i++) {
            Set<Integer> indexes = graph.getLevel(i);
            Set<Integer> part = new HashSet<>();

            for (Integer index : indexes) {
                Calculation calc = graph.getVertex(index);
                Control control = calc.getControl();
                // When withDefaultValues is true, DEFAULT_VALUE calculations are left out of the
                // waves unless the control's FieldId is marked dontUse. When it is false they run
                // like the others.
                boolean calculateDefault = CalculationGoal.DEFAULT_VALUE.equals(calc.getGoal()) && withDefaultValues;
                if (calculateDefault && (control instanceof HasFieldId)) {
                    FieldId fieldId = ((HasFieldId) control).getFieldId();
                    if (fieldId != null && fieldId.isDontUse()) {
                        calculateDefault = false;
                    }
                }
                // withManual true leaves manual calculations out of the waves. A vertex that is
                // left out still passes occupation on to its dependents.
                boolean calculateValue = (calc.isManual() && withManual) || calculateDefault;

                if (occupation.contains(index)) {
                    Set<Integer> adjacent = graph.getAdjacentDown(index);
                    occupation.addAll(adjacent);

                    if (!calculateValue) { // if manual calculation or/and default then this item is not included into wave for run
                        part.add(index);
                    }
                }
            }
            // A level with nothing runnable adds no wave, so there can be fewer waves than levels.
            if (!part.isEmpty()) {
                occupation.removeAll(part);
                waves.add(part);
            }
        }

        // Nothing to run: isRunning stays false and the listener fires synchronously.
        if (waves.isEmpty()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        isRunning = true;
        Timber.i("calculation is started");
        // On completion the results are dispatched in list order and isRunning is cleared before
        // the listener runs. The queue is then re-checked, so events that arrived during the
        // session start a new one.
        ResultsListener resultsListener = results -> {
            Timber.i("calculation is done");
            for (CalculationResult result : results) {
                resultHandler.notifyValueRecalculated(result.calculation, result.value);
            }
            isRunning = false;
            if (listener != null) {
                listener.onComplete();
            }
            checkEventQueueAndRun();
        };

        // The executor receives the waves as vertex indexes together with the full vertex list, so
        // the indexes are resolved against the graph.
        DefaultSessionExecutor executor = new DefaultSessionExecutor(formValue, resultsListener, waves, graph.getVertexes(), notRecalculateParent, formulasHandler, controlNames, key);

        executor.execute();
    }

    /**
     * Reruns the value calculations of the given control ids and their dependents, including
     * manual calculations (withManual false) and excluding default values. It checks neither
     * enabled nor isRunning, so it can start a session while another one is running.
     */
    public void recalculateCalcManual(final Set<String> changedControlIds, final CompletionListener listener) {
        if (!isInitialized || null == changedControlIds || changedControlIds.isEmpty()) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        Set<Integer> occupationSet = new HashSet<>();

        for (int i = 0; i < graph.getSize(); i++) {
            Calculation calculation = graph.getVertex(i);
            if (isValueGoal(calculation) && changedControlIds.contains(calculation.getControlId())) {
                occupationSet.add(i);
            }
        }
        startSession(occupationSet, false, true, listener);
    }

    public void recalculateAll() {
        recalculateAll(null);
    }

    public void recalculateAll(final CompletionListener listener) {
        recalculateAll(true, true, listener);
    }

    /**
     * Seeds the session with the first topological level; vertices in later levels take part only
     * through edges reached from it.
     */
    public void recalculateAll(boolean withManual, boolean withDefaultValues, final CompletionListener listener) {
        // isInitialized is tested first, so the null graph left by a cycle is never touched.
        if (!isInitialized || graph.getLevelsSize() <= 0) {
            if (listener != null) {
                Timber.d("isInitialized = %s", isInitialized);
                listener.onComplete();
            }
            return;
        }
        Timber.d("Initial calculation count %s", graph.getSize());
        startSession(graph.getLevels().get(0), withManual, withDefaultValues, listener);
    }

    public void recalculateAllSubmissions() {
        if (!isInitialized) {
            return;
        }
        // Reruns each calculation whose formula mentions "<submissions" plus its dependents, with
        // manual and default-value calculations left out; it takes no listener and has no enabled
        // check.
        startSession(submissionsIndexes);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean needLocationPermission() {
        // True when any formula contains "<user.location". The set is filled before the cycle
        // check, so this answer holds even for a cyclic form.
        return !locationIndexes.isEmpty();
    }

    public boolean containsSubmissions() {
        return !submissionsIndexes.isEmpty();
    }

    public void setValueRecalculatedListener(ResultHandler.OnValueRecalculatedListener listener) {
        resultHandler.setValueRecalculatedListener(listener);
    }

    public void setDefaultValueRecalculatedListener(ResultHandler.OnDefaultValueRecalculatedListener listener) {
        resultHandler.setDefaultValueRecalculatedListener(listener);
    }

    public void setItemListValueRecalculatedListener(ResultHandler.OnItemListValueRecalculatedListener listener) {
        resultHandler.setItemListValueRecalculatedListener(listener);
    }

    public void setEnableRecalculatedListener(ResultHandler.OnEnableRecalculatedListener listener) {
        resultHandler.setEnableRecalculatedListener(listener);
    }

    public void setShowRecalculatedListener(ResultHandler.OnShowRecalculatedListener listener) {
        resultHandler.setShowRecalculatedListener(listener);
    }

    public void setShowListRecalculatedListener(ResultHandler.OnShowListRecalculatedListener listener) {
        resultHandler.setShowListRecalculatedListener(listener);
    }

    public void setListeners(ResultHandler.OnValueRecalculatedListener onValueRecalculatedListener,
                             ResultHandler.OnDefaultValueRecalculatedListener onDefaultValueRecalculatedListener,
                             ResultHandler.OnItemListValueRecalculatedListener onItemListValueRecalculatedListener,
                             ResultHandler.OnEnableRecalculatedListener onEnableRecalculatedListener,
                             ResultHandler.OnShowRecalculatedListener onShowRecalculatedListener,
                             ResultHandler.OnShowListRecalculatedListener onShowListRecalculatedListener) {
        setValueRecalculatedListener(onValueRecalculatedListener);
        setDefaultValueRecalculatedListener(onDefaultValueRecalculatedListener);
        setItemListValueRecalculatedListener(onItemListValueRecalculatedListener);
        setEnableRecalculatedListener(onEnableRecalculatedListener);
        setShowRecalculatedListener(onShowRecalculatedListener);
        setShowListRecalculatedListener(onShowListRecalculatedListener);
    }

    private void findLocationCalculation(int index, Calculation calculation) {
        // Plain substring test; the empty formulas of server-filtered calculations never match.
        if (StringUtils.contains(calculation.getFormula().getFormula(), "<user.location")) {
            locationIndexes.add(index);
        }
    }

    private void findSubmissionsCalculation(int index, Calculation calculation) {
        if (StringUtils.contains(calculation.getFormula().getFormula(), "<submissions")) {
            submissionsIndexes.add(index);
        }
    }

    /**
     * Cancels through the handler that is shared with copies of this manager; failures are logged
     * and swallowed. isRunning is not reset here.
     */
    public void stop() {
        if (formulasHandler != null) {
            try {
                formulasHandler.cancel();
            } catch (Exception e) {
                Timber.e(e);
            }

        }
    }
}
