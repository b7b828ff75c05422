/*
 * Builds Validation lambdas for text inputs, each reading the value's text. The private helpers
 * pattern and result hold the shared logic: a pass gives a default ValidationResult (status 0),
 * and a failure gives status 1 with a message key and an English fallback. maxNumber parses the
 * trimmed text as a BigDecimal and fails with the number message when parsing throws. empty is the
 * check that rejects an empty value.
 */
package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.common.LocalizedString;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * The checks the data types of text inputs bring. An empty value passes them all; whether it may
 * be empty is the required check's business.
 */
public class ValidationsFactory {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern WEB_ADDRESS = Pattern.compile("(https?://)?([\\w-]+\\.)+[\\w-]+(/\\S*)?", Pattern.CASE_INSENSITIVE);
    /**
     * This allows an optional + followed by 7 to 20 digits, spaces, brackets, dots, slashes or
     * dashes; "1 (555) 010-9999" is 16 such characters and passes.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9 ()./-]{7,20}");
    private static final Pattern SSN = Pattern.compile("\\d{3}-?\\d{2}-?\\d{4}");
    private static final Pattern ZIP = Pattern.compile("\\d{5}(-\\d{4})?");
    /**
     * The two lookaheads need at least one ASCII letter and one digit anywhere in the text, then
     * six or more characters in all: "abc123" passes, and "abcdef" fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d).{6,}");

    public static Validation maxChars(final int maxChars) {
        // The length is counted on the untrimmed text in UTF-16 units, so leading and trailing
        // spaces count toward the limit.
        return value -> result(value.getTextValue().length() <= maxChars, "maxCharsValidationMessage", "The text is too long");
    }

    public static Validation maxNumber(final BigDecimal maxNumber) {
        return value -> {
            try {
                // compareTo ignores scale, so "10.00" passes against a maximum of 10.
                return result(new BigDecimal(value.getTextValue().trim()).compareTo(maxNumber) <= 0, "maxNumberValidationMessage", "The number is too large");
            } catch (NumberFormatException e) {
                return result(false, "numberValidationMessage", "Please enter a number");
            }
        };
    }

    public static Validation email() {
        return pattern(EMAIL, "emailValidationMessage", "Please enter a valid e-mail address");
    }

    public static Validation webAddress() {
        return pattern(WEB_ADDRESS, "webAddressValidationMessage", "Please enter a valid web address");
    }

    public static Validation phone() {
        return pattern(PHONE, "phoneValidationMessage", "Please enter a valid phone number");
    }

    public static Validation ssn() {
        return pattern(SSN, "ssnValidationMessage", "Please enter a valid SSN");
    }

    public static Validation zip() {
        return pattern(ZIP, "zipValidationMessage", "Please enter a valid ZIP code");
    }

    public static Validation password() {
        return pattern(PASSWORD, "passwordValidationMessage", "The password needs at least 6 characters with letters and digits");
    }

    public static Validation customRegex(String regex) {
        // The regex is compiled when the check is built, so a malformed one throws
        // PatternSyntaxException here and not during validation.
        return pattern(Pattern.compile(regex), "customValidationMessage", "The value has a wrong format");
    }

    /**
     * Fails for an empty value: the check of a required input.
     */
    public static Validation empty() {
        // This uses the value's own isEmpty flag rather than its text.
        return value -> result(!value.isEmpty(), "requiredFieldMessage", "Please fill out the required fields");
    }

    private static Validation pattern(final Pattern pattern, final String key, final String fallback) {
        // The empty test runs on the untrimmed text, so a text of only spaces trims to "" and must
        // then match the pattern; each built-in pattern rejects "".
        return value -> result(value.getTextValue().isEmpty() || pattern.matcher(value.getTextValue().trim()).matches(), key, fallback);
    }

    private static ValidationResult result(boolean passed, String key, String fallback) {
        return passed ? new ValidationResult() : new ValidationResult(1, LocalizedString.from(key, fallback));
    }
}
