/*
 * Checks how SValueFactory builds control values for the sample app's inspection and payment
 * forms, and how SValueToJsonFactory writes them as submit JSON. Before each test the sample
 * definition is parsed and installed through a proxy app module that answers only getConfig, so
 * code reaching the config through SnappiiApplication gets the parsed one. firstRecord fills a
 * DatasourceItem from the definition's first record. submitJson turns either fresh values or the
 * record's values into a map from controlId to value. Further tests cover a subscription button's
 * enabled state, PDF controls whose field the record lacks, and card number masking.
 */
package com.solrafen.snappii.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.iap.Purchase;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.json.factories.SValueToJsonFactory;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SValueFactoryTest {
    /**
     * The raw sample JSON, kept so firstRecord can read its records directly.
     */
    private String definition;
    private Config config;
    private UniversalForm inspection;

    @Before
    public void loadSample() throws Exception {
        definition = new String(Files.readAllBytes(Paths.get("stubs/server/app.json")), StandardCharsets.UTF_8);
        config = ConfigParser.parse(definition);
        // A dynamic proxy implements SnappiiAppModule: getConfig returns the parsed config and
        // every other method returns null.
        SnappiiAppModule<?> module = (SnappiiAppModule<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SnappiiAppModule.class}, (proxy, method, args) -> "getConfig".equals(method.getName()) ? config : null);
        SnappiiApplication.getInstance().setAppModule(module);
        inspection = config.getControlById("inspection");
    }

    /** The first record of the sample's data source, filled as a data source reader fills it. */
    private DatasourceItem firstRecord() {
        // The first record of the first entry in dataSources.
        JsonObject record = JsonParser.parseString(definition).getAsJsonObject().getAsJsonArray("dataSources")
                .get(0).getAsJsonObject().getAsJsonArray("records").get(0).getAsJsonObject();
        DatasourceItem item = DatasourceItem.createEmpty();
        item.setDataSourceId(1);
        for (Map.Entry<String, JsonElement> field : record.entrySet()) {
            // Each field goes through fillDataSourceItem with data source 1's definition, so
            // values are typed from that definition.
            DataSourceUtils.fillDataSourceItem(config.getDataSourceById(1), item, field.getKey(), field.getValue().getAsString());
        }
        return item;
    }

    /** controlId -> value, as the submit JSON of the form holds them. */
    private Map<String, String> submitJson(DatasourceItem record) {
        SFormValue form = new SFormValue("inspection");
        for (SnappiiPage page : inspection.getPages()) {
            for (Control control : page.getControls()) {
                // A null record gives fresh values from the definition, and a record gives values
                // filled from it; controls that yield null are skipped.
                SValue value = record == null ? SValueFactory.createNewSValue(control)
                        : SValueFactory.createControlValue(control, record, true);
                if (value != null) {
                    form.addControlValue(value);
                }
            }
        }
        // The adapter factory is given the form control, and the output is a JSON array of entries
        // holding controlId and value.
        String json = new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory(inspection)).create().toJson(form);
        Map<String, String> sent = new HashMap<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            // containers are written as nested forms; the inputs asserted here are plain
            if (entry.get("value").isJsonPrimitive()) {
                sent.put(entry.get("controlId").getAsString(), entry.get("value").getAsString());
            }
        }
        return sent;
    }

    @Test
    public void formValuesFromDefinitionAndRecordAreWrittenAsSubmitJson() {
        // Fresh values are empty for name and purchased, and false for inService.
        Map<String, String> fresh = submitJson(null);
        assertEquals("", fresh.get("name"));
        assertEquals("false", fresh.get("inService"));
        assertEquals("", fresh.get("purchased"));

        Map<String, String> filled = submitJson(firstRecord());
        // Same keys both ways: a record changes the values, not which controls are written.
        assertEquals(fresh.keySet(), filled.keySet());
        assertEquals("Drill press", filled.get("name"));
        assertEquals("Tools", filled.get("category"));
        assertEquals("2", filled.get("quantity"));
        // Price comes out as $450.00 and the date as MM/dd/yyyy, so the record's raw values are
        // formatted on the way out.
        assertEquals("$450.00", filled.get("price"));
        assertEquals("03/14/2021", filled.get("purchased"));
        assertEquals("true", filled.get("inService"));
    }

    @Test
    public void recordFillsOnlyAutoFilledInputsAndFieldsItHolds() {
        DatasourceItem record = firstRecord();
        Control name = config.getControlById("name");
        // Through the two-argument call, the record's Name is not copied and the value stays
        // empty.
        assertEquals("", SValueFactory.createControlValue(name, record).getTextValue());
        record.getRawValues().remove("Name");
        // With Name removed from the raw values there is nothing to fill, so the value stays
        // empty; a null record gives the same result.
        assertEquals("", SValueFactory.createControlValue(name, record, true).getTextValue());
        assertEquals("", SValueFactory.createControlValue(name, null, true).getTextValue());
    }

    @Test
    public void subscriptionButtonIsEnabledOnlyWhileNotSubscribed() {
        Control goPro = config.getControlById("goPro");
        // No purchases yet: the button is enabled and no subscription counts.
        assertTrue(SValueFactory.createNewSValue(goPro).isEnabled());
        assertFalse(PurchaseHelper.isSubscriptionPurchased());

        SnappiiApplication.getInstance().setPurchasesInfo(new PurchasesInfo(
                Collections.singletonMap("equipment_pro_monthly", new Purchase(0)), Collections.emptyMap()));
        assertFalse(SValueFactory.createNewSValue(goPro).isEnabled());
        assertTrue(PurchaseHelper.isSubscriptionPurchased());

        SnappiiApplication.getInstance().setPurchasesInfo(new PurchasesInfo(
                Collections.singletonMap("equipment_pro_monthly", new Purchase(2)), Collections.emptyMap()));
        assertTrue(SValueFactory.createNewSValue(goPro).isEnabled());
        assertFalse(PurchaseHelper.isSubscriptionPurchased());
    }

    @Test
    public void pdfFieldTheRecordDoesNotHoldGivesNoPdf() {
        PDFButton button = new PDFButton();
        // The record does not hold Manual, so the button gets no PDF URL.
        button.setFieldId(FieldId.fromString("Manual"));
        assertNull(((SPdfButtonValue) SValueFactory.createControlValue(button, firstRecord(), true)).getPdfUrl());
        PdfFormControl form = new PdfFormControl();
        // PdfFormControl names its URL field by plain string instead of FieldId, and the outcome
        // is the same: no path.
        form.setPdfUrlFieldId("Manual");
        assertNull(((SPdfFormValue) SValueFactory.createControlValue(form, firstRecord(), true)).getPath());
    }

    @Test
    public void cardNumberOfFifteenDigitsIsMaskedInTheSubmitJson() {
        SFormValue form = new SFormValue("payment");
        SValue card = SValueFactory.createNewSValue(config.getControlById("cardNumber"));
        // Fifteen digits grouped 4-6-5; the JSON keeps only the last three, 005, behind a fixed
        // 4-4-4 mask.
        card.setTextValue("3782 822463 10005");
        form.addControlValue(card);
        String json = new GsonBuilder().registerTypeAdapterFactory(new SValueToJsonFactory(config.getControlById("payment"))).create().toJson(form);
        // The form has one value, so the array's first entry is the card.
        assertEquals("**** **** **** 005", JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject().get("value").getAsString());
    }
}
