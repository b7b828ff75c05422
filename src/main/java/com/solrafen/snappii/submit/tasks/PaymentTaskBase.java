/*
 * Runs one card action synchronously: run builds a request on the subclass's builder with app,
 * user, device, form and format parameters, adds the card fields from the form's values and hands
 * it to the subclass's send. The answer becomes the result in this order: a NetworkException on
 * the answer gives a network-error result, another error gives a failure with its message, and a
 * valid response is read as JSON. Any exception thrown on the way is turned into a result by
 * NetworkErrorActionResult.of, so run itself does not throw.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.HasPaymentField;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.RequestBuilder;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * The card actions (payment, add card, edit card): the form's card goes to the server's card
 * service with the app and the user; the answer {"success":bool,"message":text} (or an error)
 * becomes the action's result. The card is the form's card input, or else the inputs whose
 * "paymentField" names a part of it (cardNumber, expirationMonth, expirationYear, code).
 */
abstract class PaymentTaskBase extends FormSubmitTask {
    protected final Config config;

    PaymentTaskBase(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    /**
     * Sends the command built on the given builder (which already holds the app, user and card).
     */
    protected abstract SyncCallResult send(NewSnappiiRequestor requestor, RequestBuilder<?> builder) throws IOException;

    protected abstract RequestBuilder<?> createBuilder();

    @Override
    public void run() {
        // Starts as a failure, so an error answer keeps success false and only sets the message.
        ActionResult result = new ActionResult(false);
        try {
            RequestBuilder<?> builder = createBuilder()
                    .param("appDbId", config.getAppDbId())
                    .param("userId", SnappiiApplication.getInstance().getUserInfo().getID())
                    .param("deviceId", Utils.getDeviceId())
                    .param("formId", getFormValue().getControlId())
                    .param("format", "json");
            addCard(builder);
            SyncCallResult answer = send(NewSnappiiRequestor.getSharedInstance(), builder);
            // Checked before hasError so a network failure becomes the result kind SyncFormSubmit
            // keeps for resending.
            if (answer.exception instanceof NetworkException) {
                result = NetworkErrorActionResult.from((NetworkException) answer.exception);
            } else if (answer.hasError()) {
                result.setResult(answer.errorMessage);
            } else {
                JsonObject json = JsonParser.parseString(answer.validResponse).getAsJsonObject();
                // A missing success field counts as success: {"message":"ok"} gives true with
                // message ok, while {"success":false} gives false with a null message.
                result.setSuccess(!json.has("success") || json.get("success").getAsBoolean());
                result.setResult(json.has("message") ? json.get("message").getAsString() : null);
            }
        } catch (Exception e) {
            Timber.e(e);
            result = NetworkErrorActionResult.of(e);
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }

    private void addCard(RequestBuilder<?> builder) {
        for (SValue value : getFormValue().getValues()) {
            // An empty card input adds nothing; a filled one sets every card parameter, with an
            // empty card id sent as null.
            if (value instanceof SCardInputValue && !value.isEmpty()) {
                SCardInputValue.CreditCard card = ((SCardInputValue) value).getCreditCard();
                builder.param("cardNumber", card.getNumber())
                        .param("expirationMonth", card.getExpMonth())
                        .param("expirationYear", card.getExpYear())
                        .param("code", card.getCVC())
                        .param("cardId", StringUtils.defaultIfEmpty(card.getCardId(), null));
            } else if (isCardPart(value)) {
                // A separate input sends its text under the parameter named by its control's
                // payment field type, so a control whose type is cardNumber sets cardNumber.
                builder.param(((HasPaymentField) config.getControlById(value.getControlId())).getPaymentFieldType(), value.getTextValue());
            }
        }
    }

    /**
     * Whether the value is the card or a part of it.
     */
    protected boolean isCardPart(SValue value) {
        // A control whose payment field type is "_dontuse_" is excluded, so its value is not sent
        // as part of the card.
        Control control = config.getControlById(value.getControlId());
        return value instanceof SCardInputValue
                || control instanceof HasPaymentField && !"_dontuse_".equals(((HasPaymentField) control).getPaymentFieldType());
    }
}
