/*
 * Holds one layout constraint: which edge or dimension of a control is tied to which property of
 * another control, with an integer constant and a double multiplier. Gson reads the fields from
 * JSON but does not write them back, and custom adapters parse the type and the bound property.
 * Jackson ignores the type entirely. Each nested enum maps between a string name, matched
 * case-insensitively, and an integer code.
 */
package com.solrafen.snappii.ui.view;

import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.solrafen.snappii.json.adapters.constraints.BindedPropertyAdapter;
import com.solrafen.snappii.json.adapters.constraints.ConstraintTypeAdapter;

@JsonIgnoreType
public final class Constraint {
    @Expose(deserialize = false, serialize = false)
    public static final String CONTENT = "content";
    @Expose(deserialize = false, serialize = false)
    public static final String PARENT = "parent";

    /**
     * serialize=false lets Gson fill this field when reading but leave it out when writing; the
     * same holds for the other instance fields.
     */
    @Expose(serialize = false)
    @JsonAdapter(ConstraintTypeAdapter.class)
    private ConstraintType constraintType;

    @Expose(serialize = false)
    private String bindedToControl;

    @Expose(serialize = false)
    @JsonAdapter(BindedPropertyAdapter.class)
    private BindedProperty bindedToProperty;

    /**
     * Left at 0 when the JSON has no value.
     */
    @Expose(serialize = false)
    private int constant;

    /**
     * Left at 0.0 when the JSON has no value or the no-argument constructor is used.
     */
    @Expose(serialize = false)
    private double multiplier;

    /**
     * Lets instances be created empty and filled field by field, as during deserialization.
     */
    public Constraint() {
    }

    public Constraint(ConstraintType constraintType, String bindedToControl, BindedProperty bindedToProperty, int constant, double multiplier) {
        this.constraintType = constraintType;
        this.bindedToControl = bindedToControl;
        this.bindedToProperty = bindedToProperty;
        this.constant = constant;
        this.multiplier = multiplier;
    }

    public enum ConstraintType {
        /**
         * Top, bottom, left and right carry distinct codes; width, height and both centers share
         * -1.
         */
        TOP("top", 3), BOTTOM("bottom", 4), LEFT("left", 6), RIGHT("right", 7), WIDTH("width", -1), HEIGHT("height", -1), CENTER_X("centerX", -1), CENTER_Y("centerY", -1);

        private String value;
        private int intValue;

        ConstraintType(String value, int intValue) {
            this.value = value;
            this.intValue = intValue;
        }

        public String getValue() {
            return value;
        }

        public int getIntValue() {
            return intValue;
        }

        @Override
        public String toString() {
            return getValue();
        }

        /**
         * Matches on the string name ignoring case, so "centerx" gives CENTER_X; an unknown name
         * or null finds no match and throws.
         */
        public static ConstraintType getEnum(String s) {
            for (ConstraintType constraintType : ConstraintType.values()) {
                if (constraintType.getValue().equalsIgnoreCase(s)) {
                    return constraintType;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public enum BindedProperty {
        /**
         * Names and codes agree with ConstraintType entry for entry, though the order differs and
         * the constructor takes the code first.
         */
        TOP(3, "top"), LEFT(6, "left"), WIDTH(-1, "width"), HEIGHT(-1, "height"), RIGHT(7, "right"), BOTTOM(4, "bottom"), CENTER_X(-1, "centerX"), CENTER_Y(-1, "centerY");

        private int value;
        private String stringValue;

        BindedProperty(int value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        public int getValue() {
            return value;
        }

        public String getStringValue() {
            return stringValue;
        }

        @Override
        public String toString() {
            return getStringValue();
        }

        /**
         * Same case-insensitive lookup as ConstraintType.getEnum, throwing on an unknown name or
         * null.
         */
        public static BindedProperty getEnum(String s) {
            for (BindedProperty property : BindedProperty.values()) {
                if (property.getStringValue().equalsIgnoreCase(s)) {
                    return property;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
