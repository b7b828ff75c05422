/*
 * Builds the MakePaymentCommand parameters for PaymentTaskBase and sends the built command through
 * the requestor's makePayment. The payment source comes from the form's PaymentControl, and a form
 * that is not one falls back to "inputFields". Each source adds its own JSON parameter next to
 * paymentSourceType. The task refuses to run offline.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.Gson;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.network.commands.RequestBuilder;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "submitPayment" action of a payment form: pays with the form's card for what the form's
 * payment source names: the shopping cart ("cart": "dataSourceId:primaryKey" to quantity), the
 * form's record ("currentItem") or the form's inputs other than the card ("data": control id to text).
 */
class SendToPaymentTask extends PaymentTaskBase {

    SendToPaymentTask(Config config, FormAction action, SFormValue formValue) {
        super(config, action, formValue);
    }

    @Override
    protected RequestBuilder<?> createBuilder() {
        Control form = config.getControlById(getFormValue().getControlId());
        // Example: source "shoppingCart" adds "cart", and "currentDataSource" adds "currentItem".
        // Any other value, "inputFields" included, takes the last branch.
        String source = form instanceof PaymentControl ? ((PaymentControl) form).getPaymentSource() : "inputFields";
        RequestBuilder<?> builder = new MakePaymentCommand.Builder().param("paymentSourceType", source);
        Gson gson = new Gson();
        if ("shoppingCart".equals(source)) {
            // The whole shoppingCart preferences map is serialized, so an empty cart sends "{}".
            builder.param("cart", gson.toJson(PreferenceManager.getSharedPreferences("shoppingCart").getAll()));
        } else if ("currentDataSource".equals(source)) {
            DatasourceItem item = getFormValue().getDatasourceItem();
            // A form with no record sends null for this parameter.
            builder.param("currentItem", item != null ? gson.toJson(item.getRawValues()) : null);
        } else {
            // The LinkedHashMap keeps the values' order in the JSON, and a repeated control id
            // keeps the last text.
            Map<String, String> data = new LinkedHashMap<>();
            for (SValue value : getFormValue().getValues()) {
                // Only values whose control is a FormInput are counted, and values that isCardPart
                // marks are left out.
                if (config.getControlById(value.getControlId()) instanceof FormInput && !isCardPart(value)) {
                    data.put(value.getControlId(), value.getTextValue());
                }
            }
            builder.param("data", gson.toJson(data));
        }
        return builder;
    }

    @Override
    protected SyncCallResult send(NewSnappiiRequestor requestor, RequestBuilder<?> builder) throws IOException {
        // The cast matches the MakePaymentCommand.Builder that createBuilder creates.
        return requestor.makePayment((MakePaymentCommand) builder.build());
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
