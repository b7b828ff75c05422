/*
 * Gives PaymentTaskBase a SaveCardRequest builder and sends the built request through the
 * requestor's saveCard call; the base class fills in the request and turns the answer into the
 * action's result.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.RequestBuilder;
import com.solrafen.snappii.network.commands.SaveCardRequest;
import com.solrafen.snappii.values.SFormValue;

import java.io.IOException;

/**
 * The "submitAddCard" action: saves the form's card for the user with the card service.
 */
class AddStripeCardTask extends PaymentTaskBase {

    AddStripeCardTask(Config config, FormAction action, SFormValue formValue) {
        super(config, action, formValue);
    }

    @Override
    protected RequestBuilder<?> createBuilder() {
        return new SaveCardRequest.Builder();
    }

    @Override
    protected SyncCallResult send(NewSnappiiRequestor requestor, RequestBuilder<?> builder) throws IOException {
        // The cast holds because the builder run passes here is the one this class's createBuilder
        // made.
        return requestor.saveCard((SaveCardRequest) builder.build());
    }

    @Override
    public boolean canRunOffline() {
        // Never runs offline, so SyncFormSubmit keeps this action for a later run when there is no
        // connection.
        return false;
    }
}
