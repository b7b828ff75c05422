/*
 * Builds the request for the server's PDF-form submission from the PdfFormControl behind the form
 * value, sends it synchronously, and turns the answer into a ReportActionResult whose shared
 * reports are tagged with the form's control id. Each data mapping becomes one JSON entry. Its
 * value comes from the filled PDF's fields, else from the form input with the mapping's input
 * field id, else "". A request error keeps the plain failed ActionResult with the server's error
 * message, and any exception leaves it failed with the exception's message.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.responses.SubmitFormResponse;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.ReportActionResult;
import com.solrafen.snappii.ui.view.SharedReport;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The "submitPdfForm" action of a PDF form: the filled fields go to the server by the form's data
 * mapping ({name: PDF field, field, type, value}, the value from the filled PDF or else from the
 * form's input of that id), with the PDF's file name and the form's record; the server makes the
 * report, which comes back as the "submit" action's reports do ("Success" and the reports).
 */
class SubmitPdfFormTask extends FormSubmitTask {

    SubmitPdfFormTask(FormAction action, SFormValue formValue) {
        super(action, formValue);
    }

    @Override
    public void run() {
        ActionResult result = new ActionResult(false);
        try {
            // The control is looked up in the application-wide config by the form value's control
            // id.
            PdfFormControl form = PdfFormControl.getPdfControl(SnappiiApplication.getConfig().getControlById(getFormValue().getControlId()));
            SValue pdfValue = getFormValue().getValueByControlId(form.getControlId(), true);
            SPdfFormValue pdf = pdfValue instanceof SPdfFormValue ? (SPdfFormValue) pdfValue : null;
            JsonArray values = new JsonArray();
            for (PdfFormDataMapping mapping : form.getPdfFormDataMappings().values()) {
                // A field present in the PDF wins even when it is empty, because only null falls
                // through: a PDF field "" beats an input text "abc".
                String value = pdf != null && pdf.getPdfFormFields() != null ? pdf.getPdfFormFields().get(mapping.getInputFieldId()) : null;
                SValue input = getFormValue().getValueByControlId(mapping.getInputFieldId());
                JsonObject entry = new JsonObject();
                entry.addProperty("name", mapping.getInputFieldId());
                entry.addProperty("field", mapping.getFieldId());
                // When the mapping has no type, the "type" member is left out rather than set to
                // null.
                if (mapping.getFieldType() != null) {
                    entry.addProperty("type", mapping.getFieldType());
                }
                // StringUtils.defaultString turns a null input text into "".
                entry.addProperty("value", value != null ? value : input != null ? StringUtils.defaultString(input.getTextValue()) : "");
                values.add(entry);
            }
            // The PDF value's own path is used unless it is blank. Otherwise the form's template
            // is used.
            String path = pdf != null && StringUtils.isNotBlank(pdf.getPath()) ? pdf.getPath() : form.getPdfFormTemplate();
            // A record attached to the PDF value takes precedence over the form value's record.
            DatasourceItem item = pdf != null && pdf.getDataSourceItem() != null ? pdf.getDataSourceItem() : getFormValue().getDatasourceItem();
            // Only the name after the last "/" is sent: "/data/x/form.pdf" gives "form.pdf".
            // Because "/" is prefixed first, a bare "form.pdf" stays as it is and a null path
            // gives "".
            SyncCallResult answer = NewSnappiiRequestor.getSharedInstance().submitPdfForm(form.getControlId(),
                    StringUtils.substringAfterLast("/" + StringUtils.defaultString(path), "/"), values, item, null);
            if (answer.hasError()) {
                result.setResult(answer.errorMessage);
            } else {
                SubmitFormResponse response = new Gson().fromJson(answer.validResponse, SubmitFormResponse.class);
                ReportActionResult reports = new ReportActionResult();
                // Null data in the response adds no reports.
                if (response.getData() != null) {
                    for (SharedReport report : response.getData()) {
                        report.formId = getFormValue().getControlId();
                    }
                    reports.addSharedReports(response.getData());
                }
                // Success needs the exact message "Success". The reports are attached and returned
                // even when the message differs.
                reports.setSuccess("Success".equals(response.getMessage()));
                result = reports;
            }
        } catch (Exception e) {
            Timber.e(e);
            result.setResult(e.getMessage());
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
