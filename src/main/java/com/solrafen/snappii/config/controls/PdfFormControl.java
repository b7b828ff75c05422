/*
 * Models a form control that fills a PDF template, built by copying a SnappiiButton's settings and
 * then reading PDF-specific keys from its JSON. Parsing stores the template, the id of the field
 * that holds the PDF URL, upload and help settings, and a map of data source submit mappings keyed
 * by input field id. matchDataSourceTypes must run after parsing, because it walks that map and
 * copies field types from the configured data source into each mapping. Static helpers find the
 * PDF control behind a control, whether it is one directly, wraps one, or is a form whose first
 * page holds a fullscreen one.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.database.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PdfFormControl extends UniversalFormControl {

    private String pdfFormTemplate;
    private String pdfUrlFieldId;
    private HelpMessageMode helpMessageMode;
    private String helpMessageUrl;
    private boolean importFormAnotherApp = false;
    private boolean showDefaultControlAction = true;
    /**
     * Keyed by each mapping's input field id, so a later mapping with the same id replaces an
     * earlier one.
     */
    private Map<String, PdfFormDataMapping> pdfFormDataMappings = new HashMap<>();
    /**
     * Only changed through its setter; parsing never sets it.
     */
    private boolean isControlForEdit = false;

    public PdfFormControl() {
        super();
    }

    public PdfFormControl(SnappiiButton control, JsonObject json) {
        super(control);
        parse(json);
    }

    /**
     * Each key is optional; a missing key leaves the field at its initial value, for example
     * importFormAnotherApp stays false.
     */
    private void parse(JsonObject json) {
        if (json.has("pdfFormTemplate")) {
            setPdfFormTemplate(json.get("pdfFormTemplate").getAsString());
        }
        if (json.has("pdfUrlFieldId")) {
            // Angle brackets are removed, so "<field7>" is stored as "field7".
            setPdfUrlFieldId(json.get("pdfUrlFieldId").getAsString()
                    .replace("<", "").replace(">", ""));
        }
        if (json.has("allowToUploadOwnPdf")) {
            // Only the integer 1 enables upload; 0 or 2 both give false.
            setImportFormAnotherApp(json.get("allowToUploadOwnPdf").getAsInt() == 1);
        }
        if (json.has("helpMode")) {
            setHelpMessageMode(HelpMessageMode.fromInt(json.get("helpMode").getAsInt()));
            // The help URL is read only when "helpMode" is also present; a URL without a mode is
            // ignored.
            if (json.has("helpMessageUrl")) {
                setHelpMessageUrl(json.get("helpMessageUrl").getAsString());
            }
        }
        if (json.has("dataSourceSubmitMapping")) {
            // A fresh map replaces the previous one, so mappings never accumulate across parses.
            pdfFormDataMappings = new HashMap<>();
            JsonArray mappingJsonArray = json.getAsJsonArray("dataSourceSubmitMapping");
            for (int i = 0; i < mappingJsonArray.size(); i++) {
                JsonObject jsonObject = mappingJsonArray.get(i).getAsJsonObject();
                PdfFormDataMapping mapping = PdfFormDataMapping.fromJson(jsonObject);
                // Mappings reporting dontUse are dropped and never enter the map.
                if (!mapping.dontUse()) {
                    pdfFormDataMappings.put(mapping.getInputFieldId(), mapping);
                }
            }
        }
    }

    public String getPdfFormTemplate() {
        return pdfFormTemplate;
    }

    public void setPdfFormTemplate(String pdfTemplateUrl) {
        this.pdfFormTemplate = pdfTemplateUrl;
    }

    public String getPdfUrlFieldId() {
        return pdfUrlFieldId;
    }

    public void setPdfUrlFieldId(String pdfFieldId) {
        this.pdfUrlFieldId = pdfFieldId;
    }

    /**
     * The null check must come first, because getPdfControl calls getWrappedControl on its
     * argument without checking it.
     */
    public static boolean isPdfFormControl(Control control) {
        return control != null && getPdfControl(control) != null;
    }

    @Override
    public List<FormAction> getActions() {
        // Works on a new list, so removing email actions leaves the list from super.getActions()
        // untouched.
        List<FormAction> actions = new ArrayList<>(super.getActions());
        Iterator<FormAction> it = actions.iterator();
        while (it.hasNext()) {
            FormAction action = it.next();
            if (action.getActionType().equals(FormAction.ACTION_TYPE_EMAIL)) {
                it.remove();
            }
        }
        return actions;
    }

    /**
     * Tries the control itself, then its wrapped control, and only then, for a UniversalForm, a
     * fullscreen PDF control on its first page; anything else gives null.
     */
    public static PdfFormControl getPdfControl(Control control) {
        if (control instanceof PdfFormControl) {
            return (PdfFormControl) control;
        } else {
            Control wrappedControl = control.getWrappedControl();
            if (wrappedControl instanceof PdfFormControl) {
                return (PdfFormControl) wrappedControl;
            } else {
                if (control instanceof UniversalForm) {
                    return getFullscreenPdfForm((UniversalForm) control);
                }
                return null;
            }
        }
    }

    /**
     * Only the first page is searched, and only PDF controls with the fullscreen frame type count;
     * the first such control found wins.
     */
    private static PdfFormControl getFullscreenPdfForm(UniversalForm control) {
        if (control.getPages().isEmpty()) {
            return null;
        } else {
            for (Control c : control.getPages().get(0).getControls()) {
                if (c instanceof PdfFormControl) {
                    PdfFormControl pdfFormControl = (PdfFormControl) c;
                    if (pdfFormControl.getFrameType() == UniversalForm.FrameType.FULLSCREEN_VIEW) {
                        return pdfFormControl;
                    }
                }
            }
            return null;
        }
    }

    public boolean isControlForEdit() {
        return isControlForEdit;
    }

    public void setControlForEdit(boolean controlForEdit) {
        this.isControlForEdit = controlForEdit;
    }

    public boolean isImportFormAnotherApp() {
        return importFormAnotherApp;
    }

    public void setImportFormAnotherApp(boolean importFormAnotherApp) {
        this.importFormAnotherApp = importFormAnotherApp;
    }

    public HelpMessageMode getHelpMessageMode() {
        return helpMessageMode;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public String getHelpMessageUrl() {
        return helpMessageUrl;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public boolean isShowDefaultControlAction() {
        return showDefaultControlAction;
    }

    public void setShowDefaultControlAction(boolean showDefaultControlAction) {
        this.showDefaultControlAction = showDefaultControlAction;
    }

    /**
     * PDF controls always report that the user cannot choose a format.
     */
    @Override
    public boolean isAllowUserChooseFormat() {
        return false;
    }

    public Map<String, PdfFormDataMapping> getPdfFormDataMappings() {
        return pdfFormDataMappings;
    }

    /**
     * Does nothing when there are no mappings or no data source action; otherwise the action's
     * data source must be in the config and hold every mapped field id.
     */
    public void matchDataSourceTypes(Config config) {
        if (pdfFormDataMappings == null || pdfFormDataMappings.isEmpty()) {
            return;
        }
        if (getDataSourceAction() == null) {
            return;
        }
        DataSource ds = config.getDataSourceById(getDataSourceAction().getDataSourceId());
        for (PdfFormDataMapping pdfFormDataMapping : pdfFormDataMappings.values()) {
            // Parsing already excludes dontUse mappings, but the map is exposed through its
            // getter, so entries are checked again here.
            if (pdfFormDataMapping.dontUse()) {
                continue;
            }
            pdfFormDataMapping.setFieldType(ds.getFieldById(pdfFormDataMapping.getFieldId()).getFieldType());
        }
    }
}
