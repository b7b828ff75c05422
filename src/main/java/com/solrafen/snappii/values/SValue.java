/*
 * Serves as the base of the form value classes: it keeps a control id, a text value, empty,
 * enabled, visible and default flags, a key and a link to the parent form value. The Jackson
 * annotations write a "jsonType" property holding the subtype name, so stored values can be read
 * back as the right subclass. Subclasses shape toJson by overriding addValueFieldToJSON. Cloning
 * goes through clone(String), which creates the concrete type, copies state through a
 * type-specific copyTo that chains up to this one, and then sets the new control id.
 */
package com.solrafen.snappii.values;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson resolves "jsonType" names through this list when reading, so a new subclass needs an
 * entry here.
 */
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        property = "jsonType",
        use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({@JsonSubTypes.Type(value = SValue.class, name = "SValue"),
        @JsonSubTypes.Type(value = SAddressInputValue.class, name = "SAddressInputValue"),
        @JsonSubTypes.Type(value = SAudioValue.class, name = "SAudioValue"),
        @JsonSubTypes.Type(value = SBooleanValue.class, name = "SBooleanValue"),
        @JsonSubTypes.Type(value = SBusinessListValue.class, name = "SBusinessListValue"),
        @JsonSubTypes.Type(value = SBusinessValue.class, name = "SBusinessValue"),
        @JsonSubTypes.Type(value = SCalculatedFieldValue.class, name = "SCalculatedFieldValue"),
        @JsonSubTypes.Type(value = SCalendarValue.class, name = "SCalendarValue"),
        @JsonSubTypes.Type(value = SCardInputValue.class, name = "SCardInputValue"),
        @JsonSubTypes.Type(value = SChartValue.class, name = "SChartValue"),
        @JsonSubTypes.Type(value = SCodeValue.class, name = "SCodeValue"),
        @JsonSubTypes.Type(value = SCountValue.class, name = "SCountValue"),
        @JsonSubTypes.Type(value = SDataUploadValue.class, name = "SDataUploadValue"),
        @JsonSubTypes.Type(value = SDealValue.class, name = "SDealValue"),
        @JsonSubTypes.Type(value = SDocumentValue.class, name = "SDocumentValue"),
        @JsonSubTypes.Type(value = SFormValue.class, name = "SFormValue"),
        @JsonSubTypes.Type(value = SImageValue.class, name = "SImageValue"),
        @JsonSubTypes.Type(value = SListCategoriesValue.class, name = "SListCategoriesValue"),
        @JsonSubTypes.Type(value = SListValue.class, name = "SListValue"),
        @JsonSubTypes.Type(value = SLocationListValue.class, name = "SLocationListValue"),
        @JsonSubTypes.Type(value = SLocationValue.class, name = "SLocationValue"),
        @JsonSubTypes.Type(value = SNumericValue.class, name = "SNumericValue"),
        @JsonSubTypes.Type(value = SOfflineDataPreloadValue.class, name = "SOfflineDataPreloadValue"),
        @JsonSubTypes.Type(value = SPdfButtonValue.class, name = "SPdfButtonValue"),
        @JsonSubTypes.Type(value = SPdfFormValue.class, name = "SPdfFormValue"),
        @JsonSubTypes.Type(value = SPhotoSetValue.class, name = "SPhotoSetValue"),
        @JsonSubTypes.Type(value = SQuestionsValue.class, name = "SQuestionsValue"),
        @JsonSubTypes.Type(value = SRSSItemValue.class, name = "SRSSItemValue"),
        @JsonSubTypes.Type(value = SRadioInputValue.class, name = "SRadioInputValue"),
        @JsonSubTypes.Type(value = SResponseValue.class, name = "SResponseValue"),
        @JsonSubTypes.Type(value = SScannerDetailValue.class, name = "SScannerDetailValue"),
        @JsonSubTypes.Type(value = STableInputValue.class, name = "STableInputValue"),
        @JsonSubTypes.Type(value = STableSelectionButtonValue.class, name = "STableSelectionButtonValue"),
        @JsonSubTypes.Type(value = STableSelectionValue.class, name = "STableSelectionValue"),
        @JsonSubTypes.Type(value = SVideoValue.class, name = "SVideoValue"),
        @JsonSubTypes.Type(value = SWebViewValue.class, name = "SWebViewValue")})
public class SValue implements Serializable {
    private static final long serialVersionUID = -1700079178338613035L;
    private String controlId;
    // Kept apart from textValue: setting the text does not change it, and subclasses such as those
    // overriding isEmpty may ignore it.
    private boolean empty;
    private boolean isEnabled = true;
    private boolean isVisible = true;

    private String textValue;

    // Three-state: null means it was never set.
    private Boolean isDefault;


    // Jackson skips this back-link, so a value read from JSON has no parent until setParentValue
    // is called.
    @JsonIgnore
    private SFormValue parentValue;

    private String key;

    public SValue(){
        // setTextValue can be overridden, and the override runs here before the subclass's own
        // field initializers. It must therefore cope with a half-built object; SLocationValue's
        // override, for one, clears its coordinates at this point.
        setTextValue("");
    }

    public SValue(String controlId) {
        this.controlId = controlId;
        setTextValue("");
    }

    protected void addValueFieldToJSON(JSONObject json) throws JSONException{
        // Default hook: one "value" key with the text, with null turned into an empty string.
        json.put("value", getTextValue() == null? "" : getTextValue());
    }

    // Marked final, so subclasses add overloads taking their own type that call up to this one;
    // key and parentValue are not copied.
    public final void copyTo(SValue dest) {
        dest.controlId = controlId;
        dest.empty = empty;
        dest.isEnabled = isEnabled;
        dest.isVisible = isVisible;
        dest.isDefault = isDefault;
        dest.textValue = textValue;
    }

    public String getTextValue(){
        // A null text reads as an empty string here, though equals and hashCode still tell null
        // and "" apart.
        if(textValue == null){
            return "";
        }
        return textValue;
    }
    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public String toString() {
        return getTextValue();
    }

    // Creates a plain SValue, so a subclass that does not override this loses its type when
    // cloned.
    public SValue clone(String controlId) {
        final SValue clone = new SValue();
        copyTo(clone);
        clone.setControlId(controlId);
        return clone;
    }

    public JSONObject toJson() throws JSONException {
        // Puts controlId first, then lets the subclass hook add the value fields; org.json drops a
        // key whose value is null, so a null controlId is left out.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("controlId", getControlId());
        addValueFieldToJSON(jsonObject);
        return jsonObject;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same class, then compares controlId and the raw textValue; flags, key
        // and parent are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SValue value = (SValue) o;

        if (controlId != null ? !controlId.equals(value.controlId) : value.controlId != null)
            return false;
        return textValue != null ? textValue.equals(value.textValue) : value.textValue == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, as 31*hash(controlId)+hash(textValue), with null
        // counting as 0.
        int result = controlId != null ? controlId.hashCode() : 0;
        result = 31 * result + (textValue != null ? textValue.hashCode() : 0);
        return result;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public static SValue createEmpty() {
        // Returns a plain SValue with the empty flag set and empty text.
        SValue v = new SValue();
        v.setEmpty(true);
        return v;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public Boolean isDefault() {
        return isDefault;
    }

    public void setDefault(Boolean value) {
        this.isDefault = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public SFormValue getParentValue() {
        return parentValue;
    }

    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }
}
