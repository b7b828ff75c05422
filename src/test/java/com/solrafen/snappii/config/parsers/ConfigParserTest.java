/*
 * Checks how the app definition JSON turns into a Config and its controls. Whole-definition parses
 * go through ConfigParser on the sample file stubs/server/app.json, and single controls go through
 * ControlParser with a Gson that has ConfigAdapterFactory registered. The tests cover which
 * control class each controlType yields, id lookups, pages, data sources and fields, parse
 * failures, and fallbacks for unknown, omitted or null keys. They also cover how FormActionParser
 * reads a flag. Every test parses afresh, so no state passes between them.
 */
package com.solrafen.snappii.config.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.FormActionParser;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.json.factories.ConfigAdapterFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, so any Android framework classes the parsers reach are available on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The path resolves against the working directory, so the tests must run from a directory that
     * contains stubs/server/app.json; otherwise readAllBytes throws NoSuchFileException.
     */
    private static String sample() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8);
    }

    private static Control parseControl(String json) {
        // Each call builds a new Gson and a new empty Config, so a control parsed here sees none
        // of the sample's other controls or data sources.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ConfigAdapterFactory()).create();
        return ControlParser.parse(JsonParser.parseString(json).getAsJsonObject(), gson, new Config());
    }

    @Test
    public void sampleDefinitionGivesTabsControlsAndDataSources() throws Exception {
        Config config = ConfigParser.parse(sample());

        List<Control> tabs = config.getTabs();
        // The sample has nine top-level tabs; the first four are checked by class, in definition
        // order.
        assertEquals(9, tabs.size());
        assertTrue(tabs.get(0) instanceof UniversalFormControl);
        assertTrue(tabs.get(1) instanceof CustomButton);
        assertTrue(tabs.get(2) instanceof NavigationDivider);
        assertTrue(tabs.get(3) instanceof LoginControl);
        assertEquals("login", config.getDefaultLoginFormId());
        assertEquals("${serverUrl}/RequestProcessor", config.getRequestProcessorUrl());

        // getControlById returns whatever type the caller assigns to, so a control of another
        // class fails with ClassCastException at the assignment.
        UniversalFormControl inspection = config.getControlById("inspection");
        assertEquals(2, inspection.getPages().size());
        assertEquals(1, inspection.getDataSourceAction().getDataSourceId());
        TextInput name = config.getControlById("name");
        assertTrue(name.isRequired());
        assertEquals(1, name.getValidations().size());
        assertTrue(config.getControlById("category") instanceof MultipleChoiceList);
        assertEquals("<Quantity> * <Price>", ((CalculatedField) config.getControlById("total")).getFormula());
        MultiTabControl notes = config.getControlById("notes");
        // Page index 1 is the second tab of the multi-tab control; it parses as an
        // ExpandedSnappiiPage that carries its own page id.
        assertEquals("notes-safety", ((ExpandedSnappiiPage) notes.getPages().get(1)).getPageId());
        assertEquals(2, ((TableInput) config.getControlById("stock")).getControls().size());
        assertEquals(1, ((TextInput) config.getControlById("email")).getValidations().size());

        // Data source 1 declares ten fields and types Purchased as date; the negative id -6 is
        // also a valid lookup key.
        assertEquals(10, config.getDataSourceById(1).getFields().size());
        assertEquals("date", config.getDataSourceById(1).getFieldById("Purchased").getFieldType());
        assertEquals("creditCards", config.getDataSourceById(-6).getName());
    }

    @Test
    public void missingRequiredKeysFailTheParse() throws Exception {
        JsonObject root = JsonParser.parseString(sample()).getAsJsonObject();
        // Only appName is removed from an otherwise valid sample, and that alone makes the whole
        // parse throw NullPointerException.
        root.remove("appName");
        try {
            ConfigParser.parse(root.toString());
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // A Label whose color object gives only red is rejected with IllegalArgumentException,
            // and the message names the control type and its title.
            parseControl("{\"controlType\":\"Label\",\"title\":\"Total\",\"color\":{\"red\":0}}");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid config. Cannot parse controls. Error at Label  Total", expected.getMessage());
        }
    }

    @Test
    public void unknownControlTypeStaysAPlainButton() {
        Control control = parseControl("{\"controlType\":\"HologramButton\",\"controlId\":\"holo\",\"title\":\"Holo\"}");
        // An unrecognized controlType yields exactly SnappiiButton, not a subclass; the raw type
        // string is kept, while the ControlType becomes BUTTON_TEXT.
        assertSame(SnappiiButton.class, control.getClass());
        assertEquals("HologramButton", control.getControlTypeConfig());
        assertEquals(ControlType.BUTTON_TEXT, control.getControlType());
    }

    @Test
    public void fullScreenControlIsWrappedBehindAButton() throws Exception {
        Config config = ConfigParser.parse(sample());
        VideoButton video = config.getControlById("safetyVideo");
        assertEquals(ControlType.FULL_SCREEN, video.getControlType());
        assertEquals("abc123XYZ", video.getYoutubeId());
        // The second control on the first page of the equipment form is the wrapper that stands in
        // for the video.
        Control wrapper = config.getControlById("equipment").getPages().get(0).getControls().get(1);
        assertNotEquals("safetyVideo", wrapper.getControlId());
        // The wrapper has an id of its own, holds the very same VideoButton instance, and is
        // registered in the config under that id.
        assertSame(video, wrapper.getWrappedControl());
        assertSame(wrapper, config.getControlById(wrapper.getControlId()));
    }

    @Test
    public void dontUseMeansNoFieldAndNoTable() {
        // For tableInputId, _dontuse_ becomes null; for fieldId, it gives a field id that reports
        // isDontUse.
        TextInput none = (TextInput) parseControl("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"tableInputId\":\"_dontuse_\",\"fieldId\":\"_dontuse_\"}");
        assertNull(none.getTableInputId());
        assertTrue(none.getFieldId().isDontUse());
        TextInput used = (TextInput) parseControl("{\"controlType\":\"TextInput\",\"scrollable\":\"0\",\"tableInputId\":\"stock\",\"fieldId\":\"<Name>\"}");
        assertEquals("stock", used.getTableInputId());
        // Angle brackets around a field reference are stripped, so <Name> gives the id Name.
        assertEquals("Name", used.getFieldId().getId());
    }

    @Test
    public void keysLeftOutOrGivenAsNullKeepTheirDefaults() {
        // an id given as null gets a new guid, as a missing one does
        assertTrue(StringUtils.isNotBlank(parseControl("{\"controlType\":\"HologramButton\",\"controlId\":null,\"title\":\"Holo\"}").getControlId()));
        // a search filter without search options filters nothing
        DataPreloadButton preload = (DataPreloadButton) parseControl("{\"controlType\":\"DataPreloadButton\",\"controlId\":\"preload\",\"title\":\"Preload\","
                + "\"dataSources\":[{\"id\":1}],\"comboSearchFilter\":[{\"dataSourceId\":1}]}");
        // Data source 1 still gets a non-null entry in the filtered options, although no search
        // options were given.
        assertNotNull(preload.getDsFilteredOptions().get(1));
        // a help mode without a help page
        PdfFormControl report = PdfFormControl.getPdfControl(parseControl("{\"controlType\":\"PDFormButton\",\"controlId\":\"report\",\"title\":\"Report\","
                + "\"pdfFormTemplate\":\"report.pdf\",\"helpMode\":1,\"controls\":[]}"));
        // getPdfControl turns the parsed control into a PdfFormControl; helpMode 1 with no help
        // page leaves the help URL null.
        assertNull(report.getHelpMessageUrl());
    }

    @Test
    public void flagGivenAsJsonBooleanIsNotSet() {
        FormAction action = FormActionParser.getFromJsonObject(JsonParser.parseString("{\"actionType\":\"submitByDatasource\","
                + "\"useDataSources\":true,\"dataSourceId\":1,\"useCommandMode\":1,\"command\":\"restock\"}").getAsJsonObject());
        // useDataSources given as JSON true leaves dataSourceId at 0 even though 1 is supplied,
        // while useCommandMode given as 1 does take the command.
        assertEquals(0, action.getDataSourceId());
        assertEquals("restock", action.getCommand());
    }
}
