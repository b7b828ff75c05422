/*
 * A command whose answer stays a String. The builder relies on param() for every value beyond cmd.
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the makePayment command, sent through NewSnappiiRequestor (which adds appState).
 */
public class MakePaymentCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "makePayment";
    }

    public static class Builder extends RequestBuilder<MakePaymentCommand> {

        @Override
        protected MakePaymentCommand createNewCommand() {
            return new MakePaymentCommand();
        }

        @Override
        protected String getAppState() {
            // Null keeps appState out of the request.
            return null;
        }
    }
}
