/*
 * Checks a form's inputs in order against their current values and returns either the first
 * failure, a form-level result asking for at least one filled field, or the last result produced.
 * For each input with a value it runs an empty check. A required input that is empty, enabled and
 * visible stops the loop. A non-empty input that is enabled and visible runs its own validations,
 * and the first one that fails stops the loop. Non-empty inputs that are disabled or hidden still
 * count as filled but skip their validations.
 */
package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.common.LocalizedString;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

public class FormValidator {

    public ValidationResult validateForm(List<FormInput> inputs, SFormValue sFormValue) {
        ValidationResult result = new ValidationResult();
        Validation emptyCheck = ValidationsFactory.empty();
        // Becomes true once any input with a value has been looked at; a form whose inputs all
        // lack values never triggers the empty-form result.
        boolean hasCheckedValues = false;
        boolean hasFailedValidations = false;
        // Stays true until some value passes the empty check.
        boolean isAllFieldsEmpty = true;
        boolean isRequiredFieldIsIncorrect = false;
        // Validating for empty fields and custom validations
        for (FormInput input : inputs) {
            SValue sValue = sFormValue.getValueByControlId(input.getControlId());
            // Inputs without a value in the form are neither checked nor counted as filled.
            if (sValue == null) continue;

            final boolean isEnabledAndVisible = sValue.isEnabled() && sValue.isVisible();

            ValidationResult emptyCheckResult = emptyCheck.validate(sValue);

            // A non-zero status means failure. A required field that is empty but hidden or
            // disabled matches neither branch, so it is counted as checked but not as filled.
            if (input.isRequired() && emptyCheckResult.getStatus() != 0 && isEnabledAndVisible) {
                setFieldInfo(emptyCheckResult, input);
                isRequiredFieldIsIncorrect = true;
                hasCheckedValues = true;
                result = emptyCheckResult;
                break;
            } else if (emptyCheckResult.getStatus() == 0) {
                if (isEnabledAndVisible) {
                    // Check custom validations
                    for (Validation validation : input.getValidations()) {
                        // Each passing validation overwrites result, so after a clean pass result
                        // holds the last validation's outcome.
                        result = validation.validate(sValue);
                        if (result.getStatus() != 0) {
                            setFieldInfo(result, input);
                            hasFailedValidations = true;
                            break;
                        }
                    }
                    if (hasFailedValidations) {
                        isAllFieldsEmpty = false;
                        hasCheckedValues = true;
                        break;
                    }
                }
                // Reached for every non-empty value, including disabled or hidden ones.
                isAllFieldsEmpty = false;
            }
            hasCheckedValues = true;
        }

        // Validate for `All empty fields` exception
        if (!inputs.isEmpty()
                && isAllFieldsEmpty
                && hasCheckedValues
                && !isRequiredFieldIsIncorrect) {
            // Two optional, visible fields left empty: both are checked, neither is filled and no
            // required field failed, so this status-1 result pointing at page 0 is returned.
            ValidationResult emptyFormResult = new ValidationResult(1,
                    LocalizedString.from("tableInputFieldMessage",
                            "Please fill out at least one field"));
            emptyFormResult.setPage(0);
            return emptyFormResult;
        }

        // Any status-1 result that came back without a message, from the empty check or a custom
        // validation, gets this generic format message.
        if (result.getStatus() == 1
                && result.getMessage() == null) {
            result.setMessage(LocalizedString.from("incorrectTypeFormatAfterSubmission",
                    "Data cannot be submitted: incorrect format type"));
        }

        return result;
    }

    /**
     * Only the control id is attached, which ties the failure to its field.
     */
    private void setFieldInfo(ValidationResult result, FormInput input) {
        result.setControlId(input.getControlId());
    }
}
