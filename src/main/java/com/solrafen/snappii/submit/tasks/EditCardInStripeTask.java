package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.EditCardCommand;
import com.solrafen.snappii.network.commands.RequestBuilder;
import com.solrafen.snappii.values.SFormValue;

import java.io.IOException;

/**
 * The "submitEditCard" action: changes a saved card of the user (its id, expiry and the rest the
 * form holds) with the card service.
 */
class EditCardInStripeTask extends PaymentTaskBase {

    EditCardInStripeTask(Config config, FormAction action, SFormValue formValue) {
        super(config, action, formValue);
    }

    @Override
    protected RequestBuilder<?> createBuilder() {
        // Each card action supplies its own command's builder; send relies on it.
        return new EditCardCommand.Builder();
    }

    @Override
    protected SyncCallResult send(NewSnappiiRequestor requestor, RequestBuilder<?> builder) throws IOException {
        // The builder comes from createBuilder, so the cast to EditCardCommand holds.
        return requestor.editCard((EditCardCommand) builder.build());
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }
}
