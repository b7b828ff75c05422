package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.List;

/**
 * A form: pages of inputs and the actions its submit runs.
 */
public interface UniversalForm extends Control {

    enum FrameType {
        FRAMED_VIEW, BUTTON_VIEW, FULLSCREEN_VIEW, FIXED_VIEW
    }

    /**
     * What the app does once a submit succeeded; the definition names it by its value.
     */
    enum ActionAfterSubmit {
        STAY("stay"), CLOSE("close");

        /**
         * The definition's spelling; fromValue matches it ignoring case, so "Close" and "CLOSE"
         * both give CLOSE.
         */
        private final String value;

        ActionAfterSubmit(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else stays on the form.
         */
        public static ActionAfterSubmit fromValue(String value) {
            for (ActionAfterSubmit action : values()) {
                if (action.value.equalsIgnoreCase(value)) {
                    return action;
                }
            }
            // Null also ends here, because equalsIgnoreCase returns false for a null argument.
            return STAY;
        }
    }

    /**
     * Who picks the format of a shared form report: the user in a dialog, or a boolean input of
     * the form.
     */
    enum FormReportSharingMode {
        /**
         * Each constant carries the camel-case string the definition uses, for example
         * "byInputChoice" for BY_INPUT_CHOICE.
         */
        BY_USER_CHOICE("byUserChoice"), BY_INPUT_CHOICE("byInputChoice"), SAVE_OPTIONAL_VIEW("saveOptionalView"),
        ALWAYS("always"), SAVE("save");

        private final String value;

        FormReportSharingMode(String value) {
            this.value = value;
        }

        /**
         * Matches the value ignoring case; anything else leaves the choice to the user.
         */
        public static FormReportSharingMode fromValue(String value) {
            for (FormReportSharingMode mode : values()) {
                if (mode.value.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            // Unknown, empty or null values all fall back here, never to an exception.
            return BY_USER_CHOICE;
        }
    }

    FrameType getFrameType();

    List<FormAction> getActions();

    void setActions(List<FormAction> actions);

    /**
     * The first action that submits to a data source, or null.
     */
    FormAction getDataSourceAction();

    ActionAfterSubmit getActionAfterSubmit();

    int getSubmitButtonType();

    boolean isShowSubmitButton();

    boolean isShowClearButton();

    boolean isAllowUserChooseFormat();

    ServerSearchConditions getUpdateActionServerFilter();

    boolean isUseInvisibleFormMode();

    /**
     * The question asked before the form is submitted; null for none.
     */
    SubmitConfirmationSettings getPopupSettings();

    boolean isShowMessages();

    String getSuccessfulSubmitMessage();

    FormReportSharingMode getFormReportSharingMode();

    String getReportDialogText();

    /**
     * Id of the boolean input that picks the report format in BY_INPUT_CHOICE mode.
     */
    String getBooleanInputForChoiceId();
}
