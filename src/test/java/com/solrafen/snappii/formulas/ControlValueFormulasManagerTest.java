/*
 * Drives ControlValueFormulasManager over forms from the sample definition. Each test flattens a
 * form's pages into one control list, builds an SFormValue with a value per control, sets inputs
 * and asks for recalculation. Listeners record the latest value, enable state and show state per
 * control id in the test's maps. await() polls, idling the main looper, until the manager's
 * session ends. Before each test, the app module is replaced by a proxy that supplies only the
 * parsed config.
 */
package com.solrafen.snappii.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.json.factories.ConfigAdapterFactory;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.CalculateButtonListener;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sample definition's formulas, through the manager as the form view binds it (thread pool,
 * results on the main looper) and as the calculate button and the invisible submit call it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlValueFormulasManagerTest {
    /**
     * The maps hold the last result per control id from the listeners; JUnit makes a new instance
     * for each test, so they start empty.
     */
    private Config config;
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> shown = new HashMap<>();

    @Before
    public void loadSample() throws Exception {
        // the stock table is bound to data source 1: records an earlier test's app cached would fill it
        DataSourceManager.getInstance().clearMemoryCache();
        config = ConfigParser.parse(new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8));
        // the loaded app: only its config is asked for here
        SnappiiAppModule<?> module = (SnappiiAppModule<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SnappiiAppModule.class}, (proxy, method, args) -> "getConfig".equals(method.getName()) ? config : null);
        // Any other method called on this module returns null.
        SnappiiApplication.getInstance().setAppModule(module);
    }

    /**
     * The controls of every page of the form, page by page, as one flat list.
     */
    private List<Control> controls(String formId) {
        List<Control> controls = new ArrayList<>();
        for (SnappiiPage page : config.getControlById(formId).getPages()) {
            controls.addAll(page.getControls());
        }
        return controls;
    }

    /**
     * One value per control, each created with the form's own data source item.
     */
    private static SFormValue values(List<Control> controls) {
        SFormValue form = new SFormValue();
        for (Control control : controls) {
            form.addControlValue(SValueFactory.createControlValue(control, form.getDatasourceItem()));
        }
        return form;
    }

    /**
     * Sets the text and marks the value empty exactly when the text is empty; it returns the value
     * so it can go straight to recalculateDependentCalc.
     */
    private static SValue input(SFormValue form, String controlId, String text) {
        SValue value = form.getValueByControlId(controlId);
        value.setTextValue(text);
        value.setEmpty(text.isEmpty());
        return value;
    }

    /**
     * Wires the three listeners into the test's maps and enables the manager before any
     * recalculation.
     */
    private ControlValueFormulasManager formManager(List<Control> controls, SFormValue form) {
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, form);
        manager.setValueRecalculatedListener((id, value) -> values.put(id, value.getTextValue()));
        manager.setEnableRecalculatedListener(enabled::put);
        manager.setShowRecalculatedListener(shown::put);
        manager.setEnabled(true);
        return manager;
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, idling the main looper every round
     * so results posted there reach the listeners; it fails if the session is still running.
     */
    private static void await(ControlValueFormulasManager manager) throws InterruptedException {
        for (int i = 0; i < 500 && manager.isRunning; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("session not finished", manager.isRunning);
    }

    @Test
    public void changedInputRecalculatesTheFieldsThatDependOnIt() throws Exception {
        SFormValue form = values(controls("inspection"));
        ControlValueFormulasManager manager = formManager(controls("inspection"), form);
        input(form, "price", "2.5");
        // 2.5 × 3 gives a Subtotal of 7.5.
        manager.recalculateDependentCalc(input(form, "quantity", "3"));
        await(manager);

        assertEquals("7.5", values.get("subtotal"));
        // WithTax reads Subtotal, which the same session has just calculated
        assertEquals("9", values.get("withTax"));
        assertEquals("9", form.getValueByControlId("withTax").getTextValue());
    }

    @Test
    public void showAndEnableFormulasHideAndDisableControls() throws Exception {
        SFormValue form = values(controls("inspection"));
        ControlValueFormulasManager manager = formManager(controls("inspection"), form);
        ((SBooleanValue) form.getValueByControlId("inService")).setChecked(true);
        // Only the changed value is passed; the manager finds the formulas that read it.
        manager.recalculateDependentCalc(form.getValueByControlId("inService"));
        await(manager);
        // damage notes are shown only for equipment out of service
        assertFalse(shown.get("damage"));

        input(form, "price", "400");
        // 400 × 3 gives a Subtotal of 1200 and a WithTax of 1440.
        manager.recalculateDependentCalc(input(form, "quantity", "3"));
        await(manager);
        // "disable when <WithTax> <= 1000": 1440 needs an approval
        assertTrue(enabled.get("approval"));
        // With quantity 1, WithTax drops to 480, at most 1000, so approval is disabled.
        manager.recalculateDependentCalc(input(form, "quantity", "1"));
        await(manager);
        assertFalse(enabled.get("approval"));
    }

    @Test
    public void tableColumnSumAndDefaultValue() throws Exception {
        SFormValue stock = values(controls("equipment"));
        STableInputValue table = (STableInputValue) stock.getValueByControlId("stock");
        // Rows of 2, empty and 3.5: the empty cell adds nothing, so the column sums to 5.5.
        for (String quantity : Arrays.asList("2", "", "3.5")) {
            SFormValue row = new SFormValue();
            row.addControlValue(new SValue("stockName"));
            SValue cell = new SValue("stockQuantity");
            cell.setTextValue(quantity);
            row.addControlValue(cell);
            table.add(row);
        }
        ControlValueFormulasManager manager = formManager(controls("equipment"), stock);
        // The table value itself is passed as the changed input.
        manager.recalculateDependentCalc(table);
        await(manager);
        assertEquals("5.5", values.get("stockCount"));

        // defaults, as the invisible submit fills a form: all formulas on the current thread
        SFormValue form = values(controls("inspection"));
        input(form, "name", "Drill press");
        // With FormulasCurrentThreadScheduler behind the handler, defaults are filled before
        // recalculateAll returns, so there is no polling.
        ControlValueFormulasManager submitManager = new ControlValueFormulasManager(controls("inspection"), form,
                new com.solrafen.snappii.formulas.tasks.FormulasHandler(new com.solrafen.snappii.formulas.tasks.FormulasCurrentThreadScheduler()));
        Map<String, String> defaults = new HashMap<>();
        submitManager.setDefaultValueRecalculatedListener((id, value) -> defaults.put(id, value.getTextValue()));
        submitManager.setEnabled(true);
        submitManager.recalculateAll(false, false, null);
        // The reference default joins a fixed prefix to the Name input.
        assertEquals("INSP-Drill press", defaults.get("reference"));
    }

    @Test
    public void calculateButtonFillsItsFields() throws Exception {
        List<Control> controls = controls("inspection");
        SFormValue form = values(controls);
        input(form, "quantity", "3");
        input(form, "price", "2.5");
        CalculateButton button = config.getControlById("calculate");
        // The listener runs with a null second argument, and its result lands on the form value,
        // so the loop polls the total itself for up to about five seconds.
        new CalculateButtonListener(button, null, controls, form).execute();
        for (int i = 0; i < 500 && form.getValueByControlId("total").getTextValue().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 3 × 2.5 = 7.5.
        assertEquals("7.5", form.getValueByControlId("total").getTextValue());
    }

    @Test
    public void cycleIsFoundAndNothingRuns() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ConfigAdapterFactory()).create();
        List<Control> controls = new ArrayList<>();
        // Two fields whose formulas read each other, parsed on their own against the sample
        // config.
        for (String json : Arrays.asList(
                "{\"controlType\":\"NumberCalculatedField\",\"controlId\":\"a\",\"name\":\"A\",\"formula\":\"<B> + 1\"}",
                "{\"controlType\":\"NumberCalculatedField\",\"controlId\":\"b\",\"name\":\"B\",\"formula\":\"<A> + 1\"}")) {
            controls.add(ControlParser.parse(JsonParser.parseString(json).getAsJsonObject(), gson, config));
        }
        List<String> cycles = new ArrayList<>();
        // The third argument is called for a control found on a cycle; here it is called once, for
        // one of the two.
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, values(controls),
                (formula, control) -> cycles.add(control.getControlId()));
        manager.setValueRecalculatedListener((id, value) -> values.put(id, value.getTextValue()));
        manager.setEnabled(true);
        boolean[] completed = {false};
        // recalculateAll still runs its completion callback but computes nothing: no value is
        // reported and the session is not left running.
        manager.recalculateAll(() -> completed[0] = true);

        assertEquals(1, cycles.size());
        assertTrue(completed[0]);
        assertFalse(manager.isRunning);
        assertTrue(values.isEmpty());
    }

    @Test
    public void missingOrNonNumericValueGivesAnEmptyResult() throws Exception {
        SFormValue form = values(controls("inspection"));
        ControlValueFormulasManager manager = formManager(controls("inspection"), form);
        input(form, "price", "2.5");
        // quantity has no value yet
        manager.recalculateDependentCalc(form.getValueByControlId("price"));
        await(manager);
        // With Quantity missing, Subtotal and WithTax, which reads it, are both reported as empty
        // strings.
        assertEquals("", values.get("subtotal"));
        assertEquals("", values.get("withTax"));

        // a number field given text
        manager.recalculateDependentCalc(input(form, "quantity", "three"));
        await(manager);
        assertEquals("", values.get("subtotal"));
        // Text in a number field also gives an empty result, and the stored subtotal value is
        // flagged empty as well.
        assertTrue(form.getValueByControlId("subtotal").isEmpty());
    }
}
