/*
 * A command answered with a raw String. The builder adds only cmd and whatever non-null values
 * were given through param().
 */
package com.solrafen.snappii.network.commands;

/**
 * Request for the getTaxAndShippingAmount command, sent through NewSnappiiRequestor (which adds appState).
 */
public class GetTaxAndShippingCommand extends BaseApiRequest<String> {

    @Override
    public Class<String> getResponseType() {
        return String.class;
    }

    @Override
    public String getCommand() {
        return "getTaxAndShippingAmount";
    }

    public static class Builder extends RequestBuilder<GetTaxAndShippingCommand> {

        @Override
        protected GetTaxAndShippingCommand createNewCommand() {
            return new GetTaxAndShippingCommand();
        }

        @Override
        protected String getAppState() {
            // Returning null keeps appState out of this command's parameters.
            return null;
        }
    }
}
