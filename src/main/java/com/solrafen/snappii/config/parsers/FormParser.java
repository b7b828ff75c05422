/*
 * Builds a form control from a button's raw JSON form description. The type name loses a trailing
 * "Tab" or "Button" and then picks the control subclass. Settings come from two places: the
 * top-level object, and the optional nested "formView" object. When "formView" is present it
 * replaces the top-level object for view keys such as login mode, pages, title, actions, percent
 * complete and submit-on-each-page. Parsed view actions get a built-in action for signup, login,
 * payment or PDF forms placed ahead of them. The result is appended to the control's existing
 * actions, and only then are datasource sort and filter options read.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.FormActionParser;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.controls.AutoFillSettings;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;

public class FormParser {
    public static UniversalFormControl parse(String rawType, JsonObject rawForm, SnappiiButton button, Gson gson, Config config) {
        JsonObject rawFormView = rawForm;
        // The two patterns only match at the end and run in this order. "LoginFormTab" becomes
        // "LoginForm" and "SignupFormButton" becomes "SignupForm", but "PaymentFormTabButton"
        // becomes "PaymentFormTab" and matches no case below.
        String type = rawType.replaceAll("(Tab$)","").replaceAll("(Button)$","");
        UniversalFormControl form;

        // Any other stripped type, including "UniversalForm", falls to the base control. The same
        // stripped string is checked again later for the built-in submit action and for the
        // universal/PDF-only settings.
        switch (type) {
            case "SignupForm":
                form = new SignUpControl(button);
                break;
            case "LoginForm":
                form = new LoginControl(button);
                break;
            case "PaymentForm":
                form = new PaymentControl(button, rawForm);
                break;
            case "PDForm" :
                form = new PdfFormControl(button, rawForm);
                break;
            default:
                form = new UniversalFormControl(button);
        }

        if (rawForm.has("availableForSubscribersOnly")) {
            // Only the integer 1 enables the flag; 0, 2 or any other number disables it.
            form.setAvailableForSubscribersOnly(rawForm.get("availableForSubscribersOnly").getAsInt() == 1);
        }

        if (rawForm.has("freeFormSubmits")) {
            form.setFreeSubmissionsLimit(rawForm.get("freeFormSubmits").getAsInt());
        }

        //universal form pdf settings
        parsePdfFormSettingsForUniversalForm(rawForm, form);

        //pdf form
        if (form instanceof PdfFormControl) {
            PdfFormControl pdfForm = (PdfFormControl) form;
            // The key must be present for PDF forms. rawForm.get returns null for a missing key,
            // so getAsString on it throws a NullPointerException.
            pdfForm.setPdfFormTemplate( rawForm.get("pdfFormTemplate").getAsString() );
            if (rawForm.has("helpMode")) {
                pdfForm.setHelpMessageMode( HelpMessageMode.fromInt(rawForm.get("helpMode").getAsInt() ));
                // The help URL is read only when "helpMode" is also given.
                if (rawForm.has("helpMessageUrl")) {
                    pdfForm.setHelpMessageUrl( rawForm.get("helpMessageUrl").getAsString() );
                }
            }
        }

        if (rawForm.has("autoListOperation")) {
            form.setAutoListOperation(rawForm.get("autoListOperation").getAsBoolean());
        }

        if (rawForm.has("formView")) {
            // Without "formView", rawFormView stays the top-level object, so every later view read
            // falls back to rawForm itself.
            rawFormView = rawForm.getAsJsonObject("formView");
        }

        if (form instanceof LoginControl) {
            LoginControl loginControl = (LoginControl)form;
            // Read from the top-level object, not the view; absent or any value other than 1 gives
            // false.
            loginControl.setDefaultForm(rawForm.get("isDefaultForm") != null && rawForm.get("isDefaultForm").getAsInt() == 1);
            // Only the exact value "Custom" changes the login mode and reads the operation and
            // consumer ids. Any other mode leaves the control's constructor default.
            if (rawFormView.has("mode") && "Custom".equals( rawFormView.get("mode").getAsString())) {
                loginControl.setLoginMode("Custom");
                if (rawFormView.has("operationName")) {
                    loginControl.setOperationName( rawFormView.get("operationName").getAsString());
                }
                if (rawFormView.has("consumerId")) {
                    loginControl.setConsumerId( rawFormView.get("consumerId").getAsString());
                }
            }
        }

        parseCommonFormParameters(form,rawForm,rawFormView);

        // Pages are parsed from the view object before the title and actions are set.
        PagesParser.parse(form, rawFormView, gson, config);

        if (rawFormView.has("initNavigationBarTitle")) {
            String title = rawFormView.get("initNavigationBarTitle").getAsString();
            // A view title overrides the button's own title as well as the form's; otherwise the
            // form inherits the button's title.
            button.setTitle(title);
            form.setTitle(title);
        } else {
            form.setTitle(button.getTitle());
        }

        List<FormAction> submitActions = parseSubmitActions(rawFormView);

        // Inserting at index 0 puts the built-in action ahead of every action parsed from the
        // view. This works because parseSubmitActions returns a mutable ArrayList.
        switch (type) {
            case "SignupForm":
                submitActions.add(0, new FormAction(FormAction.ACTION_TYPE_SIGN_UP) );
                break;
            case "LoginForm":
                submitActions.add(0, new FormAction(FormAction.ACTION_TYPE_LOGIN) );
                break;
            case "PaymentForm":
                submitActions.add(0, new FormAction(FormAction.ACTION_TYPE_PAYMENT) );
                break;
            case "PDForm":
                submitActions.add(0, new FormAction(FormAction.ACTION_TYPE_PDF_FORM) );
                break;
            default:
                //nothing
        }

        List<FormAction> actions = form.getActions();
        // Submit actions are appended after any actions the control already holds, then written
        // back.
        actions.addAll(submitActions);
        form.setActions(actions);

        if(form instanceof PdfFormControl) {
            ((PdfFormControl) form).matchDataSourceTypes(config);
        }

        // Compared against the stripped type, so "UniversalFormTab" also gets frame, sharing and
        // auto-fill settings.
        if (type.equals("UniversalForm") || type.equals("PDForm")) {
            parseFormFrameType(form, rawForm);
            parseShareReportSettings(form, rawForm);
            parseAutoFillSettings(form, rawForm, config);
        }

        FormAction dataSourceAction = form.getDataSourceAction();

        // With no datasource action, server sort and search options are left unset.
        if (dataSourceAction != null) {
            parseDatasourceSubmitSortAndFilter(form, rawForm, dataSourceAction, config);
        }

        // Always set: absent or non-1 values give false.
        boolean useInvisibleFormMode = rawForm.get("useInvisibleFormMode") != null && rawForm.get("useInvisibleFormMode").getAsInt() == 1;
        form.setUseInvisibleFormMode(useInvisibleFormMode);

        if (rawForm.has("confirmSubmitPopup")) {
            // Gson maps the popup object's fields directly onto SubmitConfirmationSettings.
            SubmitConfirmationSettings confirmationSettings = gson.fromJson(rawForm.get("confirmSubmitPopup").getAsJsonObject(), SubmitConfirmationSettings.class);
            form.setPopupSettings(confirmationSettings);
        }

        return form;
    }

    /**
     * Universal Forms concept same as PDF forms
     * data loaded from different json nodes
     * when creating universal form we assume we have concept of pdf generation
     */
    private static void parsePdfFormSettingsForUniversalForm(JsonObject rawForm, UniversalFormControl form) {
        // Universal forms read "pdfTemplate", while PDF forms read their template from
        // "pdfFormTemplate" in parse.
        JsonElement pdfTemplate = rawForm.get("pdfTemplate");
        if(pdfTemplate != null) {
            form.setPdfTemplate(pdfTemplate.getAsString());
        }

        JsonElement viewAsPdf = rawForm.get("viewAsPdf");
        if(viewAsPdf != null) {
            // Only the string "true" enables it. Gson's getAsString turns a JSON boolean true into
            // "true", so both forms work, while 1 or "1" give false.
            form.setViewAsPdf("true".equals(viewAsPdf.getAsString()));
        }
    }

    /**
     * The message, clear and reset flags and the submit-button flag are always written, defaulting
     * to false when absent. Percent complete and submit-on-each-page are read from the view and
     * only written when present, otherwise keeping the control's defaults.
     */
    private static void parseCommonFormParameters(UniversalFormControl form, JsonObject rawForm, JsonObject rawFormView) {

        JsonElement showMessages = rawForm.get("showMessages");
        form.setShowMessages(showMessages != null && showMessages.getAsInt() == 1);

        JsonElement actionAfterSubmit = rawForm.get("actionAfterSubmit");
        if (actionAfterSubmit != null) {
            form.setActionAfterSubmit(UniversalForm.ActionAfterSubmit.fromValue(actionAfterSubmit.getAsString()));
        }

        JsonElement showSubmitButton = rawForm.get("showSubmitButton");
        form.setShowSubmitButton(showSubmitButton != null && showSubmitButton.getAsInt() == 1);

        JsonElement showClearButton = rawForm.get("showClearButton");
        form.setShowClearButton(showClearButton != null && showClearButton.getAsInt() == 1);

        JsonElement showResetButton = rawForm.get("showResetButton");
        form.setShowResetButton(showResetButton != null && showResetButton.getAsInt() == 1);

        if (rawFormView.get("showPercentComplete") != null) {
            form.setPercent(rawFormView.get("showPercentComplete").getAsInt() == 1);
        }

        if (rawFormView.get("showSubmitButtonOnEachPage") != null) {
            form.setSubmitButtonOnEachPage(rawFormView.get("showSubmitButtonOnEachPage").getAsInt() == 1);
        }

        if (rawForm.has("successfulSubmitMessage")) {
            form.setSuccessfulSubmitMessage( rawForm.get("successfulSubmitMessage").getAsString() );
        }

        if (rawForm.has("submitStartedMessage")) {
            form.setSubmitStartedMessage( rawForm.get("submitStartedMessage").getAsString() );
        }

        if (rawForm.has("submitButtonLabel")) {
            form.setSubmitButtonLabel( rawForm.get("submitButtonLabel").getAsString() );
        }
    }

    private static List<FormAction> parseSubmitActions(JsonObject rawFormView) {
        List<FormAction> submitActions = new ArrayList<>();
        // No "actions" key yields an empty list. Each array element must be a JSON object, or
        // getAsJsonObject throws.
        if (!rawFormView.has("actions")) return submitActions;
        JsonArray submitActionsArr = rawFormView.get("actions").getAsJsonArray();
        for (int i = 0; i < submitActionsArr.size(); ++i) {
            submitActions.add( FormActionParser.getFromJsonObject( submitActionsArr.get(i).getAsJsonObject() ) );
        }
        return submitActions;
    }

    private static void parseFormFrameType(UniversalFormControl form, JsonObject rawForm) {
        if (rawForm.has("frameType")) {
            // "Full Screen View" is matched in its spaced form. Any unrecognised string falls back
            // to BUTTON_VIEW, while a missing key leaves the frame type untouched.
            String frameTypeStr = rawForm.get("frameType").getAsString();
            if ("framedView".equals(frameTypeStr)) {
                form.setFrameType(UniversalForm.FrameType.FRAMED_VIEW);
            } else if ("buttonView".equals(frameTypeStr)) {
                form.setFrameType(UniversalForm.FrameType.BUTTON_VIEW);
            } else if("Full Screen View".equals(frameTypeStr)) {
                form.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
            } else {
                form.setFrameType(UniversalForm.FrameType.BUTTON_VIEW);
            }
        }
    }

    private static void parseShareReportSettings(UniversalFormControl form, JsonObject rawForm) {
        if (rawForm.has("allowUserChooseFormat")) {
            // Compared as a string: getAsString turns JSON number 1 into "1", so numeric and
            // string 1 both enable it.
            boolean allowUserChooseFormat = "1".equals(rawForm.get("allowUserChooseFormat").getAsString());
            form.setAllowUserChooseFormat(allowUserChooseFormat);
        }
        if (rawForm.has("enableFormReportSharing")) {
            boolean enableFormReportSharing = "1".equals(rawForm.get("enableFormReportSharing").getAsString());
            form.setEnableFormReportSharing(enableFormReportSharing);
            if (enableFormReportSharing) {
                // Once sharing is enabled, "formReportSharingMode" must be present. BY_USER_CHOICE
                // also requires "reportDialogText" and BY_INPUT_CHOICE requires
                // "booleanInputForChoice"; other modes read neither.
                UniversalForm.FormReportSharingMode formReportSharingModeType = UniversalForm.FormReportSharingMode.fromValue( rawForm.get("formReportSharingMode").getAsString() );
                form.setFormReportSharingMode(formReportSharingModeType);
                if (formReportSharingModeType == UniversalForm.FormReportSharingMode.BY_USER_CHOICE) {
                    form.setReportDialogText( rawForm.get("reportDialogText").getAsString() );
                } else if (formReportSharingModeType == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE) {
                    form.setBooleanInputForChoiceId( rawForm.get("booleanInputForChoice").getAsString() );
                }
            }
        }
    }

    private static void parseAutoFillSettings(UniversalFormControl form, JsonObject rawForm, Config config) {
        // Settings are always attached, even without "autoFillOptions", where mapping is turned
        // off explicitly.
        AutoFillSettings settings = new AutoFillSettings();
        if (rawForm.has("autoFillOptions")) {
            JsonObject autoFillOptions = rawForm.getAsJsonObject("autoFillOptions");
            // When "autoFillOptions" exists, "useFieldsMapping" is required. The datasource id,
            // aggregate function and "fieldsMapping" array are required only when it equals 1.
            settings.setUseFieldsMapping( autoFillOptions.get("useFieldsMapping").getAsInt() == 1 );
            if (settings.isUseFieldsMapping()) {
                settings.setDataSourceId( autoFillOptions.get("autoFillDataSourceId").getAsInt() );
                AggregateFunction aggregateFunction = AggregateFunction.fromString( autoFillOptions.get("autoFillAggregateFunction").getAsString() );
                settings.setAggregateFunction(aggregateFunction);
                if (autoFillOptions.has("autoFilllistSortOptions")) {
                    settings.setSortOptions(ParsingUtils.parseServerSortConditions(autoFillOptions.get("autoFilllistSortOptions")));
                }
                if (autoFillOptions.has("autoFilllistSearchOptions")) {
                    // The datasource is looked up by the id just stored, so search conditions
                    // resolve against the auto-fill source rather than the form's submit
                    // datasource.
                    DataSource dataSource = config.getDataSourceById(settings.getDataSourceId());
                    settings.setFilterOptions(ParsingUtils.parseServerConditions(autoFillOptions.get("autoFilllistSearchOptions"), dataSource));
                }

                for (JsonElement jsonElement : autoFillOptions.get("fieldsMapping").getAsJsonArray()) {
                    DataMapping mapping = new DataMapping();
                    mapping.setInputFieldId( jsonElement.getAsJsonObject().get("inputField").getAsString() );
                    // Every angle bracket is removed, so "<email>" is stored as "email".
                    mapping.setFieldId( jsonElement.getAsJsonObject().get("dataSourceField").getAsString().replace("<", "").replace(">", "") );
                    settings.getFieldsMapping().add(mapping);
                }
            }

        } else {
            settings.setUseFieldsMapping(false);
        }

        form.setAutoFillSettings(settings);
    }

    private static void parseDatasourceSubmitSortAndFilter(UniversalFormControl form, JsonObject rawForm, FormAction dataSourceAction, Config config) {
        // Sort options come from the top-level "listSortOptions". Search conditions from
        // "listSearchOptions" resolve against the datasource whose id the submit action carries.
        form.setServerSortOptions( ParsingUtils.parseServerSortConditions(rawForm.get("listSortOptions")) );
        DataSource dataSource = config.getDataSourceById( dataSourceAction.getDataSourceId() );
        form.setServerSearchCondition( ParsingUtils.parseServerConditions(rawForm.get("listSearchOptions"), dataSource) );
    }
}
