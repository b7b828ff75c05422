package com.solrafen.snappii.json.adapters.values;

import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.HasPaymentField;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;

public class SValueSerializer extends SValueSerializerBase<SValue> {

    public SValueSerializer(UniversalForm formControl) {
        super(formControl);
    }

    @Override
    protected void writeValue(JsonWriter out, SValue value) throws IOException {
        Control control = formControl.getControlByControlId(value.getControlId());
        String textValue = value.getTextValue();
        // Currency text inputs are reformatted. Payment fields are masked so card data is not
        // written out in clear.
        if (control instanceof TextInput && DataType.CURRENCY.equals(((TextInput) control).getDataType())) {
            textValue = Utils.convertBigDecimalToCurrency(textValue);
        } else if (control instanceof HasPaymentField) {
            String fieldType = ((HasPaymentField) control).getPaymentFieldType();
            textValue = getValueByPaymentFieldType(fieldType, textValue);

        }
        out.value(textValue);
    }

    private String getValueByPaymentFieldType(String type, String textValue) {
        // Unknown payment field types pass through unchanged. A null type would throw in the
        // switch.
        switch (type) {
            case "cardNumber":
                // Spaces and dashes are stripped first so the mask lines up with digits. For
                // example "4111 1111-1111 1234" becomes "**** **** **** 1234". Fewer than 16
                // digits fill the mask as far as they go, so an empty field stays "".
                textValue = maskNumber(textValue.trim().replaceAll("\\s+|-", ""), "**** **** **** ####");
                break;
            case "code":
            case "expirationMonth":
            case "expirationYear":
                // (?s) lets '.' match line breaks too, so every character, including newlines,
                // becomes '*'.
                textValue = textValue.replaceAll("(?s).", "*");
                break;
        }

        return textValue;
    }

    /**
     * '#' copies the next input char, '*' hides it, and any other mask char is inserted without
     * consuming input. Only '#' and '*' advance the index. The mask stops where the input ends.
     */
    public static String maskNumber(String cardNumber, String mask) {

        StringBuilder str = new StringBuilder();
        int index = 0;
        for (int i = 0; i < mask.length() && index < cardNumber.length(); i++) {
            char c = mask.charAt(i);
            if (c == '#') {
                str.append(cardNumber.charAt(index));
                index++;
            } else if (c == '*') {
                str.append(c);
                index++;
            } else {
                str.append(c);
            }
        }
        return str.toString();

    }
}
