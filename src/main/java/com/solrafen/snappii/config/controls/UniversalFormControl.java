/*
 * Turns a form button of the app definition into a mutable form with submit, sharing and
 * presentation settings. A parser calls the setters one by one, and the form screens read the
 * values back, most of them through the UniversalForm getters. No setter checks or converts its
 * input. A field that is never set keeps its default: an empty action list, the BUTTON_VIEW frame,
 * STAY after submit, SAVE report sharing, and false, zero or null for the rest. The copy
 * constructor builds the form on a SnappiiButton, so one object serves as both the button and its
 * form.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.List;

/**
 * A form of the app definition with its submit settings; FormParser fills it.
 */
public class UniversalFormControl extends SnappiiButton implements UniversalForm {

    /**
     * setActions keeps the caller's list by reference and getActions returns it unchanged, so
     * adding to the returned list changes this form's actions.
     */
    private List<FormAction> actions = new ArrayList<>();
    /**
     * Stays BUTTON_VIEW until setFrameType is called, whereas generated forms in
     * BaseDynamicUniversalForm always report FULLSCREEN_VIEW.
     */
    private FrameType frameType = FrameType.BUTTON_VIEW;
    /**
     * Stays STAY until set; getActionAfterSubmit returns it unchanged.
     */
    private ActionAfterSubmit actionAfterSubmit = ActionAfterSubmit.STAY;

    private boolean availableForSubscribersOnly;
    /**
     * Zero until set; the setter checks no range, so a negative limit is stored as given.
     */
    private int freeSubmissionsLimit;
    private String pdfTemplate;
    private boolean viewAsPdf;
    private boolean autoListOperation;
    private boolean showMessages;
    private boolean showSubmitButton;
    private boolean showClearButton;
    private boolean showResetButton;
    private boolean percent;
    private boolean submitButtonOnEachPage;
    private String successfulSubmitMessage;
    private String submitStartedMessage;
    private String submitButtonLabel;
    private boolean allowUserChooseFormat;
    /**
     * Stored apart from formReportSharingMode: setting this to true leaves the mode at SAVE unless
     * setFormReportSharingMode is also called.
     */
    private boolean enableFormReportSharing;
    // without report sharing the reports are saved, not offered
    private FormReportSharingMode formReportSharingMode = FormReportSharingMode.SAVE;
    private String reportDialogText;
    /**
     * Id of a boolean input, kept as the plain string given, with no check here that such an input
     * exists.
     */
    private String booleanInputForChoiceId;
    private AutoFillSettings autoFillSettings;
    private ParsingUtils.ServerSortConditions serverSortOptions;
    /**
     * getUpdateActionServerFilter returns this field, so a condition passed to
     * setServerSearchCondition becomes the update action's server filter; it is null until set.
     */
    private ServerSearchConditions serverSearchCondition;
    private boolean useInvisibleFormMode;
    /**
     * Null until set; getPopupSettings passes that null on to its caller.
     */
    private SubmitConfirmationSettings popupSettings;
    private boolean calculator;

    public UniversalFormControl() {
    }

    /**
     * Passes the button to the SnappiiButton constructor; the form fields declared in this class
     * are not taken from it and start at their defaults.
     */
    public UniversalFormControl(SnappiiButton button) {
        super(button);
    }

    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    @Override
    public void setActions(List<FormAction> actions) {
        this.actions = actions;
    }

    /**
     * Walks the actions in list order and returns the first one whose isDataSourceAction is true,
     * or null when none matches or the list is empty. Example: with [send, load, reload], where
     * load and reload are data source actions, load is returned and reload is never checked.
     */
    @Override
    public FormAction getDataSourceAction() {
        for (FormAction action : getActions()) {
            if (action.isDataSourceAction()) {
                return action;
            }
        }
        return null;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        return actionAfterSubmit;
    }

    public void setActionAfterSubmit(ActionAfterSubmit actionAfterSubmit) {
        this.actionAfterSubmit = actionAfterSubmit;
    }

    /**
     * Forms of the definition use the default submit button; generated forms choose their own.
     */
    @Override
    public int getSubmitButtonType() {
        return 0;
    }

    @Override
    public boolean isShowSubmitButton() {
        return showSubmitButton;
    }

    public void setShowSubmitButton(boolean showSubmitButton) {
        this.showSubmitButton = showSubmitButton;
    }

    @Override
    public boolean isShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return allowUserChooseFormat;
    }

    public void setAllowUserChooseFormat(boolean allowUserChooseFormat) {
        this.allowUserChooseFormat = allowUserChooseFormat;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return serverSearchCondition;
    }

    public void setServerSearchCondition(ServerSearchConditions serverSearchCondition) {
        this.serverSearchCondition = serverSearchCondition;
    }

    public void setServerSortOptions(ParsingUtils.ServerSortConditions serverSortOptions) {
        this.serverSortOptions = serverSortOptions;
    }

    public boolean isUseInvisibleFormMode() {
        return useInvisibleFormMode;
    }

    public void setUseInvisibleFormMode(boolean useInvisibleFormMode) {
        this.useInvisibleFormMode = useInvisibleFormMode;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }

    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setFreeSubmissionsLimit(int freeSubmissionsLimit) {
        this.freeSubmissionsLimit = freeSubmissionsLimit;
    }

    public void setPdfTemplate(String pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }

    public void setViewAsPdf(boolean viewAsPdf) {
        this.viewAsPdf = viewAsPdf;
    }

    public boolean isAutoListOperation() {
        return autoListOperation;
    }

    public void setAutoListOperation(boolean autoListOperation) {
        this.autoListOperation = autoListOperation;
    }

    @Override
    public boolean isShowMessages() {
        return showMessages;
    }

    /**
     * Null until setSuccessfulSubmitMessage is called; an empty string is stored and returned as
     * it is.
     */
    @Override
    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        return formReportSharingMode;
    }

    @Override
    public String getReportDialogText() {
        return reportDialogText;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return booleanInputForChoiceId;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public void setShowResetButton(boolean showResetButton) {
        this.showResetButton = showResetButton;
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean isSubmitButtonOnEachPage() {
        return submitButtonOnEachPage;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public void setSubmitButtonOnEachPage(boolean submitButtonOnEachPage) {
        this.submitButtonOnEachPage = submitButtonOnEachPage;
    }

    public void setSuccessfulSubmitMessage(String successfulSubmitMessage) {
        this.successfulSubmitMessage = successfulSubmitMessage;
    }

    public void setSubmitStartedMessage(String submitStartedMessage) {
        this.submitStartedMessage = submitStartedMessage;
    }

    public void setSubmitButtonLabel(String submitButtonLabel) {
        this.submitButtonLabel = submitButtonLabel;
    }

    public void setEnableFormReportSharing(boolean enableFormReportSharing) {
        this.enableFormReportSharing = enableFormReportSharing;
    }

    public void setFormReportSharingMode(FormReportSharingMode formReportSharingMode) {
        this.formReportSharingMode = formReportSharingMode;
    }

    public void setReportDialogText(String reportDialogText) {
        this.reportDialogText = reportDialogText;
    }

    public void setBooleanInputForChoiceId(String booleanInputForChoiceId) {
        this.booleanInputForChoiceId = booleanInputForChoiceId;
    }

    public AutoFillSettings getAutoFillSettings() {
        return autoFillSettings;
    }

    public void setAutoFillSettings(AutoFillSettings autoFillSettings) {
        this.autoFillSettings = autoFillSettings;
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        return popupSettings;
    }

    public void setPopupSettings(SubmitConfirmationSettings popupSettings) {
        this.popupSettings = popupSettings;
    }

    public void setCalculator(boolean calculator) {
        this.calculator = calculator;
    }
}
