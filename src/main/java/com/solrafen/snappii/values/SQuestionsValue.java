package com.solrafen.snappii.values;

/**
 * The answers to a list of questions.
 */
public class SQuestionsValue extends SValue {
    /**
     * Adds no fields, so it carries only SValue's state.
     */
    public SQuestionsValue() {
    }
}
